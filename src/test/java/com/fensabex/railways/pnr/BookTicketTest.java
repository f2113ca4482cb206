/*
 * Drives ticket booking under Robolectric from the home card through the login, journey and
 * passenger screens to BookTicketResult, then checks the scripts that screen's WebViewClient
 * produces for each booking-site page. The client is taken from the result screen's WebView shadow
 * and called with a RecordingWebView, so the scripts are kept as strings and nothing is loaded.
 * TestSupport.next hands over the activity the current screen started, so each step must start the
 * next screen before the following call. The second test adds passengers one at a time and cycles
 * the list screen from pause to resume after each, before reading its rows.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookTicketTest {

    /** A WebView for the page callbacks that keeps every script handed to it. */
    private static final class RecordingWebView extends WebView {
        /**
         * Holds URLs and scripts in call order; scriptsFor joins them with newlines, so an
         * assertion can find a fragment whichever call carried it.
         */
        final List<String> scripts = new ArrayList<>();

        /**
         * Takes the result activity as its context; it is never put into the screen's layout.
         */
        RecordingWebView(BookTicketResult activity) {
            super(activity);
        }

        @Override
        public void loadUrl(String url) {
            // Recording instead of calling super means nothing loads, and text passed through
            // loadUrl or evaluateJavascript lands in the same list.
            scripts.add(url);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    }

    /** Taps the field and picks the item of the list dialog it opens. */
    private static void pick(View field, int which) {
        // The click must open an AlertDialog for getLatestAlertDialog to find; clickOnItem then
        // picks by zero-based position in that dialog's list.
        field.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /**
     * Setting the text directly gives any TextWatcher one change holding the whole string.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** What the booking site's page gets from the WebViewClient the screen set, once loaded. */
    private static List<String> scriptsFor(BookTicketResult result, String url) {
        // A fresh recorder per call, so the returned list holds only this URL's scripts.
        RecordingWebView page = new RecordingWebView(result);
        WebView webView = (WebView) result.findViewById(R.id.webView1);
        // Calling onPageFinished by hand runs the client's handling for the given url without a
        // network load; each url passed here yields its own set of scripts.
        shadowOf(webView).getWebViewClient().onPageFinished(page, url);
        return page.scripts;
    }

    @Test
    public void bookingFromHomeFillsTheLoginAndJourneyPages() throws Exception {
        // setup() runs create, start and resume, so the card's click listener exists before the
        // click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.booktcket).performClick();
        BookTicket login = TestSupport.next(home, BookTicket.class);
        // The surrounding spaces check trimming: " rail_user " is stored, and later filled into
        // the login page, as "rail_user".
        type(login, R.id.username, " rail_user ");
        // The apostrophe checks escaping: the login script must hold s3cret\'pw, so the quote
        // stays inside the JavaScript string.
        type(login, R.id.password, "s3cret'pw");
        // The submit handlers take the clicked View; null is passed because they are called
        // directly.
        login.submit(null);
        SharedPreferences kept = login.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
        assertEquals("rail_user", kept.getString("username", ""));
        // The password still appears in the login script below, so it must reach the result screen
        // without these prefs.
        assertFalse("the password is not written to the prefs file", kept.contains("password"));

        AddTrainDetails journey = TestSupport.next(login, AddTrainDetails.class);
        // Dismissing the dialog the journey screen shows makes the later pick calls find their own
        // dialogs as the latest.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // choose types the prefix and selects the matching suggestion; the journey page gets the
        // full label for stations but only the number, "12301", for the train.
        TestSupport.choose((AutoCompleteTextView) journey.findViewById(R.id.src), "HOW", "HOWRAH JN - HWH");
        TestSupport.choose((AutoCompleteTextView) journey.findViewById(R.id.dst), "NEW", "NEW DELHI - NDLS");
        TestSupport.choose((AutoCompleteTextView) journey.findViewById(R.id.train), "1230", "HOWRAH RAJDHANI - 12301");
        // Class item 2 becomes '3A' and quota item 1 becomes 'CK' in the journey script, as the
        // last asserts check.
        pick(journey.findViewById(R.id.ETclass), 2);
        pick(journey.findViewById(R.id.quota), 1);
        // The expected date string below is built from this same Calendar, so month or year
        // rollover follows Calendar.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 20);
        TestSupport.pickDate(journey.findViewById(R.id.date), later);
        journey.submit(null);

        SelectPessenger passengers = TestSupport.next(journey, SelectPessenger.class);
        // Submitting with no passenger added still starts BookTicketResult.
        passengers.submit(null);
        BookTicketResult result = TestSupport.next(passengers, BookTicketResult.class);
        WebView webView = (WebView) result.findViewById(R.id.webView1);
        // The login page is loaded first; the test then has the login and journey pages finish in
        // turn.
        assertEquals("https://www.irctc.co.in/eticketing/loginHome.jsf", shadowOf(webView).getLastLoadedUrl());

        String loginScript = String.join("\n", scriptsFor(result, "https://www.irctc.co.in/eticketing/loginHome.jsf"));
        assertTrue(loginScript, loginScript.contains("getElementById('usernameId').value = 'rail_user'"));
        assertTrue(loginScript, loginScript.contains("getElementsByClassName('loginPassword')[0].value='s3cret\\'pw'"));

        String homeScript = String.join("\n", scriptsFor(result, "https://www.irctc.co.in/eticketing/home"));
        // Not zero-padded, and Calendar.MONTH counts from zero: the 5th of month index 2 gives
        // "5-3-" followed by the year.
        String date = later.get(Calendar.DAY_OF_MONTH) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.YEAR);
        assertTrue(homeScript, homeScript.contains("getElementById('qbform:fromStation').value = 'HOWRAH JN - HWH'"));
        assertTrue(homeScript, homeScript.contains("getElementById('qbform:toStation').value = 'NEW DELHI - NDLS'"));
        assertTrue(homeScript, homeScript.contains("getElementById('qbform:trainNUmber').value = '12301'"));
        assertTrue(homeScript, homeScript.contains("getElementById('qbform:qbJrnyDateInputDate').value = '" + date + "'"));
        assertTrue(homeScript, homeScript.contains("getElementById('qbform:class'); var val = '3A'"));
        assertTrue(homeScript, homeScript.contains("getElementById('qbform:quota'); var val = 'CK'"));
    }

    @Test
    public void twoPassengersAddedShowInTheListAndFillThePassengerPage() throws Exception {
        // The controller is kept so the list screen's lifecycle can be cycled after each
        // passenger.
        ActivityController<SelectPessenger> controller = Robolectric.buildActivity(SelectPessenger.class).setup();
        SelectPessenger select = controller.get();
        // Each row: name, age, then the dialog positions for gender, berth, meal and card type,
        // then the ID number.
        String[][] people = {{"ASHA RAO", "34", "1", "2", "1", "2", "AB1234"}, {"VIKRAM RAO", "67", "0", "3", "0", "1", "DL5678"}};
        for (String[] person : people) {
            select.add_passenger(null);
            AddPessanger add = TestSupport.next(select, AddPessanger.class);
            type(add, R.id.name, person[0]);
            type(add, R.id.age, person[1]);
            // Gender item 1 shows as Female and item 0 as Male in the list rows.
            pick(add.findViewById(R.id.gender), Integer.parseInt(person[2]));
            pick(add.findViewById(R.id.birth), Integer.parseInt(person[3]));
            pick(add.findViewById(R.id.meal), Integer.parseInt(person[4]));
            pick(add.findViewById(R.id.cardtype), Integer.parseInt(person[5]));
            type(add, R.id.idno, person[6]);
            // Submitting must finish the add screen, as the next assert checks.
            add.submit(null);
            assertTrue(add.isFinishing());
            // Pause through resume on the list screen, as when the add screen closes, so the new
            // passenger is in the list before the next add.
            controller.pause().stop().restart().start().resume();
        }
        ListView list = (ListView) select.findViewById(R.id.passenger_list);
        // Lays out the adapter's rows so textOf can read their views.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        String shown = TestSupport.textOf(list);
        assertTrue(shown, shown.contains("ASHA RAO, 34, Female") && shown.contains("VIKRAM RAO, 67, Male"));

        select.submit(null);
        Intent next = shadowOf(select).peekNextStartedActivity();
        // The passengers go to the result screen in a Bundle extra under "BUNDLE".
        assertTrue(next.getBundleExtra("BUNDLE") != null);
        BookTicketResult result = TestSupport.next(select, BookTicketResult.class);
        // Passenger i fills the i-th psgn-name field and the psdetail:i fields, so list order is
        // page order.
        String page = String.join("\n", scriptsFor(result, "https://www.irctc.co.in/eticketing/mainpage.jsf"));
        assertTrue(page, page.contains("psgn-name')[0].name; document.getElementById(prop).value = 'ASHA RAO'"));
        assertTrue(page, page.contains("psgn-name')[1].name; document.getElementById(prop).value = 'VIKRAM RAO'"));
        assertTrue(page, page.contains("psdetail:0:psgnAge').value = '34'") && page.contains("psdetail:1:psgnAge').value = '67'"));
        // Berth item 2 maps to 'MB' and 3 to 'UB'; meal item 1 gives selectedIndex 2 and item 0
        // gives 1, one above the dialog position; card item 2 is 'PASSPORT', item 1
        // 'DRIVING_LICENSE'.
        assertTrue(page, page.contains("psdetail:0:berthChoice'); var val = 'MB'") && page.contains("psdetail:1:berthChoice'); var val = 'UB'"));
        assertTrue(page, page.contains("psdetail:0:foodChoice').selectedIndex = '2'") && page.contains("psdetail:1:foodChoice').selectedIndex = '1'"));
        assertTrue(page, page.contains("psdetail:0:idCardType'); var val = 'PASSPORT'") && page.contains("psdetail:1:idCardType'); var val = 'DRIVING_LICENSE'"));
        assertTrue(page, page.contains("psdetail:0:idCardNumber').value = 'AB1234'") && page.contains("psdetail:1:idCardNumber').value = 'DL5678'"));
    }
}
