/* Stand-in for Google Maps (a map renderer, not rebuilt): a marker placed on the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** Read-back for tests: the icon the marker was given. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
