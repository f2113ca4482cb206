/*
 * Shows the coach order of one train, using the number and name passed in the launching intent.
 * onCreate binds the views and calls loadCoachDetails, which checks connectivity and then starts a
 * ScheduleFetchTask. The task's pre-execute step derives the header title and shows the shared
 * progress dialog. Its post-execute step runs back on the main thread, queues a GET for the
 * schedule and keeps it in scheduleRequest so onDestroy can cancel it. The reply fills the title,
 * first and last station views and the coach list, and each failure path hides the dialog and
 * offers Retry, which re-enters loadCoachDetails.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachLocatorDetails extends BaseActivity {

    /**
     * Replaced in onCreate by the "coach_no" extra, which also becomes the toolbar title and the
     * trainNum query value; getStringExtra returns null when the extra is absent, so this default
     * only lasts until onCreate.
     */
    String coachNo = "null";

    /**
     * Replaced in onCreate by the "coach_name" extra; onPreExecute cuts the header title from it.
     */
    String coachName = "null";

    /**
     * Header views filled only on a successful reply: the derived title, then the first and last
     * station names of the schedule.
     */
    TextView coachTitle, coachFrom, coachTo;

    /**
     * Gets a CoachLocationAdapter with one row per coach entry once a reply yields at least one
     * entry.
     */
    ListView coachListView;

    /**
     * One dialog, created in onCreate and shared by the task, every reply handler and onDestroy;
     * it must exist before the first load, because onPreExecute shows it.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the most recently queued request, so a retry replaces it and onDestroy cancels only
     * the latest one.
     */
    private StringRequest scheduleRequest;

    /**
     * Returns true as soon as either of the two NetworkInfo entries, fetched by index 0 and 1,
     * reports connected. It returns false for a null context, a missing ConnectivityManager, or
     * when both entries are null or disconnected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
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
     * The isShowing guard lets onPreExecute call this on a retry even if the dialog is still up,
     * without showing it twice.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Called from every reply and error path and from onDestroy, so the guard turns extra calls
     * into no-ops.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Entry point for the first load and every retry. When offline it shows a non-cancelable
     * alert: Yes calls this method again, so connectivity is re-checked, and No finishes the
     * activity; nothing is queued in that case. When online, each call starts a fresh
     * ScheduleFetchTask with empty results.
     */
    public void loadCoachDetails() {
        if (!isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadCoachDetails();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
            return;
        }
        // From HONEYCOMB on, the task goes to the thread pool executor instead of the default
        // serial one, so it is not held behind other AsyncTasks; the empty-string argument reaches
        // runInBackground, which does not read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ScheduleFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new ScheduleFetchTask().execute();
        }
    }

    /**
     * Views and the progress dialog are set up before loadCoachDetails runs, because the task and
     * the reply handler write to all of them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_locator_details);
        coachNo = getIntent().getStringExtra("coach_no");
        coachName = getIntent().getStringExtra("coach_name");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(coachNo);
        progressDialog = new ProgressDialog(this);
        coachTitle = (TextView) findViewById(R.id.coach_title);
        coachFrom = (TextView) findViewById(R.id.coach_from);
        coachTo = (TextView) findViewById(R.id.coach_to);
        coachListView = (ListView) findViewById(R.id.coach_list_view);
        // Called last, once every view the reply handler touches has been found.
        loadCoachDetails();
    }

    protected void onDestroy() {
        // A schedule request still loading goes with the screen, and so does its dialog.
        if (scheduleRequest != null) {
            scheduleRequest.cancel();
        }
        // Dismissing here, before super.onDestroy, keeps a showing dialog from outliving the
        // activity's window.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    protected void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Only moves between threads: onPreExecute prepares the title and the dialog, doInBackground
     * does no work, and onPostExecute builds and queues the Volley request. Its fields belong to
     * one task, so each retry starts from empty station names and an empty coach list.
     */
    private class ScheduleFetchTask
            extends AsyncTask<String, Void, String> {

        String title = "";
        String fromStation = "";
        String toStation = "";


        /**
         * Filled only from the reply; since it is a fresh list for each task, a retry never
         * appends to earlier entries.
         */
        ArrayList<String> coaches = new ArrayList<String>();

        /**
         * Returns null whatever params holds, so onPostExecute always receives null and does not
         * use it.
         */
        protected String runInBackground(String... params) {
            return null;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The title is coachName up to the last "-": "Day Express-12345" gives "Day Express".
            // Without a "-", lastIndexOf returns -1 and substring throws, so the catch keeps the
            // whole name; a null name also lands in the catch and leaves title null.
            try {
                title = coachName.substring(0, coachName
                        .lastIndexOf("-"));
            } catch (Exception e) {
                title = coachName;
            }
            progressDialog.setTitle(getResources().getString(R.string.please_wait));
            progressDialog.setMessage(getResources().getString(R.string.loading_data));
            // Non-cancelable, so only hideProgressDialog removes it while loading.
            progressDialog.setCancelable(false);
            showProgressDialog();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A screen already gone queues no request.
            if (isDestroyed()) {
                return;
            }
            try {
                // coachNo is appended to the query unencoded; the request is built and queued on
                // the main thread here.
                StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET,
                        "http://api.railinfo.example/api/newtrainschedule?trainNum="
                                + coachNo,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONArray jsonArray = jsonObject.getJSONArray("scheduleData");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // The first schedule entry gives fromStation and the last
                                        // gives toStation, each with non-ASCII characters removed.
                                        // With a single entry only the first branch runs and
                                        // toStation stays ""; with none, both stay "".
                                        if (i == 0) {
                                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                            fromStation = (jsonObject2.getString("stationName")).replaceAll("[^\\p{ASCII}]", "");
                                        } else if (i == jsonArray.length() - 1) {
                                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                            toStation = (jsonObject2.getString("stationName")).replaceAll("[^\\p{ASCII}]", "");
                                        }
                                    }
                                    // Non-ASCII separators become spaces; coach entries are split on triple spaces
                                    String[] list = jsonObject.getString("coachPosition").replaceAll("[^\\p{ASCII}]", " ").split("   ");
                                    // Splitting "L1   S1      S2" on three spaces gives "L1",
                                    // "S1", "" and "S2"; the empty piece is skipped below. A piece
                                    // made only of spaces, such as " ", is not empty and is kept.
                                    for (int i = 0; i < list.length; i++) {
                                        if (!list[i].isEmpty() || !list[i].equals("")) {
                                            coaches.add(list[i]);
                                        }
                                    }

                                    // A null title makes trim throw here, which sends control to
                                    // the catch and its server-error dialog.
                                    coachTitle.setText(title.trim());
                                    coachFrom.setText(fromStation.trim());
                                    coachTo.setText(toStation.trim());

                                    // An empty coach list gets the same Retry or Cancel
                                    // server-error dialog as a parse failure; Retry re-enters
                                    // loadCoachDetails and so re-checks the network.
                                    if (coaches.size() > 0) {
                                        CoachLocationAdapter coachLocationAdapter = new CoachLocationAdapter(CoachLocatorDetails.this, coaches);
                                        coachListView.setAdapter(coachLocationAdapter);
                                        coachLocationAdapter.notifyDataSetChanged();
                                        hideProgressDialog();

                                    } else {
                                        hideProgressDialog();
                                        new AlertDialog.Builder(CoachLocatorDetails.this)
                                                .setTitle(getResources().getString(R.string.server_error))
                                                .setMessage(getResources().getString(R.string.msg_server_error))
                                                .setIcon(R.drawable.alert_logo)
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        loadCoachDetails();
                                                    }
                                                }).create().show();
                                    }

                                } catch (Exception e) {
                                    hideProgressDialog();
                                    new AlertDialog.Builder(CoachLocatorDetails.this)
                                            .setTitle(getResources().getString(R.string.server_error))
                                            .setMessage(getResources().getString(R.string.msg_server_error))
                                            .setIcon(R.drawable.alert_logo)
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    loadCoachDetails();
                                                }
                                            }).create().show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            hideProgressDialog();
                            new AlertDialog.Builder(CoachLocatorDetails.this).setTitle(getResources().getString(R.string.server_error))
                                    .setMessage(getResources().getString(R.string.msg_server_error))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton("Cancel", new android.content.DialogInterface
                                            .OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setPositiveButton("Retry", new android.content.DialogInterface
                                    .OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    loadCoachDetails();
                                }
                            }).create().show();
                        } catch (Exception e) {
                        }
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonArrayRequest, "cancelled_obj_req");
                // Set only after queuing succeeds; if building or queuing throws, the previous
                // value stays and the catch below shows the server-error dialog.
                scheduleRequest = jsonArrayRequest;
            } catch (Exception e) {
                hideProgressDialog();
                new AlertDialog.Builder(CoachLocatorDetails.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setIcon(R.drawable.alert_logo)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                loadCoachDetails();
                            }
                        }).create().show();
            }
        }

        /**
         * Delegates to runInBackground, so the background thread does no work.
         */
        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

    }


}
