/*
 * Opens the cancelled, partly cancelled, diverted and rescheduled screens from home and checks
 * each list against today's trains of its type, as MntesRoute builds them from RailData.load(). A
 * row's route button must open RouteResult for that train. Lists are found by walking only visible
 * views, since the tab pager keeps the neighbouring tab built but hidden. One test switches the
 * app language to Hindi and restores the default Locale in a finally block.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import railserver.MntesRoute;
import railserver.RailData;

/** Cancelled (fully, partially), diverted and rescheduled trains of today, and the route of a row. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionalTrainsTest {

    /** The trains the server has on that list today (EC, EPC, ED, ER), as "NUMBER (NAME)". */
    private static List<String> today(String type) throws Exception {
        // Kept in MntesRoute's order, so comparing lists with assertEquals also checks row order.
        List<String> trains = new ArrayList<>();
        for (RailData.Train train : new MntesRoute(RailData.load()).trains(type, LocalDate.now())) {
            trains.add(train.number + " (" + train.name + ")");
        }
        return trains;
    }

    /** Waits for the shown list and returns the text of each row's view id (the rows laid out). */
    private static List<String> shown(Activity screen, int id) throws Exception {
        // Polls until a visible list with an adapter exists, as the lists fill after loading.
        TestSupport.waitUntil("the list", () -> {
            ListView list = shownList(screen.getWindow().getDecorView());
            return list != null && list.getAdapter() != null;
        });
        ListView list = shownList(screen.getWindow().getDecorView());
        // Lays out the rows so getChildAt returns them.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The list on screen: the pager keeps the tab next to the shown one made, but gone. */
    private static ListView shownList(View view) {
        // A hidden view cuts off its whole subtree, which skips the pager's hidden neighbour tab.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first, the first visible view with id list wins.
        if (view.getId() == R.id.list) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static MainActivity home() throws Exception {
        TestSupport.startHost();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the route of the list's first row: the route screen of that train comes up. */
    private static void opensRouteOfFirstRow(Activity screen, String type) throws Exception {
        // The expected train is the first of today's list of the type, matching the first row on
        // screen.
        RailData.Train train = new MntesRoute(RailData.load()).trains(type, LocalDate.now()).get(0);
        ListView list = shownList(screen.getWindow().getDecorView());
        list.getChildAt(0).findViewById(R.id.route).performClick();
        RouteResult route = TestSupport.next(screen, RouteResult.class);
        // The route counts as loaded once it shows the first stop's code in parentheses, e.g.
        // "(HWH)".
        String station = "(" + train.stops.get(0).code + ")";
        TestSupport.waitUntil("the route of " + train.number, () -> TestSupport.textOf(route).contains(station));
        // The route title is the name, " - ", then the number.
        assertTrue(TestSupport.textOf(route).contains(train.name + " - " + train.number));
    }

    private static void showTab(Traincancelled_pager pager, int tab) {
        ((ViewGroup) pager.findViewById(R.id.indicator2)).getChildAt(tab).performClick();
        // Idling the main looper lets the tab switch finish before the list is searched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelledTabsListTodaysTrainsAndOpenTheirRoutes() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.ll_traincancelled).performClick();
        Traincancelled_pager pager = TestSupport.next(home, Traincancelled_pager.class);
        // Tab 0 lists the EC trains and tab 1, after showTab, the EPC trains.
        assertEquals(today("EC"), shown(pager, R.id.trainNumber));
        opensRouteOfFirstRow(pager, "EC");

        showTab(pager, 1);
        assertEquals(today("EPC"), shown(pager, R.id.trainNumber));
        RailData.Train first = new MntesRoute(RailData.load()).trains("EPC", LocalDate.now()).get(0);
        // partialSection gives indexes into stops; the first row's from and to show those stops'
        // codes followed by "]".
        int[] section = MntesRoute.partialSection(first);
        assertEquals(first.stops.get(section[0]).code + "]", shown(pager, R.id.from).get(0));
        assertEquals(first.stops.get(section[1]).code + "]", shown(pager, R.id.to).get(0));
        opensRouteOfFirstRow(pager, "EPC");
    }

    @Test
    public void divertedListsTodaysTrainsAndOpensTheirRoute() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.ll_traindiverted).performClick();
        TrainDiverted diverted = TestSupport.next(home, TrainDiverted.class);
        List<String> expected = new ArrayList<>();
        for (String train : today("ED")) {
            // Diverted rows use square brackets, so "12345 (NAME)" is expected as "12345 [NAME]".
            expected.add(train.replace('(', '[').replace(')', ']'));
        }
        assertEquals(expected, shown(diverted, R.id.trainNumber));
        RailData data = RailData.load();
        RailData.Train first = new MntesRoute(data).trains("ED", LocalDate.now()).get(0);
        String from = first.stops.get(MntesRoute.divertedSection(first)[0]).code;
        // The diverted-from text is the station name, " [", the code, then " ]" with a space
        // before the bracket.
        assertEquals(data.stations.get(from).name + " [" + from + " ]", shown(diverted, R.id.divertedfrom).get(0));
        opensRouteOfFirstRow(diverted, "ED");
    }

    @Test
    public void rescheduledListsTodaysTrainsAndOpensTheirRoute() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.ll_trainrescheduled).performClick();
        TrainRescheduled rescheduled = TestSupport.next(home, TrainRescheduled.class);
        assertEquals(today("ER"), shown(rescheduled, R.id.trainNumber));
        int delay = MntesRoute.delayMinutes(new MntesRoute(RailData.load()).trains("ER", LocalDate.now()).get(0));
        // The delay in minutes is shown as zero-padded hours and minutes, e.g. 135 becomes
        // "02:15".
        assertEquals(String.format("%02d:%02d", delay / 60, delay % 60), shown(rescheduled, R.id.delay).get(0));
        opensRouteOfFirstRow(rescheduled, "ER");
    }

    /** The cancelled tabs send today's date with an English month whatever language was chosen. */
    @Test
    public void cancelledListsStillLoadAfterChoosingHindi() throws Exception {
        // Saved so the finally block stops the Hindi choice leaking into later tests.
        Locale before = Locale.getDefault();
        try {
            MainActivity home = home();
            home.findViewById(R.id.btn_lang_change).performClick();
            // The negative button of the language dialog chooses Hindi, as the next assert checks.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("hi", Locale.getDefault().getLanguage());
            // The language change starts a new MainActivity, and the card is clicked on that one.
            home = TestSupport.next(home, MainActivity.class);
            home.findViewById(R.id.ll_traincancelled).performClick();
            Traincancelled_pager pager = TestSupport.next(home, Traincancelled_pager.class);
            // The lists after the change must still equal the expected lists for today.
            assertEquals(today("EC"), shown(pager, R.id.trainNumber));
            showTab(pager, 1);
            assertEquals(today("EPC"), shown(pager, R.id.trainNumber));
        } finally {
            Locale.setDefault(before);
        }
    }
}
