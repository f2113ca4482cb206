/*
 * Tests the fare enquiry. TrainFare is reached from the home card, two stations are picked from
 * the suggestions, then a train and a class spinner position are chosen, and submit(null) starts
 * TrainFareDetails, which fills in the fare, class, quota and date. The station helper is shared
 * by all three tests. Two tests call TestSupport.startHost first; the empty-train test does not
 * need it, because it only checks that nothing is started.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainFareTest {

    /** From the home card: TrainFare with the stations ASN -> CNB of 12301 chosen from the suggestions. */
    private static TrainFare openFormWithStations() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_fareenquiry).performClick();
        TrainFare form = TestSupport.next(home, TrainFare.class);
        // Each field gets a typed prefix plus the exact suggestion text expected for it.
        TestSupport.choose((AutoCompleteTextView) form.findViewById(R.id.src), "ASAN", "ASANSOL JN - ASN");
        TestSupport.choose((AutoCompleteTextView) form.findViewById(R.id.dst), "KANP", "KANPUR CENTRAL - CNB");
        return form;
    }

    @Test
    public void fareBetweenTwoStopsShowsTheFareOfTheClass() throws Exception {
        TestSupport.startHost();
        TrainFare form = openFormWithStations();
        TestSupport.choose((AutoCompleteTextView) form.findViewById(R.id.train_no_name), "1230", "HOWRAH RAJDHANI - 12301");
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(3);
        // The date is 20 days after today, so it is never in the past; the same Calendar later
        // builds the expected date text.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 20);
        TestSupport.pickDate(form.findViewById(R.id.date), later);
        // submit takes a View and is called directly here instead of through a click, so null is
        // passed.
        form.submit(null);

        TrainFareDetails fare = TestSupport.next(form, TrainFareDetails.class);
        TextView shown = (TextView) fare.findViewById(R.id.fare);
        // The fare field starts empty, so any text means the result has arrived.
        TestSupport.waitUntil("the fare", () -> shown.getText().length() > 0);
        // ASN (200 km) to CNB (1011 km) in 3A at 1.50 a km: 811 km, 1216.5 rounded
        assertEquals("Rs. 1217", shown.getText().toString());
        assertEquals("3A", ((TextView) fare.findViewById(R.id.travelclass)).getText().toString());
        assertEquals("GN", ((TextView) fare.findViewById(R.id.quota)).getText().toString());
        // Calendar.MONTH counts from 0, hence the +1, and nothing is zero-padded: day 5 of month
        // index 2 is expected as 5-3- followed by the year.
        assertEquals(later.get(Calendar.DAY_OF_MONTH) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.YEAR),
                ((TextView) fare.findViewById(R.id.traveldate)).getText().toString());
        assertEquals(View.GONE, fare.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void trainNotCallingAtBothStationsGivesTheErrorDialog() throws Exception {
        TestSupport.startHost();
        TrainFare form = openFormWithStations();
        // Per the test name, this train doesn't call at both chosen stations, so the lookup fails.
        TestSupport.choose((AutoCompleteTextView) form.findViewById(R.id.train_no_name), "1295", "MUMBAI RAJDHANI - 12951");
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(2);
        form.submit(null);
        TrainFareDetails fare = TestSupport.next(form, TrainFareDetails.class);
        TestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(fare.getString(R.string.server_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // On failure the fare stays empty and the progress bar is still hidden.
        assertEquals("", ((TextView) fare.findViewById(R.id.fare)).getText().toString());
        assertEquals(View.GONE, fare.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void emptyTrainFieldOpensNoResult() throws Exception {
        TrainFare form = openFormWithStations();
        ((Spinner) form.findViewById(R.id.spinnerclass)).setSelection(3);
        form.submit(null);
        // With the train field empty, submit starts nothing, so no next activity is recorded.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
