/*
 * Shows the current day's list of cancelled trains. onCreateView looks up the views, formats the
 * date and calls checkNetwork, which either starts fetchCancelledTrains or shows a dialog that
 * checks again or closes the activity. The fetch posts a form through the app-wide Volley queue.
 * Its success listener parses the first matching HTML table into the shared trains list and hands
 * that list to CancelledTrainAdapter for the ListView. A tap on a row's route area stores that
 * train in the preferences and opens RouteResult. A parse failure and a network failure both show
 * a dialog whose Retry goes back through checkNetwork.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.mixer.app.livetrainstatus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class CancelledTrainsFragment extends Fragment {

    /**
     * Parsed rows, each a map with the keys trainno, source, dest and starttime. The list is
     * created once per view in onCreateView, cleared at the start of each response and passed to
     * the adapter by reference.
     */
    List<HashMap<String, String>> trains;
    ListView listView;
    SharedPreferences prefs;
    TextView titleView;
    LinearLayout routeLayout;
    int retryCount = 0;
    /**
     * Today's date, set in onCreateView and sent under both date keys in getParams. Locale.US
     * keeps the three-letter month in English whatever the device language.
     */
    String date;
    AVLoadingIndicatorView loader;
    /**
     * Text of the table's first row, shown in titleView after parsing.
     */
    String heading;
    /**
     * Scratch values for the row being parsed in onResponse; they are copied into that row's map
     * when its cells have been read.
     */
    String trainNo, source, destination, startTime;

    /**
     * Returns true when either the mobile or the Wi-Fi network reported by ConnectivityManager is
     * connected. It returns false for a null context, a missing service, or when neither is
     * connected. A null NetworkInfo for a type counts as not connected.
     */
    public static final boolean isNetworkAvailable(Context ctx) {
        if (ctx == null)
            return false;
        final ConnectivityManager mgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null)
            return false;
        NetworkInfo gprs = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        if (gprs != null) {
            haveConnectedMobile = gprs.isConnected();

        }
        if (wifi != null) {
            haveConnectedWifi = wifi.isConnected();

        }

        // The two empty branches let a connected mobile or Wi-Fi network fall through to return
        // true; only the final else returns false.
        if (haveConnectedMobile) {

        } else if (haveConnectedWifi) {

        } else

        {

            return false;
        }
        return true;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.list_without_toolbar, container, false);
        // The pattern gives a two-digit day, an English three-letter month and a four-digit year
        // joined by hyphens.
        date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        loader = (AVLoadingIndicatorView) root
                .findViewById(media.mixer.app.livetrainstatus.R.id.progressBar1);
        // The title view is found with an id from the design support library's R class, not the
        // app's R.
        titleView = (TextView) root
                .findViewById(android.support.design.R.id.title);
        listView = (ListView) root
                .findViewById(media.mixer.app.livetrainstatus.R.id.list);
        // Mode 0 is MODE_PRIVATE. The adapter opens the same file to write the traincode value.
        prefs = getActivity().getSharedPreferences(
                "media.mixer.app.livetrainstatus", 0);
        trains = new ArrayList<HashMap<String, String>>();
        // Runs last: fetchCancelledTrains makes loader visible at once, and the request and its
        // listener later read date, trains, titleView and listView, all of which are set above.
        checkNetwork();
        return root;

    }


    /**
     * Called from onCreateView and from every Yes or Retry button. With no connection it shows a
     * dialog that can't be dismissed by back or an outside tap. Yes calls checkNetwork again, so
     * the dialog keeps coming back until a network is connected. No finishes the host activity.
     */
    @SuppressLint("NewApi")
    public void checkNetwork() {

        if ( isNetworkAvailable(getActivity())) {

            fetchCancelledTrains();
        } else {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilder
                    .setMessage(
                            "Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    checkNetwork();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    getActivity().finish();

                                }
                            });
            AlertDialog alertD = alertDialogBuilder.create();

            alertD.show();


        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Inner, non-static class, so its click handler can call the fragment's getActivity and
     * startActivity. Its trains and prefs fields hide the fragment's fields of the same names; the
     * list passed in is the fragment's own trains list.
     */
    public class CancelledTrainAdapter extends BaseAdapter {

        List<HashMap<String, String>> trains;
        Context context;
        LayoutInflater inflater;
        SharedPreferences prefs;


        public CancelledTrainAdapter(Context context,
                                     List<HashMap<String, String>> trains) {
            // Any exception here is printed and swallowed, so a failure leaves the later fields
            // null.
            try {
                this.trains = trains;
                this.context = context;
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                prefs = this.context.getSharedPreferences(
                        "media.mixer.app.livetrainstatus", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {

            return trains.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position as an Integer, not the row's map; getView reads the map
            // straight from trains instead.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // A recycled row arrives as convertView and is reused; only a new row inflates
            // cancelled_row, with no parent.
            if (convertView == null) {
                try {
                    convertView = inflater.inflate(
                            R.layout.cancelled_row, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextView trainnumber, source, destination, starttime;
            trainnumber = (TextView) convertView
                    .findViewById(R.id.trainNumber);
            source = (TextView) convertView.findViewById(R.id.Source);
            destination = (TextView) convertView
                    .findViewById(R.id.Destination);
            starttime = (TextView) convertView.findViewById(R.id.starttime);
            // The fragment's routeLayout field is overwritten by each row bound, so after binding
            // it points at the most recent row's layout.
            routeLayout = (LinearLayout) convertView.findViewById(R.id.route);
           // A new listener is set on every bind and captures this call's position, so a recycled
           // row opens the train it now shows, not the one it showed before.
           routeLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Intent intent=new Intent(getActivity(), RouteResult.class);
                // The trainno value has the form "number (name)": the span's number, then the
                // link's name in brackets. The text before the first space is the number, and the
                // text after it, without brackets, the name. A value with no space makes indexOf
                // return -1, and substring then throws.
                String trainNumber=trains.get(position).get("trainno").substring(0,trains.get(position).get("trainno").indexOf(" ")).trim();
                   // Example: for trainno "12345 (ABC EXP)", indexOf(" ") is 5, so the number is
                   // "12345" and the rest "(ABC EXP)" loses its brackets to become "ABC EXP". The
                   // stored value is then "ABC EXP - 12345".
                   String trainName=trains.get(position).get("trainno").substring(trains.get(position).get("trainno").indexOf(" ")+1,trains.get(position).get("trainno").length()).replace("(","").replace(")","");
                   // The route screen reads the chosen train from the "traincode" preference as
                   // "name - number", so this value is written before the activity starts.
                   prefs.edit().putString("traincode", trainName+" - "+trainNumber).commit();
                   System.out.println("tranin;;;;;;;;;;;;;;"+trainName+" - "+trainNumber);
                   startActivity(intent);
               }
           });
            // Each TextView reads the same map keys that onResponse fills for the row.
            trainnumber.setText(trains.get(position).get("trainno"));

            source.setText(trains.get(position).get("source"));
            destination.setText(trains.get(position).get("dest"));
            starttime.setText(trains.get(position).get("starttime"));

            return convertView;

        }
    }

    /**
     * Shows the loader, then queues a POST whose form body comes from getParams, tagged
     * cancelled_obj_req. Volley calls the listeners later on the main thread, and each hides the
     * loader on its normal path.
     */
    public void fetchCancelledTrains() {
        loader.setVisibility(View.VISIBLE);
       StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    trains.clear();
                    // i counts the table rows. Row 0 gives the heading, row 1 is skipped, and each
                    // row from 2 on becomes one train. For example, a table of 5 tr rows gives a
                    // heading and 3 trains.
                    int i = 0;
                    // get(0) takes the first table having all three classes. If the page has none,
                    // get throws and control goes to the catch and its error dialog.
                    for (Element row : Jsoup.parse(response.toString())
                            .select("table.table-bordered.table-condensed.table-striped").get(0).select("tr"))
                    {
                        // j counts the td cells within the current row.
                        int j = 0;
                        if (i == 0) {
                            heading = row.text();
                        } else if (i != 1) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            trainNo = source = destination = startTime = "";
                            for (Element col : row.select("td")) {
                                // Column 0 holds the number span, the name link and the route in
                                // the third font tag, in the form "SRC-DST". Column 2 holds the
                                // start time. Any other column is ignored.
                                if (j == 0) {
                                    // A missing span, link or third font tag makes get throw. That
                                    // aborts the whole parse into the catch, not just this row.
                                    String number = col.select("span").get(0).text();
                                    String name = col.select("a").get(0).text();

                                    String route = col.select("font").get(2).text();
                                    // These values are fields, not locals, emptied for each row.
                                    trainNo = number + " (" + name + ")";
                                    // Splitting "SRC-DST" on the hyphen gives [SRC, DST]. A route
                                    // with no hyphen makes r[1] throw. For "AB-CD-EF", only AB and
                                    // CD are used.
                                    String[] r = route.split("-");
                                    source = r[0];
                                    destination = r[1];
                                } else if (j == 2) {
                                    startTime = col.text();
                                }
                                j++;
                            }
                            // A row with fewer cells keeps the empty strings set at the start of
                            // the row for the values it lacks.
                            map.put("trainno", trainNo);
                            map.put("source", source);
                            map.put("dest", destination);
                            map.put("starttime", startTime);
                            trains.add(map);
                        }
                        i++;
                    }

                    // heading is set only when the table has at least one row; otherwise it keeps
                    // its earlier value.
                    titleView.setText(heading);
                    // The adapter gets the application context, but the click handler starts
                    // RouteResult with getActivity().
                    CancelledTrainAdapter cta = new CancelledTrainAdapter(
                            getActivity().getApplicationContext(), trains);
                    // A new adapter is built for each response. notifyDataSetChanged after
                    // setAdapter redraws the rows from the refilled list.
                    listView.setAdapter(cta);
                    cta.notifyDataSetChanged();
                    loader.setVisibility(View.GONE);

                }catch (Exception e){
                    // Any failure while parsing or displaying ends up here. A retry parses into an
                    // emptied trains list.
                    System.out.println("HAHAHA--: catch1:::::::::::::::::::::::::::"+e.getMessage());
                    // Any exception while building or showing the dialog is swallowed. In that
                    // case the setVisibility call below is skipped and the loader stays visible.
                    try {
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                getActivity());
                        alert.setTitle("Server Error Catched").setMessage(
                                "Server is not responding. Please try again later.")
                                .setIcon(R.drawable.alert_logo)
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                getActivity().finish();
                                            }
                                        })
                                .setPositiveButton("Retry",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Retry goes back through checkNetwork, so a lost
                                                // connection brings up the network dialog instead of
                                                // another request.
                                                checkNetwork();

                                            }
                                        }).create().show();
                        loader.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    alert.setTitle("Server Error Response").setMessage(
                            "Server is not responding. Please try again later.")
                            .setIcon(R.drawable.alert_logo)
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            getActivity().finish();
                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            checkNetwork();

                                        }
                                    }).create().show();
                    loader.setVisibility(View.GONE);
                    retryCount++;
                    if (prefs
                            .getString(
                                    "url1",
                                    "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC")
                            .equals("http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC")) {
                        prefs.edit()
                                .putString(
                                        "url1",
                                        "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC")
                                .commit();

                    } else {
                        prefs.edit()
                                .putString(
                                        "url1",
                                        "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=EC")
                                .commit();

                    }
                } catch (Exception e) {

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cancelType", "EC");
                params.put("excpDate", date);
                params.put("excpDateType", date);
                params.put("excpType", "EC");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "cancelled_obj_req");

    }


}
