/*
 * Loads the booking site's login page in a WebView and, each time a page finishes loading, injects
 * JavaScript that fills its fields. onCreate reads the saved passenger rows from the shared prefs
 * into passengerList once. PageLoadClient.onPageFinished then matches the login, home and
 * passenger pages by exact URL. It writes the saved username, the in-memory password from
 * BookTicket, the journey values and each passenger's row into page elements. Text read from prefs
 * passes through escapeJs before it is placed inside a quoted script string.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.utils.ObjectSerializer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import media.mixer.app.livetrainstatus.R;

/**
 * Opens the booking site in a WebView and fills its login, journey and passenger forms from the
 * values saved in the shared prefs, and the password BookTicket keeps for this run.
 */
public class BookTicketResult extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    WebView webView;
    SharedPreferences prefs;
    /**
     * One inner list per passenger, in key order passenger1 to passengerN. onPageFinished reads
     * each inner list by position: entries 1 to 8 go to the name, age, gender, food, berth,
     * concession, ID card type and ID number fields, and entry 0 is not read here.
     */
    ArrayList<ArrayList<String>> passengerList = new ArrayList<>();


    @Override
    public void onBackPressed() {

        // Steps back through the WebView's own page history first, so Back leaves the screen only
        // when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        prefs = this.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);


        Bundle bundle = getIntent().getBundleExtra("BUNDLE");

        try {


            // Passenger keys are 1-based, so the loop runs from 1 to the count inclusive, and a
            // missing count gives 0 and an empty list. If one entry fails to deserialize, the
            // exception ends the loop, and only the passengers read before it are kept.
            int passenger_count = prefs.getInt("passenger_count", 0);

            for (int i = 1; i <= passenger_count; i++) {
                String serialized = prefs.getString("passenger" + i, "");
                ArrayList<String> passengerdetails = (ArrayList<String>) ObjectSerializer.deserialize(serialized);
                passengerList.add(passengerdetails);
            }


        } catch (Exception e) {
            // ignored
        }

        try {

            webView = (WebView) findViewById(R.id.webView1);
            progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
            // The client is set before loadUrl so that the first page's finish already reaches
            // onPageFinished and the login form gets filled.
            webView.setWebViewClient(new BookTicketResult.PageLoadClient());
            webView.setInitialScale(279);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // The injected scripts only run with JavaScript enabled.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Later pages are reached by the user inside this same WebView, and PageLoadClient
            // recognises each one by its exact URL.
            webView.loadUrl("https://www.irctc.co.in/eticketing/loginHome.jsf");

            // The indicator shown here is hidden again in onPageFinished when a page load
            // completes.
            progressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // ignored
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null value stays null; string concatenation then writes it as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example O'Neil becomes O\'Neil, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Fills the booking site's forms with the saved login, journey and passenger details
    private class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden on every finished page, including pages that none of the checks below match.
            progressBar.setVisibility(View.GONE);

            // The comparison is exact, so a URL with a query string or any other difference fills
            // nothing.
            if (url.equals("https://www.irctc.co.in/eticketing/loginHome.jsf")) {

                // The leading javascript: lets loadUrl run the script on older releases; in
                // evaluateJavascript it parses as a statement label and does nothing. The three
                // parts are joined directly, each ending in a semicolon.
                String usernameString =
                        "javascript:document.getElementById("
                                + "'usernameId').value = '"
                                + escapeJs(prefs.getString("username", ""))
                                + "';";
                String passwordString =
                        "document.getElementsByClassName('loginPassword')[0].value='"
                                + escapeJs(BookTicket.password)
                                + "';";
                String focusString =
                        "document.getElementsByName('j_captcha')[0].focus();";
                String script = usernameString + passwordString + focusString;

                // evaluateJavascript exists from API 19. Older releases fall back to loadUrl with
                // the same javascript: string, and the callback ignores the returned value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(script, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String s) {
                            onJsEvaluated(s);
                        }

                        public void onJsEvaluated(String value) {

                        }

                    });
                } else {
                    view.loadUrl(script);
                }
            }

            if (url.equals("https://www.irctc.co.in/eticketing/home")) {

                // On the home page each assignment is run as its own javascript: URL wrapped in a
                // function, so the values are written one field at a time.
                String source = "javascript:(function(){document.getElementById('jpform:fromStation').value = '%s'})()";
                String dest = "javascript:(function(){document.getElementById('jpform:toStation').value = '%s'})()";
                String journeyDate = "javascript:(function(){document.getElementById('jpform:journeyDateInputDate').value = '%s'})()";
                String x = String.format(source, escapeJs(prefs.getString("Irctc_source", "")));
                view.loadUrl(x);
                x = String.format(dest, escapeJs(prefs.getString("Irctc_dest", "")));
                view.loadUrl(x);
                x = String.format(journeyDate, escapeJs(prefs.getString("Irctc_date", "")));
                view.loadUrl(x);

                // Shows the inactive header of jbtab and hides its active and disabled headers,
                // then does the opposite for quickbookTab. Together with the display changes to
                // jbtab and quickbookTab below, this makes the quick-book form the visible one.
                x = String.format("javascript:(function(){document.getElementById('jbtab:header:inactive').style = '%s'})()", "display: table-cell;");
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('jbtab:header:active').style = '%s'})()", "display: none;");
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('jbtab:header:disabled').style = '%s'})()", "display: none;");
                view.loadUrl(x);


                x = String.format("javascript:(function(){document.getElementById('quickbookTab:header:inactive').style = '%s'})()", "display: none;");
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('quickbookTab:header:active').style = '%s'})()", "display: table-cell;");
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('quickbookTab:header:disabled').style = '%s'})()", "display: none;");
                view.loadUrl(x);

                String Irctc_trainno = prefs.getString("Irctc_trainno", "");

                x = String.format("javascript:(function(){document.getElementById('jbtab').style = '%s'})()", "display: none;");
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('quickbookTab').style = '%s'})()", "display: block;");
                view.loadUrl(x);
                // Only the trimmed text after the last dash is written. A saved value such as
                // Express - 12345 gives 12345. With no dash, lastIndexOf returns -1, so substring
                // starts at 0 and the whole value is kept.
                x = String.format("javascript:(function(){document.getElementById('qbform:trainNUmber').value = '%s'})()", escapeJs(Irctc_trainno.substring(Irctc_trainno.lastIndexOf("-") + 1, Irctc_trainno.length()).trim()));
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('qbform:fromStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_source", "")));
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('qbform:toStation').value = '%s'})()", escapeJs(prefs.getString("Irctc_dest", "")));
                view.loadUrl(x);
                x = String.format("javascript:(function(){document.getElementById('qbform:qbJrnyDateInputDate').value = '%s'})()", escapeJs(prefs.getString("Irctc_date", "")));
                view.loadUrl(x);


                // Resets the select to its first option, then picks the option whose value equals
                // the saved one exactly. When none matches, the first option stays selected. The
                // quota select below works the same way.
                String classTemplate = "javascript:(function(){ var sel = document.getElementById('qbform:class'); var val = '%s'; "
                        + "sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) {"
                        + " sel.selectedIndex = i; break;}}})()";
                String travelClass = prefs.getString("Irctc_class", "");

                x = String.format(classTemplate, escapeJs(travelClass));
                view.loadUrl(x);
                String quotaTemplate = "javascript:(function(){var sel = document.getElementById('qbform:quota'); var val = '%s'; sel.selectedIndex = 0;"
                        + "for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) { sel.selectedIndex = i; break;}}})()";
                String Irctc_quota = prefs.getString("Irctc_quota", "");

                x = String.format(quotaTemplate, escapeJs(Irctc_quota));
                view.loadUrl(x);

            }

            if (url.equals("https://www.irctc.co.in/eticketing/mainpage.jsf")) {

                // Turns saved berth labels into the option values written into the berth select,
                // for example SIDE LOWER becomes SL.
                Map<String, String> berthMapper = new HashMap<>();
                berthMapper.put("LOWER", "LB");
                berthMapper.put("MIDDLE", "MB");
                berthMapper.put("UPPER", "UB");
                berthMapper.put("SIDE LOWER", "SL");
                berthMapper.put("SIDE UPPER", "SU");
                String berthTemplate = "javascript:(function(){var sel = %s; var val = '%s'; "
                        + "sel.selectedIndex = 0; for(var i = 0, j = sel.options.length; i < j; ++i) { if(sel.options[i].value === val) {"
                        + " sel.selectedIndex = i;break;}}})()";

                Map<String, String> idcardMapper = new HashMap<>();
                idcardMapper.put("Select ID Card Type", "NULL_IDCARD");
                idcardMapper.put("Driving Licence", "DRIVING_LICENSE");
                idcardMapper.put("Passport", "PASSPORT");
                idcardMapper.put("PAN Card", "PANCARD");
                idcardMapper.put("Voter ID-Card", "VOTER_ICARD");
                idcardMapper.put("Govt Issued ID-Card", "GOVT_ICARD");
                idcardMapper.put("Student ID-Card", "STUDENT_ICARD");
                idcardMapper.put("Bank Passbook", "BANK_PASSBOOK");
                idcardMapper.put("Credit card with Photo", "CREDIT_CARD");
                idcardMapper.put("Aadhaar ID", "UNIQUE_ICARD");
                // Like berthTemplate, the first placeholder receives a whole
                // document.getElementById expression for the select, not an id.
                String idcardTemplate = "javascript:(function () {var sel = %s; var val = '%s'; sel.selectedIndex = 0; "
                        + "for(var i = 0, j = sel.options.length; i < j; ++i) {if(sel.options[i].value === val) {sel.selectedIndex = i; break;}}})()";

                // Passenger i in the list fills row i of the page's passenger form, counting from
                // 0 in both.
                for (int i = 0; i < passengerList.size(); i++) {

                    // The name field is found indirectly: the name attribute of the i-th element
                    // with class psgn-name is used as an id, and the element with that id receives
                    // the passenger's name.
                    String x = String.format("javascript:(function(){var prop = %s; document.getElementById(prop).value = '%s'})()",
                            String.format("document.getElementsByClassName('input-style1 psgn-name')[%d].name", i), escapeJs(passengerList.get(i).get(1)));
                    view.loadUrl(x);

                    x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnAge').value = '%s'})()", i,
                            escapeJs(passengerList.get(i).get(2)));
                    view.loadUrl(x);
                    // Gender select index: Male picks 2, Female picks 1, and any other value picks
                    // 3. The comparison ignores case, so male also picks 2.
                    if (passengerList.get(i).get(3).equalsIgnoreCase("Male"))
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i,
                                2);
                    else if (passengerList.get(i).get(3).equalsIgnoreCase("Female"))
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i,
                                1);
                    else
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:psgnGender').selectedIndex = '%d'})()", i,
                                3);

                    view.loadUrl(x);
                    // Veg in any case picks food option 1; every other value picks 2.
                    if (passengerList.get(i).get(4).equalsIgnoreCase("Veg"))
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i,
                                1);
                    else
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:foodChoice').selectedIndex = '%d'})()", i,
                                2);
                    view.loadUrl(x);

                    x = String.format(berthTemplate, String.format("document.getElementById('addPassengerForm:psdetail:%d:berthChoice')", i), berthMapper.get(passengerList.get(i).get(5)));
                    view.loadUrl(x);

                    // Only yes, in any case, checks the concession box; any other value unchecks
                    // it.
                    if (passengerList.get(i).get(6).equalsIgnoreCase("yes"))
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i,
                                "true");
                    else
                        x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:concessionOpt').checked = %s})()", i,
                                "false");
                    view.loadUrl(x);


                    // The saved ID card label is mapped through idcardMapper before selection, for
                    // example PAN Card becomes PANCARD.
                    x = String.format(idcardTemplate, String.format("document.getElementById('addPassengerForm:psdetail:%d:idCardType')", i), idcardMapper.get(passengerList.get(i).get(7)));
                    view.loadUrl(x);

                    x = String.format("javascript:(function(){document.getElementById('addPassengerForm:psdetail:%d:idCardNumber').value = '%s'})()", i,
                            escapeJs(passengerList.get(i).get(8)));
                    view.loadUrl(x);

                }

            }

        }
    }

}
