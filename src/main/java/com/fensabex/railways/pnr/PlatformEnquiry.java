/*
 * Platform lookup screen. The user picks a train from an autocomplete list filled from the local
 * train database, and submit_train_no takes the number after the last hyphen and calls
 * fetchPlatformDetails. That method checks connectivity, offering a retry or a close, then runs
 * ScheduleFetchTask, which queues a Volley GET for the train's schedule and parses the reply into
 * parallel station and platform lists. Picking a station in the spinner fills the details panel
 * with the platform for that stop. The last entered text is kept in shared preferences under
 * "src_platform" and restored on create, while interstitial and native ads load alongside.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.database.DatabaseHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class PlatformEnquiry extends BaseActivity {

    AutoCompleteTextView trainNoInput;
    /**
     * Copied from trainNumber when a station is picked, and shown in the details sentence.
     */
    String selectedTrainNumber;
    /**
     * Platform of the picked station, read from the task's platform list.
     */
    String platformNumber;
    LinearLayout platformDetailsLayout;
    /**
     * Trimmed input text at submit time; its part before the last hyphen becomes the details
     * title.
     */
    String enteredTrainText;
    /**
     * Part of enteredTrainText after the last hyphen; sent URL-encoded as the trainNum query
     * parameter.
     */
    String trainNumber;
    /**
     * Suggestion strings for trainNoInput, one per database row, taken from column index 4.
     */
    List<String> trainNames = new ArrayList<String>();
    Spinner stationSpinner;
    SharedPreferences prefs;
    /**
     * Overlay shown while the interstitial loads. It is hidden by the 5 second timer in onCreate,
     * by a loaded ad, or 2 seconds after an ad error, whichever comes first.
     */
    private RelativeLayout adProgressLayout;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;

    /**
     * Returns true when either the mobile or the Wi-Fi network reports connected. A null context
     * or a missing ConnectivityManager gives false, and a network type the device lacks counts as
     * disconnected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo;
        NetworkInfo wifiNetInfo;
        if (connectivityManager == null) {
            return false;
        }
        mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobNetInfoconnected = (mobNetInfo != null) ? mobNetInfo.isConnected() : false;
        boolean wifiNetInfoconnected = (wifiNetInfo != null) ? wifiNetInfo.isConnected() : false;

        if (mobNetInfoconnected || wifiNetInfoconnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Guarded so repeated calls do not show the dialog twice. progressDialog is created in
     * onCreate, so neither helper may run before that.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the interstitial and loads it. The listener shows it as soon as it loads and hides
     * the overlay, so the ad appears over the screen without any user action.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                if (interstitialAd != null) {
                    // isAdLoaded is checked again so show is only called on a ready ad.
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // On error the overlay is hidden after a 2 second delay on this thread's looper,
                // not at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        // load the ad
        interstitialAd.loadAd();


    }

    /**
     * Entry point for each fetch and for every Retry button. Without a connection it shows a
     * non-cancelable dialog whose Yes repeats this check and whose No closes the activity. With a
     * connection it starts a fresh ScheduleFetchTask, so the station and platform lists start
     * empty each time.
     */
    public void fetchPlatformDetails() {
        if (!isNetworkAvailable(PlatformEnquiry.this)) {


            AlertDialog.Builder builder = new AlertDialog.Builder(PlatformEnquiry.this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes does not open settings; it only re-runs the check, so the dialog
                            // keeps returning until a network is connected.
                            fetchPlatformDetails();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {

            // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is
            // chosen to run this task alongside others.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new ScheduleFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ScheduleFetchTask().execute();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_enquiry);
        LinearLayout adview = (LinearLayout) findViewById(R.id.native_ad_container);
        loadNativeAd(adview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(
                R.string.platform_enquiry));
        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        adProgressLayout.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);
        loadInterstitialAd();
        progressDialog = new ProgressDialog(this);
        prefs = getSharedPreferences("media.mixer.app.livetrainstatus",
                MODE_PRIVATE);


        stationSpinner = (Spinner) findViewById(R.id.pe_train_stations);
        // The spinner and the details panel stay hidden until a schedule arrives and a station is
        // picked.
        stationSpinner.setVisibility(View.GONE);

        platformDetailsLayout = (LinearLayout) findViewById(R.id.platform_details);
        platformDetailsLayout.setVisibility(View.GONE);
        trainNoInput = (AutoCompleteTextView) findViewById(R.id.pe_train_no);
        // Restores the text saved by the last submit_train_no.
        trainNoInput.setText(prefs.getString("src_platform", ""));
        trainNoInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A tap whose x lies within the right icon's width from the view's right edge
                    // clears the field and consumes the event. For example, with a 600 px wide
                    // view and a 48 px icon, a tap at x 560 clears the field, while a tap at x 300
                    // falls through to normal editing.
                    if (event.getX() < (trainNoInput.getWidth() - trainNoInput
                            .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                    } else {
                        trainNoInput.getText().clear();
                        return true;
                    }
                }

                return false;
            }
        });
        // Any exception while preparing the database, reading rows or building the adapter is
        // swallowed, which leaves the field without suggestions.
        DatabaseHelper db;
        try {
            db = new DatabaseHelper(PlatformEnquiry.this);
            try {
                // createDatabase runs before openDatabase on every create. The outer finally
                // closes the database even if the query throws.
                db.createDatabase();
                db.openDatabase();
                Cursor cur = db.queryTrains();

                if (cur != null) {
                    try {
                        // The do-while reads the current row before the first moveToNext, so the
                        // cursor is expected to already sit on a row.
                        do {

                            trainNames.add(cur.getString(4));
                        } while (cur.moveToNext());
                    } finally {
                        cur.close();
                    }
                }
            } finally {
                db.closeDatabase();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line,
                    trainNames);
            // A threshold of 1 shows suggestions from the first typed character.
            trainNoInput.setThreshold(1);
            trainNoInput.setAdapter(adapter);
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial created in onCreate.
        interstitialAd.destroy();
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

    /**
     * Click handler. Input such as "Some Express - 12345" yields trainNumber "12345" and starts a
     * fetch. Blank text, or text without a hyphen, fetches nothing. The raw text is saved in both
     * cases.
     */
    public void submit_train_no(View view) {

        enteredTrainText = trainNoInput.getText().toString().trim();
        System.out.println("Coach Name::: " + enteredTrainText);

        if (!enteredTrainText.trim().isEmpty()) {
            if (enteredTrainText.contains("-")) {
                // Takes everything after the last hyphen, so "A-B - 12345" still gives "12345".
                trainNumber = enteredTrainText.substring(enteredTrainText.lastIndexOf("-") + 1, enteredTrainText.length()).trim();

                System.out.println("Coach Number::: " + trainNumber.trim());
                fetchPlatformDetails();
            }
        }
        // commit writes synchronously, so the saved text is stored before the method returns.
        prefs.edit().putString("src_platform", trainNoInput.getText().toString()).commit();
    }

    /**
     * One instance runs per fetch. onPreExecute seeds the station list and shows the progress
     * dialog. doInBackground only builds and queues the network request, and the Volley listeners
     * handle the reply later.
     */
    private class ScheduleFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * stationList keeps "Select Station" at index 0. Schedule stop i therefore sits at
         * stationList index i+1, while platformList holds its platform at index i.
         */
        private ArrayList<String> stationList = new ArrayList<String>();
        private ArrayList<String> platformList = new ArrayList<String>();
        /**
         * These views are looked up each time a station is picked.
         */
        TextView trainNameText, titleText, fromText, toText;
        boolean failed = false;
        /**
         * trainLabel is replaced on selection; fromStation and toStation copy firstStation and
         * lastStation at that point.
         */
        String trainLabel = "No Data Available", statusText = "", fromStation = "",
                toStation = "", firstStation = "", lastStation = "";

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // The train number is URL-encoded as UTF-8; an encoding failure lands in the outer
                // catch.
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        "http://platform-data.example/api/newtrainschedule?trainNum=" + URLEncoder.encode(trainNumber, "UTF-8"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The reply must be a JSON object with a "scheduleData" array whose
                            // entries have "stationName" and "platform". A missing key or
                            // malformed JSON goes to the catch below, which shows the retry
                            // dialog.
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray schedule_data = jsonObj.getJSONArray("scheduleData");

                            for (int i = 0; i < schedule_data.length(); i++) {
                                JSONObject c = schedule_data.getJSONObject(i);
                                // Non-ASCII characters are stripped from station names, so
                                // accented letters are dropped from the displayed name.
                                stationList.add(c.getString("stationName").replaceAll("[^\\p{ASCII}]", ""));
                                //We Extract Platform Numbers too Here so we can Avoid Fetching Data Again Later
                                platformList.add(c.getString("platform"));
                                // The first entry sets firstStation and the last sets lastStation.
                                // With a one-entry schedule only the i == 0 branch runs, so
                                // lastStation stays empty.
                                if (i == 0) {
                                    JSONObject first_schedule = schedule_data.getJSONObject(i);
                                    firstStation = first_schedule.getString("stationName")
                                            .replaceAll("[^\\p{ASCII}]", "");

                                } else if (i == schedule_data.length() - 1) {
                                    JSONObject last_schedule = schedule_data.getJSONObject(i);
                                    lastStation = last_schedule.getString("stationName")
                                            .replaceAll("[^\\p{ASCII}]", "");
                                }
                            }
                            // Volley delivers responses on the main thread, so the views are
                            // changed here directly.
                            stationSpinner.setVisibility(View.VISIBLE);
                            ArrayAdapter<String> stationListAdapter = new ArrayAdapter<String>(PlatformEnquiry.this, R.layout.spinner_item, stationList);
                            stationListAdapter.setDropDownViewResource(R.layout.spinner_item);
                            stationSpinner.setAdapter(stationListAdapter);
                            //Hide Progress Here
                            hideProgress();
                            //Event Invoked when a Train Station Spinner is Selected (Station,then platform)
                            stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {

                                    try {


                                        // Index 0 is the prompt, and choosing it hides the details
                                        // panel.
                                        if (stationList.get(position).equalsIgnoreCase("Select Station")) {
                                            platformDetailsLayout.setVisibility(View.GONE);


                                        } else {
                                            // The progress dialog appears for about a second as a
                                            // loading cue; the platform data is already in memory.
                                            showProgress();
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {

                                                    hideProgress();
                                                    timer.cancel();
                                                }
                                            }, 1000);


                                            selectedTrainNumber = trainNumber;
                                            // position - 1 skips the prompt when mapping onto
                                            // platformList. For example, spinner position 3 is the
                                            // third schedule stop, whose platform is read from
                                            // platformList index 2.
                                            platformNumber = platformList.get(position - 1);
                                            platformDetailsLayout.setVisibility(View.VISIBLE);

                                            // The title is the entered text before its last
                                            // hyphen, e.g. "Some Express " from "Some Express -
                                            // 12345".
                                            trainLabel = enteredTrainText.substring(0, enteredTrainText.lastIndexOf("-"));
                                            fromStation = firstStation;
                                            toStation = lastStation;
                                            titleText = (TextView) findViewById(R.id.platform_details_title);
                                            fromText = (TextView) findViewById(R.id.platform_details_from);
                                            toText = (TextView) findViewById(R.id.platform_details_to);
                                            trainNameText = (TextView) findViewById(R.id.platform_details_trainname);

                                            titleText.setText(trainLabel);
                                            fromText.setText(fromStation);
                                            toText.setText(toStation);
                                            // Produces a sentence such as "Train No. 12345 is
                                            // expected on Platform No. 4 at" followed by the
                                            // picked station name.
                                            trainNameText.setText("Train No. " + selectedTrainNumber + " is expected on Platform No. " + platformNumber + " at " + stationList.get(position));

                                        }


                                    } catch (Exception ex) {

                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {

                                }
                            });


                        } catch (final Exception e) {
                            //Hide Progress Here
                            hideProgress();
                            // A reply that cannot be parsed offers Cancel, which closes the
                            // activity, or Retry, which starts a new fetch through
                            // fetchPlatformDetails.
                            new AlertDialog.Builder(PlatformEnquiry.this)
                                    .setTitle(getResources().getString(R.string.server_error))
                                    .setMessage(getResources().getString(R.string.msg_server_error))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0,
                                                                    int arg1) {
                                                    finish();
                                                }
                                            })
                                    .setPositiveButton("Retry",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0,
                                                                    int arg1) {
                                                    fetchPlatformDetails();
                                                }
                                            }).create().show();

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors reported by Volley hide the progress dialog and
                        // offer the same Cancel or Retry choice.
                        hideProgress();
                        try {

                            new AlertDialog.Builder(PlatformEnquiry.this)
                                    .setTitle(getResources().getString(R.string.server_error))
                                    .setMessage(getResources().getString(R.string.msg_server_error))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0,
                                                                    int arg1) {
                                                    finish();
                                                }
                                            })
                                    .setPositiveButton("Retry",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0,
                                                                    int arg1) {
                                                    fetchPlatformDetails();
                                                }
                                            }).create().show();
                        } catch (Exception ex) {

                        }
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, "obj_req");

            } catch (Exception ex) {
                // doInBackground runs on a worker thread, so the dialog is built on the main one.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        // Failures while building or queuing the request, such as the encoding
                        // step, get the same dialog.
                        new AlertDialog.Builder(PlatformEnquiry.this)
                                .setTitle(getResources().getString(R.string.server_error))
                                .setMessage(getResources().getString(R.string.msg_server_error))
                                .setIcon(R.drawable.alert_logo)
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                finish();
                                            }
                                        })
                                .setPositiveButton("Retry",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                fetchPlatformDetails();
                                            }
                                        }).create().show();
                    }
                });
            }


            return null;
        }


        /**
         * Runs as soon as doInBackground returns, which is right after the request is queued, so
         * it does not wait for the reply. The dialog here depends only on failed.
         */
        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            try {
                if (failed) {
                    new AlertDialog.Builder(PlatformEnquiry.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {
                                            fetchPlatformDetails();
                                        }
                                    }).create().show();

                }
            } catch (Exception ex) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Added before the request, so the prompt stays at index 0 ahead of every parsed
            // station.
            stationList.add("Select Station");

            // Showing simpleprogress dialog
            progressDialog.setTitle(getResources().getString(R.string.loading_data));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // Non-cancelable, so the dialog stays up until a listener hides it.
            progressDialog.setCancelable(false);
            showProgress();
        }
    }

}
