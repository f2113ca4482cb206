/*
 * Drives the station-alarm screen under Robolectric, from the home card through setting, firing
 * and deleting alarms. Each test opens the screen with or without a location fix, sets alarms by
 * typing a station name and pressing Set, and then checks the results. It inspects the registered
 * geofences, the saved rows in AlarmDatabase, the notifications and the location listeners. A
 * fence transition is delivered by sending it and then running GeofenceTransitionsIntentService on
 * the intent that was started. Station names and coordinates are checked against RailData, the
 * reference station data.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import railserver.RailData;

/** The station alarm: set it, be notified on entering the station's circle, see and delete alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow supplies the fixes, the provider switches and the list of update listeners that
     * the tests check.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** The device is near Howrah; the home card opens the alarm screen. */
    private AlarmActivity open() {
        // Gives the GPS provider a last known location before the screen opens, so the screen
        // starts with a fix.
        locate(22.60, 88.36);
        return openWithoutAFix();
    }

    /** The device gets a fix (its GPS last known location from now on). */
    private void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The simulated location becomes the provider's last known fix and also reaches any
        // registered update listeners.
        shadowOf(locationManager).simulateLocation(here);
    }

    private AlarmActivity openWithoutAFix() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is reached the way a user reaches it, through the home screen's alarm card.
        home.findViewById(R.id.ll_setalarm).performClick();
        return TestSupport.next(home, AlarmActivity.class);
    }

    private static void set(AlarmActivity alarm, String station) {
        ((AutoCompleteTextView) alarm.findViewById(R.id.station_name)).setText(station);
        alarm.findViewById(R.id.set_alarm).performClick();
    }

    /** Sets an alarm and waits until the screen has saved it (the form is cleared on success). */
    private static void setAndWait(AlarmActivity alarm, String station) throws Exception {
        set(alarm, station);
        AutoCompleteTextView field = alarm.findViewById(R.id.station_name);
        // A cleared station field is the sign that the alarm was saved, so the wait ends there.
        TestSupport.waitUntil("the alarm for " + station, () -> field.getText().length() == 0);
    }

    private static String history(AlarmActivity alarm) {
        ((ViewGroup) alarm.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = alarm.findViewById(R.id.alarm_history_lv);
        // Populating the items creates the row views, so the text and the delete buttons can be
        // reached.
        shadowOf(list).populateItems();
        return TestSupport.textOf(list);
    }

    private List<String> fences() {
        List<String> ids = new ArrayList<>();
        // Only the request ids are kept; the tests compare them with the alarm ids saved in
        // AlarmDatabase.
        for (Geofence geofence : GeofencingApi.getRegisteredGeofences(app)) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    /** The station list comes with coordinates; Set fences the station and saves the alarm. */
    @Test
    public void settingAnAlarmFencesTheChosenStationAndSavesIt() throws Exception {
        AlarmActivity alarm = open();
        RailData data = RailData.load();
        ListAdapter suggestions = ((AutoCompleteTextView) alarm.findViewById(R.id.station_name)).getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            offered.add((String) suggestions.getItem(i));
        }
        List<String> stations = new ArrayList<>();
        for (RailData.Station station : data.stations.values()) {
            stations.add(station.name);
        }
        // The suggestions must match RailData's stations one for one and in the same order.
        assertEquals(stations, offered);

        ((SeekBar) alarm.findViewById(R.id.distance_seekbar)).setProgress(3);
        // A seek bar at 3 reads as 3 km, and the fence below gets a radius of 3 × 1000 = 3000
        // metres.
        assertTrue(TestSupport.textOf(alarm).contains("Alert me before 3 Kms"));
        setAndWait(alarm, "KANPUR CENTRAL");
        RailData.Station kanpur = data.stations.get("CNB");
        List<Geofence> kept = GeofencingApi.getRegisteredGeofences(app);
        assertEquals(1, kept.size());
        // The fence's centre must equal the station's coordinates in the reference data, here
        // those of CNB.
        assertEquals(kanpur.latitude, kept.get(0).getLatitude(), 1e-9);
        assertEquals(kanpur.longitude, kept.get(0).getLongitude(), 1e-9);
        assertEquals(3000f, kept.get(0).getRadius(), 0f);
        // Saving resets the seek bar to 5, just as it clears the station field.
        assertEquals(5, ((SeekBar) alarm.findViewById(R.id.distance_seekbar)).getProgress());
        // A history row shows its number, the name, the latitude, the longitude and the distance,
        // each on its own line.
        assertEquals("1.\nKANPUR CENTRAL\n" + kanpur.latitude + "\n" + kanpur.longitude + "\n3 Kms\n", history(alarm));
    }

    /** Each alarm has its own PendingIntent, and a request carries only the new geofence. */
    @Test
    public void enteringAFenceNotifiesItsStationAndRemovesThatAlarmOnly() throws Exception {
        AlarmActivity alarm = open();
        setAndWait(alarm, "HOWRAH JN");
        setAndWait(alarm, "NEW DELHI");
        List<String> fences = fences();
        assertEquals(2, fences.size());

        // Entering the first fence, Howrah's, must notify only for that station.
        assertTrue(GeofencingApi.sendTransition(app, fences.get(0), Geofence.GEOFENCE_TRANSITION_ENTER));
        Intent delivered = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GeofenceTransitionsIntentService.class, delivered).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        float[] metres = new float[1];
        // The expected distance runs from these coordinates to the fix set in open(), and is shown
        // in kilometres to one decimal.
        Location.distanceBetween(22.5839, 88.3425, 22.60, 88.36, metres);
        assertEquals("You're about to reach your Destination", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(String.format("You are %.1f KMS away from HOWRAH JN station.", metres[0] / 1000),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.sound, notification.sound.toString());
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Only the fired alarm is deleted; the NEW DELHI row stays.
        List<ArrayList<String>> left = new AlarmDatabase(app).getAlarms();
        assertEquals(1, left.size());
        assertEquals("NEW DELHI", left.get(0).get(1));

        GeofencingApi.sendTransition(app, fences.get(1), Geofence.GEOFENCE_TRANSITION_EXIT);
        delivered = shadowOf(app).getNextStartedService();
        // An exit transition is handled by a direct call to onHandleIntent, which gives an
        // "Exited" notification.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, delivered).create().get().onHandleIntent(delivered);
        assertEquals("Exited", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void deletingFromHistoryRemovesTheRowAndItsFence() throws Exception {
        AlarmActivity alarm = open();
        setAndWait(alarm, "PUNE JN");
        assertTrue(history(alarm).contains("PUNE JN"));
        ListView list = alarm.findViewById(R.id.alarm_history_lv);
        // The delete button of the first history row must remove both the saved row and its fence.
        list.getChildAt(0).findViewById(R.id.lv_delete).performClick();
        TestSupport.waitUntil("the row to go", () -> fences().isEmpty() && TestSupport.textOf(list).contains("No alarm set"));
        assertTrue(new AlarmDatabase(app).getAlarms().isEmpty());
    }

    @Test
    public void setRefusesAnUnknownStationAndOffersLocationSettingsWhenLocationIsOff() throws Exception {
        AlarmActivity alarm = open();
        set(alarm, "HOWRAH");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fences().isEmpty());
        assertTrue(new AlarmDatabase(app).getAlarms().isEmpty());

        // With both providers off, pressing Set offers the settings dialog instead of setting an
        // alarm.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        set(alarm, "HOWRAH JN");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location Service Disabled", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(alarm).getNextStartedActivity().getAction());
        assertTrue(fences().isEmpty());
    }

    /** Set tapped twice before the first tap's client has connected: one alarm, for the station shown. */
    @Test
    public void setTappedTwiceQuicklySetsOneAlarm() throws Exception {
        AlarmActivity alarm = open();
        set(alarm, "HOWRAH JN");
        // The second tap comes before the first has finished; the single saved row must keep the
        // fence's id in column 0.
        alarm.findViewById(R.id.set_alarm).performClick();
        AutoCompleteTextView field = alarm.findViewById(R.id.station_name);
        TestSupport.waitUntil("the alarm", () -> field.getText().length() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fences().size());
        List<ArrayList<String>> saved = new AlarmDatabase(app).getAlarms();
        assertEquals(1, saved.size());
        assertEquals("HOWRAH JN", saved.get(0).get(1));
        assertEquals(fences().get(0), saved.get(0).get(0));
    }

    /** With no fix yet when an alarm is set, the screen asks for the position only until the first fix. */
    @Test
    public void anAlarmSetBeforeAnyFixStopsLocationUpdatesAtTheFirstFix() throws Exception {
        // No fix exists here, so setting the alarm must leave a location listener registered.
        AlarmActivity alarm = openWithoutAFix();
        setAndWait(alarm, "PUNE JN");
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        locate(18.60, 73.90);
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix must remove that listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /** With no fix when the fence is entered, the distance is told from the first fix, and updates stop there. */
    @Test
    public void enteringAFenceBeforeAnyFixTellsTheDistanceFromTheFirstFix() throws Exception {
        AlarmActivity alarm = open();
        setAndWait(alarm, "NEW DELHI");
        for (String provider : locationManager.getAllProviders()) {
            // All last known locations are wiped, so the service has no fix when the fence is
            // entered.
            shadowOf(locationManager).setLastKnownLocation(provider, null);
        }
        GeofencingApi.sendTransition(app, fences().get(0), Geofence.GEOFENCE_TRANSITION_ENTER);
        Intent delivered = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GeofenceTransitionsIntentService.class, delivered).create().startCommand(0, 1);
        // The service asks for a fix and waits for it before it notifies.
        TestSupport.waitUntil("the request for a fix", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        locate(28.70, 77.10);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        RailData.Station delhi = RailData.load().stations.get("NDLS");
        float[] metres = new float[1];
        Location.distanceBetween(delhi.latitude, delhi.longitude, 28.70, 77.10, metres);
        assertEquals(String.format("You are %.1f KMS away from NEW DELHI station.", metres[0] / 1000),
                shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The alarm is removed and the location updates stop once the notification has used the
        // first fix.
        assertTrue(new AlarmDatabase(app).getAlarms().isEmpty());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
