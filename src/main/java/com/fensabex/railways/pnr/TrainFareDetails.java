/*
 * Asks a fare endpoint over HTTP for the fare of one train, class and quota between two stations,
 * and fills the fare screen from the reply. onCreate reads the choice from the intent extras and
 * calls fetchFare. fetchFare builds the query from the codes at the end of the extras and sends it
 * through the app's shared Volley queue. A reply shows the names taken from the extras and the
 * class, quota and fare taken from the JSON. Any failure, whether the network or the parsing, goes
 * to showError, whose Retry button calls fetchFare again.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

import media.mixer.app.livetrainstatus.R;

/**
 * Fare of one train, class and quota between two stations, as chosen in TrainFare: the extras
 * train_name_no ("NAME - NUMBER"), src and dst ("STATION NAME - CODE"), day, month (1-based),
 * year ("ZZ" when no date was given), class and quota (codes).
 */
public class TrainFareDetails extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    TextView trainName, fromView, toView, travelClass, quotaView, travelDate, fareView;
    /**
     * These hold the raw extras; only code() strips them down for the query, while the screen
     * shows them in full.
     */
    String trainNameNo, source, destination, day, month, year, classCode, quota;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_fare_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.fare_details));

        trainName = (TextView) findViewById(R.id.trainname);
        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        travelClass = (TextView) findViewById(R.id.travelclass);
        quotaView = (TextView) findViewById(R.id.quota);
        travelDate = (TextView) findViewById(R.id.traveldate);
        fareView = (TextView) findViewById(R.id.fare);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        trainNameNo = getIntent().getStringExtra("train_name_no");
        source = getIntent().getStringExtra("src");
        destination = getIntent().getStringExtra("dst");
        day = getIntent().getStringExtra("day");
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        classCode = getIntent().getStringExtra("class");
        quota = getIntent().getStringExtra("quota");

        // The first request is sent as soon as the extras are read; a retry re-sends it with the
        // same fields.
        fetchFare();
    }

    // The text after the last "-": the train number or the station code
    private static String code(String nameAndCode) {
        // Takes what follows the last hyphen, so "HOWRAH JN - HWH" gives "HWH". A name with
        // several hyphens still yields only the last part, and a string with no hyphen gives
        // lastIndexOf -1, so the whole string is kept, trimmed.
        return nameAndCode.substring(nameAndCode.lastIndexOf("-") + 1).trim();
    }

    public void fetchFare() {
        progressBar.setVisibility(View.VISIBLE);
        // The date of journey is day, month and year joined by hyphens in that order, sent as
        // given even when they are "ZZ".
        String date = day + "-" + month + "-" + year;
        String url = "http://api.confirmtkt.com/api/trains/" + code(trainNameNo) + "/fare?source=" + code(source)
                + "&destination=" + code(destination) + "&doj=" + date + "&travelclass=" + classCode + "&quota=" + quota;
        // Nothing is shown as the date when the day is "ZZ", the value used when no date was
        // chosen.
        final String travel_date = "ZZ".equals(day) ? "" : date;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The class, quota and fare come from the reply's TravelClass, Quota and Fare
                    // keys. The train, source and destination are the extras as the user saw them.
                    JSONObject jsonObject = new JSONObject(response);
                    trainName.setText(trainNameNo);
                    fromView.setText(source);
                    toView.setText(destination);
                    travelClass.setText(jsonObject.getString("TravelClass"));
                    quotaView.setText(jsonObject.getString("Quota"));
                    travelDate.setText(travel_date);
                    fareView.setText(getResources().getString(R.string.rupees) + " " + jsonObject.getString("Fare"));
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
            }
        });
        // The request is queued under the tag "fare_obj_req", so repeated retries share that tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "fare_obj_req");
    }

    // Offers Retry (asks again) or Cancel (closes the screen)
    private void showError() {
        // The progress bar is hidden before the dialog is shown. A retry turns it back on inside
        // fetchFare.
        progressBar.setVisibility(View.GONE);
        new AlertDialog.Builder(TrainFareDetails.this)
                .setTitle(getResources().getString(R.string.server_error))
                .setMessage(getResources().getString(R.string.msg_server_error))
                .setIcon(R.drawable.alert_logo)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the screen, since it has nothing to show without a fare.
                        finish();
                    }
                }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fetchFare();
                    }
                }).create().show();
    }
}
