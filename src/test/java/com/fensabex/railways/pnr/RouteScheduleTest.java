/*
 * Robolectric tests of the train route screens: RouteSchedule's train-field suggestions and
 * RouteResult's list and map tabs. Expectations come from RailData.load rather than from fixed
 * strings. The list test picks a suggestion and taps the search button to reach RouteResult
 * through TestSupport.next. The map tests instead write the "traincode" preference and build
 * RouteResult directly. mapOf finds the map fragment among the activity's fragments, and items
 * reads the suggestion adapter.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import railserver.RailData;

/** The route list and map, through RouteSchedule and RouteResult, and the train field's suggestions. */
@RunWith(RobolectricTestRunner.class)
public class RouteScheduleTest {

    @Test
    public void theTrainFieldSuggestsTheTrainsOfTheDatabase() throws Exception {
        RouteSchedule search = Robolectric.buildActivity(RouteSchedule.class).setup().get();
        assertEquals("Route Schedule", search.getActionBar().getTitle().toString());
        AutoCompleteTextView field = search.findViewById(R.id.trainname);
        List<String> trains = new ArrayList<>();
        // The unfiltered adapter must list every train as "name - number", in the order in which
        // the trains map yields its values.
        for (RailData.Train train : RailData.load().trains.values()) {
            trains.add(train.name + " - " + train.number);
        }
        assertEquals(trains, items(field));

        field.setText("SHATA");
        // Filtering runs asynchronously, so the test waits until the count drops below the full
        // list.
        TestSupport.waitUntil("the suggestions", () -> field.getAdapter().getCount() < trains.size());
        // The spaces keep the match to whole words: "BHOPAL SHATABDI - 12002" contains " SHATABDI
        // ", and a name merely starting with "SHATA" would not.
        trains.removeIf(train -> !train.contains(" SHATABDI "));
        assertEquals(trains, items(field));
    }

    @Test
    public void theListTabShowsTheStopsInOrderAndTheRunningDays() throws Exception {
        TestSupport.startHost();
        RailData data = RailData.load();
        RailData.Train train = data.trains.get("12002");
        RouteSchedule search = Robolectric.buildActivity(RouteSchedule.class).setup().get();
        AutoCompleteTextView field = search.findViewById(R.id.trainname);
        field.setText("12002");
        // Typing the number must narrow the list to exactly one suggestion.
        TestSupport.waitUntil("the suggestion", () -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(0);
        // showDropDown, idle, setListSelection(0) and performCompletion pick the suggestion the
        // way a tap in the list would.
        field.performCompletion();
        // Every touchable Button in the window is clicked, so the search button is found by type.
        for (View view : search.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        RouteResult route = TestSupport.next(search, RouteResult.class);
        ListView list = route.findViewById(R.id.list);
        // The adapter is set only once the stops have arrived, so a non-null adapter means the
        // list is filled.
        TestSupport.waitUntil("the stops", () -> list.getAdapter() != null);

        assertEquals("BHOPAL SHATABDI - 12002", ((TextView) route.findViewById(R.id.trainname)).getText().toString());
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        // Cell order of a row, joined with single spaces.
        int[] cells = {R.id.station, R.id.arr, R.id.dep, R.id.dist, R.id.platform, R.id.days};
        for (int i = 0; i < train.stops.size(); i++) {
            RailData.Stop stop = train.stops.get(i);
            // For the first stop, "Source" replaces the arrival time; for the last, "Destination"
            // replaces the departure. With three stops, index 0 and index 2 get these words and
            // index 1 shows both times.
            expected.add(data.stations.get(stop.code).name + " (" + stop.code + ") " + (i == 0 ? "Source" : stop.arrival) + " "
                    + (i == train.stops.size() - 1 ? "Destination" : stop.departure) + " " + stop.distance + " " + stop.platform + " " + stop.day);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row afresh, including rows scrolled off
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int cell : cells) {
                // The first cell gets no leading space, so rows match the expected strings
                // exactly.
                text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(cell)).getText());
            }
            shown.add(text.toString());
        }
        assertEquals(expected, shown);

        // badges Sunday first, as the data's running-day flags (12002 doesn't run on Fridays)
        int[] badges = {R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat};
        StringBuilder days = new StringBuilder();
        for (int badge : badges) {
            View view = route.findViewById(badge);
            // A badge counts as '1' only if its background was created from ovel_green, and a null
            // background counts as '0'. A train that runs every day but Friday would give
            // "1111101".
            days.append(view.getBackground() != null
                    && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.ovel_green ? '1' : '0');
        }
        assertEquals(train.days, days.toString());

        route.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(route).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        // The route screen's live-status action sends the train number in "src", as the PNR result
        // screen does.
        assertEquals("12002", live.getStringExtra("src"));
    }

    @Test
    public void theMapTabPlacesOneMarkerPerLocatedStop() throws Exception {
        TestSupport.startHost();
        RailData data = RailData.load();
        RailData.Train train = data.trains.get("12621");
        // what PnrStatusResult writes before it opens the route
        RuntimeEnvironment.getApplication().getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE)
                .edit().putString("traincode", "TAMIL NADU EXPRESS-12621").commit();
        // Built directly, with no search screen, since RouteResult takes its train from the
        // preference.
        RouteResult route = Robolectric.buildActivity(RouteResult.class).setup().get();
        ViewGroup tabs = route.findViewById(R.id.tabs);
        // The second tab child opens the map page.
        tabs.getChildAt(1).performClick();
        // The map, the fragment and at least one marker must all exist before the checks, since
        // each is created asynchronously.
        TestSupport.waitUntil("the map", () -> mapOf(route) != null && mapOf(route).map != null
                && mapOf(route).map.getMarkers().size() > 0);
        assertTrue(mapOf(route).getView().isShown());
        assertFalse(route.findViewById(R.id.list).isShown());
        // back to the list and again to the map: the same map, drawn once
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        // The tab switch back and forth must leave the marker list unchanged; the ordered
        // comparison below fails on any repeated stop.
        shadowOf(Looper.getMainLooper()).idle();

        com.google.android.gms.maps.GoogleMap map = mapOf(route).map;
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        for (RailData.Stop stop : train.stops) {
            RailData.Station station = data.stations.get(stop.code);
            // Expected markers in stop order, as "name @lat,lng".
            expected.add(station.name + " @" + station.latitude + "," + station.longitude);
        }
        for (Marker marker : map.getMarkers()) {
            // Titles are trimmed before the comparison, so padding around a title does not matter.
            shown.add(marker.getTitle().trim() + " @" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals(expected, shown);
        // One line joins each pair of neighbouring stops, so n stops give n - 1 polylines; five
        // stops give four.
        assertEquals(train.stops.size() - 1, map.getPolylines().size());
        // the camera fits every marker
        for (Marker marker : map.getMarkers()) {
            // The camera bounds must contain every marker position, not only the first and last.
            assertTrue(map.getCamera().getBounds().contains(marker.getPosition()));
        }
    }

    /** The mend: the map page's view made again (a pager detaches and attaches it) draws each stop once. */
    @Test
    public void theMapPageMadeAgainDrawsEachStopOnce() throws Exception {
        TestSupport.startHost();
        RailData.Train train = RailData.load().trains.get("12002");
        RuntimeEnvironment.getApplication().getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE)
                .edit().putString("traincode", "BHOPAL SHATABDI - 12002").commit();
        RouteResult route = Robolectric.buildActivity(RouteResult.class).setup().get();
        ((ViewGroup) route.findViewById(R.id.tabs)).getChildAt(1).performClick();
        TestSupport.waitUntil("the map", () -> mapOf(route) != null && mapOf(route).map != null
                && mapOf(route).map.getMarkers().size() > 0);
        RouteMapFragment page = mapOf(route);
        com.google.android.gms.maps.GoogleMap first = page.map;
        route.getFragmentManager().beginTransaction().detach(page).commitNow();
        // commitNow runs each transaction at once, so the fragment's view is destroyed and made
        // again before the next line.
        route.getFragmentManager().beginTransaction().attach(page).commitNow();
        // The wait compares by identity: a new map object must replace the first one before its
        // markers are counted.
        TestSupport.waitUntil("the map drawn again", () -> page.map != first && page.map.getMarkers().size() > 0);
        // Marker and polyline counts must equal a single drawing of the route, not twice as many.
        assertEquals(train.stops.size(), page.map.getMarkers().size());
        assertEquals(train.stops.size() - 1, page.map.getPolylines().size());
    }

    /**
     * Returns the first RouteMapFragment or null while none is added, which is why the waits test
     * for null first.
     */
    private static RouteMapFragment mapOf(RouteResult route) {
        for (Fragment fragment : route.getFragmentManager().getFragments()) {
            if (fragment instanceof RouteMapFragment) {
                return (RouteMapFragment) fragment;
            }
        }
        return null;
    }

    private static List<String> items(AutoCompleteTextView field) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // The cast assumes the suggestion adapter holds Strings.
            items.add((String) field.getAdapter().getItem(i));
        }
        return items;
    }
}
