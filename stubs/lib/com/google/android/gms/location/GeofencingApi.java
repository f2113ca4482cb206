/*
 * Stand-in for Google Play services' GeofencingApi, as a device would answer: added geofences are
 * kept, each with the PendingIntent it was added with, and the call answers success;
 * removeGeofences drops them by request id. Two stand-in-only methods serve tests: the kept
 * geofences, and sendTransition, which delivers a transition the way Play services does, by
 * sending the geofence's PendingIntent with the data GeofencingEvent.fromIntent reads back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public interface GeofencingApi {
    PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent);

    PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds);

    /** Stand-in only: the geofences this app has added and not removed, oldest first. */
    static List<Geofence> getRegisteredGeofences(Context context) {
        List<Geofence> geofences = new ArrayList<>();
        for (LocationServices.DeviceGeofencing.Kept kept : LocationServices.DeviceGeofencing.kept(context).values()) {
            geofences.add(kept.geofence);
        }
        return geofences;
    }

    /**
     * Stand-in only: delivers a transition (Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT or _DWELL)
     * of the kept geofence with this request id: its PendingIntent is sent with the transition
     * filled in. Returns false when no such geofence is kept.
     */
    static boolean sendTransition(Context context, String requestId, int transition)
            throws PendingIntent.CanceledException {
        LocationServices.DeviceGeofencing.Kept kept = LocationServices.DeviceGeofencing.kept(context).get(requestId);
        if (kept == null) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        kept.pendingIntent.send(context, 0, data);
        return true;
    }
}
