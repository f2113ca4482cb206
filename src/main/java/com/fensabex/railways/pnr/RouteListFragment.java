/*
 * Shows a train's timetable: the weekdays it runs and a list of its stops. On view creation the
 * widgets are bound and fetchScheduleIfOnline runs, which either starts ScheduleLoadTask or asks
 * the user to connect and retry. The task's showSchedule reads the saved "traincode" preference,
 * builds the schedule URL and queues a Volley GET. The response listener fills daysRunning and
 * scheduleRows, colours the running-day views and hands the rows to a RouteResultAdapter. The
 * parsed trainCode is shared with the live-status button, which passes it to LiveStatusResult.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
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
import org.jsoup.nodes.Element;

public class RouteListFragment extends Fragment {
	/**
	 * Weekday labels. Each one whose day appears in the response's running days gets the green
	 * oval background; the others keep their layout look.
	 */
	TextView trainNameView, mondayView, tuesdayView, wednesdayView,
			thursdayView, fridayView, saturdayView, sundayView;
	String trainName = "";
	TextView liveStatusButton;
	List<HashMap<String, String>> scheduleRows;
	ListView scheduleList;
	/**
	 * Day tokens such as "MON", filled by the response listener and read right after it to colour
	 * the weekday views.
	 */
	ArrayList<String> daysRunning = new ArrayList<>();
	SharedPreferences prefs;
	AVLoadingIndicatorView progressIndicator;
	Element extraHolder = null;
	String extraText = null;

	/**
	 * Returns true only when the mobile or Wi-Fi network is connected. A null context, a missing
	 * ConnectivityManager, or a connection of any other type gives false.
	 */
	public static final boolean isNetworkAvailable(final Context context) {
		if (context == null)
			return false;

		final ConnectivityManager check_connection = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (check_connection == null)
			return false;

		NetworkInfo mobile_info = check_connection
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi_info = check_connection
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean mobile_network = mobile_info == null ? false
				: mobile_info.isConnected();
		boolean wifi_network = wifi_info == null ? false : wifi_info
				.isConnected();

		if (mobile_network || wifi_network)
			return true;
		else
			return false;
	}

	/**
	 * Empty until showSchedule runs. After that it holds only the number after the last '-', which
	 * the live-status button sends as the "src" extra.
	 */
	String trainCode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_route_list, container,
				false);
		trainNameView = (TextView) view.findViewById(R.id.trainname);
		mondayView = (TextView) view.findViewById(R.id.mon);
		tuesdayView = (TextView) view.findViewById(R.id.tue);
		wednesdayView = (TextView) view.findViewById(R.id.wed);
		thursdayView = (TextView) view.findViewById(R.id.thu);
		fridayView = (TextView) view.findViewById(R.id.fri);
		saturdayView = (TextView) view.findViewById(R.id.sat);
		sundayView = (TextView) view.findViewById(R.id.sun);
		liveStatusButton = (TextView) view.findViewById(R.id.Live_Status);
		liveStatusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent liveInt = new Intent(getActivity(), LiveStatusResult.class);

				liveInt.putExtra("src", trainCode);
				startActivity(liveInt);
			}
		});
		scheduleList = (ListView) view.findViewById(R.id.list);
		progressIndicator = (AVLoadingIndicatorView) view
				.findViewById(R.id.progressBar1);
		scheduleRows = new ArrayList<HashMap<String, String>>();
		// This is the same preferences file that TrainListAdapter writes "traincode" into. It must
		// be set before fetchScheduleIfOnline, because showSchedule reads from it.
		prefs = getActivity().getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
		fetchScheduleIfOnline();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	public void fetchScheduleIfOnline() {
		// Any exception here is dropped and neither the task nor the dialog appears. One example
		// is getActivity() returning null while the fragment is detached.
		try {
			if (isNetworkAvailable(getActivity().getApplicationContext())) {
				// executeOnExecutor exists only from API 11. It puts the task on the shared thread
				// pool instead of the default serial queue, so it does not wait behind other
				// AsyncTasks.
				if (android.os.Build.VERSION.SDK_INT >= 11)
					new ScheduleLoadTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
				else
					new ScheduleLoadTask().execute();
			} else {
				// The dialog cannot be cancelled, so the user must choose. Yes repeats the whole
				// check, which can show this dialog again, and No finishes the hosting activity.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setMessage(
						getResources().getString(R.string.msg_connect_internet))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										fetchScheduleIfOnline();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										getActivity().finish();
									}
								});
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Wraps the load so that the spinner shows before it starts. doInBackground does no work and
	 * returns null, so onPostExecute passes null to showSchedule, which ignores it and does the
	 * real fetch through Volley.
	 */
	public class ScheduleLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * useAltUrl picks the feed-one address over feed-two and starts as false.
		 */
		boolean useAltUrl = false, pending = false;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressIndicator.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... args) {

			return null;
		}

		protected void onPostExecute(String result) {
			showSchedule(result);
		}

		/**
		 * Splits the saved "traincode" value at its last '-'. For example, "Some Express - 12345"
		 * gives trainName "Some Express" and trainCode "12345". With no '-', as in the default
		 * "12963", the name is empty and the whole value is the code.
		 */
		protected void showSchedule(String result) {
			try {
				trainCode = prefs.getString("traincode", "12963");
				System.out.println("ABC:: :: traincode:: " + trainCode);
				trainName = trainCode.substring(0,
						Math.max(0, trainCode.lastIndexOf("-"))).trim();
				System.out.println("ABC:: :: nameTrain:: " + trainName);
				trainCode = trainCode.substring(
						trainCode.lastIndexOf("-") + 1, trainCode.length())
						.trim();
				System.out.println("ABC:: :: Traincode :: " + trainCode);

				String scheduleURL = "";
				// While useAltUrl is false, which is its value when the task is created, the
				// feed-two address is used, with the train number appended, e.g. trainNum=12345.
				if (useAltUrl)
					scheduleURL = "http://feed-one.example/api/newtrainschedule?trainNum="
							+ trainCode;
				else
					scheduleURL = "http://feed-two.example/newtrainschedule?trainNum="
							+ trainCode;

				System.out.println("ABC:: :: URL:: " + scheduleURL);

				// Volley delivers both callbacks on the main thread, so the listeners can touch
				// views directly. Success, parse failure and error all hide the progress
				// indicator.
				StringRequest strReq = new StringRequest(
						Request.Method.GET, scheduleURL,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									System.out.println("ABC:: :: response:::::::::::::"+ response);
									JSONObject respObj = new JSONObject(
											response);
									// Running Days

									String[] data = respObj
											.getString("daysRunning")
											.split(": ")[1].split(" "); 
									// The "daysRunning" text is split after its first ": " and
									// then on spaces, e.g. "Runs On: MON WED FRI" gives MON, WED,
									// FRI. Text without ": " throws at index 1, and the catch
									// below then only hides the spinner.
									for (int j = 0; j < data.length; j++) {
										daysRunning.add(data[j].trim());
										System.out
												.println("ABC:: :: data:::"
														+ daysRunning.get(j));
									}
									System.out
											.println("ABC:: :: data.size(background)::: "
													+ daysRunning.size());
									// Each scheduleData entry becomes one row map under the keys
									// RouteResultAdapter reads. A missing field throws out to the
									// catch before the adapter is set.
									JSONArray array = respObj
											.getJSONArray("scheduleData");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										HashMap<String, String> row = new HashMap<String, String>();
										row.put("station",
												obj.getString("stationName"));
										row.put("arrival",
												obj.getString("arrivalTime"));
										row.put("departure",
												obj.getString("departureTime"));
										row.put("distance",
												obj.getString("distance"));
										row.put("halt",
												obj.getString("halt"));
										row.put("platform",
												obj.getString("platform"));
										row.put("day", obj.getString("day"));
										scheduleRows.add(row);
									}
									// The header keeps its layout text when the saved value has no
									// name part, as with the plain default "12963".
									if (!trainName.equals(""))
										trainNameView
												.setText(trainName + " - " + trainCode);
									// Tokens match case-insensitively. Any token other than the
									// seven three-letter day names leaves every view unchanged.
									for (int i = 0; i < daysRunning.size(); i++) {
										if (daysRunning.get(i)
												.equalsIgnoreCase("MON"))
											mondayView
													.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(i)
												.equalsIgnoreCase("TUE"))
											tuesdayView
													.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(i)
												.equalsIgnoreCase("WED"))
											wednesdayView
													.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(i)
												.equalsIgnoreCase("THU"))
											thursdayView
													.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(i)
												.equalsIgnoreCase("FRI"))
											fridayView
													.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(i)
												.equalsIgnoreCase("SAT"))
											saturdayView
													.setBackgroundResource(R.drawable.ovel_green);
										else if (daysRunning.get(i)
												.equalsIgnoreCase("SUN"))
											sundayView
													.setBackgroundResource(R.drawable.ovel_green);
									}
									// The adapter holds the scheduleRows list itself, so the list
									// view shows the rows gathered above.
									RouteResultAdapter adapter = new RouteResultAdapter(
											getActivity(), scheduleRows);
									Log.i("BEFORE",
											"<<------------- Before SetAdapter-------------->>");
									scheduleList.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									Log.i("AFTER",
											"<<------------- After SetAdapter-------------->>");
									progressIndicator
											.setVisibility(View.GONE);
								} catch (Exception e) {
									// Malformed JSON and missing keys end here. The spinner is
									// hidden and whatever was already set on the views stays.
									progressIndicator.setVisibility(View.GONE);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								try {
									progressIndicator.setVisibility(View.GONE);
									// Shows a server-error dialog. Cancel finishes the activity,
									// and Retry starts again from the network check, which queues
									// a new ScheduleLoadTask.
									new AlertDialog.Builder(
											getActivity()).setTitle(
											getResources().getString(R.string.server_error))
											.setMessage(
													getResources().getString(R.string.msg_server_error))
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
															fetchScheduleIfOnline();
														}
													}).create().show();
								} catch (Exception e) {

								}
							}
						});

				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(strReq,
						"cancelled_obj_req");

			} catch (Exception e) {
				// Reached when anything before queuing the request throws. The spinner is hidden
				// and no dialog is shown.
				progressIndicator.setVisibility(View.GONE);
			}
		}
	}
}
