/*
 * Searches trains between stations through FindTrain and SeatAvailablity and follows the results
 * into the availability, route, sort and filter screens, checking texts, colours and dates. search
 * fills both station fields through their suggestions, availability opens a row's seat dialog
 * fragment by tag, and assertAvailability waits for the answer before checking it. Since the clock
 * can't be set, todaySkips moves the default time zone so that today is a day a known train does
 * not run, and restoreTimeZone puts the device zone back after every test. The w360dp-h1600dp
 * screen gives room for the rows whose child views the tests read.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import media.mixer.app.livetrainstatus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Train search and seat availability, through FindTrain / SeatAvailablity and the screens they
 * lead to; the trains, times and classes expected are those of railway_data.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FindTrainTest {

    /**
     * Read when the class loads, before any test changes the default, so restoreTimeZone can undo
     * todaySkips.
     */
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    /** The data's trains that skip one weekday: that weekday, from, to, the train. */
    private static final Object[][] SKIPPING = {
            {Calendar.WEDNESDAY, "NEW DELHI - NDLS", "JAIPUR JN - JP", "12015"},
            {Calendar.FRIDAY, "NEW DELHI - NDLS", "BHOPAL JN - BPL", "12002"},
            {Calendar.SUNDAY, "MUMBAI CENTRAL - BCT", "AHMEDABAD JN - ADI", "12009"}};

    @After
    public void restoreTimeZone() {
        // Runs after every test, whether or not it changed the zone.
        TimeZone.setDefault(DEVICE_ZONE);
    }

    @Test
    public void aSearchListsTheTrainsThatRunBetweenTwoStations() throws Exception {
        TestSupport.startHost();
        FindTrainresult result = search(Robolectric.buildActivity(FindTrain.class).setup().get(),
                "BHO", "BHOPAL JN - BPL", "NEW D", "NEW DELHI - NDLS");
        String shown = TestSupport.textOf(result);
        assertTrue(shown, shown.contains("BHOPAL JN - BPL\nto\nNEW DELHI - NDLS"));
        ListView list = (ListView) result.findViewById(R.id.list);
        // Each row starts with number and name, departure, travel time and arrival: e.g. 21:20
        // plus 09:45 gives arrival 07:05 the next day.
        assertEquals(3, list.getChildCount());
        assertTrue(TestSupport.textOf(list.getChildAt(0)).startsWith("12621 - TAMIL NADU EXPRESS\nDep 21:20\n09:45\nArr 07:05\n"));
        assertTrue(TestSupport.textOf(list.getChildAt(1)).startsWith("12723 - TELANGANA EXPRESS\nDep 21:50\n09:10\nArr 07:00\n"));
        assertTrue(TestSupport.textOf(list.getChildAt(2)).startsWith("11077 - JHELUM EXPRESS\nDep 10:35\n10:20\nArr 20:55\n"));
        // 12621 has first AC (H1), 12723 has not
        assertEquals(Color.GREEN, ((TextView) list.getChildAt(0).findViewById(R.id.cl_1a)).getCurrentTextColor());
        // Green marks a class the train has and red one it lacks.
        assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.cl_1a)).getCurrentTextColor());

        // 12015 runs from New Delhi to Jaipur only: the other way there is none
        FindTrainresult none = search(Robolectric.buildActivity(FindTrain.class).setup().get(),
                "JAI", "JAIPUR JN - JP", "NEW D", "NEW DELHI - NDLS");
        // The no-trains message is a dialog that may come after the bar hides, hence the wait.
        TestSupport.waitUntil("the no-trains message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No trains found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) none.findViewById(R.id.list)).getChildCount());
    }

    @Test
    public void choosingAClassShowsThatTrainsAvailability() throws Exception {
        TestSupport.startHost();
        FindTrainresult result = search(Robolectric.buildActivity(FindTrain.class).setup().get(),
                "BHO", "BHOPAL JN - BPL", "NEW D", "NEW DELHI - NDLS");
        // Row 1 is 12723; its class spinner lists only that train's classes.
        View dialog = availability(result, 1, "seat_class");
        Spinner classes = (Spinner) dialog.findViewById(R.id.spinnerclass);
        assertEquals("[SECOND AC, THIRD AC, SLEEPER CLASS]", items(classes));
        // Item 2, SLEEPER CLASS, shows on the availability screen as the code SL.
        classes.setSelection(2);
        dialog.findViewById(R.id.seatget).performClick();
        CurrentSeatQueryResult seat = TestSupport.next(result, CurrentSeatQueryResult.class);
        // The first load shows today as zero-padded dd-MM-yyyy; Locale.US keeps the digits ASCII.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        assertAvailability(seat, "12723 - TELANGANA EXPRESS", today, "SL");
        assertEquals("BHOPAL JN - BPL", ((TextView) seat.findViewById(R.id.from)).getText().toString());
        assertEquals("NEW DELHI - NDLS", ((TextView) seat.findViewById(R.id.to)).getText().toString());

        // the route link shows this train's route; back on this screen, another date reloads
        clickLabelled(seat.getWindow().getDecorView(), "Route Details");
        // The route screen is started from seat, which is still used afterwards for the date
        // change.
        TextView route = (TextView) TestSupport.next(seat, RouteResult.class).findViewById(R.id.trainname);
        TestSupport.waitUntil("the route", () -> route.getText().length() > 0);
        assertEquals("TELANGANA EXPRESS - 12723", route.getText().toString());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // A chosen date is expected unpadded: the 7th of month index 2 gives "7-3-" and the year.
        TestSupport.pickDate(find(seat.getWindow().getDecorView(), "Change Date"), later);
        assertAvailability(seat, "12723 - TELANGANA EXPRESS", later.get(Calendar.DAY_OF_MONTH) + "-"
                + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.YEAR), "SL");
    }

    @Test
    public void aClassAndDateInTheSearchKeepTheTrainsThatHaveThemAndAskOnlyTheQuota() throws Exception {
        TestSupport.startHost();
        FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
        Spinner classes = (Spinner) form.findViewById(R.id.spinnerclass);
        classes.setSelection(5); // AC Chair Car
        // Starts from tomorrow and steps day by day to the next Monday, so today is never used
        // even on a Monday.
        Calendar monday = Calendar.getInstance();
        do {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        TestSupport.pickDate(find(form.getWindow().getDecorView(), "Date of journey"), monday);
        // 12951 and 12009 both run on Mondays from Surat to Vadodara; only 12009 has a chair car
        FindTrainresult result = search(form, "SUR", "SURAT - ST", "VADO", "VADODARA JN - BRC");
        ListView list = (ListView) result.findViewById(R.id.list);
        // With the chair-car class set, only 12009 remains, as row 0.
        assertEquals(1, list.getChildCount());
        // Class and date are already fixed, so the dialog comes under the tag "seat_quota" with
        // only the quota to choose.
        View dialog = availability(result, 0, "seat_quota");
        ((Spinner) dialog.findViewById(R.id.spinnerquata)).setSelection(3); // Senior Citizen
        dialog.findViewById(R.id.seatget).performClick();
        CurrentSeatQueryResult seat = TestSupport.next(result, CurrentSeatQueryResult.class);
        assertAvailability(seat, "12009 - AHMEDABAD SHATABDI",
                new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(monday.getTime()), "CC");
    }

    @Test
    public void seatAvailabilityLeadsToSeatQueryResultWithTheTrainsClasses() throws Exception {
        TestSupport.startHost();
        SeatAvailablity form = Robolectric.buildActivity(SeatAvailablity.class).setup().get();
        // SeatAvailablity is passed to search as a FindTrain, so it is the same form; its first
        // text is its title.
        assertTrue(TestSupport.textOf(form).startsWith("Seat Availability\n"));
        FindTrainresult result = search(form, "MUM", "MUMBAI CENTRAL - BCT", "NEW D", "NEW DELHI - NDLS");
        View dialog = availability(result, 0, "seat_class");
        ((Spinner) dialog.findViewById(R.id.spinnerclass)).setSelection(2);
        dialog.findViewById(R.id.seatget).performClick();
        // This path opens SeatQueryResult, which assertAvailability accepts as a
        // CurrentSeatQueryResult.
        SeatQueryResult seat = TestSupport.next(result, SeatQueryResult.class);
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        assertAvailability(seat, "12951 - MUMBAI RAJDHANI", today, "3A");
        Spinner classes = (Spinner) seat.findViewById(R.id.spinnerclass);
        assertEquals("[FIRST AC, SECOND AC, THIRD AC]", items(classes));
        // The spinner starts on the dialog's choice, index 2, THIRD AC; choosing index 0 reloads
        // the answer as 1A.
        assertEquals(2, classes.getSelectedItemPosition());
        classes.setSelection(0);
        // The class label changes first; assertAvailability then waits for the bar and the date.
        TestSupport.waitUntil("first AC", () -> ((TextView) seat.findViewById(R.id.travelclass)).getText().toString().equals("1A"));
        assertAvailability(seat, "12951 - MUMBAI RAJDHANI", today, "1A");
    }

    /** Trainresult once listed nothing: it read the trains of the feed and dropped them. */
    @Test
    public void trainresultListsSortsAndFiltersTheTrains() throws Exception {
        TestSupport.startHost();
        FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
        type(form, R.id.src, "BHO", "BHOPAL JN - BPL");
        type(form, R.id.dst, "NEW D", "NEW DELHI - NDLS");
        clickLabelled(form.getWindow().getDecorView(), "Search Trains");
        // nothing starts Trainresult: it is given the search FindTrain makes
        Intent search = shadowOf(form).getNextStartedActivity();
        Trainresult result = Robolectric.buildActivity(Trainresult.class,
                new Intent(form, Trainresult.class).putExtras(search)).setup().get();
        ListView list = (ListView) result.findViewById(R.id.list);
        // The rows come after a background load.
        TestSupport.waitUntil("the trains", () -> list.getChildCount() > 0);
        assertEquals("[12621, 12723, 11077]", numbers(list));

        result.findViewById(R.id.filter_ll).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        // The sort item is chosen through the popup's listener; sort_tt puts 12723 ahead of 12621.
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.sort_tt));
        TestSupport.waitUntil("the sorted list", () -> numbers(list).equals("[12723, 12621, 11077]"));

        ((EditText) result.findViewById(R.id.search_et)).setText("  Jhelum ");
        TestSupport.waitUntil("the filtered list", () -> numbers(list).equals("[11077]"));
        // Row 0 is now 11077, and its dialog offers that train's three classes.
        View dialog = availability(result, 0, "seat_class");
        assertEquals("[SECOND AC, THIRD AC, SLEEPER CLASS]", items((Spinner) dialog.findViewById(R.id.spinnerclass)));
    }

    /**
     * A station the service does not know gets its HTML error page: both lists read it as JSON,
     * went on with nothing and stopped their background task, the wait never ending.
     */
    @Test
    public void anErrorPageForAStationGivesNoTrainsAndTheServerError() throws Exception {
        TestSupport.startHost();
        FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
        // Empty letters skip the suggestion wait and set the full labels directly.
        FindTrainresult result = search(form, "", "MADGAON - MAO", "", "NEW DELHI - NDLS");
        assertEquals("No trains found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Trainresult gets the same search extras FindTrainresult got.
        Trainresult list = Robolectric.buildActivity(Trainresult.class,
                new Intent(form, Trainresult.class).putExtras(result.getIntent())).setup().get();
        // Once the bar hides the load has ended, and the latest dialog's title must be the server
        // error string.
        TestSupport.waitUntil("the list", () -> list.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        assertEquals(list.getString(R.string.server_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The next running day of a train that does not run today was always the Sunday after. */
    @Test
    public void aTrainThatDoesNotRunTodayIsAskedForOnItsNextRun() throws Exception {
        TestSupport.startHost();
        // The zone now makes today the train's skipped weekday; the first listed train is then
        // expected to be that train, asked for tomorrow.
        Object[] skipping = todaySkips();
        FindTrainresult result = search(Robolectric.buildActivity(FindTrain.class).setup().get(),
                "", (String) skipping[1], "", (String) skipping[2]);
        CurrentSeatQueryResult seat = firstClassAvailability(result);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The first five characters of the name are the number, as in "12015 - ...".
        assertEquals(skipping[3], ((TextView) seat.findViewById(R.id.trainname)).getText().toString().substring(0, 5));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(tomorrow.getTime()),
                ((TextView) seat.findViewById(R.id.traindate)).getText().toString());
    }

    /**
     * The next run across a month's end took the month's length from the month after, and across
     * the year's end gave month 13. The clock can't be set: the search is made today, and the
     * stored date is that of a later day with today's weekday, as FindTrain would store it then.
     */
    @Test
    public void theNextRunCrossesTheEndOfAMonthAndOfAYear() throws Exception {
        TestSupport.startHost();
        Object[] skipping = todaySkips();
        // Whole weeks keep today's weekday; the loop stops at the last day of a month of at most
        // 30 days, e.g. 30 April, whose next month has 31, so the next run must be the 1st.
        Calendar monthEnd = Calendar.getInstance();
        do {
            monthEnd.add(Calendar.DAY_OF_MONTH, 7);
        } while (monthEnd.get(Calendar.DAY_OF_MONTH) != monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH)
                || monthEnd.get(Calendar.DAY_OF_MONTH) > 30);
        Calendar yearEnd = Calendar.getInstance();
        // Likewise the last day of a year with today's weekday, so the next run falls on 1 January
        // of the next year.
        do {
            yearEnd.add(Calendar.DAY_OF_MONTH, 7);
        } while (yearEnd.get(Calendar.DAY_OF_YEAR) != yearEnd.getActualMaximum(Calendar.DAY_OF_YEAR));
        for (Calendar day : new Calendar[] {monthEnd, yearEnd}) {
            FindTrain form = Robolectric.buildActivity(FindTrain.class).setup().get();
            type(form, R.id.src, "", (String) skipping[1]);
            type(form, R.id.dst, "", (String) skipping[2]);
            clickLabelled(form.getWindow().getDecorView(), "Search Trains");
            // Written after the search click but before the results screen is built, so the
            // results read this later day in place of today.
            form.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE).edit()
                    .putString("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)))
                    .putString("month", String.valueOf(day.get(Calendar.MONTH) + 1))
                    .putString("year", String.valueOf(day.get(Calendar.YEAR))).commit();
            FindTrainresult result = TestSupport.next(form, FindTrainresult.class);
            ListView list = (ListView) result.findViewById(R.id.list);
            TestSupport.waitUntil("the trains", () -> list.getChildCount() > 0);
            CurrentSeatQueryResult seat = firstClassAvailability(result);
            // The expected run is the day after the stored one, e.g. 30 April gives 01-05 of the
            // same year.
            day.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime()),
                    ((TextView) seat.findViewById(R.id.traindate)).getText().toString());
        }
    }

    /**
     * The clock can't be set, so the device's time zone is: "today" becomes the nearest day (the
     * real one or one either side) on which one of the data's trains does not run, as far from its
     * midnights as the zones allow; that train.
     */
    private static Object[] todaySkips() {
        Object[] train = null;
        int farthest = -1;
        // Every whole-minute offset from GMT-23:59 to GMT+23:59 is tried, which makes the local
        // date yesterday, today or tomorrow.
        for (int offset = 1 - 24 * 60; offset < 24 * 60; offset++) {
            TimeZone zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                    Math.abs(offset) / 60, Math.abs(offset) % 60));
            Calendar now = Calendar.getInstance(zone);
            // Minutes since local midnight; min(minute, 1440 - minute) is the distance to the
            // nearer midnight, e.g. 03:00 gives 180, so the date holds during the test.
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            for (Object[] skipping : SKIPPING) {
                // Only a strictly farther time replaces the choice, and the default zone is set at
                // each new best, leaving the best zone set at the end.
                if (now.get(Calendar.DAY_OF_WEEK) == (int) skipping[0] && Math.min(minute, 24 * 60 - minute) > farthest) {
                    farthest = Math.min(minute, 24 * 60 - minute);
                    train = skipping;
                    TimeZone.setDefault(zone);
                }
            }
        }
        // The skipped weekdays Wednesday, Friday and Sunday leave at most two days in a row
        // uncovered, so one of the three reachable days matches and train is never null.
        return train;
    }

    /** Types a station's first letters into the form's field and picks the station they suggest. */
    private static void type(FindTrain form, int field, String letters, String station) throws Exception {
        AutoCompleteTextView view = (AutoCompleteTextView) form.findViewById(field);
        view.setText(letters);
        // Empty letters skip the wait for fields typed straight in.
        if (!letters.isEmpty()) {
            // Waits until the letters suggest exactly one entry, the expected station.
            TestSupport.waitUntil(station + " suggested", () -> view.getAdapter().getCount() == 1
                    && view.getAdapter().getItem(0).equals(station));
        }
        // The full label is set as text instead of clicking the suggestion.
        view.setText(station);
    }

    /** Types the stations, searches and waits for the results screen to load. */
    private static FindTrainresult search(FindTrain form, String fromLetters, String from, String toLetters,
            String to) throws Exception {
        type(form, R.id.src, fromLetters, from);
        type(form, R.id.dst, toLetters, to);
        // The button is found by its label, so the same call works for FindTrain and
        // SeatAvailablity.
        clickLabelled(form.getWindow().getDecorView(), form.getString(R.string.search_trains1));
        FindTrainresult result = TestSupport.next(form, FindTrainresult.class);
        // The bar leaving view marks the search done, with or without rows.
        TestSupport.waitUntil("the search", () -> result.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        return result;
    }

    /** Taps the availability button of a row; the dialog it opens. */
    private static View availability(android.app.Activity result, int row, String dialogTag) throws Exception {
        ListView list = (ListView) result.findViewById(R.id.list);
        // The button sits in the row's view, so the row must be laid out.
        list.getChildAt(row).findViewById(R.id.availability).performClick();
        // Waits for the fragment by tag: "seat_class" when the class is still to be chosen,
        // "seat_quota" when the search fixed it.
        TestSupport.waitUntil("the seat dialog", () -> result.getFragmentManager().findFragmentByTag(dialogTag) != null);
        return ((DialogFragment) result.getFragmentManager().findFragmentByTag(dialogTag)).getDialog().getWindow()
                .getDecorView();
    }

    /** The first listed train's availability in its first class and the general quota. */
    private static CurrentSeatQueryResult firstClassAvailability(FindTrainresult result) throws Exception {
        // The spinners are left untouched, so their first entries are used.
        availability(result, 0, "seat_class").findViewById(R.id.seatget).performClick();
        CurrentSeatQueryResult seat = TestSupport.next(result, CurrentSeatQueryResult.class);
        // No message may be showing once the load ends, so the answer came back without error.
        TestSupport.waitUntil("the availability", () -> seat.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        assertNoMessage();
        return seat;
    }

    /** Waits for the availability and checks it is the server's answer for that train, date and class. */
    private static void assertAvailability(CurrentSeatQueryResult seat, String train, String date, String travelClass)
            throws Exception {
        // Waiting for both the bar and the traveldate text keeps a date change from reading the
        // previous date's answer.
        TestSupport.waitUntil("the availability of " + date, () -> seat.findViewById(R.id.progressBar1).getVisibility()
                != View.VISIBLE && ((TextView) seat.findViewById(R.id.traveldate)).getText().toString().equals(date));
        assertNoMessage();
        assertEquals(train, ((TextView) seat.findViewById(R.id.trainname)).getText().toString());
        assertEquals(date, ((TextView) seat.findViewById(R.id.traindate)).getText().toString());
        assertEquals(travelClass, ((TextView) seat.findViewById(R.id.travelclass)).getText().toString());
        String status = ((TextView) seat.findViewById(R.id.tktstatus)).getText().toString();
        String current = ((TextView) seat.findViewById(R.id.currstatus)).getText().toString();
        // Confirm must come with AVAILABLE- in the current status, Probable or No Chance with a WL
        // number; any other status fails.
        assertTrue(status + " " + current, status.equals("Confirm") ? current.startsWith("AVAILABLE-")
                : (status.equals("Probable") || status.equals("No Chance")) && current.contains("WL"));
        assertTrue(((TextView) seat.findViewById(R.id.prediction)).getText().toString().endsWith("%"));
    }

    private static void assertNoMessage() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no dialog was ever shown or the latest one is closed.
        assertTrue(shown == null || !shown.isShowing());
    }

    /** Clicks the clickable view under root that shows the label (its text, or its hint's start). */
    private static void clickLabelled(View root, String label) {
        View found = find(root, label);
        assertTrue("nothing labelled " + label, found != null);
        found.performClick();
    }

    private static View find(View view, String label) {
        // A hint matched by its start lets a field be found by "Date of journey" even when its
        // hint goes on.
        if (view instanceof TextView && view.isClickable() && (label.equals(((TextView) view).getText().toString())
                || ((TextView) view).getHint() != null && ((TextView) view).getHint().toString().startsWith(label))) {
            return view;
        }
        // Depth-first, the first match in child order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String items(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Joins items like List.toString, e.g. "[FIRST AC, SECOND AC, THIRD AC]", so one
            // string can be compared.
            items.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        return "[" + items + "]";
    }

    /** The train numbers of the shown rows. */
    private static String numbers(ListView list) {
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text starts with the five-digit train number.
            numbers.append(i == 0 ? "" : ", ").append(TestSupport.textOf(list.getChildAt(i)).substring(0, 5));
        }
        return "[" + numbers + "]";
    }
}
