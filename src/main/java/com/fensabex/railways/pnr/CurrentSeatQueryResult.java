/*
 * Shows seat availability for a train, date, route, class and quota read from the app's
 * SharedPreferences. onCreate binds the views, loads day, month and year from the preferences and
 * calls checkNetworkAndQuery; the date picker and every Retry button also call it.
 * fetchSeatAvailability looks up the destination's display name in the bundled array_station.json
 * asset, then queues a GET whose JSON reply fills the status, prediction, class and route views.
 * An error reply shows an input-error dialog that depends on the quota, and route_data rewrites
 * the "traincode" preference before opening RouteResult.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonRectangle;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentSeatQueryResult extends BaseActivity {

    Context context;
    SharedPreferences prefs;
    TextView trainName;
    Set<String> stationSet = new LinkedHashSet<String>();
    /**
     * Made visible when a fetch starts and set to GONE by the reply and error handlers.
     */
    AVLoadingIndicatorView progressBar;
    TextView trainDate;
    TextView fromView;
    TextView toView;
    ButtonRectangle routeButton;

    TextView ticketStatus;
    TextView currentStatus;
    TextView prediction;
    TextView travelClass;
    TextView travelDate;
    String lastQuery = null;
    /**
     * Set from the preferences in onCreate, with day and month zero-padded below 10, and replaced
     * unpadded by the date picker; they seed the picker and form the doj query value.
     */
    String day, month, year;

    /**
     * Returns true when the mobile or the wifi NetworkInfo reports connected, and false for a null
     * context, a missing ConnectivityManager, or when both are null or disconnected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobileConnected = false;
        if (mobileInfo != null) {
            boolean mobileState = mobileInfo.isConnected();
            mobileConnected = false;
            if (mobileState) {
                mobileConnected = true;
            }
        }
        boolean wifiConnected = false;
        if (wifiInfo != null) {
            boolean wifiState = wifiInfo.isConnected();
            wifiConnected = false;
            if (wifiState) {
                wifiConnected = true;
            }
        }
        if (mobileConnected) {
            return true;
        }
        if (wifiConnected) {
            return true;
        }
        return false;
    }

    /**
     * Seeds the picker from the current fields, so each must parse as an integer or parseInt
     * throws. The picker's month is zero-based, hence the -1 here and the +1 when a choice comes
     * back. A chosen date overwrites day, month and year without padding and runs a new query.
     */
    public void chg_date(View view) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                view.setMinDate(System.currentTimeMillis() - 1000);
                day = String.valueOf(dayOfMonth);
                month = String.valueOf(monthOfYear + 1);
                CurrentSeatQueryResult.this.year = String.valueOf(year);
                checkNetworkAndQuery();

            }
        }, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

        // One second before now keeps today selectable while earlier days are blocked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    /**
     * Gate for every query: when offline, a non-cancelable alert lets Yes call this method again
     * and No finish the activity; when online, it goes straight to fetchSeatAvailability.
     */
    @SuppressLint("NewApi")
    public void checkNetworkAndQuery() {

        if (!isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkNetworkAndQuery();
                        }
                    })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
            builder.create().show();
            return;
        }
        fetchSeatAvailability();


    }

    /**
     * The train number is the "traincode" text after its last "-": "Day Express-12345" gives
     * "12345". Without a "-", lastIndexOf returns -1, the +1 makes it 0, and the whole trimmed
     * value is used.
     */
    public void fetchSeatAvailability() {
        String train_number = prefs.getString("traincode", "").substring(prefs.getString("traincode", "").lastIndexOf("-") + 1).trim();
        String train_name = prefs.getString("trainname", "").trim();
        String url_train_name = train_name.replace(" ", "%20");
        // The date goes into the query as day-month-year; a padded day "05" and month "03" give
        // "05-03-" followed by the year, while a picked date gives "5-3-" and the year.
        String date = day.trim() + "-" + month.trim() + "-" + year.trim();
        String from_station_name = prefs.getString("fare_source_name", "").trim();
        String url_from_station = "";
        try {
            url_from_station = URLEncoder.encode(from_station_name, "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // Both codes are sent to the server as they are; the destination code is also used below
        // to look up a display name.
        String destination_code = prefs.getString("dstcode", "").trim();
        String source_code = prefs.getString("srccode", "").trim();


        String url_destination_name = null;
        try {
            progressBar.setVisibility(View.VISIBLE);
            AssetManager mgr = getAssets();
            // The asset is read in one call into a buffer sized by available(), then parsed as a
            // UTF-8 JSON array of station strings.
            InputStream array_stationcode = mgr.open("array_station.json");
            int size = array_stationcode.available();
            byte[] buffer = new byte[size];
            array_stationcode.read(buffer);
            array_stationcode.close();
            JSONArray jsonArray_station = new JSONArray(new String(buffer, "UTF-8"));
            String destination_code_get = "";
            // Entries end with "-<station code>"; find the one for the destination code
            for (int i = 0; i < jsonArray_station.length(); i++) {
                // Takes the text after the last "-" of each entry, so "North Junction - NJN" gives
                // "NJN". It is compared to the destination code ignoring case, and the break keeps
                // the first match.
                destination_code_get = jsonArray_station.getString(i).substring(jsonArray_station.getString(i).lastIndexOf("-") + 1, jsonArray_station.getString(i).length()).trim();
                if (destination_code_get.equalsIgnoreCase(destination_code)) {

                    String temp_destination_name = jsonArray_station.getString(i);
                    url_destination_name = URLEncoder.encode(temp_destination_name, "utf-8");
                    break;

                }
            }
            // Decoding restores the matched asset entry unchanged, and that entry is shown as the
            // destination name. When nothing matched, the code is shown instead.
            if (url_destination_name == null) url_destination_name = destination_code;
            String url_des_name = URLDecoder.decode(url_destination_name, "utf-8");

            System.out.println("url_destination_name::: " + url_destination_name);
            String class_field = prefs.getString("classopt", "").trim();

            String quata = prefs.getString("quata", "").trim();

            // Source, destination, date, class and quota are concatenated into the query without
            // URL encoding.
            String url1 = "http://api.confirmtkt.com/api/trains/" + train_number + "/availability?source=" + source_code
                    + "&destination=" + destination_code + "&doj=" + date + "&travelclass="
                    + class_field + "&quota=" + quata;
            System.out.println("url::: Seat::" + url1);
            // Final copies let the anonymous listeners read the quota and date after this method
            // returns.
            final String seat_quata = quata;
            final String seat_date = date;
            Response.Listener<String> responseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    String currentStatus_ = "";
                    String travelClass_ = "";
                    try {
                        System.out.println("response seat" + response);
                    } catch (Exception e) {
                        try {
                            new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();
                                }
                            })
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            checkNetworkAndQuery();
                                        }
                                    }).create().show();
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception ignored) {

                        }
                        return;
                    }
                    // A non-null body fills every status field. A parse error hides the progress
                    // bar and gives the server-error dialog below, as a null body does.
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String tktStatus = jsonObject.getString("ConfirmTktStatus");
                            ticketStatus.setText(tktStatus);
                            currentStatus_ = jsonObject.getString("CurrentStatus");
                            currentStatus.setText(currentStatus_);
                            String predictionText = jsonObject.getString("Prediction");
                            prediction.setText(predictionText);
                            travelClass_ = jsonObject.getString("TravelClass");
                            travelClass.setText(travelClass_);
                            // The header shows the number and the trimmed name, joined as "12345 -
                            // Day Express".
                            trainName.setText(train_number + " - " + prefs.getString("trainname", "").trim());
                            trainDate.setText(seat_date);
                            fromView.setText(prefs.getString("fare_source_name", "").trim());
                            // Shows the matched asset entry, or the raw destination code when no
                            // entry matched.
                            toView.setText(url_des_name);
                            travelDate.setText(seat_date);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            // The recursive call goes only one level deep, because a null body
                            // skips this branch.
                            onResponse(null);
                        }
                        return;
                    }
                    // This is reached for a null body or a parse error, and it offers Retry or
                    // closing the activity.
                    try {
                        new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                            }
                        })
                                .setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkNetworkAndQuery();
                                    }
                                })
                                .create().show();
                    } catch (Exception e) {
                    }

                }
            };

            // Failures here show an input-error dialog instead of a server error: quota "GN" gets
            // the train-date message, and any other quota gets the tatkal message. Cancel only
            // dismisses the dialog, so the activity stays open and no retry is offered.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url1, responseListener, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {


                        if (seat_quata.equals("GN")) {
                            new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.input_error)).setMessage(getResources().getString(R.string.msg_train_date)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).create().show();
                        } else {
                            new AlertDialog.Builder(CurrentSeatQueryResult.this).setTitle(getResources().getString(R.string.input_error)).setMessage(getResources().getString(R.string.msg_tatkal)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).create().show();


                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }) {

            };
            // The first argument is the initial timeout in milliseconds, here 0, combined with the
            // library's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued under the "setquery_obj_req" tag in the app-wide queue.
            AppController.getInstance().addToRequestQueue(stringRequest, "setquery_obj_req");


        } catch (Exception e1) {


        }
    }

    /**
     * The views are bound before the first query, because the reply handler writes to all of them.
     * The "day" and "month" preferences must hold integers, or parseInt throws while onCreate is
     * still running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_seat_query_result);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.current_availablity));
        context = this;
        trainName = (TextView) findViewById(R.id.trainname);
        trainDate = (TextView) findViewById(R.id.traindate);
        fromView = (TextView) findViewById(R.id.from);
        toView = (TextView) findViewById(R.id.to);
        this.routeButton = ((ButtonRectangle) findViewById(R.id.route));


        ticketStatus = (TextView) findViewById(R.id.tktstatus);
        currentStatus = (TextView) findViewById(R.id.currstatus);
        prediction = (TextView) findViewById(R.id.prediction);
        travelClass = (TextView) findViewById(R.id.travelclass);
        travelDate = (TextView) findViewById(R.id.traveldate);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);


        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
        // A stored day "7" becomes "07", while "12" is kept as it is; month follows the same rule.
        day = Integer.parseInt(prefs.getString("day", "")) < 10 ? "0" + prefs.getString("day", "") : prefs.getString("day", "");
        month = Integer.parseInt(prefs.getString("month", "")) < 10 ? "0" + prefs.getString("month", "") : prefs.getString("month", "");
        year = prefs.getString("year", "").trim();

        // Runs the first query as soon as the screen is set up.
        checkNetworkAndQuery();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With "trainname" set to "Day Express" and "traincode" set to "Old-12345", the new
     * "traincode" is "Day Express-12345". commit writes synchronously, so RouteResult can read the
     * new value as soon as it starts.
     */
    public void route_data(View view) {

        Intent intent = new Intent(this,RouteResult.class);
        // Before RouteResult opens, "traincode" is overwritten with "name-code"; this screen reads
        // the number after the last "-".
        prefs.edit().putString("traincode",prefs.getString("trainname", "").trim() + "-" + prefs.getString("traincode", "").substring(prefs.getString("traincode", "").lastIndexOf("-") + 1).trim()).commit();
        startActivity(intent);
    }

}
