/* Stand-in for Google Play services' LocationServices: the location APIs of this device stand-in. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    public static final Api<Void> API = new Api<Void>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new DeviceFusedLocation();
    public static final GeofencingApi GeofencingApi = new DeviceGeofencing();

    private LocationServices() {
    }

    /** The device's location: the framework LocationManager. */
    static final class DeviceFusedLocation implements FusedLocationProviderApi {
        /** the framework listeners of each listener whose updates are on */
        private final Map<LocationListener, List<android.location.LocationListener>> updates = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Reads every provider's last known location and returns the newest by fix time, or null
         * when none has one; Play services answers from its fused provider instead.
         */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        /**
         * Ignores priority and fastest interval, uses only providers enabled at call time, and
         * never checks the client is connected, where Play services throws IllegalStateException.
         */
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            LocationManager manager = manager(client);
            removeLocationUpdates(client, listener);
            List<android.location.LocationListener> forwarders = new ArrayList<>();
            for (String provider : manager.getProviders(true)) {
                android.location.LocationListener forwarder = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                };
                forwarders.add(forwarder);
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            }
            updates.put(listener, forwarders);
            return new PendingResult<Status>(new Status(0));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            List<android.location.LocationListener> forwarders = updates.remove(listener);
            if (forwarders != null) {
                for (android.location.LocationListener forwarder : forwarders) {
                    manager(client).removeUpdates(forwarder);
                }
            }
            return new PendingResult<Status>(new Status(0));
        }
    }

    /** The device's geofences: kept with their PendingIntents, per running application. */
    static final class DeviceGeofencing implements GeofencingApi {
        static final class Kept {
            final Geofence geofence;
            final PendingIntent pendingIntent;

            Kept(Geofence geofence, PendingIntent pendingIntent) {
                this.geofence = geofence;
                this.pendingIntent = pendingIntent;
            }
        }

        private static Context owner;
        private static final Map<String, Kept> KEPT = new LinkedHashMap<>();

        /** The geofences of the running application (a new application, as in a new test, starts with none). */
        static synchronized Map<String, Kept> kept(Context context) {
            Context application = context.getApplicationContext();
            if (application != owner) {
                owner = application;
                KEPT.clear();
            }
            return KEPT;
        }

        /**
         * Always answers success with no per-app limit or permission check, where Play services
         * fails past 100 geofences.
         */
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                PendingIntent pendingIntent) {
            Map<String, Kept> kept = kept(client.getContext());
            for (Geofence geofence : request.getGeofences()) {
                kept.remove(geofence.getRequestId());
                kept.put(geofence.getRequestId(), new Kept(geofence, pendingIntent));
            }
            return new PendingResult<Status>(new Status(0));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
            Map<String, Kept> kept = kept(client.getContext());
            for (String requestId : geofenceRequestIds) {
                kept.remove(requestId);
            }
            return new PendingResult<Status>(new Status(0));
        }
    }
}
