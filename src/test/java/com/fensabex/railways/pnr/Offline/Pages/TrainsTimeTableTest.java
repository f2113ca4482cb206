/*
 * Tests the offline timetable opened with class_name "Time Table". It starts with 12 trains, and
 * filtering by "ahmedabad" leaves one. Tapping that train opens TrainRoute with "0"/"1" weekday
 * extras and a stop list, which is flattened with TestSupport.textOf and compared whole. The
 * second test taps inside the search box's right-hand drawable and expects the text to be cleared.
 */
package com.fensabex.railways.pnr.Offline.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.fensabex.railways.pnr.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.mixer.app.livetrainstatus.R;

@RunWith(RobolectricTestRunner.class)
public class TrainsTimeTableTest {

    @Test
    public void aTrainsOfflineRouteListsItsStops() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TrainsTimeTable.class).putExtra("class_name", "Time Table");
        TrainsTimeTable timeTable = Robolectric.buildActivity(TrainsTimeTable.class, start).setup().get();
        ListView trains = (ListView) timeTable.findViewById(R.id.listView_trains);
        assertEquals(12, trains.getCount());
        ((EditText) timeTable.findViewById(R.id.search_train)).setText("ahmedabad");
        // The filter applies asynchronously, so the count is polled until it reaches one.
        TestSupport.waitUntil("one train", () -> trains.getCount() == 1);
        assertEquals("12009 - AHMEDABAD SHATABDI", trains.getItemAtPosition(0));

        // Position 0 is the only row left after filtering.
        trains.performItemClick(trains.getChildAt(0), 0, 0);
        TrainRoute route = TestSupport.next(timeTable, TrainRoute.class);
        // 12009 does not run on Sundays
        assertEquals("0", route.getIntent().getStringExtra("sunday"));
        assertEquals("1", route.getIntent().getStringExtra("monday"));
        ListView stops = (ListView) route.findViewById(R.id.listView_route);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < stops.getCount(); i++) {
            shown.append(TestSupport.textOf(stops.getAdapter().getView(i, null, stops)));
        }
        // The four stops' rows, concatenated in list order; the first stop's time cell reads "-".
        assertEquals("1\nMUMBAI CENTRAL (BCT)\n-\n1\n2\nSURAT (ST)\n08:58\n1\n"
                + "3\nVADODARA JN (BRC)\n10:24\n1\n4\nAHMEDABAD JN (ADI)\n12:45\n1\n", shown.toString());
    }

    /** A tap on the left half of the search box's clear icon empties it. */
    @Test
    public void theClearIconEmptiesTheSearch() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TrainsTimeTable.class).putExtra("class_name", "Time Table");
        EditText search = (EditText) Robolectric.buildActivity(TrainsTimeTable.class, start).setup().get().findViewById(R.id.search_train);
        search.setText("ahmedabad");
        // Index 2 of getCompoundDrawables is the right-hand drawable; if there were none, this
        // would throw a NullPointerException.
        int icon = search.getCompoundDrawables()[2].getBounds().width();
        // The drawable's left edge lies at width - paddingRight - icon, so x is icon/4 inside it;
        // for example width 400, padding 10 and icon 48 give x = 354, 12 px past the edge at 342.
        float x = search.getWidth() - search.getPaddingRight() - icon * 3 / 4f;
        // Only ACTION_DOWN is sent, so the test expects the box to clear on touch-down alone.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, search.getHeight() / 2f, 0));
        assertEquals("", search.getText().toString());
    }
}
