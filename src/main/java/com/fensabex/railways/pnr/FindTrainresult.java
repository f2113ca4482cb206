/*
 * Shows the trains that run between two stations, loading them on a background task and listing
 * them through TrainResultAdapter. onCreate reads the station extras and the stored day and month,
 * then startSearch either asks the user to connect or starts TrainSearchTask. That task's
 * runSearch fills the shared trainList and classLists and its own rowLists from one of two
 * sources: a JSON feed, or, when the stored data_fetching flag is false, a posted form whose HTML
 * table is scraped. Optional class and date filters come from the classopt preference and the day
 * intent extra, where ZZ means no filter. showResults then shows either a no-trains dialog or the
 * list.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FindTrainresult extends BaseActivity {

	ListView list;
	/**
	 * One map per listed train, keyed by the names the row adapter reads. It is filled on the
	 * background thread and read in showResults after the task finishes.
	 */
	List<HashMap<String, String>> trainList;
	/**
	 * Readable class names for each row of trainList, appended in the same order. Only the JSON
	 * path adds to it.
	 */
	ArrayList<ArrayList<String>> classLists;
	/**
	 * Station codes cut from the src and dst extras in onCreate and sent with every request.
	 */
	String source, destination;
	/**
	 * First results table of the scraped page. It stays null when the request or the selection
	 * fails, and runSearch treats that as no results.
	 */
	Element table;
	/**
	 * Search date read from the day and month preferences in onCreate. The month is 1-based, and
	 * each row gets a copy of this date unless it is shifted to the train's next running day.
	 */
	int day, month;
	TextView from, to;
	/**
	 * Cached preferences handle shared by getAppPrefs and onCreate. onCreate overwrites it with a
	 * different preferences file.
	 */
	SharedPreferences prefs;
	LinearLayout routeLayout;
	AVLoadingIndicatorView progressBar;

	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected. A null context, a
	 * missing connectivity service or missing network info all count as offline, and no other
	 * network types are checked.
	 */
	public static final boolean isNetworkAvailable(Context act) {
		if (act == null) {
			return false;
		} else {
			ConnectivityManager connectivity = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			} else {
				NetworkInfo mobileNetInfo = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isConnectedNet2g3g = mobileNetInfo != null ? mobileNetInfo
						.isConnected() : false;
				boolean isConnectedNetWifi = wifiNetInfo != null ? wifiNetInfo
						.isConnected() : false;
				if (!isConnectedNet2g3g) {
					if (!isConnectedNetWifi) {
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			}
		}
	}
	
	/**
	 * Preference key of the flag that picks the data source in runSearch: true for the JSON feed,
	 * false for page scraping.
	 */
	public String dataFetchingKey = "data_fetching";
	
	/**
	 * Writes the flag with apply, so the in-memory value changes at once while the disk write
	 * happens asynchronously.
	 */
	public void saveDataFetching(boolean value){
		SharedPreferences appPrefs = getAppPrefs();
		SharedPreferences.Editor editor = appPrefs.edit();
		editor.putBoolean(dataFetchingKey, value);
		editor.apply();
	}
	
	/**
	 * Without a connection, shows a dialog that back cannot dismiss: Yes calls this method again,
	 * which re-checks the network, and No closes the activity. With a connection, starts a new
	 * TrainSearchTask, on the thread pool from Honeycomb on so it does not queue behind other
	 * serial tasks.
	 */
	@SuppressLint("NewApi") 
	public void startSearch() {
		if (!isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Unable to reach network"
							+ "\n\n"
							+ "please connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startSearch();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									finish();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TrainSearchTask tst = new TrainSearchTask();
				tst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
			} else {
				TrainSearchTask tst = new TrainSearchTask();
				tst.execute(new String[0]);
			}
		}
	}
	
	/**
	 * Opens the railway_app preferences on the first call and caches them in prefs. onCreate
	 * assigns prefs before any search starts, so later calls return the file opened there instead.
	 */
	public SharedPreferences getAppPrefs(){
		if(prefs == null){
			prefs = getSharedPreferences("railway_app", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * Defaults to true when the key was never written, so a search with no stored flag uses the
	 * JSON feed.
	 */
	public boolean isDataFetching(){
		SharedPreferences pref = getAppPrefs();
		return pref.getBoolean(dataFetchingKey, true);
	}
	
	/**
	 * Maps each class code that can be stored as classopt to its position, as a string, in the
	 * eight-character classes field of the feed. For example, SL maps to 5, the sixth character.
	 */
	HashMap<String, String> classIndexMap = new HashMap<String, String>();
	/**
	 * Counts searches whose scraped page gave no results table; incremented in runSearch.
	 */
	int retryCount = 0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainresult);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.train_results));
		// Positions 0 to 7 follow the order of the class cases in runSearch, from FIRST AC through
		// SECOND SEATING.
		classIndexMap.put("1A", "0");
		classIndexMap.put("2A", "1");
		classIndexMap.put("3A", "2");
		classIndexMap.put("3E", "3");
		classIndexMap.put("CC", "4");
		classIndexMap.put("SL", "5");
		classIndexMap.put("FC", "6");
		classIndexMap.put("2S", "7");
		
		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		routeLayout = (LinearLayout) findViewById(R.id.ll1);
		progressBar = (AVLoadingIndicatorView)findViewById(R.id.progressBar1);
		list = (ListView) findViewById(R.id.list);
		from.setText(getIntent().getStringExtra("src"));
		to.setText(getIntent().getStringExtra("dst"));
		// The extras are shown as given but cut down to their code: the text after the first '-',
		// trimmed, so 'City - ABC' becomes 'ABC'. Without a '-', indexOf gives -1 and the whole
		// string is kept.
		source = getIntent().getStringExtra("src");
		destination = getIntent().getStringExtra("dst");
		String source_name = source;
		try {
			source = source.substring(source.indexOf("-") + 1, source.length())
					.trim();
			destination = destination.substring(
					destination.indexOf("-") + 1, destination.length()).trim();
			// prefs is replaced here by a second preferences file. From then on it supplies
			// fare_source_name, day, month, year and classopt, and also the data_fetching flag
			// through getAppPrefs.
			prefs = getSharedPreferences("media.mixer.app.livetrainstatus",
					MODE_PRIVATE);
			prefs.edit().putString("fare_source_name", source_name).commit();
			// parseInt throws on a missing or non-numeric value, as substring does on a null
			// extra. The empty catch swallows either one, so no search starts and trainList stays
			// null.
			day = Integer.parseInt(prefs.getString("day", ""));
			month = Integer.parseInt(prefs.getString("month", ""));
			trainList = new ArrayList<HashMap<String, String>>();
			classLists = new ArrayList<ArrayList<String>>();
			// Called last so that both lists exist before the task can add to them.
			startSearch();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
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

	/** The class names of each listed train, by row, for the availability dialog. */
	public ArrayList<ArrayList<String>> getClassNames() {
		return classLists;
	}

	/**
	 * One train item of the findtrains feed as a row map with the keys runSearch fills, without
	 * its class and date filters (Trainresult lists the feed this way).
	 */
	static HashMap<String, String> trainRow(JSONObject item) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		// Station strings are expected as a name followed by a code in parentheses, so 'Name
		// (ABC)' gives srccode 'ABC'. A missing ')' makes substring throw.
		String origin = item.getString("originStation");
		String dest = item.getString("destinationStation");
		map.put("stationname", item.getString("trainName"));
		map.put("traincode", item.getString("trainNumber"));
		map.put("departure", item.getString("departureTime"));
		map.put("arrivel", item.getString("arrivalTime"));
		map.put("travel", item.getString("duration"));
		map.put("time", item.getString("duration"));
		map.put("srccode", origin.substring(origin.indexOf("(") + 1, origin.indexOf(")")));
		map.put("dstcode", dest.substring(dest.indexOf("(") + 1, dest.indexOf(")")));
		// Optional fields fall back to null, whereas the getString calls above throw JSONException
		// for a missing key.
		map.put("distance", item.optString("distance", null));
		map.put("speed", item.optString("avgSpeed", null));
		map.put("pantry", item.optString("pantry", null));
		// Any day character other than '0' is green, while a class is green only for exactly '1'.
		// Position k fills key k of the adapter's arrays, and the loops throw if the strings are
		// shorter than seven and eight characters.
		for (int k = 0; k < 7; k++)
			map.put(TrainResultAdapter.DAY_KEYS[k], item.getString("daysOfWeek").charAt(k) == '0' ? "red" : "green");
		for (int k = 0; k < 8; k++)
			map.put(TrainResultAdapter.CLASS_KEYS[k], item.getString("classes").charAt(k) == '1' ? "green" : "red");
		return map;
	}

	/**
	 * Raw AsyncTask whose background step runs runSearch and whose UI step runs showResults. It
	 * shares trainList, classLists, prefs, day and month with the activity and keeps its own
	 * per-row detail lists.
	 */
	public class TrainSearchTask extends AsyncTask {
		/**
		 * Set when a search produced nothing to show. showResults then shows the no-trains dialog
		 * instead of the list.
		 */
		boolean noResults = false;

		/**
		 * Per-row detail lists handed to the adapter with trainList: fare strings on the JSON
		 * path, and an empty list per row on the scraping paths.
		 */
		ArrayList<ArrayList<String>> rowLists = new ArrayList<ArrayList<String>>();
		
		/**
		 * Picks which of the two feed URLs the JSON path requests.
		 */
		boolean useAppspot = true;

		/**
		 * Whether the current train offers the class stored in classopt; reset at the start of
		 * each feed item.
		 */
		boolean flag_class = false;

		JSONObject jsonResponse = null;

		/**
		 * Builds the rows on the background thread and always returns null; the outcome travels in
		 * noResults and the shared lists. The JSON path leaves noResults false only when trainList
		 * is non-empty, while the scraping paths leave it false whenever a table was found, even
		 * one with no data rows.
		 */
		protected String runSearch(String... params) {
			
			// The stored flag chooses the source: the JSON feed when it is true or unset,
			// otherwise a form post whose HTML table is scraped.
			if(isDataFetching()){
				String url = null;
				
				if(useAppspot){
					 url = "http://trainsearch.example/api/findtrains?"
							+ "fromStation="
							+ source + "&toStation=" + destination ;
				}else{
					 url = "http://api.indianrails.in/findtrains?"
								+ "fromStation="
								+ source + "&toStation=" + destination ;
				}
				HttpFetcher httpFetcher = new HttpFetcher();
				String json = httpFetcher.fetch(url);
				// A null response skips parsing and ends at the no-results exit at the bottom.
				if(json != null){
					// parse json
					try {
						jsonResponse = new JSONObject(json);
					} catch (JSONException e2) {
						e2.printStackTrace();
						noResults = true;
						return null;
					}
					JSONArray trainData = null;
					try {
						trainData = jsonResponse.getJSONArray("trainData");
					} catch (JSONException e1) {
						e1.printStackTrace();
						noResults = true;
						return null;
					}
					
					// These are declared outside the loop, so when a getString below fails for one
					// item, that item keeps the previous item's value. The exception is the fields
					// whose catch resets them to null.
					String daysOfWeek = null, duration = null,  classes = null, departureTime = null, arrivalTime = null, trainName = null, trainNumber = null;
					String sourceName, destinationName, distance = null, pantry = null;
					String avgSpeed = null;
					String srccode = null, dstcode = null;
					
					for (int i = 0; i < trainData.length(); i++) {

						flag_class = false;

						JSONObject item = null;
						try {
							item = trainData.getJSONObject(i);
						} catch (JSONException e3) {
							e3.printStackTrace();
						}

						ArrayList<String> classList = new ArrayList<String>();

						HashMap<String, String> map = new HashMap<String, String>();
						// fares of this train
						ArrayList<String> child = new ArrayList<String>();

						try {
							trainName = item.getString("trainName");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {

							departureTime = item.getString("departureTime");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {

							arrivalTime = item.getString("arrivalTime");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							duration = item.getString("duration");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							trainNumber = item.getString("trainNumber");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							sourceName = item.getString("originStation")
									.substring(
											0,
											item.getString("originStation")
													.indexOf("("));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							destinationName = item
									.getString("destinationStation")
									.substring(
											0,
											item.getString("destinationStation")
													.indexOf("("));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// srccode and dstcode are the text between the parentheses, as in
						// trainRow.
						try {
							srccode = item.getString("originStation").substring(
									item.getString("originStation").indexOf("(") + 1,
									item.getString("originStation").indexOf(")"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							dstcode = item.getString("destinationStation")
									.substring(
											item.getString("destinationStation")
													.indexOf("(") + 1,
											item.getString("destinationStation")
													.indexOf(")"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							daysOfWeek = item.getString("daysOfWeek");
						} catch (JSONException e1) {
							e1.printStackTrace();
							daysOfWeek = null;
						}
						try {
							classes = item.getString("classes");
						} catch (JSONException e1) {
							e1.printStackTrace();
							classes = null;
						}
						try {
							distance = item.getString("distance");
						} catch (JSONException e1) {
							e1.printStackTrace();
							distance = null;
						}
						try {
							item.getString("trainType");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							avgSpeed = item.getString("avgSpeed");
						} catch (JSONException e1) {
							e1.printStackTrace();
							avgSpeed = null;
						}
						try {
							pantry = item.getString("pantry");
						} catch (JSONException e1) {
							e1.printStackTrace();
							pantry = null;
						}
						map.put("speed", avgSpeed);
						map.put("distance", distance);
						map.put("time", duration);
						map.put("pantry", pantry);
						JSONArray fares = null;
						try {
							fares = item.getJSONArray("fares");
						} catch (JSONException e1) {
							e1.printStackTrace();
							fares = null;
						}
						// Each fare entry is kept in string form in child, which becomes this
						// row's entry in rowLists.
						for (int i1 = 0; i1 < fares.length(); i1++) {

							try {
								child.add(fares.getString(i1));

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Local copies start from the search date, so the next-running-day shift
						// below never changes the activity's day and month.
						int day = FindTrainresult.this.day;
						int month = FindTrainresult.this.month;
						// The lookahead split gives one string per character, so '1000001' becomes
						// seven entries: index 0 for Monday through 6 for Sunday.
						String[] DaysOfWeek_split = daysOfWeek.split("(?!^)");
						int startDay = -1;
						// An extra other than ZZ means a date was chosen. Its weekday from
						// Calendar, Sunday 1 through Saturday 7, is compared with the train's
						// running days below.
						if(!getIntent().getStringExtra("day").equals("ZZ"))
						{
					
							String dayString = getIntent().getStringExtra("day");
							String monthString = getIntent().getStringExtra("month");
							String yearString = getIntent().getStringExtra("year");
							Calendar cal = Calendar.getInstance();
							// The intent month is 1-based, hence the minus one.
							cal.set(Integer.parseInt(yearString), Integer.parseInt(monthString)-1, Integer.parseInt(dayString));
							startDay = cal.get(Calendar.DAY_OF_WEEK);
						}
						// Only used for the month length. The month from prefs is 1-based, so it
						// is reduced by one for Calendar.
						Calendar calendar = new GregorianCalendar(
								Integer.parseInt(prefs.getString("year", "")),
								Integer.parseInt(prefs.getString("month", ""))-1,
								Integer.parseInt(prefs.getString("day", "")));
						// Today's weekday as a US abbreviation such as 'Wed'. It picks j, today's
						// index in the running-days string.
						String dayOfTheWeek = new SimpleDateFormat("E",  Locale.US)
								.format(new Date());
						// Length of the stored month, the limit at which the shifted day rolls
						// over to 1.
						int maximumDays = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
						int j = 0;
						boolean flag_list = false;
						// Monday is 0 and Saturday 5; Sunday falls to the else branch as 6.
						if ("Mon".equalsIgnoreCase(dayOfTheWeek)) {
							j = 0;
						} else if ("Tue".equalsIgnoreCase(dayOfTheWeek)) {
							j = 1;
						} else if ("Wed".equalsIgnoreCase(dayOfTheWeek)) {
							j = 2;
						} else if ("Thu".equalsIgnoreCase(dayOfTheWeek)) {
							j = 3;
						} else if ("Fri".equalsIgnoreCase(dayOfTheWeek)) {
							j = 4;
						} else if ("Sat".equalsIgnoreCase(dayOfTheWeek)) {
							j = 5;
						} else {
							j = 6;
						}
						// Each running day sets its weekday key green and each '0' sets it red.
						// Index k matches Calendar weekday k+2, except Sunday at index 6, which
						// matches 1. For example, a Wednesday date has startDay 4 and sets
						// flag_list only if index 2 is not '0'.
						for (int j1 = 0; j1 < DaysOfWeek_split.length; j1++) {

							switch (j1) {
							case 0:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Mon", "green");

									if(startDay == 2)
										flag_list = true;
								} else {
									map.put("Mon", "red");
								}
								break;
							case 1:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Tue", "green");
									if(startDay == 3)
										flag_list = true;
								} else {
									map.put("Tue", "red");
								}
								break;
							case 2:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Wed", "green");
									if(startDay == 4)
										flag_list = true;

								} else {
									map.put("Wed", "red");
								}
								break;
							case 3:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Thu", "green");
									if(startDay == 5)
										flag_list = true;
								} else {
									map.put("Thu", "red");
								}
								break;
							case 4:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Fri", "green");
									if(startDay == 6)
										flag_list = true;
								} else {
									map.put("Fri", "red");
								}
								break;
							case 5:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Sat", "green");
									if(startDay == 7)
										flag_list = true;
								} else {
									map.put("Sat", "red");
								}
								break;
							case 6:
								if (!DaysOfWeek_split[j1].equals("0")) {
									map.put("Sun", "green");
									if(startDay == 1)
										flag_list = true;
								} else {
									map.put("Sun", "red");
								}
								break;
							}

						}

						// Same per-character split for the eight class flags. For each class
						// marked '1', its name goes into classList and its color key turns green.
						String[] classes_split = classes.split("(?!^)");
						for (int iii = 0; iii < 8; iii++) {
							switch (iii) {
							case 0:
								if (!classes_split[iii].equals("1")) {
									map.put("color_1a", "red");
								} else {
									// With a class filter set, flag_class turns on when the
									// filtered class's index from classIndexMap equals this
									// position and the flag here is '1'. For example, classopt SL
									// maps to 5, so only case 5 can set it.
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("0")) {
											flag_class = true;
										}
									}
									classList.add("FIRST AC");
									map.put("color_1a", "green");
								}
								break;
							case 1:
								if (!classes_split[iii].equals("1")) {
									map.put("color_2a", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("1")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("SECOND AC");
									map.put("color_2a", "green");
								}
								break;
							case 2:
								if (!classes_split[iii].equals("1")) {
									map.put("color_3a", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("2")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("THIRD AC");
									map.put("color_3a", "green");
								}
								break;
							case 3:
								if (!classes_split[iii].equals("1")) {
									map.put("color_3e", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("3")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("3 AC ECONOMY");
									map.put("color_3e", "green");
								}
								break;
							case 4:
								if (!classes_split[iii].equals("1")) {
									map.put("color_cc", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("4")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("AC CHAIR CAR");
									map.put("color_cc", "green");
								}
								break;
							case 5:
								if (!classes_split[iii].equals("1")) {
									map.put("color_sl", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("5")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("SLEEPER CLASS");
									map.put("color_sl", "green");
	
								}
								break;
							case 6:
								if (!classes_split[iii].equals("1")) {
									map.put("color_fc", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("6")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("FIRST CLASS");
									map.put("color_fc", "green");
								
								}
								break;
							case 7:
								if (!classes_split[iii].equals("1")) {
									map.put("color_2s", "red");
								} else {
									if (!prefs.getString("classopt", "ZZ").equals(
											"ZZ")) {
										if (classIndexMap.get(
												prefs.getString("classopt", ""))
												.equals("7")) {
											flag_class = true;
											System.out.println("iii ="+iii+" classes_split: " + classes_split[iii]+" for i = "+i);
										}
									}
									classList.add("SECOND SEATING");
									map.put("color_2s", "green");
	
								}
								break;
							}
						}
	
					
						// Date shifting applies only when no date was chosen. Every index after j
						// adds one day, up to and including the first "1". Only when none is "1"
						// does the second loop add one day for each index up to its first "1". For example,
						// with j=2 and "1000000", the first loop adds 4, the second adds 1, and
						// the total is 5. Day rolls to 1 and month increments past maximumDays.
						if (getIntent().getStringExtra("day").equals("ZZ")) {
							// train does not run today: move the date forward to its next running day
							if(DaysOfWeek_split[j].equalsIgnoreCase("0"))
							{
								boolean flagfor1stloop = false ;
								
								for (int k2 = j+1; k2 <= 6; k2++) {
							
									System.out.println("1st for:::::::::::::::::::"+dayOfTheWeek);
					
		                               if(DaysOfWeek_split[k2].equalsIgnoreCase("1")){
		                            	   
		                            	   flagfor1stloop=true;
		                            	   System.out.println("1st if");
		                            	   day++;
		                            	   if (day > maximumDays) {
												month++;
												day = 1;
	
											}
											break;
		                            	   
		                               }else{
		                            	   System.out.println("1st else");
		                            	   
		                            	   day = day + 1;
							               
							               if (day > maximumDays) {
									           month++;
									           day = 1;
	
								           }
		                            	   
		                               }
							
								}
								
								if(!flagfor1stloop){
									for (int k2 = 0; k2 < j; k2++) {
										
										if(DaysOfWeek_split[k2].equalsIgnoreCase("1")){
			                            	   System.out.println("2st else");
			                            	   
			                            	   day++;
			                            	   if (day > maximumDays) {
													month++;
													day = 1;
	
												}
												break;
			                            	   
			                               }else{
			                            	   System.out.println("2st if");
								
			                            	   day = day + 1;
							             
			                            	   if (day > maximumDays) {
			                            		   month++;
			                            		   day = 1;
	
			                            	   }
			                               }
									}
								}
							}else{
								// The train runs today, so the row keeps the stored date.
								day = FindTrainresult.this.day;
								month = FindTrainresult.this.month;
							}
						
	
						}else{
							// A date was chosen, so the row keeps the stored date unshifted.
							day = FindTrainresult.this.day;
							month = FindTrainresult.this.month;
							
						}
						// The row keys match those trainRow writes, so the adapter reads both
						// kinds of row the same way.
						map.put("stationname", trainName);
						map.put("departure", departureTime);
						map.put("arrivel", arrivalTime);
	
						duration.split(".");
						map.put("travel", duration);
				
					
						map.put("traincode", trainNumber);
						map.put("srccode", srccode);
						map.put("dstcode", dstcode);
	
						// date and month hold the possibly shifted values from the block above.
						map.put("date", String.valueOf(day));
						map.put("month", String.valueOf(month));
						
						System.out.println("flag_class for " + i +" : "+flag_class);
						// The four branches keep a row as follows: every row when neither filter
						// is set, rows with flag_class when only a class filter is set, rows with
						// flag_list when only a date is set, and rows with both flags when both
						// are set. All three lists grow together, so row indexes line up.
						if (prefs.getString("classopt", "ZZ").equals("ZZ")
								&& getIntent().getStringExtra("day").equals("ZZ")) {
	
							trainList.add(map);
							classLists.add(classList);
							rowLists.add(child);
						} else if (!prefs.getString("classopt", "ZZ").equals("ZZ")
								&& getIntent().getStringExtra("day").equals("ZZ")) {
							if (flag_class) {
								trainList.add(map);
								classLists.add(classList);
								rowLists.add(child);
	
							}
						} else if (prefs.getString("classopt", "ZZ").equals("ZZ")
								&& !getIntent().getStringExtra("day").equals("ZZ")) {
							if (flag_list) {
								trainList.add(map);
								classLists.add(classList);
								rowLists.add(child);
							}
						} else {
							if (flag_class && flag_list) {
								trainList.add(map);
								classLists.add(classList);
								rowLists.add(child);
	
							}
						}
	
					}
					
					// A non-empty list ends the search with noResults still false; an empty one
					// falls through to the no-results exit.
					if (trainList.size() != 0) {
						return null;
					}
				}
			} else {
				try {
					// A date was chosen, so this posts the dated form.
					if (!getIntent().getStringExtra("day").equals("ZZ")) {
						Document doc = null;
						try {
							int cnt1 = 0;
							boolean flag1 = false;
							// Retries the post until it succeeds or three attempts have failed:
							// each failure raises cnt1, and the loop stops once cnt1 exceeds 2.
							do {

								try {
									// The request sends browser-style headers, the station codes,
									// the class filter, the chosen day and month twice, fixed time
									// and type fields, and a 15000 ms timeout.
									doc = Jsoup
											.connect(
													"http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi")
											.header("Host", " www.indianrail.gov.in")
											.header("User-Agent",
													"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
											.header("Accept",
													"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
											.header("Accept-Language", "en-us,en;q=0.5")
											.header("Accept-Encoding", "gzip, deflate")
											.header("Connection", "keep-alive")
											.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
											.header("Content-Type",
													"application/x-www-form-urlencoded")
											.timeout(15000).data("lccp_src_stncode", source)
											.data("lccp_dstn_stncode", destination)
											.data("lccp_classopt",
													prefs.getString("classopt", "ZZ"))
											.data("lccp_day",
													getIntent().getStringExtra("day"))
											.data("lccp_month",
													getIntent().getStringExtra("month"))
											.data("lccp_dep_time", "0")
											.data("lccp_depb_time", "24")
											.data("lccp_ari_time", "0")
											.data("lccp_arib_time", "24")
											.data("lccp_trn_type", "Z")
											.data("monitor", "ON")
											.data("lccp_ret_day",
													getIntent().getStringExtra("day"))
											.data("lccp_ret_month",
													getIntent().getStringExtra("month"))
											.data("submit2", "Get Details").post();
									flag1 = true;
								} catch (Exception e11) {
									cnt1++;
								}
							} while (!flag1 && cnt1 <= 2);
							// Takes the first table with that class. A null doc or a missing table
							// throws here, and the empty catch leaves table as it was.
							table = doc.select(
									"table.table_border_both_left").get(0);
						} catch (Exception e) {
						}

						// With no table, the search is flagged as having no results, the
						// data_fetching flag is set back to true so later searches use the JSON
						// feed, and the failure is counted.
						if (table == null) {
							noResults = true;
							saveDataFetching(true);
							retryCount++;
							return null;
						}
						int skippedRows = 0;
						for (Element row : table.select("tr")) {
							// the first two rows are table headers
							if (skippedRows < 2) {
								skippedRows++;
								continue;
							}
							HashMap<String, String> map = new HashMap<String, String>();
							ArrayList<String> child = new ArrayList<String>();
							String trainName = null;
							String srccode = null;
							String departureTime = null;
							String arrivalTime = null;
							String dstcode = null;
							String duration = null;
							String trainNumber = null;
							int cellNumber = 0;
							// Cells are matched by position. When the second cell contains "#",
							// the text from "#" on becomes the departure time and cellNumber is bumped.
							// Every later cell is then handled one case further along.
							for (Element column1 : row.select("td")) {
								cellNumber++;
								
								switch (cellNumber - 1) {
								case 0:
									// The first cell holds the train number. It also starts
									// trainName, which the next cell extends.
									trainName = column1.text();
									trainNumber = trainName;
									break;
								case 1:
									// When this cell has no '#', its whole text is appended to the
									// name. With a '#', the split described above skips case 2, so
									// srccode stays null for that row.
									if (!column1.text().contains("#")) {
										trainName = trainName + " "
												+ column1.text();
									} else {
										trainName = trainName
												+ " "
												+ column1
														.text()
														.substring(
																0,
																column1.text()
																		.indexOf(
																				"#"));
										departureTime = column1
												.text()
												.substring(
														column1.text().indexOf(
																"#"),
														column1.text()
																.length());
										cellNumber++;
									}
									break;
								case 2:
									// The station code comes from the cell's title with the words
									// 'Station Code' and all spaces removed. A title containing
									// 'temporary' instead keeps only the text before its first
									// space.
									departureTime = column1
											.text();
									String atext = column1
											.attr("title");
									if (!atext
											.contains("temporary")) {
										atext = atext.replace(
												"Station Code", "").replace(
												" ", "");
									} else {
										atext = atext
												.substring(
														0,
														column1
																.attr(
																		"title")
																.indexOf(
																		" "));
									}
									srccode = atext;
									break;
								case 3:
									// The next cell's text is put in front of the time already
									// read, giving '<cell text> <time>'.
									departureTime = column1
											.text()
											+ " "
											+ departureTime;
									break;
								case 4:
									arrivalTime = column1.text();
									String attext = column1
											.attr("title");
									if (!attext
											.contains("This Train is Temporary")) {
										attext = attext.replace(
												"Station Code", "").replace(
												" ", "");
									} else {
										attext = attext
												.substring(
														0,
														column1
																.attr(
																		"title")
																.indexOf(
																		" "));
									}
									dstcode = attext;
									break;
								case 5:
									arrivalTime = column1.text()
											+ " " + arrivalTime;
									break;
								case 6:
									duration = column1.text();
									break;
								case 7:
									// Each weekday cell carries its running status as the color
									// attribute of a font element, which is copied as the row's
									// day color.
									map.put("Mon",
											column1.select("font")
													.attr("color"));
									break;
								case 8:
									map.put("Tue",
											column1.select("font")
													.attr("color"));
									break;
								case 9:
									map.put("Wed",
											column1.select("font")
													.attr("color"));
									break;
								case 10:
									map.put("Thu",
											column1.select("font")
													.attr("color"));
									break;
								case 11:
									map.put("Fri",
											column1.select("font")
													.attr("color"));
									break;
								case 12:
									map.put("Sat",
											column1.select("font")
													.attr("color"));
									break;
								case 13:
									map.put("Sun",
											column1.select("font")
													.attr("color"));
									break;
								}
							}
							map.put("stationname", trainName);
							map.put("departure", departureTime);
							map.put("arrivel", arrivalTime);
							// The duration is split on ':', so '05:30' gives '05 hours 30
							// minutes'. A value without ':' makes d[1] throw, which the outer
							// catch turns into the no-results exit.
							String[] d = duration.split(":");
							map.put("travel", d[0] + " hours " + d[1]
									+ " minutes");
							map.put("traincode", trainNumber);
							map.put("srccode", srccode);
							map.put("dstcode", dstcode);

							// A date was chosen, so rows here keep the stored date unshifted.
							map.put("date", String.valueOf(day));
							map.put("month", String.valueOf(month));
							
							// The page gives no speed, distance or pantry, so empty strings fill
							// those keys.
							map.put("speed", "");
							map.put("distance", "");
							map.put("time", "");
							map.put("pantry", "");

							// Only trainList and rowLists receive this row; classLists is not
							// extended here.
							trainList.add(map);
							rowLists.add(child);
						}
						return null;

					} else {
						// No date was chosen: this posts the undated form and shifts each row's
						// date to the train's next running day.
						Document doc = null;
						try {
							int cnt1 = 0;
							boolean flag1 = false;
							do {

								try {
									// Same retry loop and headers as the dated post, but the form
									// carries no day or month.
									doc = Jsoup
											.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi")
											.header("Host", "www.indianrail.gov.in")
											.header("User-Agent",
													"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
											.header("Accept",
													"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
											.header("Accept-Language", "en-us,en;q=0.5")
											.header("Accept-Encoding", "gzip, deflate")
											.header("Connection", "keep-alive")
											.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
											.header("Content-Type",
													"application/x-www-form-urlencoded")
											.timeout(15000).data("lccp_src_stncode", source)
											.data("lccp_dstn_stncode", destination)
											.data("lccp_classopt",
													prefs.getString("classopt", "ZZ"))
											.data("lccp_dep_time", "0")
											.data("lccp_depb_time", "24")
											.data("lccp_ari_time", "0")
											.data("lccp_arib_time", "24")
											.data("lccp_trn_type", "Z")
											.data("monitor", "ON")
											.data("submit2", "Get Details").post();
									flag1 = true;
								} catch (Exception e11) {
									cnt1++;
								}
							} while (!flag1 && cnt1 <= 2);
							System.out.println("doc:::::::::::::: "+doc);
							table = doc.select(
									"table.table_border_both_left").get(0);
						} catch (Exception e) {
						}

						// Same no-table handling as on the dated path.
						if (table == null) {
							noResults = true;
							saveDataFetching(true);
							retryCount++;
							return null;
						}

						// As above, this calendar is used only for the month length, with the
						// 1-based prefs month reduced by one.
						Calendar calendar = new GregorianCalendar(
								Integer.parseInt(prefs.getString(
										"year", "")),
								Integer.parseInt(prefs.getString(
										"month", ""))-1,
								Integer.parseInt(prefs.getString(
										"day", "")));

						// Today's weekday drives the date shift, as on the JSON path.
						String dayOfTheWeek = new SimpleDateFormat("E",  Locale.US)
								.format(new Date());
						int maximumDays = calendar
								.getActualMaximum(calendar.DAY_OF_MONTH);
						int skippedRows = 0;
						for (Element row : table.select("tr")) {
							// the first two rows are table headers
							if (skippedRows < 2) {
								skippedRows++;
								continue;
							}
							HashMap<String, String> map = new HashMap<String, String>();
							// "Y"/"N" for each weekday, Monday first
							ArrayList<String> child = new ArrayList<String>();
							// Per-row copies of the search date, shifted below without changing
							// the activity's values.
							int day = FindTrainresult.this.day;
							int month = FindTrainresult.this.month;
							String trainCode = null;
							String trainName = null;
							String srccode = null;
							String daysOfWeek = null;
							String departureTime = null;
							String arrivalTime = null;
							String dstcode = null;
							int cellNumber = 0;
							for (Element column1 : row.select("td")) {
								cellNumber++;
								switch (cellNumber - 1) {
								case 0:
									trainName = column1.text();
									// The first cell's input has an onclick value. Its third
									// comma-separated piece, with the first and last characters
									// cut, becomes srccode, and a piece of one character or less
									// gives null.
									String onclick = column1.select("input")
											.attr("onclick");
									onclick = onclick.split(",")[2];
									onclick = onclick
											.length() > 1 ? onclick.substring(
											1, onclick.length() - 1) : null;
									srccode = (onclick);
									trainCode = trainName;
									break;
								case 1:
									// Same '#' split as on the dated path. Here case 2 only sets
									// departureTime, so skipping it loses no station code.
									if (!column1.text().contains("#")) {
										trainName = trainName + " "
												+ column1.text();
									} else {
										trainName = trainName
												+ " "
												+ column1
														.text()
														.substring(
																0,
																column1.text()
																		.indexOf(
																				"#"));
										departureTime = column1
												.text()
												.substring(column1.text().indexOf(
														"#"), column1.text()
														.length());
										cellNumber++;
									}
									break;
								case 2:
									departureTime = column1.text();
									break;
								case 3:
									departureTime = column1.text()
											+ " " + departureTime;
									break;
								case 4:
									arrivalTime = column1.text();
									String attext = column1
											.attr("title");
									if (!attext
											.contains("This Train is Temporary")) {
										attext = attext.replace(
												"Station Code", "").replace(
												" ", "");
									} else {
										attext = attext
												.substring(
														0,
														column1
																.attr(
																		"title")
																.indexOf(
																		" "));
									}
									dstcode = attext;
									break;
								case 5:
									arrivalTime = column1.text()
											+ " " + arrivalTime;
									break;
								case 6:
									// Each weekday cell adds its color to the map and its text to
									// child in Monday-to-Sunday order, so child.get(j) reads
									// today's entry.
									map.put("Mon",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								case 7:
									map.put("Tue",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								case 8:
									map.put("Wed",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								case 9:
									map.put("Thu",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								case 10:
									map.put("Fri",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								case 11:
									map.put("Sat",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								case 12:
									map.put("Sun",
											column1.select("font")
													.attr("color"));
									daysOfWeek = column1.text();
									
									child.add(daysOfWeek);
									break;
								}
							}
							map.put("stationname", trainName);
							map.put("departure", departureTime);
							map.put("arrivel", arrivalTime);
							// No duration cell is read from this table, so travel gets a fixed
							// text.
							map.put("travel", "Not Available");
							map.put("traincode", trainCode);
							map.put("srccode", srccode);
							map.put("dstcode", dstcode);
							int j = 0;
							if ("Mon".equalsIgnoreCase(dayOfTheWeek)) {
								j = 0;
							} else if ("Tue".equalsIgnoreCase(dayOfTheWeek)) {
								j = 1;
							} else if ("Wed".equalsIgnoreCase(dayOfTheWeek)) {
								j = 2;
							} else if ("Thu".equalsIgnoreCase(dayOfTheWeek)) {
								j = 3;
							} else if ("Fri".equalsIgnoreCase(dayOfTheWeek)) {
								j = 4;
							} else if ("Sat".equalsIgnoreCase(dayOfTheWeek)) {
								j = 5;
							} else {
								j = 6;
							}
							// train does not run today: move the date forward to its next running day
							if (child.get(j).equalsIgnoreCase("N")) {
								boolean flagfor1stloop = false ;
								for (int k2 = j+1; k2 <= 6; k2++) {
									System.out.println("1st for:::::::::::::::::::"+dayOfTheWeek);
									if(child.get(k2).equalsIgnoreCase("Y")){
										flagfor1stloop=true;
										System.out.println("1st if");
										day++;
										if (day > maximumDays) {
											month++;
											day = 1;

										}
											break;
									}else{
										System.out.println("1st else");
										day = day + 1;
					 
										if (day > maximumDays) {
											month++;
											day = 1;
		
										}
									}
								}
								
								if(!flagfor1stloop){
									for (int k2 = 0; k2 < j; k2++) {
										if(child.get(k2).equalsIgnoreCase("Y")){
											System.out.println("2st else");
											day++;
											if (day > maximumDays) {
												month++;
												day = 1;
		
											}
											break;
										}else{
											System.out.println("2st if");
											day = day + 1;
		 
											if (day > maximumDays) {
												month++;
												day = 1;

											}
										}
									}
								}
							} else {
								day = FindTrainresult.this.day;
								month = FindTrainresult.this.month;
							}
							System.out.println("Date::::::::::::::::"+day);
							System.out.println("Month::::::::::::::::"+month);
							
							map.put("date", String.valueOf(day));
							map.put("month", String.valueOf(month));
							
							map.put("speed", "");
							map.put("distance", "");
							map.put("time", "");
							map.put("pantry", "");
							
							// The row's rowLists entry is this empty list; child, holding the
							// weekday letters, is used only for the shift above.
							ArrayList<String> classList = new ArrayList<String>();
							trainList.add(map);
							rowLists.add(classList);
						}
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached when the feed returned nothing or gave an empty list, or when a scraping
			// step threw.
			noResults = true;
			return null;
		}

		/**
		 * Runs on the UI thread via onPostExecute. With noResults it shows a dialog whose Close
		 * button finishes the activity; otherwise it binds trainList, rowLists and classLists to
		 * the list through TrainResultAdapter. The progress indicator is hidden in both cases, but
		 * an exception before that line is swallowed and leaves the indicator visible.
		 */
		protected void showResults(String results) {
			super.onPostExecute(results);
			try {
				if (this.noResults == true) {
					new AlertDialog.Builder(FindTrainresult.this)
							.setTitle(
									getResources().getString(
											R.string.sorry))
							.setMessage(
									getResources().getString(
											R.string.msg_no_train))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton(
									"Close",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									}).create().show();
				} else {
					TrainResultAdapter adapter = new TrainResultAdapter(
							FindTrainresult.this, trainList,rowLists,getClassNames());

					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");

					list.setAdapter(adapter);

					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");

				}

				progressBar.setVisibility(View.GONE);

			} catch (Exception e) {

			}
		}

		/**
		 * startSearch passes a String[], which as an Object[] arrives as the varargs array itself,
		 * so the cast succeeds.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return runSearch((String[]) params);
		}

		/**
		 * Hands the null result of runSearch to showResults on the UI thread.
		 */
		@Override
		protected void onPostExecute(Object object) {
			this.showResults((String) object);
		}

		/**
		 * Shows the progress indicator on the UI thread before the background work starts;
		 * showResults hides it again.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		public TrainSearchTask() {
		}
	}
}
