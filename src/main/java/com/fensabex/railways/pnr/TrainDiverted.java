/*
 * Shows a list of diverted trains scraped from an HTML enquiry page. onCreate sets up the views
 * and calls checkNetworkAndLoad, which either posts the Volley request in fetchDivertedTrains or
 * asks the user to retry or leave. The response is parsed with Jsoup into one map per train,
 * stored in divertedTrains, and shown by the inner DivertedTrainAdapter. Each row's route view
 * saves the chosen train to shared preferences and opens RouteResult. Meanwhile an interstitial ad
 * loads under a spinner overlay, which is hidden when the ad shows, two seconds after an ad error,
 * or by a five-second timer, whichever comes first.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import media.mixer.app.livetrainstatus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Header text scraped from the page is kept in title. trainNo through divertedTo are scratch
 * fields that are overwritten for each parsed row and copied into that row's map.
 */
public class TrainDiverted extends BaseActivity {
    AVLoadingIndicatorView progressBar;
    /**
     * Rows shown by the adapter, each keyed trainno, source, dest, starttime, divertedfrom and
     * divertedto. The list is created once in onCreate and cleared at the start of every
     * successful response.
     */
    List<HashMap<String, String>> divertedTrains;
    ListView listView;
    /**
     * Incremented once for each request error in the error listener.
     */
    int retryCount = 0;
    SharedPreferences prefs;
    TextView titleView;
    String title, trainNo, source, destination, startTime, divertedFrom, divertedTo;
    /**
     * Holds the route view of whichever row getView bound last. Each row's click listener is
     * attached to the view found at bind time, not to whatever this field holds later.
     */
    LinearLayout routeLayout;

    /**
     * Returns true when either the mobile (type 0) or the Wi-Fi (type 1) network reports
     * connected. A null context, a missing ConnectivityManager, or missing NetworkInfo for a type
     * all count as not connected.
     */
    public static final boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
                boolean mobileConnected = false;
                boolean wifiConnected = false;
                if (mobileInfo != null) {
                    mobileConnected = mobileInfo.isConnected();
                }

                if (wifiInfo != null) {
                    wifiConnected = wifiInfo.isConnected();
                }

                return mobileConnected ? true : wifiConnected;
            }
        }
    }

    private InterstitialAd interstitialAd;
    private RelativeLayout adProgressLayout;

    /**
     * Creates a new interstitial with the placement id from resources and starts loading it.
     * onDestroy calls destroy on interstitialAd, so this must run during onCreate.
     */
    private void loadInterstitialAd() {

        this.interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

        // When the ad loads it is shown only if isAdLoaded() reports it ready, and the spinner overlay is
        // hidden first so it does not cover the ad.
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded(Ad ad) {
                if (TrainDiverted.this.interstitialAd != null) {

                    if (!TrainDiverted.this.interstitialAd.isAdLoaded()) {
                        return;
                    }
                    TrainDiverted.this.adProgressLayout.setVisibility(View.GONE);
                    TrainDiverted.this.interstitialAd.show();
                }
            }

            // On a load failure the overlay stays up for two more seconds and is then hidden. No
            // ad is shown and no reload is attempted.
            public void onError(Ad ad, AdError error) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrainDiverted.this.adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);

            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
            }
        });

        this.interstitialAd.loadAd();

    }

    /**
     * Loads at once when connected. Otherwise it shows a dialog that cannot be cancelled: Yes
     * calls this method again, which re-checks connectivity and does not open any settings, and No
     * finishes the activity. This method is also the Retry target of both error dialogs in
     * fetchDivertedTrains.
     */
    @SuppressLint("NewApi")
    public void checkNetworkAndLoad() {
        if (isNetworkAvailable(this)) {
            fetchDivertedTrains();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TrainDiverted.this.checkNetworkAndLoad();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TrainDiverted.this.finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Shows the progress indicator and posts to the fixed enquiry address. On success the page is
     * parsed and the list is rebound. A parse failure and a network error both hide the indicator
     * and show the same server-error dialog with Retry and Cancel.
     */
    public void fetchDivertedTrains() {
        this.progressBar.setVisibility(View.VISIBLE);
        String stationURL3 = "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED";


        StringRequest request = new StringRequest(Request.Method.POST, stationURL3, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    TrainDiverted.this.divertedTrains.clear();
                    System.out.println("response:::::::::::::::::::::::::::" + response);
                    // Takes the first table carrying all three listed classes. If no table
                    // matches, get(0) throws and the catch below shows the error dialog.
                    Iterator<Element> rows = Jsoup.parse(response.toString())
                            .select("table.table-bordered.table-condensed.table-striped").get(0).select("tr").iterator();


                    // Row 0 supplies the page title and rows 1 and 2 are skipped. Every row from
                    // index 3 onward becomes one train entry.
                    for (int rowIndex = 0; rows.hasNext(); ++rowIndex) {
                        Element row = rows.next();
                        Iterator<Element> cells = row.select("td").iterator();
                        if (rowIndex == 0) {
                            TrainDiverted.this.title = row.text();
                        } else if ((rowIndex != 1) && (rowIndex != 2)) {


                            // A fresh map is built per row, and its values come from activity
                            // fields emptied for each row.
                            HashMap train = new HashMap();
                            TrainDiverted.this.trainNo = TrainDiverted.this.source = TrainDiverted.this.destination = "";
                            TrainDiverted.this.startTime = TrainDiverted.this.divertedFrom = TrainDiverted.this.divertedTo = "";

                            // Cells are read by position: cell 0 gives the number and route, cell
                            // 1 is ignored, cell 2 is the start time, and cell 3 holds both
                            // diversion points. Cells missing from a row leave their fields as the
                            // empty strings set just above.
                            for (int cellIndex = 0; cells.hasNext(); ++cellIndex) {
                                Element cell = cells.next();
                                switch (cellIndex) {
                                    case 0:
                                        TrainDiverted.this.trainNo = cell.select("span").get(0).text();
                                        // The second font element holds the route as two parts
                                        // joined by a hyphen, so "ABC-XYZ" gives source "ABC" and
                                        // destination "XYZ". Text without a hyphen makes route[1]
                                        // throw, which sends the whole response to the error
                                        // dialog. Text after a second hyphen is dropped.
                                        String[] route = cell.select("font").get(1).text().split("-");
                                        TrainDiverted.this.source = route[0];
                                        TrainDiverted.this.destination = route[1];
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        TrainDiverted.this.startTime = cell.text();
                                        break;
                                    case 3:
                                        // Cell 3 holds two font/span pairs. The first pair forms
                                        // divertedFrom and the second forms divertedTo, each as
                                        // the font text followed by the span text in brackets. For
                                        // example, "STN" and "X" become "STN [X ]", with a space
                                        // before the closing bracket.
                                        TrainDiverted fromTarget = TrainDiverted.this;
                                        StringBuilder fromText = new StringBuilder();
                                        fromText.append(cell.select("font").get(0).text());
                                        fromText.append(" [");
                                        fromText.append(cell.select("span").get(0).text());
                                        fromText.append(" ]");
                                        fromTarget.divertedFrom = fromText.toString();
                                        TrainDiverted toTarget = TrainDiverted.this;
                                        StringBuilder toText = new StringBuilder();
                                        toText.append(cell.select("font").get(1).text());
                                        toText.append(" [");
                                        toText.append(cell.select("span").get(1).text());
                                        toText.append(" ]");
                                        toTarget.divertedTo = toText.toString();
                                }


                            }

                            // These keys are the ones getView and the route click read back, so
                            // renaming a key means changing both sides.
                            train.put("trainno", TrainDiverted.this.trainNo);
                            train.put("source", TrainDiverted.this.source);
                            train.put("dest", TrainDiverted.this.destination);
                            train.put("starttime", TrainDiverted.this.startTime);
                            train.put("divertedfrom", TrainDiverted.this.divertedFrom);
                            train.put("divertedto", TrainDiverted.this.divertedTo);
                            TrainDiverted.this.divertedTrains.add(train);
                        }
                    }

                    // titleView shows the text of table row 0. If the table had no rows, title
                    // keeps whatever value it held before.
                    TrainDiverted.this.titleView.setText(TrainDiverted.this.title);
                    // The adapter is handed the same list that the loop appended to, emptied
                    // before each parse.
                    TrainDiverted.DivertedTrainAdapter adapter = TrainDiverted.this.new DivertedTrainAdapter(TrainDiverted.this, TrainDiverted.this.divertedTrains);
                    TrainDiverted.this.listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    TrainDiverted.this.progressBar.setVisibility(View.GONE);
                } catch (Exception parseError) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TrainDiverted.this);
                        builder.setTitle(TrainDiverted.this.getResources().getString(R.string.server_error))
                                .setMessage(TrainDiverted.this.getResources().getString(R.string.msg_server_error))
                                .setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                TrainDiverted.this.finish();
                            }
                        }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                TrainDiverted.this.checkNetworkAndLoad();
                            }
                        }).create().show();
                        TrainDiverted.this.progressBar.setVisibility(View.GONE);
                    } catch (Exception dialogError) {

                    }

                }

            }
        }, new Response.ErrorListener() {
            // Handles a network or HTTP failure: it hides the indicator first, then offers the
            // same Retry/Cancel dialog as a parse failure.
            public void onErrorResponse(VolleyError error) {
                try {
                    TrainDiverted.this.progressBar.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TrainDiverted.this);
                    builder.setTitle(TrainDiverted.this.getResources().getString(R.string.server_error))
                            .setMessage(TrainDiverted.this.getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TrainDiverted.this.finish();
                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TrainDiverted.this.checkNetworkAndLoad();
                        }
                    }).create().show();
                    ++TrainDiverted.this.retryCount;

                    // Stores url3 as the "q" form of the enquiry address when that form is already
                    // stored, and as the "enquiry" form in every other case, including when the
                    // key is unset. fetchDivertedTrains posts to its own fixed address and does
                    // not read this key.
                    if (TrainDiverted.this.prefs.getString("url3", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED")) {
                        TrainDiverted.this.prefs.edit().putString("url3", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED").commit();
                    } else {
                        TrainDiverted.this.prefs.edit().putString("url3", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ED").commit();

                    }
                } catch (Exception ignored) {

                }

            }
        }) {
            // Supplies an empty parameter map, so the POST sends no form fields and the request's
            // options travel only in the URL's query string.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        // Hands the request to AppController's queue under the tag "cancelled_obj_req".
        AppController.getInstance().addToRequestQueue(request, "cancelled_obj_req");
    }

    /**
     * Back reports RESULT_OK (-1) to the caller before finishing.
     */
    public void onBackPressed() {
        this.setResult(-1);
        this.finish();
    }

    /**
     * Views, preferences and the divertedTrains list are set up before checkNetworkAndLoad,
     * because the request path and its callbacks use progressBar, titleView, listView, prefs and
     * the list. The ad overlay is then shown, a five-second timer hides it whatever the ad does,
     * and loadInterstitialAd runs last.
     */
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.listview);
        // Setting the status bar colour needs API 21, so older versions keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.getResources().getString(R.string.train_diverted1));

        // Fills the native ad container through the inherited showNativeAd helper.
        this.showNativeAd((LinearLayout) this.findViewById(R.id.native_ad_container));

        this.progressBar = (AVLoadingIndicatorView) this.findViewById(R.id.progressBar1);
        this.titleView = (TextView) this.findViewById(android.support.design.R.id.title);
        this.listView = (ListView) this.findViewById(R.id.list);
        this.prefs = this.getSharedPreferences("media.mixer.app.livetrainstatus", 0);
        this.divertedTrains = new ArrayList();
        this.checkNetworkAndLoad();

        this.adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);

        this.adProgressLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TrainDiverted.this.adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);


        this.loadInterstitialAd();
    }

    /**
     * interstitialAd is created at the end of onCreate, so it is non-null here whenever onCreate
     * completed.
     */
    protected void onDestroy() {
        this.interstitialAd.destroy();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds each map in trains to a diverted_row view. The list is the activity's own
     * divertedTrains, not a copy, so changes to it appear after notifyDataSetChanged or when a new
     * adapter is set.
     */
    public class DivertedTrainAdapter extends BaseAdapter {

        List<HashMap<String, String>> trains;
        Context context;
        SharedPreferences prefs;
        LayoutInflater inflater;

        /**
         * Exceptions while looking up the inflater or the preferences are printed and swallowed,
         * leaving those fields null.
         */
        public DivertedTrainAdapter(Context context, List<HashMap<String, String>> trains) {
            try {
                this.trains = trains;
                this.context = context;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                prefs = this.context.getSharedPreferences("media.mixer.app.livetrainstatus", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public int getCount() {
            return this.trains.size();
        }

        /**
         * Returns the position itself rather than the row's map, so callers that need the data
         * must index trains directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses convertView when one is given and inflates diverted_row otherwise. The view
         * lookups are repeated on every call because no holder is kept. The click listener is
         * replaced on each bind and captures the final position, so a recycled view opens the
         * train it currently shows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                try {
                    convertView = this.inflater.inflate(R.layout.diverted_row, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView trainno = (TextView) convertView.findViewById(R.id.trainNumber);
            TextView source = (TextView) convertView.findViewById(R.id.Source);
            TextView dest = (TextView) convertView.findViewById(R.id.Destination);
            TextView starttime = (TextView) convertView.findViewById(R.id.starttime);
            TextView divertedfrom = (TextView) convertView.findViewById(R.id.divertedfrom);
            TextView divertedto = (TextView) convertView.findViewById(R.id.divertedto);


            routeLayout = (LinearLayout) convertView.findViewById(R.id.route);


            // Opens the route of the train in this row

            routeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(TrainDiverted.this, RouteResult.class);

                    // trainno is expected as the number, a space, then the name, so "12345 [ABC
                    // EXP]" gives traincode "12345" and trainname "ABC EXP". These are saved as
                    // "ABC EXP - 12345" under the traincode preference before RouteResult starts;
                    // the intent itself carries no extras. Without a space, indexOf returns -1 and
                    // the first substring throws.
                    String traincode = DivertedTrainAdapter.this.trains.get(position).get("trainno").substring(0, DivertedTrainAdapter.this.trains.get(position).get("trainno").indexOf(" ")).trim();
                    String trainname = DivertedTrainAdapter.this.trains.get(position).get("trainno").substring(DivertedTrainAdapter.this.trains.get(position).get("trainno").indexOf(" ") + 1, DivertedTrainAdapter.this.trains.get(position).get("trainno").length()).replace("[", "").replace("]", "");

                    DivertedTrainAdapter.this.prefs.edit().putString("traincode", trainname + " - " + traincode).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;" + trainname + " - " + traincode);
                    TrainDiverted.this.startActivity(intent);
                }
            });


            // setting values across views
            trainno.setText((this.trains.get(position).get("trainno")));
            source.setText((this.trains.get(position).get("source")));
            dest.setText((this.trains.get(position).get("dest")));
            starttime.setText((this.trains.get(position).get("starttime")));
            divertedfrom.setText((this.trains.get(position).get("divertedfrom")));
            divertedto.setText((this.trains.get(position).get("divertedto")));

            return convertView;
        }
    }
}
