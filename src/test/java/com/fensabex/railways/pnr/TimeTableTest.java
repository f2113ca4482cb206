/*
 * Drives the time-table screens under Robolectric against the data served once
 * TestSupport.startHost has run. The first test goes from the home card to the train search and
 * picks a suggestion to open TimeTable. It then reads that screen's stops, running-day bubbles and
 * live-status button. The second test seeds the saved train code so TimeTable opens alone on an
 * unknown train and shows the server-error dialog. The third enters through RouteScheduleResult's
 * name search. Because the screens fill in later, every check first waits through
 * TestSupport.waitUntil, and screen text is matched as the lines TestSupport.textOf returns, each
 * ending in \n.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import media.mixer.app.livetrainstatus.R;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

    @Test
    public void timeTableListsStopsAndRunningDays() throws Exception {
        TestSupport.startHost();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the card is clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_timetable).performClick();
        // TestSupport.next returns the TimeTable_Activity that the click started, and the test
        // carries on with that instance.
        TimeTable_Activity search = TestSupport.next(home, TimeTable_Activity.class);
        // the ad overlay covers the form until the interstitial fails ("no fill"), then 2 s more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Proves the idle above was long enough before anything is typed into the form.
        assertEquals(View.GONE, search.findViewById(R.id.ll_Ad_Progress).getVisibility());
        AutoCompleteTextView train = (AutoCompleteTextView) search.findViewById(R.id.trainname);
        // The submit control is found as the first Button in the window's view tree, depth first,
        // instead of by id.
        Button submit = findButton(search.getWindow().getDecorView());
        train.setText("bhopal");
        // Setting text only starts the filtering, so the test waits until exactly one match for
        // "bhopal" is in the adapter; getItem(0) below then names that train.
        TestSupport.waitUntil("one suggestion", () -> train.getAdapter().getCount() == 1);
        submit.performClick();
        // only a picked "NAME - NUMBER" opens the time table
        assertNull(shadowOf(search).getNextStartedActivity());
        // Puts the single suggestion's full text into the field, then submits a second time.
        train.setText((String) train.getAdapter().getItem(0));
        submit.performClick();

        TimeTable table = TestSupport.next(search, TimeTable.class);
        RecyclerView stops = (RecyclerView) table.findViewById(R.id.list);
        // Four rows are expected for this train, and waiting on the child count means the rows are
        // bound before their text is read.
        TestSupport.waitUntil("the stops", () -> stops.getChildCount() == 4);
        String shown = TestSupport.textOf(table);
        assertTrue(shown, shown.contains("BHOPAL SHATABDI\n"));
        // Each stop prints its station, then the six column labels, then its values. The first
        // stop shows Source in place of an arrival, and the last shows Destination after its
        // arrival; e.g. JHANSI JN arrives 10:40, departs 10:48, halts 8 min at km 403.
        assertTrue(shown, shown.contains("NEW DELHI (NDLS)\nArr\nDep\nHalt\nKm\nPF\nDay\nSource\n06:00\n"));
        assertTrue(shown, shown.contains("JHANSI JN (JHS)\nArr\nDep\nHalt\nKm\nPF\nDay\n10:40\n10:48\n8 min\n403\n"));
        assertTrue(shown, shown.contains("BHOPAL JN (BPL)\nArr\nDep\nHalt\nKm\nPF\nDay\n14:40\nDestination\n"));
        // 12002 runs every day but Friday: only the running days get a bubble
        int[] days = {R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun};
        // Index 4 is R.id.fri in the array, so a background is expected on every day except i ==
        // 4, and a running day is recognized only by having a background drawable.
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + i, i != 4, table.findViewById(days[i]).getBackground() != null);
        }

        table.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(table).getNextStartedActivity();
        // The live-status button starts LiveStatusResult and passes the train number 12002 as the
        // "src" extra.
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        assertEquals("12002", live.getStringExtra("src"));
    }

    @Test
    public void anUnknownTrainShowsTheServerErrorDialog() throws Exception {
        TestSupport.startHost();
        // Writes the train code that TimeTable reads on start, in the "NAME - NUMBER" form a
        // picked suggestion has, so the activity can be built without the search screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("media.mixer.app.livetrainstatus", 0).edit()
                .putString("traincode", "NO SUCH TRAIN - 99999").commit();
        TimeTable table = Robolectric.buildActivity(TimeTable.class).setup().get();
        // The dialog only appears after the failed lookup, so the test waits until
        // ShadowAlertDialog has recorded it.
        TestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(table.getString(R.string.server_error), shadowOf(dialog).getTitle().toString());
        // With no train data, the live-status button is left hidden.
        assertEquals(View.GONE, table.findViewById(R.id.Live_Status).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the button's handler, which Android dispatches through the main looper; only
        // after that is TimeTable finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(table.isFinishing());
    }

    /** The name search lists its trains, and a row opens that train's time table (not a blank one). */
    @Test
    public void nameSearchListsTrainsAndARowOpensItsTimeTable() throws Exception {
        TestSupport.startHost();
        // Starts RouteScheduleResult directly with the search text in the "trainname" extra,
        // skipping its form.
        Intent byName = new Intent(RuntimeEnvironment.getApplication(), RouteScheduleResult.class).putExtra("trainname", "rajdhani");
        RouteScheduleResult result = Robolectric.buildActivity(RouteScheduleResult.class, byName).setup().get();
        ListView trains = (ListView) result.findViewById(R.id.list);
        // Three matches are expected for "rajdhani".
        TestSupport.waitUntil("the trains", () -> trains.getChildCount() == 3);
        String shown = TestSupport.textOf(trains);
        assertTrue(shown, shown.contains("12951 MUMBAI RAJDHANI\nFrom: \nBCT MUMBAI CENTRAL\nTo: \nNDLS NEW DELHI\n"));
        assertTrue(shown, shown.contains("12952 NEW DELHI RAJDHANI\nFrom: \nNDLS NEW DELHI\nTo: \nBCT MUMBAI CENTRAL\n"));
        assertTrue(shown, shown.contains("12301 HOWRAH RAJDHANI\n"));

        // The second row must open NEW DELHI RAJDHANI, with six stops from NEW DELHI at 16:55 to
        // MUMBAI CENTRAL at 08:15, which proves the row passes its own train rather than an empty
        // one.
        trains.getChildAt(1).performClick();
        TimeTable table = TestSupport.next(result, TimeTable.class);
        RecyclerView stops = (RecyclerView) table.findViewById(R.id.list);
        TestSupport.waitUntil("the stops", () -> stops.getChildCount() == 6);
        shown = TestSupport.textOf(table);
        assertTrue(shown, shown.contains("NEW DELHI RAJDHANI\n"));
        assertTrue(shown, shown.contains("NEW DELHI (NDLS)\nArr\nDep\nHalt\nKm\nPF\nDay\nSource\n16:55\n"));
        assertTrue(shown, shown.contains("MUMBAI CENTRAL (BCT)\nArr\nDep\nHalt\nKm\nPF\nDay\n08:15\nDestination\n"));
    }

    /**
     * Returns the view itself if it is a Button, otherwise recurses into a ViewGroup's children in
     * order and stops at the first hit. It gives null when the tree holds no Button, and
     * submit.performClick() would then throw.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
