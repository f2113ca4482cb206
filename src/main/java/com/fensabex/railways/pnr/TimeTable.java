/*
 * Shows one train's route schedule and running days, fetched as JSON over HTTP for the train
 * stored in shared preferences under "traincode". onCreate binds the views and starts
 * loadTimetable, which checks connectivity and then runs TrainScheduleTask; its onPostExecute
 * calls requestSchedule, which splits the stored value into title and number and queues a Volley
 * GET. The response listener refills the shared days and scheduleRows lists, marks the matching
 * weekday views, installs a TimetableAdapter over the rows and reveals the live-status button. A
 * failed request or parse hides the progress bar and offers Retry, which re-enters loadTimetable,
 * or Cancel, which closes the screen.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable extends BaseActivity {

	/**
	 * Backing list for the adapter; it is created in onCreate before the first load and cleared at
	 * the start of each response.
	 */
	List<HashMap<String, String>> scheduleRows;

	/**
	 * Filled by every response, after clearing what an earlier one left.
	 */
	ArrayList<String> days = new ArrayList<String>();

	private RecyclerView recyclerView;

	TextView trainNameView, monday, tuesday, wednesday, thursday, friday,
			saturday, sunday,liveStatusButton;

	String trainTitle = "", tableDataURL;

	AVLoadingIndicatorView progressBar;

	SharedPreferences prefs;

	/**
	 * Inside requestSchedule this briefly holds the full stored value, then only the number part
	 * after the last hyphen; the live-status button forwards it as the "src" extra.
	 */
	String trainCode = "";

	/**
	 * Returns true only when the mobile or the Wi-Fi network reports connected; a null context or
	 * a missing connectivity service gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager mgr = null;
		if (ctx == null) {
			return false;
		}
		mgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			return false;
		}
		NetworkInfo mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mobile = false;
		boolean wifi = false;

		if (mobileInfo != null) {
			mobile = mobileInfo.isConnected();
		}

		if (wifiInfo != null) {
			wifi = wifiInfo.isConnected();
		}

		if (mobile || wifi) {
			return true;
		} else {
			return false;
		}
	}
	// RecyclerView implementations

	private LinearLayoutManager createLayoutManager() {
		return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false);
	}

	/**
	 * With no network, shows a dialog that touching outside cannot dismiss: Yes re-runs this whole
	 * check, possibly showing a new dialog, and No closes the activity. Otherwise starts a
	 * TrainScheduleTask, using the thread-pool executor from Honeycomb on and plain execute before
	 * it.
	 */
	public void loadTimetable() {
		if (!isNetworkAvailable(TimeTable.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TimeTable.this);
			builder.setMessage(
							"Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									loadTimetable();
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new TrainScheduleTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { "" });
			else
				new TrainScheduleTask().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetable);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));

		// Must be assigned before loadTimetable runs, since requestSchedule reads the train value
		// from it.
		prefs = getSharedPreferences("media.mixer.app.livetrainstatus",
				Context.MODE_PRIVATE);
		trainNameView = (TextView) findViewById(R.id.trainname);
		monday = (TextView) findViewById(R.id.mon);
		tuesday = (TextView) findViewById(R.id.tue);
		wednesday = (TextView) findViewById(R.id.wed);
		thursday = (TextView) findViewById(R.id.thu);
		friday = (TextView) findViewById(R.id.fri);
		saturday = (TextView) findViewById(R.id.sat);
		sunday = (TextView) findViewById(R.id.sun);
		
		liveStatusButton = (TextView) findViewById(R.id.Live_Status);
		// Opens the live-status screen for whatever number trainCode holds at click time; the
		// button is only made visible after a schedule parses.
		liveStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeTable.this, LiveStatusResult.class);
				intent.putExtra("src", trainCode);
				startActivity(intent);
			}
		});

		recyclerView = ((RecyclerView) findViewById(R.id.list));
		recyclerView.setLayoutManager(createLayoutManager());
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		// Created before loadTimetable so the response listener has a list to clear and fill.
		scheduleRows = new ArrayList<HashMap<String, String>>();
		loadTimetable();

	}

	/**
	 * Everything but doInBackground runs on the UI thread: onPreExecute shows the spinner,
	 * doInBackground passes its result through computeSchedule, and onPostExecute hands that
	 * result to requestSchedule, which does the network work through Volley.
	 */
	public class TrainScheduleTask extends AsyncTask<String, Void, String> {

		boolean useAppspotUrl = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		protected String computeSchedule(final String... params) {
			return null;
		}

		@Override
		protected String doInBackground(String... params) {
			return computeSchedule(params);
		}

		@Override
		protected void onPostExecute(final String result) {
			requestSchedule(result);
		}

		/**
		 * The stored value must have the form "<name> - <number>", splitting at the last hyphen.
		 * For example "RAJDHANI EXP - 12951" gives title "RAJDHANI EXP" and code "12951". The
		 * default "12963" has no hyphen, so the title is empty and the whole value is the code.
		 */
		protected void requestSchedule(String result) {
			// The request is asynchronous, so this method returns as soon as it is queued; the
			// spinner stays up until a listener hides it.
			final String scheduleURL;
			try {
				trainCode = prefs.getString("traincode", "12963");
				trainTitle = trainCode.substring(0,
						Math.max(0, trainCode.lastIndexOf("-"))).trim();
				System.out.println("ABC:: :: nameTrain:: " + trainTitle);
				trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1,
						trainCode.length()).trim();
				// The flag picks which of two hosts serves the schedule; both take the train
				// number as the trainNum query parameter.
				if (useAppspotUrl)
					scheduleURL = "http://railway-data.example/api/newtrainschedule?trainNum="
							+ trainCode;
				else
					scheduleURL = "http://api.indianrails.in/newtrainschedule?trainNum="
							+ trainCode;
				StringRequest strReq = new StringRequest(StringRequest.Method.GET,
						scheduleURL, new Response.Listener<String>() {
							@Override
							public void onResponse(final String response) {
								try {
									// A retry after a response that failed partway starts
									// from empty lists, so no day or stop is listed twice.
									days.clear();
									scheduleRows.clear();
									JSONObject jsonObject = new JSONObject(
											response);
									String schDays = jsonObject.getString("daysRunning");
									// Keeps only the text after the first ": ", then splits it on
									// spaces into day tokens; for "Runs on: MON WED FRI" that
									// gives MON, WED and FRI. A value without ": " throws here and
									// lands in the catch below.
									String day = schDays.split(": ")[1];
									String[] data = day.split(" ");
									for (int i = 0; i < data.length; i++) {
										days.add(data[i].trim());
										System.out.println("ABC:: :: data:::"
												+ days.get(i));
									}
									System.out.println("ABC:: :: data.size(background)::: "
											+ days.size());

									JSONArray scheduleData = jsonObject
											.getJSONArray("scheduleData");
									JSONObject obj;
									// Every field of each stop is read with getString, so a stop
									// missing any of the seven keys aborts the whole parse and
									// shows the error dialog.
									for (int i = 0; i < scheduleData.length(); i++) {
										obj = scheduleData.getJSONObject(i);

										HashMap<String, String> row = new HashMap<String, String>();
										row.put("station",
												obj.getString("stationName"));
										row.put("arrival", obj
												.getString("arrivalTime"));
										row.put("departure", obj
												.getString("departureTime"));
										row.put("distance",
												obj.getString("distance"));
										row.put("halt", obj.getString("halt"));
										row.put("platform",
												obj.getString("platform"));
										row.put("day", obj.getString("day"));
										scheduleRows.add(row);
									}
									// An empty title, as for a stored value with no hyphen, leaves
									// the name view's existing text in place.
									if (!trainTitle.equals("")) {
										trainNameView.setText(trainTitle);
									}
									liveStatusButton.setVisibility(View.VISIBLE);
									System.out.println("ABC:: :: data.size(post)::: "
											+ days.size());
									// Tokens are compared case-insensitively against three-letter
									// abbreviations, so "mon" and "MON" both match; any other
									// token is skipped.
									for (int i = 0; i < days.size(); i++) {
										if (days.get(i).equalsIgnoreCase("MON")) {
											monday.setBackgroundResource(R.drawable.ovel_green);
										} else if (days.get(i)
												.equalsIgnoreCase("TUE")) {
											tuesday.setBackgroundResource(R.drawable.ovel_green);
										} else if (days.get(i)
												.equalsIgnoreCase("WED")) {
											wednesday.setBackgroundResource(R.drawable.ovel_green);
										} else if (days.get(i)
												.equalsIgnoreCase("THU")) {
											thursday.setBackgroundResource(R.drawable.ovel_green);
										} else if (days.get(i)
												.equalsIgnoreCase("FRI")) {
											friday.setBackgroundResource(R.drawable.ovel_green);
										} else if (days.get(i)
												.equalsIgnoreCase("SAT")) {
											saturday.setBackgroundResource(R.drawable.ovel_green);
										} else if (days.get(i)
												.equalsIgnoreCase("SUN")) {
											sunday.setBackgroundResource(R.drawable.ovel_green);
										}
									}
									// A new adapter is built over the shared list, which holds
									// this load's rows only.
									TimetableAdapter adapter = new TimetableAdapter(
											TimeTable.this, scheduleRows);
									Log.i("BEFORE",
											"<<------------- Before SetAdapter-------------->>");
									recyclerView.setAdapter(adapter);
									Log.i("AFTER",
											"<<------------- After SetAdapter-------------->>");
									progressBar.setVisibility(View.GONE);
								}
								catch (Exception e) {
									// Any failure while building or showing this dialog is
									// swallowed; the spinner is hidden first.
									try {
										progressBar.setVisibility(View.GONE);
										new AlertDialog.Builder(TimeTable.this)
												.setTitle(getResources()
														.getString(R.string.server_error))
												.setMessage(
														getResources()
																.getString(R.string.msg_server_error))
												.setIcon(R.drawable.alert_logo)
												.setNegativeButton(
														"Cancel",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																finish();
															}
														})
												.setPositiveButton(
														"Retry",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Retry repeats the network check and the request.
																loadTimetable();
															}
														}).create().show();
									} catch (Exception ex) {
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or HTTP failure gets the same dialog as a parse
								// failure: Cancel closes the screen and Retry calls loadTimetable
								// again.
								try {
									progressBar.setVisibility(View.GONE);
									new AlertDialog.Builder(TimeTable.this)
											.setTitle(getResources().getString(
													R.string.server_error))
											.setMessage(
													getResources()
															.getString(
																	R.string.msg_server_error))
											.setIcon(R.drawable.alert_logo)
											.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													})
											.setPositiveButton(
													"Retry",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															loadTimetable();
														}
													}).create().show();
								} catch (Exception ex) {
								}
							}
						});
				// Queued with the tag "cancelled_obj_req" on the shared AppController queue; the
				// listeners above run when it completes.
				AppController.getInstance().addToRequestQueue(strReq,
						"cancelled_obj_req");
			} catch (Exception e1) {
				// Only a failure while preparing or queueing the request reaches here; the spinner
				// is hidden and no dialog is shown.
				progressBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
