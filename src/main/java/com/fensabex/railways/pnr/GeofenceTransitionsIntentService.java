/*
 * Turns geofence alerts into arrival alarms for a destination station. On an enter or dwell
 * transition, onHandleIntent stores the station's coordinates, name and alarm id from the intent
 * extras in fields. It then connects a location client and blocks on a latch. The connection
 * callback takes the last known location, or the first fresh fix, and measures the straight-line
 * distance to the station. It then posts a notification, deletes the stored alarm and releases the
 * latch so the worker thread can disconnect. An exit transition posts a fixed notification, and
 * any other transition code posts an error notification.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.CountDownLatch;

import media.mixer.app.livetrainstatus.R;

public class GeofenceTransitionsIntentService extends IntentService implements LocationListener {
    /**
     * A new client is built for each enter or dwell event in onHandleIntent, and the callbacks use
     * that one.
     */
    GoogleApiClient googleApiClient;
    /**
     * Set in onHandleIntent before connect(), because onConnected needs it whenever no last known
     * location exists.
     */
    LocationRequest locationRequest;

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    /**
     * Runs on the main thread and reads the fields that onHandleIntent filled on the worker
     * thread; the latch keeps those fields in place until this is done.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @SuppressLint("MissingPermission")
        @Override
        public void onConnected(Bundle bundle) {
            System.out.println("GFTIS:- onConnected");
            // If no last location exists, updates are requested and the distance waits for the
            // first one: onLocationChanged calls back here once it has it.
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, GeofenceTransitionsIntentService.this);
                return;
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            try {
                // The provider string is empty because these Location objects only carry
                // coordinates for distanceTo.
                Location location1 = new Location("");
                location1.setLatitude(destLatitude);
                location1.setLongitude(destLongitude);
                Location location2 = new Location("");
                location2.setLatitude(latitude);
                location2.setLongitude(longitude);
                // distanceTo gives metres, so for 12,345 m the division gives 12.345 and the text
                // shows "12.1" after "%.1f" rounding… more precisely "12.3".
                float kms = location1.distanceTo(location2);
                kms /= 1000;
                showNotification("You're about to reach your Destination", "You are " + String.format("%.1f", kms) + " KMS away from " + stationName + " station.");
                // The alarm row keyed by the intent's uuid is removed once the arrival notice is
                // shown, and the field is cleared afterwards.
                new AlarmDatabase(GeofenceTransitionsIntentService.this).deleteAlarm(uuid);
                uuid = null;
            } catch (Exception e) {
                System.out.println("GFTIS:- Error catched in finding distance between the locations.");
            }
            // Releases the await in onHandleIntent; on the path that requests updates this is
            // reached only later, through onLocationChanged.
            handled.countDown();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            System.out.println("GFTIS:- onConnectionSuspended");
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            System.out.println("GFTIS:- onConnectionFailed");
            // Counting down on failure keeps onHandleIntent from waiting forever when no
            // connection can be made.
            handled.countDown();
        }
    };

    /**
     * Called only after requestLocationUpdates in onConnected; the first fix ends the updates and
     * goes back to onConnected for the distance and the notification.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        connectionCallbacks.onConnected(null);
    }

    /**
     * All of these are written by onHandleIntent before connect() and read by the callbacks.
     */
    double latitude = 0, longitude = 0, destLatitude = 0, destLongitude = 0;
    String stationName = null, uuid = null;
    /** Counted down once the callbacks are done with this event's fields. */
    CountDownLatch handled;

    /**
     * Tapping opens AlarmActivity, reusing an existing instance on top. The fixed app title is the
     * content title, the given title becomes the short text, and message is the expanded text.
     */
    public void showNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmActivity.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // The vibrate pattern alternates off and on times of 1000 ms each, so ten entries give
        // five one-second buzzes. The sound is a raw resource addressed by package name.
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Indian Railway")
                .setContentText(title)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000})
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound))
                .setAutoCancel(true)
                .build();

        // A fixed id of 0 means each new notification replaces the one before it.
        notificationManager.notify(0, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("GFTIS:- onHandleIntent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An errored event returns before any extras are read, so no notification is shown.
        if (geofencingEvent.hasError()) {
            System.out.println("GFTIS:- Goefencing Error " + geofencingEvent.getErrorCode());
            return;
        }
        // The coordinates arrive as strings, so a missing or non-numeric extra throws here and
        // ends the event.
        destLatitude = Double.parseDouble(intent.getStringExtra("stationLat"));
        destLongitude = Double.parseDouble(intent.getStringExtra("stationLong"));
        stationName = intent.getStringExtra("station");
        uuid = intent.getStringExtra("uuid");

        // A one-second, high-accuracy request is only used when getLastLocation returns null.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        System.out.println("GFTIS:- geofenceTransition = " + geofenceTransition + " Enter : 1" + "Exit : 2");
        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL || geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // A fresh one-count latch for each event, counted down by onConnected or
            // onConnectionFailed.
            handled = new CountDownLatch(1);
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
            googleApiClient.connect();
            // The callbacks read the fields above on the main thread, so the next event waits
            // until they are done; then the client is let go.
            try {
                // An interrupt ends the wait early and falls through to the disconnect.
                handled.await();
            } catch (InterruptedException e) {
            }
            // Disconnecting only after the wait keeps the client alive while the callbacks are
            // still using it.
            googleApiClient.disconnect();
        }else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT){
            System.out.println("GFTIS:- Showing Notification...");
            showNotification("Exited", "Exited from Station Range");
        }else{
            // Reached for any transition code other than enter, dwell or exit.
            showNotification("Error", "Error");
            System.out.println("GFTIS:- Error");
        }
    }
}
