/*
 * Robolectric tests that drive the live-status search and result screens after
 * TestSupport.startHost, then compare the listed rows with rows rebuilt from RailData. search
 * types a train into LiveStatus, presses its button and returns the LiveStatusResult that opens.
 * expected derives each stop's row from LiveStatusRoute's lateness and cancellation point for a
 * day offset, and shown reads the same six cells back from the list adapter, so the two lists
 * compare string for string. The loads finish asynchronously, so each check first waits on
 * TestSupport.waitUntil for an adapter or a dialog.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import railserver.LiveStatusRoute;
import railserver.MntesRoute;
import railserver.RailData;

/** The live running status of a train, searched on LiveStatus and listed per day. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {

    @Test
    public void todaysStatusListsTheStationsAndYesterdayShowsThatDaysRun() throws Exception {
        TestSupport.startHost();
        // The train's stops give both the expected rows and the station codes that the summary
        // dialog is checked for.
        RailData.Train train = RailData.load().trains.get("12301");
        LiveStatusResult result = search("HOWRAH RAJDHANI - 12301");
        ListView list = result.findViewById(R.id.livestatus_lv);
        // The status arrives asynchronously, so the list's adapter appearing is the sign that
        // today's rows are ready.
        TestSupport.waitUntil("today's status", () -> list.getAdapter() != null);
        assertEquals(expected(train, 0), shown(list));

        // A finished load also shows a summary dialog, titled with the live-running-status string,
        // whose message names at least one stop as "(CODE)".
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.live_running_train_status), shadowOf(summary).getTitle().toString());
        String message = shadowOf(summary).getMessage().toString();
        assertTrue(message, train.stops.stream().anyMatch(stop -> message.contains("(" + stop.code + ")")));
        summary.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // Keeping today's adapter lets the wait below tell a new load from the old one; the list
        // already has an adapter, so without it the check would pass at once.
        ListAdapter today = list.getAdapter();
        result.findViewById(R.id.radioYesterday).performClick();
        TestSupport.waitUntil("yesterday's status", () -> list.getAdapter() != null && list.getAdapter() != today);
        // With day -1, expected uses yesterday's lateness and the cancellation point for the date
        // one day back.
        assertEquals(expected(train, -1), shown(list));
    }

    @Test
    public void aTrainTheServerDoesNotKnowGivesTheErrorDialog() throws Exception {
        TestSupport.startHost();
        // A number the server has no data for, so the load fails before any rows are set.
        LiveStatusResult result = search("NO SUCH TRAIN - 99999");
        waitForServerError(result);
        assertEquals(null, ((ListView) result.findViewById(R.id.livestatus_lv)).getAdapter());
        // The negative button of the error dialog ends the result screen, and idling the main
        // looper runs any posted work before isFinishing is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
    }

    /** The mend: a failed load after a good one shows the error, not the earlier day's rows. */
    @Test
    public void aFailedLoadOfAnotherDayDoesNotShowTheOldRows() throws Exception {
        TestSupport.startHost();
        // Opens the result screen directly, with the train number in the "src" extra, skipping the
        // search screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStatusResult.class).putExtra("src", "12301");
        LiveStatusResult result = Robolectric.buildActivity(LiveStatusResult.class, intent).setup().get();
        ListView list = result.findViewById(R.id.livestatus_lv);
        TestSupport.waitUntil("today's status", () -> list.getAdapter() != null);
        // the server has no page for the next load, as for a train it doesn't know
        result.trainNumber = "99999";
        // Changing trainNumber only after today's rows are shown makes the Tomorrow load the one
        // that fails.
        result.findViewById(R.id.radioTomorrow).performClick();
        waitForServerError(result);
        // Either no adapter or an empty one passes, since in both cases none of today's rows
        // remain.
        assertTrue(list.getAdapter() == null || list.getAdapter().isEmpty());
    }

    /** The mend: a station whose expected-times cell has no '/' ("Cancelled") no longer ends the list there. */
    @Test
    public void aPartlyCancelledRunListsEveryStation() throws Exception {
        TestSupport.startHost();
        // Uses the first train MntesRoute lists for "EPC" today, so get(0) throws if the list is
        // empty.
        RailData.Train train = new MntesRoute(RailData.load()).trains("EPC", LocalDate.now()).get(0);
        LiveStatusResult result = search(train.name + " - " + train.number);
        ListView list = result.findViewById(R.id.livestatus_lv);
        TestSupport.waitUntil("today's status", () -> list.getAdapter() != null);
        // expected with day 0 already holds "- -" rows from the cancellation point onwards, so
        // every stop has to be listed for the lists to match.
        assertEquals(expected(train, 0), shown(list));
    }

    /**
     * Builds a fresh LiveStatus screen, types the train and clicks each touchable Button labelled
     * exactly "Get Live Status" (case-sensitive), then takes the started LiveStatusResult through
     * TestSupport.next.
     */
    private static LiveStatusResult search(String train) {
        LiveStatus search = Robolectric.buildActivity(LiveStatus.class).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.livestatus)).setText(train);
        for (View view : search.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals("Get Live Status")) {
                view.performClick();
            }
        }
        return TestSupport.next(search, LiveStatusResult.class);
    }

    private static void waitForServerError(LiveStatusResult result) throws InterruptedException {
        String title = result.getString(R.string.server_error);
        // String.valueOf turns a null title into "null", which never equals the error string, so
        // the poll keeps going instead of throwing.
        TestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Station, platform, scheduled and expected times ("-" once cancelled) of each stop of the run leaving on today + day. */
    private static List<String> expected(RailData.Train train, int day) throws Exception {
        RailData data = RailData.load();
        // Minutes late for the run that starts today + day; clock adds them to each scheduled
        // time.
        int late = LiveStatusRoute.lateness(train, day);
        // Index of the first stop no longer run: rows at or past it show "- -", and a value at or
        // beyond the stop count leaves every row timed.
        int cancelled = LiveStatusRoute.cancelledFrom(data, train, LocalDate.now().plusDays(day));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < train.stops.size(); i++) {
            RailData.Stop stop = train.stops.get(i);
            // The first stop has no arrival and the last no departure, so they read Source and
            // Destination in both the scheduled and expected columns.
            boolean first = i == 0, last = i == train.stops.size() - 1;
            rows.add(data.stations.get(stop.code).name + " (" + stop.code + ") PF " + stop.platform
                    + " " + (first ? "Source" : stop.arrival) + " " + (last ? "Destination" : stop.departure)
                    + " " + (i >= cancelled ? "- -" : (first ? "Source" : clock(stop.arrival, late)) + " "
                    + (last ? "Destination" : clock(stop.departure, late))));
        }
        return rows;
    }

    private static String clock(String time, int late) {
        // Reads "HH:MM" as hours from characters 0-1 and minutes from 3 on, adds late and wraps at
        // 1440; for example "23:50" with late 30 gives 1430+30=1460, and 1460 % 1440 = 20 prints
        // "00:20".
        int minutes = (Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3)) + late) % (24 * 60);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Turns each adapter row into one string shaped like expected's: the six cells joined by
     * spaces, with " PF " before the platform cell.
     */
    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        int[] cells = {R.id.status_station, R.id.status_platform, R.id.status_sch_arr, R.id.status_sch_dep,
                R.id.status_act_arr, R.id.status_act_dep};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int cell : cells) {
                // While the builder is still empty, the first cell is appended without a
                // separator.
                text.append(text.length() == 0 ? "" : cell == R.id.status_platform ? " PF " : " ")
                        .append(((TextView) row.findViewById(cell)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
