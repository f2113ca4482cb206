/*
 * Shows the status of one PNR: it reads the PNR from the launching Intent, fetches its JSON status
 * on a background AsyncTask and fills the views with the parsed values. `onCreate` binds the views
 * and opens the database, then calls `checkNetworkAndFetch`. That method either shows an offline
 * dialog or starts `FetchPnrTask`. The task writes the parsed values into the activity's fields
 * off the UI thread, and `updateViews` reads them back on the UI thread. `updateViews` then wires
 * the option buttons for live status, route, refund rules and sharing.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.database.DatabaseHelper;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.select.Elements;

import media.mixer.app.livetrainstatus.R;

public class PnrStatusResult extends BaseActivity {

    /**
     * Created and opened in `onCreate` and closed in `onDestroy`, so it stays open for the
     * activity's whole life.
     */
    DatabaseHelper helper;
    AVLoadingIndicatorView progressIndicator;
    SharedPreferences prefs;
    SimpleDateFormat dateFormat, displayDateFormat;
    TextView chartView, bookingStatusView, dateView, classView, coachView, currentStatusView, trainNameView, fromView, toView;
    /**
     * Pieces of the share message, built in `updateViews` from the views' current text and joined
     * when the share button is tapped.
     */
    String bookingSummary, chartSummary, shareText;
    LinearLayout mainLayout, optionLayout, shareLayout, liveStatusLayout, routeLayout, refundLayout;
    /**
     * Filled from the response on the background thread and null until a parse reaches them; a
     * null `trainNo` afterwards hides the option row.
     */
    String boardingPoint = null, boardingStationName = null, bookingStatus = null, chartPrepared = null, classCode = null,
            coachPosition = null,
            currentStatus = null,
            dateOfJourney = null,
            remarks = null,
            reservationUpto = null,
            reservationUptoName = null,
            trainName = null,
            trainNo = null,
            ticketNote = null,
            seatNote = null,
            fareNote = null,
            berthNote = null,
            quotaNote = null,
            bookingNote = null,
            passengerNote = null;
    HashMap<String, String> extras = new HashMap<String, String>();
    Elements elements = null;
    String footerNote = null, headerNote = null;


    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected, and false for a
     * null context or a missing connectivity service.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        // `getNetworkInfo` can return null for a network type the device lacks, so each result is
        // null-checked below and counts as not connected.
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isWIFIConnected = wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;
        boolean isMobileConnected = mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;

        // Mobile connected gives true at once; otherwise Wi-Fi decides, so only both down yields
        // false.
        if (!isMobileConnected) {
            if (isWIFIConnected) {
                return true;
            } else {
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Entry point for loading and for every retry, called from `onCreate`, from the offline dialog
     * and from the server-error dialog.
     */
    public void checkNetworkAndFetch() {
        if (!isNetworkAvailable(PnrStatusResult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PnrStatusResult.this);
            builder.setMessage("Unable to reach network" + "\n" + "\n" + "please connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // "Yes" runs the check again, which opens a fresh dialog if the device is
                        // still offline; "No" closes the activity.
                        public void onClick(final DialogInterface dialog, final int id) {
                            checkNetworkAndFetch();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // the params are passed as a String[] because doInBackground casts them to one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new FetchPnrTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            } else {
                new FetchPnrTask().execute(new String[0]);
            }
        }

    }

    /**
     * Raw AsyncTask: `onPreExecute` shows the spinner, `doInBackground` fetches and parses into
     * the activity's fields, and `onPostExecute` shows them.
     */
    public class FetchPnrTask extends AsyncTask {
        /**
         * Set by `requestStatus` when the fetch returns null or the JSON or encoding fails;
         * `updateViews` then shows the error dialog instead of the values.
         */
        boolean failed = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestStatus((String[]) objects);
        }


        /**
         * The params are not read; the PNR comes from the Intent extra "pnr". It always returns
         * null, and results reach the UI only through the activity's fields and `failed`.
         */
        protected String requestStatus(String... params) {
            try {
                String pnr = getIntent().getStringExtra("pnr");
                // The PNR is URL-encoded as UTF-8 before it is appended to the request path.
                String response = new HttpFetcher().fetch("https://api.confirmtkt.com/api/pnr/status/" + (pnr == null ? null : URLEncoder.encode(pnr, "UTF-8")));
                if (response != null) {
                    JSONObject res = new JSONObject(response);
                    // A missing key throws JSONException and sets `failed`, but fields assigned
                    // before the throw keep their new values.
                    JSONArray passenger = res.getJSONArray("PassengerStatus");
                    trainName = res.getString("TrainName");
                    trainNo = res.getString("TrainNo");
                    dateOfJourney = res.getString("Doj");
                    classCode = res.getString("Class");
                    boardingStationName = res.getString("BoardingStationName");
                    boardingPoint = res.getString("BoardingPoint");
                    reservationUptoName = res.getString("ReservationUptoName");
                    reservationUpto = res.getString("ReservationUpto");
                    chartPrepared = res.getString("ChartPrepared");
                    // Only the first passenger is read; an empty `PassengerStatus` array throws
                    // JSONException here and marks the fetch failed.
                    bookingStatus = passenger.getJSONObject(0).getString("BookingStatus");
                    currentStatus = passenger.getJSONObject(0).getString("CurrentStatus");
                    coachPosition = passenger.getJSONObject(0).getString("CoachPosition");
                } else {
                    failed = true;
                }
            } catch (JSONException jse) {
                failed = true;
            } catch (UnsupportedEncodingException uee) {
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // `o` is the null from `requestStatus`; `updateViews` ignores its argument and reads
            // the fields instead.
            updateViews((String) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before `doInBackground`, so `progressIndicator` must already
            // be bound by `onCreate`.
            progressIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread. It first shows either the error dialog or the parsed values, then
         * always hides the spinner, builds the share text and wires the option buttons.
         */
        protected void updateViews(String result) {
            try {
                if (failed) {
                    new AlertDialog.Builder(PnrStatusResult.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                // Cancel closes the activity; Retry goes back through the network
                                // check and starts a new task.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            checkNetworkAndFetch();
                        }
                    }).create().show();
                } else {
                    trainNameView.setText(trainName + " (" + trainNo + ")");
                    fromView.setText(boardingPoint + " (" + boardingStationName + ")");
                    toView.setText(reservationUpto + " (" + reservationUptoName + ")");
                    classView.setText(classCode);
                    dateView.setText(dateOfJourney);
                    currentStatusView.setText(currentStatus);

                    bookingStatusView.setText(bookingStatus);
                    coachView.setText(coachPosition);
                    // Only the exact string "true" counts as prepared; any other value, such as
                    // "false", shows the not-prepared text.
                    chartView.setText((chartPrepared.equals("true") ? getResources().getString(R.string.text_chart_prepared) : getResources().getString(R.string.text_chart_not_prepared)));
                }
            } catch (Exception e) {
            }
            try {
                progressIndicator.setVisibility(View.GONE);
                // Built from the views' displayed text rather than the fields, so after a failure
                // it holds whatever text the layout started with.
                shareText = "Hello,\nPlease Find PNR Details:\n " + trainNameView.getText().toString() + " from " + fromView.getText().toString() + " To " + toView.getText().toString() + " on " + dateView.getText().toString();
                bookingSummary = "\n \nBooking: \n" + bookingStatusView.getText().toString() + "\n \nCurrent: \n" + currentStatusView.getText().toString();
                chartSummary = "\n \n" + chartView.getText().toString();
                optionLayout = (LinearLayout) findViewById(R.id.option);
                // `trainNo` stays null when the parse never reached "TrainNo", and the button row
                // is then hidden because its actions need a train number.
                if (trainNo == null) {
                    optionLayout.setVisibility(LinearLayout.INVISIBLE);

                } else {

                    optionLayout.setVisibility(LinearLayout.VISIBLE);
                }

                liveStatusLayout = (LinearLayout) findViewById(R.id.Live_Status);

                liveStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(PnrStatusResult.this, LiveStatusResult.class);
                        try {
                            // Asterisks are stripped and spaces trimmed, so "12301* " is passed as
                            // "12301".
                            i.putExtra("src", trainNo.replace("*", "").trim());
                        } catch (Exception e) {
                            i.putExtra("src", trainNo.trim());

                        }
                        startActivity(i);

                    }
                });
                routeLayout = (LinearLayout) findViewById(R.id.Route);
                routeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Train number:::::::::" + (trainName + "-" + trainNo));
                        Intent i = new Intent(PnrStatusResult.this, RouteResult.class);
                        try {
                            // The route screen gets the train as "name-number" in the shared
                            // preference "traincode". For example, "Rajdhani Exp" and "12301*" are
                            // saved as "Rajdhani Exp-12301", and `commit` writes it before
                            // `RouteResult` starts.
                            prefs.edit().putString("traincode", trainName.trim() + "-" + trainNo.replace("*", "").trim()).commit();
                        } catch (Exception e) {
                            prefs.edit().putString("traincode", trainName.trim() + "-" + trainNo.trim()).commit();

                        }

                        startActivity(i);

                    }
                });

                refundLayout = (LinearLayout) findViewById(R.id.Refund);
                refundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(PnrStatusResult.this, RefundBookTicket.class);

                        startActivity(i);

                    }
                });
                shareLayout = (LinearLayout) findViewById(R.id.share);

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Joins the trip line, booking and current status, and chart state with a
                        // fixed footer for any app that accepts plain text.
                        String shareBody = shareText + "\n" + bookingSummary + "\n" + chartSummary + "\nSend from:Railway App\ndownload http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr";
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Indain railways  App");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sendIntent, "Send PNR status"));

                    }
                });

            } catch (Exception e) {
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnrstatusresult);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar; this must happen before getSupportActionBar() returns it.
        setSupportActionBar( toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowHomeEnabled( true);
        getSupportActionBar().setTitle(getResources().getString(R.string.pnr_status1_details));


        mainLayout = (LinearLayout) findViewById(R.id.main);
        trainNameView = (TextView) findViewById(R.id.trainname);
        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        dateView = (TextView) findViewById(R.id.date);
        classView = (TextView) findViewById(R.id.cl);
        bookingStatusView = (TextView) findViewById(R.id.booking);
        currentStatusView = (TextView) findViewById(R.id.current);
        coachView = (TextView) findViewById(R.id.coach);
        chartView = (TextView) findViewById(R.id.chart);
        // Must be bound before `checkNetworkAndFetch` below, because the task's `onPreExecute`
        // uses it straight away.
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        displayDateFormat = new SimpleDateFormat("E dd MMM, yyyy", Locale.US);
        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
        // `createDatabase` runs before `openDatabase`, and `onDestroy` closes the same helper.
        helper = new DatabaseHelper(this);
        helper.createDatabase();
        helper.openDatabase();
        // Called last, after every view the task touches has been looked up.
        checkNetworkAndFetch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.closeDatabase();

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

}
