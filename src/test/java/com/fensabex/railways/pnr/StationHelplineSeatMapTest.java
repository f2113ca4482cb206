/*
 * Robolectric tests of three home-card screens that need no network. StationStatus lists stations
 * and the trains that stop at a chosen one, narrows them by search text and opens TrainRoute.
 * RailwayHelpline dials a chosen number, and SeatMap lays out the sleeper-class berths. Each
 * screen is reached by a MainActivity click and TestSupport.next. Rows are read with
 * TestSupport.textOf, which joins visible, non-empty TextView texts with newlines.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fensabex.railways.pnr.Offline.Pages.TrainRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import media.mixer.app.livetrainstatus.R;

@RunWith(RobolectricTestRunner.class)
public class StationHelplineSeatMapTest {

    @Test
    public void aStationListsTheTrainsThatStopThereWithTheirArrival() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_stationstatus).performClick();
        StationStatus station = TestSupport.next(home, StationStatus.class);
        ListView stations = (ListView) station.findViewById(R.id.listView_stations);
        assertEquals("AGC - AGRA CANTT\n", TestSupport.textOf(stations.getChildAt(0)));
        // The item click is given row 0 with its position and id, and idle lets the train list
        // update.
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ListView trains = (ListView) station.findViewById(R.id.listView_station_trains);
        String shown = rows(trains);
        // Only 12002 is pinned to the top of the list; the other trains may come in any order, and
        // the count check below rules out extras.
        assertTrue(shown, shown.startsWith("Train Number 12002\nBHOPAL SHATABDI\nArrival Time: 07:57\n"));
        assertTrue(shown, shown.contains("Train Number 12621\nTAMIL NADU EXPRESS\nArrival Time: 03:33\n"));
        assertTrue(shown, shown.contains("Train Number 12723\nTELANGANA EXPRESS\nArrival Time: 04:08\n"));
        assertTrue(shown, shown.contains("Train Number 11077\nJHELUM EXPRESS\nArrival Time: 17:02\n"));
        assertEquals(4, trains.getCount());

        // the search field narrows the trains by name (any case) or number
        ((android.widget.EditText) station.findViewById(R.id.search_station_train)).setText("jhelum");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, trains.getCount());
        assertTrue(rows(trains).startsWith("Train Number 11077\nJHELUM EXPRESS\nArrival Time: 17:02\n"));

        // Position 0 of the filtered list is the Jhelum train, and the station code travels in the
        // "source" extra.
        trains.performItemClick(trains.getChildAt(0), 0, 0);
        TrainRoute route = TestSupport.next(station, TrainRoute.class);
        assertEquals("AGC", route.getIntent().getStringExtra("source"));
        shown = rows((ListView) route.findViewById(R.id.listView_route));
        assertTrue(shown, shown.startsWith("1\nPUNE JN (PUNE)\n"));
        assertTrue(shown, shown.contains("\nAGRA CANTT (AGC)\n17:02\n2\n"));
    }

    @Test
    public void theHelplineListDials() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_railwayhelpline).performClick();
        RailwayHelpline helpline = TestSupport.next(home, RailwayHelpline.class);
        ListView lines = (ListView) helpline.findViewById(R.id.listView_helpline);
        // Child 1 is the second row; child 0 is not checked.
        assertEquals("Security Helpline (RPF)\n182\n", TestSupport.textOf(lines.getChildAt(1)));

        lines.performItemClick(lines.getChildAt(1), 1, 1);
        Intent dial = shadowOf(helpline).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:182"), dial.getData());
    }

    @Test
    public void theSeatMapForSleeperClassShowsBerthTypesInOrder() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_seatmap).performClick();
        SeatMap seatMap = TestSupport.next(home, SeatMap.class);
        Spinner classes = (Spinner) seatMap.findViewById(R.id.spinner_class);
        assertEquals("Sleeper Class", classes.getItemAtPosition(5));
        classes.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();

        GridView berths = (GridView) seatMap.findViewById(R.id.gridView_seats);
        // The grid must hold 72 cells, but only the first 16 are read here.
        assertEquals(72, berths.getCount());
        String[] bay = {"LB", "MB", "UB", "LB", "MB", "UB", "SL", "SU"};
        for (int i = 0; i < 16; i++) {
            // Labels are the berth number, then the bay type, cycling every 8 seats: i = 9 gives
            // "10\nMB\n", since 9 % 8 = 1.
            assertEquals((i + 1) + "\n" + bay[i % 8] + "\n", TestSupport.textOf(berths.getChildAt(i)));
        }
        assertEquals("LB Lower Berth, MB Middle Berth, UB Upper Berth, SL Side Lower, SU Side Upper\n",
                TestSupport.textOf(seatMap.findViewById(R.id.seat_legend)));
    }

    /** The texts of all the list's rows, shown or scrolled off. */
    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds each row, so rows that are scrolled off still
            // count, unlike getChildAt, which sees only laid-out rows.
            text.append(TestSupport.textOf(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }
}
