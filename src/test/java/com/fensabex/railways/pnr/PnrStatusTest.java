/*
 * Robolectric tests of the PNR enquiry flow. Each test opens PnrStatus from the MainActivity home
 * card, types a PNR and submits it, then builds the PnrStatusResult activity that the entry screen
 * asked for through TestSupport.next. Tests that reach the network call TestSupport.startHost
 * first. They then pump the main looper with TestSupport.waitUntil until the result views fill or
 * a dialog shows. The checks cover the shown train, stations, class, date and statuses, the error
 * and no-network dialogs, the PNR kept between visits, and the intents that the result screen's
 * actions start.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {

    /** From the home card to PnrStatus, as the user opens it. */
    private static PnrStatus openEntry() {
        // setup() drives the activity through creation to resume, so the card click lands on a
        // laid-out screen; the click only records an intent, which next() turns into a real
        // PnrStatus.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_pnrstatus).performClick();
        return TestSupport.next(home, PnrStatus.class);
    }

    /** Types the PNR, submits, and opens the result PnrStatus asks for. */
    private static PnrStatusResult enquire(String pnr) {
        PnrStatus entry = openEntry();
        ((TextView) entry.findViewById(R.id.pnr)).setText(pnr);
        // submit is called directly with a null view instead of tapping a button.
        entry.submit(null);
        // next() fails unless the last started intent names PnrStatusResult, and builds that
        // activity with the same intent so its extras reach it.
        return TestSupport.next(entry, PnrStatusResult.class);
    }

    /**
     * Reads a TextView by id as a plain String, so assertEquals compares text and not CharSequence
     * objects.
     */
    private static String text(PnrStatusResult result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    @Test
    public void knownPnrShowsTrainClassAndStatuses() throws Exception {
        // The host is started before enquire so the server is listening and the sticky
        // connectivity broadcast already exists when the result screen registers its receiver.
        TestSupport.startHost();
        PnrStatusResult result = enquire("4512345678");
        View options = result.findViewById(R.id.option);
        // The option row turning VISIBLE is the sign that the status was bound; waitUntil pumps
        // the looper until then or fails after 15 s.
        TestSupport.waitUntil("the PNR status", () -> options.getVisibility() == View.VISIBLE);
        // the stand-in's PNR: 12301 HWH->NDLS in 3A, two confirmed passengers, the first in B4
        assertEquals("HOWRAH RAJDHANI (12301)", text(result, R.id.trainname));
        assertEquals("HWH (HOWRAH JN)", text(result, R.id.from));
        assertEquals("NDLS (NEW DELHI)", text(result, R.id.to));
        assertEquals("3A", text(result, R.id.cl));
        // The expected date is today plus three days, formatted dd-MM-yyyy in Locale.US;
        // Calendar.add carries over month and year ends, so the check holds near the end of a
        // month.
        Calendar journey = Calendar.getInstance();
        journey.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(journey.getTime()), text(result, R.id.date));
        assertEquals("CNF/B4/23/GN", text(result, R.id.booking));
        assertEquals("CNF/B4/23", text(result, R.id.current));
        assertEquals("10", text(result, R.id.coach));
        // Compared through the string resource, so the check follows the app's own wording.
        assertEquals(result.getString(R.string.text_chart_not_prepared), text(result, R.id.chart));
        assertEquals(View.GONE, result.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void unknownPnrGivesTheServerErrorDialog() throws Exception {
        TestSupport.startHost();
        PnrStatusResult result = enquire("1000000001");
        // getLatestAlertDialog returns the most recently shown AlertDialog, so any dialog ends the
        // wait.
        TestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.server_error), shadowOf(dialog).getTitle().toString());
        // On failure the option row stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.option).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the click's posted work run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
    }

    @Test
    public void savedPnrComesBackAndTheClearedFieldOpensNothing() throws Exception {
        // No startHost here: this test only checks what the entry screen keeps and starts, never a
        // fetched result.
        PnrStatus entry = openEntry();
        TextView pnr = (TextView) entry.findViewById(R.id.pnr);
        pnr.setText("6109876543");
        entry.submit(null);
        // The first submit's intent is taken off the queue, so the next openEntry and the final
        // assertNull see only later intents.
        shadowOf(entry).getNextStartedActivity();
        entry = openEntry();
        pnr = (TextView) entry.findViewById(R.id.pnr);
        // A new PnrStatus instance shows the last submitted PNR, so the value outlives the first
        // activity.
        assertEquals("6109876543", pnr.getText().toString());
        // a tap on the clear icon at the right end of the field
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x = width - 4, y = 10 is sent with no ACTION_UP, so the field
        // must clear on the down event alone.
        pnr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pnr.getWidth() - 4, 10, 0));
        assertEquals("", pnr.getText().toString());
        entry.submit(null);
        // null here means the empty submit started no activity at all.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkAsksToConnectThenFetchesOnYes() throws Exception {
        TestSupport.startHost();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // newInstance takes the state, type, subtype, availability and connected flag: an
        // available but unconnected mobile network; the original info is kept in mobile for
        // restoring.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        PnrStatusResult result = enquire("4512345678");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the connect prompt shows, no result has been bound, so the option row is still
        // hidden.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.option).getVisibility());
        // The network is restored before the positive button is pressed, so the fetch it triggers
        // finds a connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This path waits on the train name being filled rather than on the option row.
        TestSupport.waitUntil("the PNR status", () -> text(result, R.id.trainname).length() > 0);
        assertEquals("HOWRAH RAJDHANI (12301)", text(result, R.id.trainname));
    }

    @Test
    public void resultActionsOpenLiveStatusRouteRefundShareAndUpGoesBack() throws Exception {
        TestSupport.startHost();
        PnrStatusResult result = enquire("8201234567");
        View options = result.findViewById(R.id.option);
        TestSupport.waitUntil("the PNR status", () -> options.getVisibility() == View.VISIBLE);
        // This PNR's chart is prepared, the opposite case of the first test.
        assertEquals(result.getString(R.string.text_chart_prepared), text(result, R.id.chart));

        result.findViewById(R.id.Live_Status).performClick();
        LiveStatusResult live = TestSupport.next(result, LiveStatusResult.class);
        // The live-status action passes the train number in the "src" extra.
        assertEquals("12951", live.getIntent().getStringExtra("src"));

        result.findViewById(R.id.Route).performClick();
        TestSupport.next(result, RouteResult.class);
        // Route writes "name-number" under "traincode" in the shared preferences file that
        // RouteResult reads.
        assertEquals("MUMBAI RAJDHANI-12951", result.getSharedPreferences("media.mixer.app.livetrainstatus", 0)
                .getString("traincode", ""));

        result.findViewById(R.id.Refund).performClick();
        TestSupport.next(result, RefundBookTicket.class);

        result.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and the message text sits in
        // that inner intent's EXTRA_TEXT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("MUMBAI RAJDHANI (12951) from BCT (MUMBAI CENTRAL) To NDLS (NEW DELHI)"));
        assertTrue(shared, shared.contains("CNF/A2/15/GN") && shared.contains(result.getString(R.string.text_chart_prepared)));

        ViewGroup toolbar = (ViewGroup) result.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, which finds the up button by type rather
        // than by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(result.isFinishing());
        // Going up finishes only the result screen; the LiveStatusResult built earlier is a
        // separate activity and stays open.
        assertFalse(live.isFinishing());
    }
}
