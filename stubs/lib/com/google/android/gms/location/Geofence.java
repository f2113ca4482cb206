/* Stand-in for Google Play services' Geofence: a circle around a point, named by a request id. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * The duration is dropped, so no geofence here ever expires.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * Play services throws IllegalStateException when the request id or circular region is
         * unset; this build checks nothing.
         */
        public Geofence build() {
            final String id = requestId;
            final int types = transitionTypes;
            final double lat = latitude;
            final double lng = longitude;
            final float r = radius;
            return new Geofence() {
                public String getRequestId() {
                    return id;
                }

                public double getLatitude() {
                    return lat;
                }

                public double getLongitude() {
                    return lng;
                }

                public float getRadius() {
                    return r;
                }

                public int getTransitionTypes() {
                    return types;
                }
            };
        }
    }
}
