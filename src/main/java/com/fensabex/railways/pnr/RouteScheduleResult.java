/*
 * Fetches a train's schedule from a railway web form and shows it as a list. onCreate wires the
 * views and calls loadSchedule, which either asks the user to connect or starts a
 * ScheduleFetchTask. In the background, the task posts the intent's "trainname" extra and parses
 * the first table with class table_border_both into scheduleRows. On the UI thread it then either
 * binds those rows through TrainListAdapter or shows a server error dialog whose Retry calls
 * loadSchedule again. Each attempt runs a new task, and scheduleRows is the state shared across
 * attempts.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RouteScheduleResult extends BaseActivity {
    /**
     * Written on the background thread with the matched table of the latest fetch.
     */
    Element scheduleTable;
    ListView routeListView;
    LinearLayout contentLayout;

    SharedPreferences prefs;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * One map per schedule row with the keys stationname, from and to. It is filled on the
     * background thread and handed to the adapter in onPostExecute.
     */
    List<HashMap<String, String>> scheduleRows;

    /**
     * Only the mobile and Wi-Fi networks are checked, and either one being connected gives true. A
     * null context, a missing connectivity service or neither network connected gives false.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo mobileInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean mobileStatus = false;
            boolean wifiStatus = false;
            if (mobileInfo != null) {
                mobileStatus = mobileInfo.isConnected();
            }
            if (wifiInfo != null) {
                wifiStatus = wifiInfo.isConnected();
            }
            if (mobileStatus || wifiStatus)
                return true;
        }
        return false;

    }

    @SuppressLint("NewApi")
    public void loadSchedule() {
        // The dialog cannot be cancelled. Yes runs this check again and may show a new dialog,
        // while No closes the screen.
        if (!isNetworkAvailable(this)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setMessage(
                    "Unable to reach network\n\n"
                            + "please connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    loadSchedule();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    finish();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // On API 11 and above the task runs on the shared thread pool rather than the default
            // serial executor. doInBackground does not read the "" argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API
                // 11
                // and
                // above?
                new ScheduleFetchTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new ScheduleFetchTask().execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trainschedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.route_details));

        contentLayout = (LinearLayout) findViewById(R.id.ll1);
        routeListView = (ListView) findViewById(R.id.list);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        prefs = getSharedPreferences("media.mixer.app.livetrainstatus",
                Context.MODE_PRIVATE);

        scheduleRows = new ArrayList<HashMap<String, String>>();

        // Called last because the task's callbacks use the views and scheduleRows assigned above.
        loadSchedule();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {


        super.onStop();
    }

    public class ScheduleFetchTask
            extends
            AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute. Each retry creates a new task, so the
         * flag starts false again.
         */
        boolean failed = false;

        protected String doInBackground(String... urls) {
            Document document = null;
            try {

                // Posts the form with desktop browser headers and a 15 second timeout.
                // lccp_trnname carries the intent's train name and getIt carries the submit
                // button's value.
                document = Jsoup.connect(
                        "http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi")
                        .header("Host", "www.indianrail.gov.in")
                        .header("User-Agent",
                                "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
                        .header("Accept",
                                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                        .header("Accept-Language", "en-us,en;q=0.5")
                        .header("Accept-Encoding", "gzip, deflate")
                        .header("Connection", "keep-alive")
                        .header("Content-Type",
                                "application/x-www-form-urlencoded")
                        .referrer("http://www.indianrail.gov.in/train_Schedule.html")
                        .timeout(15000)
                        .data("lccp_trnname",
                                getIntent().getStringExtra("trainname"))
                        .data("getIt", "Get Schedule")
                        .post();

            } catch (Exception e4) {

            }
            // If the request threw, document is still null. The call below then throws, and the catch
            // marks the task as failed.
            try {
                // A retry starts from an empty list, so rows of a failed attempt are not kept.
                scheduleRows.clear();

                // If no table matches, get(0) throws and the catch below sets failed.
                scheduleTable = document.select(
                        "table.table_border_both").get(0);
                if (scheduleTable == null) {
                    failed = true;
                    return null;
                }

                Iterator<Element> rows = scheduleTable
                        .select("tr").iterator();
                // Counts rows so the first two can be skipped.
                int index = 0;

                while (rows.hasNext()) {
                    Iterator<Element> cells = rows.next()
                            .select("td").iterator();

                    // The first two rows are headers
                    if (index < 2) {
                        index++;
                        continue;
                    }
                    HashMap<String, String> temp = new HashMap<String, String>();
                    String code = null;
                    String arr = null;
                    String dep = null;
                    int column = 0;

                    while (cells.hasNext()) {

                        Element cell = cells.next();
                        // Cells are paired by position: for cells A to F, stationname is "A B",
                        // from is "D C" and to is "F E". Cells past the sixth are ignored, and a
                        // row with fewer cells gives a map without the later keys.
                        switch (column) {
                            case 0:
                                code = cell.text();
                                break;
                            case 1:
                                temp.put("stationname", code
                                        + " " + cell.text().toString());
                                break;
                            case 2:
                                arr = cell.text();

                                break;
                            case 3:
                                temp.put("from", cell.text() + " "
                                        + arr);
                                break;
                            case 4:
                                dep = cell.text();
                                break;
                            case 5:
                                temp.put("to", cell.text() + " " + dep);
                                break;
                        }
                        column++;
                    }
                    // Every row after the headers is added, even one without td cells, which gives
                    // an empty map.
                    scheduleRows.add(temp);

                }

            } catch (Exception e3) {
                // Any parse error marks the whole fetch failed, though rows added before it stay
                // in scheduleRows.
                failed = true;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {


                // This runs on the UI thread, so the dialog and the adapter can be set here.
                if (failed) {

                    // Cancel closes the screen. Retry calls loadSchedule, which checks the network
                    // again and starts a fresh task.
                    new AlertDialog.Builder(RouteScheduleResult.this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.server_error))
                            .setMessage(
                                    getResources().getString(
                                            R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            loadSchedule();
                                        }
                                    }).create().show();

                } else {
                    // The adapter gets the same scheduleRows list that a later task clears and
                    // refills.
                    TrainListAdapter adapter = new TrainListAdapter(
                            RouteScheduleResult.this, scheduleRows);
                    Log.i("BEFORE",
                            "<<------------- Before SetAdapter-------------->>");
                    routeListView.setAdapter(adapter);

                    Log.i("AFTER",
                            "<<------------- After SetAdapter-------------->>");
                }

                // The indicator is hidden after both the error and the success branch.
                loadingIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the fetch starts, and hidden again in onPostExecute.
            loadingIndicator.setVisibility(View.VISIBLE);
        }

    }

}
