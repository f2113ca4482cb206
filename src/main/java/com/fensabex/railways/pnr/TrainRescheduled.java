/*
 * Shows a list of rescheduled trains taken from an HTML page. On create, the activity checks for a
 * mobile or Wi-Fi connection and posts a Volley request. It parses the first matching bordered
 * table with Jsoup into one string map per train and hands the shared rows list to
 * RescheduledAdapter. The adapter fills each row view and, when the route area is tapped, stores a
 * train code preference and opens RouteResult. Network or parse failures show a dialog whose Retry
 * goes back through the connection check, while an interstitial ad loads alongside behind a timed
 * progress overlay.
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

import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;

public class TrainRescheduled extends BaseActivity {
    /**
     * Shared with the adapter by reference, and emptied before each parse.
     */
    List<HashMap<String,String>> rows;
    AVLoadingIndicatorView progressBar;
    ListView listView;
    LinearLayout routeLayout;
    SharedPreferences preferences;
    /**
     * Incremented once per Volley error response.
     */
    int retryCount=0;
    /**
     * Per-row scratch values kept as fields, emptied for each row.
     */
    String heading,trainNumber,source,destination,startDate,rescheduledDate,delay;
    /**
     * Receives the text of the scraped table's first row.
     */
    TextView titleView;
    private InterstitialAd interstitialAd;

    /**
     * Overlay shown from creation until the interstitial appears, an ad error plus two seconds, or
     * five seconds, whichever hides it first.
     */
    private RelativeLayout adProgressLayout;

    /**
     * Returns true only when the mobile or Wi-Fi NetworkInfo reports connected; a null context or
     * a missing ConnectivityManager yields false.
     */
    public static final boolean isNetworkAvailable(Context context)
    {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        // Either lookup may return null on devices lacking that transport, hence the null guards
        // before isConnected().
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobileConnected = false;
        if (mobileInfo != null)
            mobileConnected = mobileInfo.isConnected();
        boolean wifiConnected = false;
        if (wifiInfo != null)
            wifiConnected = wifiInfo.isConnected();

        // Only these two transport types are consulted, so a device connected by any other type
        // gets false here.
        if(mobileConnected) return true;
        else if(wifiConnected)
            return true;
        return false;
    }

    /**
     * Creates and starts loading the interstitial; the listener hides the overlay and shows the ad
     * as soon as it is ready.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                if (interstitialAd != null) {
                    // Shows nothing unless isAdLoaded() reports the ad as loaded.
                    if (!interstitialAd.isAdLoaded()) return;

                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show(); // Show the ad
                }
            }

            public void onError(Ad ad, AdError adError) {

                // On failure the overlay lingers two seconds before being hidden, independent of
                // the five-second timer set in onCreate.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000L);
            }

            public void onInterstitialDisplayed(Ad ad) {

            }

            public void onInterstitialDismissed(Ad ad) {

            }

            public void onLoggingImpression(Ad ad) {

            }

            public void onAdClicked(Ad ad) {

            }
        });
        // Loading is asynchronous; the listener callbacks above run later.
        interstitialAd.loadAd(); // Start loading interstitial ad
    }

    /**
     * Fetches when a connection exists, otherwise shows a non-cancelable dialog whose two buttons
     * either retry or close the screen.
     */
    @SuppressLint("NewApi")
    public void checkConnectionAndFetch()
    {
        if(isNetworkAvailable(TrainRescheduled.this))
        {
            fetchRescheduledTrains();
        }
        else
        {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TrainRescheduled.this);
            alertDialogBuilder.setMessage("Unable to reach network\n\n"
                    +"please connect your device to internet?").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Re-enters this method, so if the device is still offline a fresh dialog
                    // appears, repeating until a connection is found or No is pressed.
                    checkConnectionAndFetch();
                }
            })
                    .setNegativeButton("No",new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Declining closes the activity without fetching.
                            finish();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
    /**
     * Shows the spinner, then queues a POST whose success listener scrapes the table and whose
     * error listener offers Retry or Cancel; both paths hide the spinner.
     */
    public void fetchRescheduledTrains()
    {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest req=new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list is emptied first so a retried fetch replaces rather than appends
                    // rows; the adapter keeps a reference to this same list.
                    rows.clear();
                    // get(0) throws when no table has all three classes, which drops into the
                    // catch below and shows the server error dialog.
                    Iterator<Element> tableRows= Jsoup.parse(response.toString()).select("table.table-bordered.table-condensed.table-striped").get(0).select("tr").iterator();
                    int count=0;
                    while(tableRows.hasNext())
                    {
                        HashMap<String,String> map=new HashMap<String,String>();
                        Element row=tableRows.next();
                        // Row 0 supplies the heading, row 1 is skipped without producing a map,
                        // and every later row becomes one map.
                        if(count==0)
                        {
                            heading=row.text();

                        }
                        else if(count==1)
                        {
                            count++;
                            continue;
                        }
                        if(count!=0)
                        {
                            Iterator<Element> cells=row.select("td").iterator();
                            int column=0;
                            // Reset per row so a row with fewer cells stores empty strings instead
                            // of the previous row's values.
                            trainNumber=source=destination=startDate=rescheduledDate=delay="";
                            while(cells.hasNext())
                            {
                                Element col=cells.next();
                                switch(column)
                                {
                                    // With span text 12345 and link text ABC this yields "12345
                                    // (ABC)", the format the click handler later splits at its
                                    // first space.
                                    case 0:trainNumber=col.select("span").get(0).text()+" ("+col.select("a").get(0).text()+")";
                                        String route= col.select("font").get(0).text();
                                        // A route with no hyphen makes stations[1] throw, aborting
                                        // the whole parse into the catch; extra hyphens leave only
                                        // the first two pieces used.
                                        String[] stations=route.split("-");
                                        source=stations[0];
                                        destination=stations[1];
                                        break;
                                    // Column 1 has no case and is ignored, as are columns past 4.
                                    case 2:   startDate=col.text();
                                        break;
                                    case 3:   rescheduledDate=col.text();
                                        break;
                                    case 4:    delay=col.text();
                                        break;
                                }
                                column++;
                            }
                            map.put("trainno", trainNumber);
                            map.put("source", source);
                            map.put("dest", destination);
                            map.put("startdate", startDate);
                            map.put("reschdate", rescheduledDate);
                            map.put("delay", delay);

                            rows.add(map);
                        }
                        count++;
                    }
                    titleView.setText(heading);
                    // A new adapter is built on each successful parse over the same rows list.
                    RescheduledAdapter adapter=new RescheduledAdapter(TrainRescheduled.this, rows);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any exception while parsing, including missing elements, shows this dialog;
                    // Cancel finishes the activity and Retry re-checks the connection.
                    new AlertDialog.Builder(TrainRescheduled.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            })
                            .setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    checkConnectionAndFetch();
                                }
                            })
                            .create().show();
                    progressBar.setVisibility(View.GONE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Network failures reach this listener and show the same dialog as a parse
                    // failure.
                    new AlertDialog.Builder(TrainRescheduled.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            })
                            .setPositiveButton("Retry", new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    checkConnectionAndFetch();
                                }
                            })
                            .create().show();
                    progressBar.setVisibility(View.GONE);

                    retryCount++;

                    // With the default, the stored "url" becomes the enquiry address unless it
                    // already holds the q address, in which case the q address is stored again.
                    if(preferences.getString("url","http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER").equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER"))
                    {

                        preferences.edit().putString("url", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER").commit();
                    }
                    else
                    {

                        preferences.edit().putString("url", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER").commit();
                    }

                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The POST carries no form parameters.
                return new HashMap<String, String>();
            }
        };
        // The tag identifies this request in the shared queue kept by AppController.
        AppController.getInstance().addToRequestQueue(req, "resheduled_obj_req");
    }

    /**
     * Inner adapter, so its click handler can use the activity as the Intent source; each item is
     * one map from the rows list.
     */
    public class RescheduledAdapter extends BaseAdapter
    {
        /**
         * Shadows the activity's rows and preferences fields; it receives the same list instance
         * passed from the response handler.
         */
        List<HashMap<String,String>> rows;
        LayoutInflater inflater;
        SharedPreferences preferences;
        Context context;

        public RescheduledAdapter(Context context,List<HashMap<String,String>> rows)
        {
            try {
                this.rows=rows;
                this.context=context;
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Opens the same preferences file name as the activity, so values written here are
                // visible there.
                preferences = this.context.getSharedPreferences("media.mixer.app.livetrainstatus", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getCount() {

            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map; callers read data through rows
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; recycled views are rebound below.
            if (convertView == null) {
                try {
                    convertView = inflater.inflate(R.layout.reschuduled_row, null);
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
            TextView trainno = (TextView) convertView.findViewById(R.id.trainNumber);
            TextView source = (TextView) convertView.findViewById(R.id.Source);
            TextView dest = (TextView) convertView.findViewById(R.id.Destination);
            TextView delay = (TextView) convertView.findViewById(R.id.delay);
            TextView reschduleddate = (TextView) convertView.findViewById(R.id.reschdate);
            TextView startdate = (TextView) convertView.findViewById(R.id.startdate);
            // Overwrites the activity's routeLayout field on every bind; the listener is attached
            // to the row's own view before the next call replaces it.
            routeLayout=(LinearLayout)convertView.findViewById(R.id.route);

            routeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent route = new Intent(TrainRescheduled.this, RouteResult.class);

                    // For "12345 (ABC)" the text before the first space gives trainno 12345, and
                    // the rest with parentheses removed gives traincode ABC.
                    String trainno = rows.get(position).get("trainno").substring(0, rows.get(position).get("trainno").indexOf(" "));
                    trainno=trainno.trim();
                    String traincode = rows.get(position).get("trainno").substring(rows.get(position).get("trainno").indexOf(" ") + 1, rows.get(position).get("trainno").length());
                    traincode=traincode.replace("(", "");
                    traincode=traincode.replace(")", "");
                    // Stores "ABC - 12345" under traincode before starting RouteResult, so the
                    // preference is written ahead of the new screen's creation.
                    preferences.edit().putString("traincode", traincode+" - "+trainno).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;"+traincode+" - "+trainno);
                    context.startActivity(route);
                }
            });



            // Bound on every call, so recycled views never show a previous row's text.
            trainno.setText(rows.get(position).get("trainno"));
            reschduleddate.setText(rows.get(position).get("reschdate"));
            source.setText(rows.get(position).get("source"));
            dest.setText(rows.get(position).get("dest"));
            delay.setText(rows.get(position).get("delay"));
            startdate.setText(rows.get(position).get("startdate"));

            return convertView;
        }

    }
    @Override
    public void onBackPressed() {
        // -1 is Activity.RESULT_OK, returned to a caller that started this screen for a result.
        setResult(-1);
        finish();
    }

    /**
     * Views, preferences and the rows list are set before checkConnectionAndFetch, since the
     * response handler clears rows and updates these views.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Assumes setSupportActionBar succeeded; getSupportActionBar returns the toolbar just
        // installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_rescheduled1));

        progressBar=(AVLoadingIndicatorView)findViewById(R.id.progressBar1);

        loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));

        titleView=(TextView)findViewById(R.id.title);
        listView=(ListView)findViewById(R.id.list);
        preferences = this.getSharedPreferences("media.mixer.app.livetrainstatus", 0);
        rows=new ArrayList<HashMap<String, String>>();
        checkConnectionAndFetch();

        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        // Shown here and hidden after five seconds even if no ad callback ever arrives.
        adProgressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000L);

        loadInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        // interstitialAd is created in onCreate, so it exists whenever the activity reaches
        // destruction after a normal start.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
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
