/*
 * Tests PlatformEnquiry and the CoachLocator screens after TestSupport.startHost, checking what
 * they show against RailData. Each flow types "NAME - NUMBER" into a train field, clicks a button
 * found by its label and waits for the adapter that the asynchronous load sets. The last test
 * holds the shared Volley queue while a coach screen is destroyed, then checks that the late
 * answer neither fills the list nor opens another dialog. tapClearIcon presses inside a field's
 * right-hand drawable, and both train fields are expected to empty.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import railserver.RailData;

/** The platform locator (PlatformEnquiry) and the coach position (CoachLocator). */
@RunWith(RobolectricTestRunner.class)
public class PlatformCoachTest {

    @Test
    public void theTrainsPlatformAtAChosenStationIsTheServers() throws Exception {
        TestSupport.startHost();
        RailData data = RailData.load();
        RailData.Train train = data.trains.get("12859");
        PlatformEnquiry enquiry = Robolectric.buildActivity(PlatformEnquiry.class).setup().get();
        ((AutoCompleteTextView) enquiry.findViewById(R.id.pe_train_no)).setText("GITANJALI EXPRESS - 12859");
        click(enquiry, "Find Platform");
        Spinner stations = enquiry.findViewById(R.id.pe_train_stations);
        TestSupport.waitUntil("the train's stations", () -> stations.getAdapter() != null);

        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        // The spinner starts with a "Select Station" placeholder, followed by each stop formatted
        // by name.
        expected.add("Select Station");
        for (RailData.Stop stop : train.stops) {
            expected.add(name(data, stop));
        }
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            shown.add((String) stations.getAdapter().getItem(i));
        }
        assertEquals(expected, shown);

        RailData.Stop nagpur = train.stops.get(train.stopIndex("NGP"));
        // The +1 skips the placeholder at position 0; choosing a station starts the platform
        // lookup, which reveals platform_details when it finishes.
        stations.setSelection(train.stopIndex("NGP") + 1);
        TestSupport.waitUntil("the platform", () -> enquiry.findViewById(R.id.platform_details).getVisibility() == View.VISIBLE);
        // The expected sentence takes the platform from RailData's stop at NGP.
        assertEquals("Train No. 12859 is expected on Platform No. " + nagpur.platform + " at NAGPUR JN (NGP)",
                text(enquiry, R.id.platform_details_trainname));
        // The trim allows surrounding whitespace in the title text.
        assertEquals("GITANJALI EXPRESS", text(enquiry, R.id.platform_details_title).trim());
        assertEquals(name(data, train.stops.get(0)), text(enquiry, R.id.platform_details_from));
        assertEquals(name(data, train.stops.get(train.stops.size() - 1)), text(enquiry, R.id.platform_details_to));
    }

    @Test
    public void theTrainsCoachListIsInTheServersOrder() throws Exception {
        TestSupport.startHost();
        RailData data = RailData.load();
        RailData.Train train = data.trains.get("12015");
        CoachLocator locator = Robolectric.buildActivity(CoachLocator.class).setup().get();
        ((AutoCompleteTextView) locator.findViewById(R.id.coach_no)).setText("AJMER SHATABDI - 12015");
        click(locator, "Show Coach Position");
        CoachLocatorDetails details = TestSupport.next(locator, CoachLocatorDetails.class);
        ListView coaches = details.findViewById(R.id.coach_list_view);
        TestSupport.waitUntil("the coaches", () -> coaches.getAdapter() != null);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < coaches.getAdapter().getCount(); i++) {
            View row = coaches.getAdapter().getView(i, null, coaches);
            // Positions are shown zero-based, so row i's position cell reads i.
            assertEquals(String.valueOf(i), ((TextView) row.findViewById(R.id.coach_list_position)).getText().toString());
            shown.add(((TextView) row.findViewById(R.id.coach_list_name)).getText().toString());
        }
        // The coach names have to match RailData's coaches list in the same order.
        assertEquals(train.coaches, shown);
        assertEquals("AJMER SHATABDI", text(details, R.id.coach_title));
        assertEquals(name(data, train.stops.get(0)), text(details, R.id.coach_from));
        assertEquals(name(data, train.stops.get(train.stops.size() - 1)), text(details, R.id.coach_to));
    }

    /** A tap on the left half of the clear icon empties the train field of both screens. */
    @Test
    public void theClearIconEmptiesTheTrainField() throws Exception {
        CoachLocator locator = Robolectric.buildActivity(CoachLocator.class).setup().get();
        AutoCompleteTextView coachField = locator.findViewById(R.id.coach_no);
        coachField.setText("AJMER SHATABDI - 12015");
        tapClearIcon(coachField);
        assertEquals("", coachField.getText().toString());

        PlatformEnquiry enquiry = Robolectric.buildActivity(PlatformEnquiry.class).setup().get();
        AutoCompleteTextView trainField = enquiry.findViewById(R.id.pe_train_no);
        trainField.setText("GITANJALI EXPRESS - 12859");
        tapClearIcon(trainField);
        assertEquals("", trainField.getText().toString());
    }

    /** Leaving the coach screen while it loads closes its dialog, and the late answer fills nothing. */
    @Test
    public void leavingTheCoachScreenWhileItLoadsDropsTheLoad() throws Exception {
        TestSupport.startHost();
        // the queue holds the request until the screen is gone
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // A stopped queue keeps the request waiting, so the screen can be destroyed before any
        // answer arrives.
        queue.stop();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CoachLocatorDetails.class)
                .putExtra("coach_no", "12015").putExtra("coach_name", "AJMER SHATABDI - 12015");
        ActivityController<CoachLocatorDetails> screen = Robolectric.buildActivity(CoachLocatorDetails.class, start).setup();
        // setup shows a progress dialog while the load is still pending.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The full teardown through pause, stop and destroy has to dismiss that dialog.
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Restarting the queue lets the held request go out; the three-second poll below gives its
        // answer time to be delivered.
        queue.start();
        long end = System.nanoTime() + 3_000_000_000L;
        TestSupport.waitUntil("3 s", () -> System.nanoTime() > end);
        // A destroyed screen with no adapter, and no dialog newer than the progress one, show that
        // the late answer was dropped.
        assertNull(((ListView) screen.get().findViewById(R.id.coach_list_view)).getAdapter());
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    /** Taps the field's right-hand drawable, a quarter of the drawable's width in from its left edge. */
    private static void tapClearIcon(TextView field) {
        int icon = field.getCompoundDrawables()[2].getBounds().width();
        // For example width 500, padding 16 and icon 64 give x = 500 - 16 - 48 = 436, which is 16
        // px past the drawable's left edge at 420.
        float x = field.getWidth() - field.getPaddingRight() - icon * 3 / 4f;
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2f, 0));
    }

    /**
     * Clicks every touchable Button whose label matches ignoring case; if none matches, nothing is
     * clicked.
     */
    private static void click(Activity activity, String label) {
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) {
                view.performClick();
            }
        }
    }

    private static String text(Activity activity, int id) {
        // A view whose id is not a TextView throws ClassCastException here.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats a stop as "NAME (CODE)", the form the spinner items and the from/to fields are
     * compared against.
     */
    private static String name(RailData data, RailData.Stop stop) {
        return data.stations.get(stop.code).name + " (" + stop.code + ")";
    }
}
