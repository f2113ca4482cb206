/*
 * Fetches today's cancelled-train list by POSTing a form to a fixed enquiry URL with Volley,
 * parses the returned HTML table with Jsoup into one string map per train, and shows the maps
 * through the inner adapter. onCreateView formats the date, looks up the views, creates the list
 * and calls checkNetworkAndLoad, which either shows a retry dialog or starts fetchCancelledTrains.
 * Both the parse-failure path and the Volley error path show a dialog whose Retry button goes back
 * through checkNetworkAndLoad. Tapping a row's route area stores a "traincode" preference and
 * opens RouteResult.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import media.mixer.app.livetrainstatus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class CancelledTrainsFragment2 extends Fragment {

	/**
	 * Views and data shared by onCreateView, the request callbacks and the adapter; they are set
	 * in onCreateView before any request is sent.
	 */
	ListView listView;
	AVLoadingIndicatorView progressBar;
	/**
	 * Each map has the keys trainno, source, dest, starttime, from and to; this same list instance
	 * is handed to every adapter.
	 */
	List<HashMap<String, String>> trains;
	TextView titleView;
	String title;

	/**
	 * Returns true when the mobile or the Wi-Fi network info reports connected; a null context or
	 * a null ConnectivityManager gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkAvailable(Context mContext) {
		if (mContext == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean mobile =   (mobileInfo == null? false : mobileInfo.isConnected());
		boolean wifi = (wifiInfo == null? false : wifiInfo.isConnected());

		// Same as returning mobile || wifi: only when both are false is the result false.
		if (!mobile) {
			if (!wifi)
				return false;
		}

		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view=(ViewGroup)inflater.inflate(R.layout.list_without_toolbar, container, false);

		// The month abbreviation is in English whatever the app language. The same string is sent
		// as both date parameters in the request body.
		DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		date = df.format(new Date());
		System.out.println("Date: " + date);

		// These lookups must come before checkNetworkAndLoad, because fetchCancelledTrains shows
		// progressBar at once and the callbacks write to titleView and listView.
		progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.progressBar1);
		titleView = (TextView) view.findViewById(android.support.design.R.id.title);

		listView = (ListView) view.findViewById(R.id.list);
		// Same preferences file that the adapter opens; this fragment writes the url2 and
		// traincode keys to it.
		preferences = getActivity().getSharedPreferences("media.mixer.app.livetrainstatus",Context.MODE_PRIVATE);
		// Created before the load starts, because the response listener clears and refills it.
		trains = new ArrayList<HashMap<String, String>>();
		checkNetworkAndLoad();
		return view;
	}

	/**
	 * Set in onCreateView and read in getParams when Volley builds the request body.
	 */
	String date;
	String trainNumber,source,destination,startTime,fromStation,toStation;
	SharedPreferences preferences;

	/**
	 * The dialog cannot be dismissed, so the user must pick a button: Yes runs the check again,
	 * which shows a fresh dialog if still offline, and No finishes the host activity.
	 */
	@SuppressLint("NewApi") public void checkNetworkAndLoad() {
		if(!isNetworkAvailable(getActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final String message = "Unable to reach network\n\n" + "please connect your device to internet?";
			builder.setMessage(message)
			.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					checkNetworkAndLoad();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getActivity().finish();
				}
			});
			AlertDialog alert11 = builder.create();
			alert11.show();
		} else {
			fetchCancelledTrains();
		}
	}

	int retryCount = 0;

	/**
	 * Shows the spinner, then queues a POST whose form body comes from getParams. Volley calls
	 * exactly one of the two listeners on the main thread. Success hides the spinner and installs
	 * a new adapter. A parse exception or a network error hides the spinner and shows the Server
	 * Error dialog.
	 */
	public void fetchCancelledTrains() {
		progressBar.setVisibility(View.VISIBLE);
		StringRequest sr = new StringRequest(
				Request.Method.POST,
				"https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							trains.clear();
							// get(0) throws when no table has all three classes, so an unexpected
							// page ends in the catch block and its dialog.
							Element table = Jsoup.parse(response.toString()).select("table.table-bordered.table-condensed.table-striped").get(0);
							Iterator<Element> rows = table.select("tr").iterator();
							// the first row holds the title, the rows after the three header rows hold the trains
							int index = 0;
							while(rows.hasNext()) {
								Element row = rows.next();
								Iterator<Element> cols = row.select("td").iterator();
								if(index==0) {
									title = row.text();
								} else if(index > 2) {
									// These values go into instance fields rather than locals,
									// emptied for each row.
									HashMap<String, String> map = new HashMap<String, String>();
									trainNumber = source = destination = startTime = fromStation = toStation = "";
									// Only cells 0, 2 and 3 are read; cell 1 and any cell past 3
									// are skipped, and a row with fewer cells keeps "" for the
									// fields it lacks.
									int column = 0;
									while(cols.hasNext()) {
										Element element = cols.next();
										switch(column) {
										case 2:
											startTime = element.text();
											break;
										case 3:
											// Cell 3 must hold at least two spans; with fewer,
											// get(1) throws and the whole parse falls into the
											// error dialog.
											fromStation = element.select("span").get(0).text();
											toStation = element.select("span").get(1).text();
											break;
										case 0:
											// A span "12345" and a link "ABC" give "12345 (ABC)";
											// the adapter later splits this at the first space.
											trainNumber = element.select("span").get(0).text() + " (" + element.select("a").get(0).text() + ")";
											Element route = element.select("font").get(0);
											// "AAA-BBB" gives source "AAA" and destination "BBB";
											// text with no dash makes trainInfo[1] throw, and
											// parts after a second dash are dropped.
											String [] trainInfo = route.text().split("-");
											source = trainInfo[0];
											destination = trainInfo[1];
											break;
										}
										column++;
									}

									map.put("trainno", trainNumber);
									map.put("source", source);
									map.put("dest", destination);
									map.put("starttime", startTime);
									map.put("from", fromStation);
									map.put("to", toStation);
									trains.add(map);
									// Skips index++, so the counter no longer changes once the
									// data rows start.
									continue;
								}
								index++;
							}

							// If the table had no rows, title keeps its earlier value, which is
							// null on the first load.
							titleView.setText(title);
							// The trains list is created only when the view is built, and emptied
							// above before each parse.
							CancelledTrainsAdapter adapter = new CancelledTrainsAdapter(getActivity().getApplicationContext(), trains);
							// A new adapter is built for each successful response, all over the
							// same trains list.
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);

						} catch (Exception e) {
							// Building the dialog can throw, for example when getActivity()
							// returns null after the fragment is detached; the inner catch then
							// drops the exception and no dialog appears.
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								final String msg = "Server is not responding. Please try again later.";
								builder.setTitle("Server Error")
								.setMessage(msg).setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										getActivity().finish();
									}
								}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										checkNetworkAndLoad();
									}
								});
								AlertDialog alert11 = builder.create();
								alert11.show();
								progressBar.setVisibility(View.GONE);

							} catch (Exception ex) {
							}
						}
					}
				}
				, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// Hidden first, so the spinner goes away even if building the dialog
							// throws.
							progressBar.setVisibility(View.GONE);
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							final String msg = "Server is not responding. Please try again later.";
							builder.setTitle("Server Error")
							.setMessage(msg).setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									getActivity().finish();
								}
							}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									checkNetworkAndLoad();
								}
							});
							AlertDialog alert11 = builder.create();
							alert11.show();                     			
							retryCount++;
							// Trace: a stored q URL is written back unchanged; any other stored
							// value, or none (the enquiry default), results in the enquiry URL
							// being stored. commit writes synchronously.
							String url2 = preferences.getString("url2","http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show");
							if(url2.equals("http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show")) {
								preferences.edit().putString("url2", "http://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show").commit();
							} else {
								preferences.edit().putString("url2", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=ExcpTrains&subOpt=show").commit();
							}

						} catch (Exception e) {
						}
					}
				})
		{
			// Volley form-encodes this map as the POST body; both date keys carry the same
			// dd-MMM-yyyy string, and both type keys carry "EPC".
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cancelType", "EPC");
				params.put("excpDate", date);
				params.put("excpDateType", date);
				params.put("excpType", "EPC");
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(sr, "cancelled_obj_req");
	}

	/**
	 * These lifecycle overrides only call the superclass.
	 */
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

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Binds each train map to a row view; it shares the fragment's list, so its count follows the
	 * list's size.
	 */
	public class CancelledTrainsAdapter extends BaseAdapter {

		List<HashMap<String, String>> trains;
		Context context;
		LayoutInflater inflater;
		SharedPreferences preferences;

		/**
		 * An exception here is printed and swallowed, so later calls can meet null fields.
		 */
		public CancelledTrainsAdapter(Context applicationContext,List<HashMap<String, String>> trains) {
			try{
				this.trains=trains;
				this.context=applicationContext;
				inflater=(LayoutInflater)applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				preferences = this.context.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return trains.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the train map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; a new one is inflated with no parent.
			if(convertView==null){
				try{
					convertView=inflater.inflate(R.layout.traincancelled_row_partially,null);			
				}catch(Exception e){
					e.printStackTrace();
				}
			}			

			TextView from = (TextView)convertView.findViewById(R.id.Source);
			TextView to = (TextView)convertView.findViewById(R.id.Destination);
			TextView startTime = (TextView)convertView.findViewById(R.id.starttime);
			TextView fromStation_ = (TextView)convertView.findViewById(R.id.from);
			TextView toStation_ = (TextView)convertView.findViewById(R.id.to);

			TextView trainNumber = (TextView)convertView.findViewById(R.id.trainNumber);

			trainNumber.setText(trains.get(position).get("trainno"));
			from.setText(trains.get(position).get("source"));
			to.setText(trains.get(position).get("dest"));


			startTime.setText(trains.get(position).get("starttime"));

			// Each station name gets a closing "]" appended.
			fromStation_.setText(trains.get(position).get("from").concat("]"));
			toStation_.setText(trains.get(position).get("to").concat("]"));

			LinearLayout routeLayout = (LinearLayout)convertView.findViewById(R.id.route);
			routeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),RouteResult.class);
					// Expects a space in trainno: "12345 (ABC)" gives trainNo "12345" and
					// trainCode "ABC". A value with no space, such as "", makes indexOf return -1
					// and substring throw.
					String trainNo=trains.get(position).get("trainno").substring(0, trains.get(position).get("trainno").indexOf(" ")).trim();
					String trainCode=trains.get(position).get("trainno").substring(trains.get(position).get("trainno").indexOf(" ")+1, trains.get(position).get("trainno").length()).replace("(", "").replace(")", "");

					// Stored as "ABC - 12345"; commit finishes the write before the activity is
					// started.
					preferences.edit().putString("traincode",trainCode+" - "+trainNo).commit();
					System.out.println("tranin;;;;;;;;;;;;;;"+trainCode+" - "+trainNo);
					CancelledTrainsFragment2.this.startActivity(i);
				}
			});
			return convertView;
		}

	}

}
