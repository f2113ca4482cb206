/*
 * Lists the trains between two stations. onCreate splits the "src" and "dst" extras into names for
 * display and codes for the query, then loadTrains checks connectivity and starts FetchTrainsTask.
 * That task fetches JSON off the main thread into the shared trains list, then on the UI thread
 * either shows a retry dialog or binds the list to TrainResultAdapter2 and wires the sort popup
 * and the search box. A sort choice reorders trains in place through TrainSortComparator and hands
 * it back to the adapter. trains must exist before loadTrains runs, since the task adds into it.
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
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists the trains between two stations; it also receives sort choices from the
 * popup menu through onMenuItemClick(MenuItem).
 */
public class Trainresult extends AppCompatActivity implements
		PopupMenu.OnMenuItemClickListener {

	/**
	 * After onCreate these hold only the part after the first "-" of each extra and go into the
	 * query string.
	 */
	String source;
	String destination;

	TextView sourceView;
	TextView destinationView;
	LinearLayout routeLayout;
	ListView resultList;
	TrainResultAdapter2 adapter;
	LinearLayout filterLayout;
	TextInputEditText searchField;
	AVLoadingIndicatorView loadingIndicator;
	View contentView;
	/**
	 * One list object is shared: the task adds to it, the adapter is built on it and
	 * onMenuItemClick sorts it in place.
	 */
	List<HashMap<String, String>> trains;
	ArrayList<ArrayList<String>> rows;
	int month, day;

	int resultCount = 0;
	SharedPreferences preferences;
	
	/**
	 * isDataFetching reads this key and treats a missing value as true.
	 */
	public String dataFetchingKey = "data_fetching";

	/**
	 * Checks whether a mobile or Wi-Fi connection is up.
	 */
	public static final boolean isNetworkAvailable(Context mContext) {
		// A null context counts as no network.
		if (mContext == null) {
			return false;
		}
		final ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			return false;
		}
		final NetworkInfo mobileNwInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNwInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileNwConnected = false, isWifiConnected = false;
		if (mobileNwInfo != null) {
			isMobileNwConnected = mobileNwInfo.isConnected();
		}
		if (wifiNwInfo != null) {
			isWifiConnected = wifiNwInfo.isConnected();
		}
		// Returns true when either network reports connected: mobile down and Wi-Fi up reaches the
		// inner true, and mobile up returns true without looking at Wi-Fi.
		if (!isMobileNwConnected) {
			if (isWifiConnected) {
				return true;
			}
			return false;
		}
		return true;
	}

	
	/**
	 * 
	 * Fetches the trains between the two stations and shows them in the list.
	 * 
	 */
	public class FetchTrainsTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set in doInBackground and read in onPostExecute on the UI thread to choose the error
		 * dialog over the list.
		 */
		boolean hasError = false;
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		/**
		 * Picks which of the two endpoints gets the same fromStation and toStation query.
		 */
		boolean useMainApi = true;

		JSONObject json = null;

		@Override
		protected String doInBackground(String... params) {

			// When fetching is turned off, nothing is loaded and hasError stays false, so
			// onPostExecute binds trains as it stands.
			if (isDataFetching()) {

				String url = (useMainApi) ? "http://api.indianrails.in/findtrains?fromStation="
						+ source + "&toStation=" + destination : "http://findtrains.example/api/findtrains?fromStation="
						+ source + "&toStation=" + destination;

				Log.e("data-==", "url   " + url);
				
				HttpFetcher fetcherObj = new HttpFetcher();
				String jsonresult = fetcherObj.fetch(url);

				Log.e("data-==", " json  " + jsonresult);

				// A null body or one that is not JSON raises the server-error dialog.
				if (jsonresult != null) {

					try {
						json = new JSONObject(jsonresult);
					} catch (JSONException e1) {
						e1.printStackTrace();
						hasError = true;
						return null;
					}

					// A missing or malformed trainData array is only logged. Rows added before the
					// failing item stay, and no error dialog is shown.
					try {
						// Each train item becomes one row, with the keys FindTrainresult fills.
						JSONArray trainData = json.getJSONArray("trainData");
						for (int i = 0; i < trainData.length(); i++)
							trains.add(FindTrainresult.trainRow(trainData.getJSONObject(i)));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else {
					hasError = true;
				}

			}

			return null;
		}

		 

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Cancel closes the activity; Retry calls loadTrains, which checks the network
				// again and starts a new task.
				if (hasError) {
					new AlertDialog.Builder(Trainresult.this)
							.setTitle(
									Trainresult.this.getResources().getString(
											R.string.server_error))
							.setMessage(
									Trainresult.this.getResources().getString(
											R.string.msg_server_error))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Trainresult.this.finish();

										}
									})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Trainresult.this.loadTrains();

										}
									}).create().show();
				} else {

					// The adapter gets the trains list object itself, so later in-place sorts
					// change what it holds.
					final FragmentManager fm = Trainresult.this.getSupportFragmentManager();
					adapter = new TrainResultAdapter2(Trainresult.this,
							trains, fm);
					resultList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
					// The sort popup is wired only after a successful load, so no sort can run
					// before the adapter exists.
					filterLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							//Creating the instance of PopupMenu
							PopupMenu popup = new PopupMenu(
									Trainresult.this, v);
							//registering popup with OnMenuItemClickListener
							popup.setOnMenuItemClickListener(Trainresult.this);

							//Inflating the Popup using xml file
							popup.inflate(R.menu.popup_menu);

							//showing the popup
							popup.show();

						}
					});

					searchField.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
							try {
								// The pattern is trimmed and lower-cased, so "  Abc " filters by
								// "abc"; any exception from filtering is swallowed.
								String filterPattern = searchField.getText().toString()
										.trim().toLowerCase();
								if (adapter != null)
									adapter.filter(filterPattern);
							} catch (Exception e) {

							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
				}

			} catch (Exception ee) {

			}
			// Hidden after both outcomes, including when the try block threw.
			loadingIndicator.setVisibility(View.GONE);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingIndicator.setVisibility(View.VISIBLE);
		}

 

	} // END OF FetchTrainsTask

	
	/**
	 * 
	 * Starts loading the trains from the API, or asks the user to connect
	 * first when there is no network.
	 * 
	 */
	@SuppressLint("NewApi")
	public void loadTrains() {

		// The dialog cannot be dismissed without a choice: Yes runs this method again and
		// rechecks, No closes the activity.
		if (!isNetworkAvailable(this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Unable to reach network\n\nplease connect your device to internet?")
			.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {            
				@Override
				public void onClick(DialogInterface dialog, int id) {
					loadTrains();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {                
				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});        
			AlertDialog alert = builder.create();
			alert.show();
		}
		else{
			// From Honeycomb on, the task runs on the thread pool instead of queueing behind other
			// AsyncTasks on the serial executor; doInBackground ignores the "" argument.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				new FetchTrainsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				new FetchTrainsTask().execute();

		}

	}

	
	/**
	 * 
	 * Returns the shared preferences, loading them on first use.
	 * 
	 */
	public SharedPreferences getPreferences() {
		// onCreate assigns preferences to another store before loadTrains runs, so after that this
		// returns that store and not "railway_app".
		if (preferences == null) {
			preferences = getSharedPreferences("railway_app", MODE_PRIVATE);
		}
		return preferences;
	}
	

	/**
	 * Whether fetching data is enabled in the preferences.
	 */
	public boolean isDataFetching() {
		return getPreferences().getBoolean(dataFetchingKey, true);
	}

	 

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

 

	/**
	 * 
	 * Sets up the views with the stations from the intent and starts loading
	 * the trains.
	 * 
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.trainresult);

		// Set up Toolbar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		filterLayout = (LinearLayout) findViewById(R.id.filter_ll);
		searchField = (TextInputEditText) findViewById(R.id.search_et);
		contentView = findViewById(android.R.id.content);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.train_results));

		sourceView = (TextView) findViewById(R.id.from);
		destinationView = (TextView) findViewById(R.id.to);
		routeLayout = (LinearLayout) findViewById(R.id.ll1);
		resultList = (ListView) findViewById(R.id.list);

		try {

			// The display name is the text before the first "-": "Alpha Jn - AJ" shows "Alpha Jn".
			// With no "-", indexOf gives -1, substring throws and the catch shows the whole
			// trimmed extra.
			sourceView.setText(getIntent().getStringExtra("src").substring(0,
					getIntent().getStringExtra("src").indexOf("-")).trim());
			destinationView.setText(getIntent().getStringExtra("dst")
					.substring(0, getIntent().getStringExtra("dst").indexOf("-")).trim());

		} catch (Exception e) {

			sourceView.setText(getIntent().getStringExtra("src").trim());
			destinationView.setText(getIntent().getStringExtra("dst").trim());

		}
		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

		source = getIntent().getStringExtra("src");
		destination = getIntent().getStringExtra("dst");

		String fare_source_name = source;
		String fare_destination_name = destination;
		try {

			// The query code is the text after the first "-": "Alpha Jn - AJ" gives "AJ". With no
			// "-", indexOf + 1 is 0 and the whole string is kept.
			source = source.substring(
					source.indexOf("-") + 1, source.length()).trim();

			destination = destination.substring(
					destination.indexOf("-") + 1, destination.length()).trim();

			preferences = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
			preferences.edit().putString("fare_source_name",fare_source_name).commit();


			// Day and month are stored as strings. A missing value defaults to "", parseInt throws
			// and the outer catch swallows it, so trains is not created and loadTrains is not
			// reached.
			day = Integer.parseInt(preferences.getString("day", ""));
			month = Integer.parseInt(preferences.getString("month", ""));
			System.out.println("Date: "+day+"Month: "+month);
			

			// trains is created before loadTrains because FetchTrainsTask adds its rows into this
			// list.
			trains = new ArrayList<HashMap<String, String>>();
			rows = new ArrayList<ArrayList<String>>();

			loadTrains();

		} catch (Exception e) {

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The toolbar's up arrow closes the activity.
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
 

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// l is the same list as trains, so Collections.sort reorders the list the adapter was
		// given.
		List<HashMap<String, String>> l = trains;

		switch (item.getItemId()) {
		case R.id.sort_tt:
			Collections.sort(l, new TrainSortComparator("time"));

			break;
		case R.id.sort_dt:
			Collections.sort(l, new TrainSortComparator("departure"));
			break;
		case R.id.sort_at:
			// Each sort key must match a key FindTrainresult.trainRow puts in every map; "arrivel"
			// is used as it stands.
			Collections.sort(l, new TrainSortComparator("arrivel"));

			break;
		case R.id.sort_d:
			Collections.sort(l, new TrainSortComparator("distance"));
			break;
		case R.id.sort_as:
			Collections.sort(l, new TrainSortComparator("speed"));
			break;
		// Returning false leaves other menu items unhandled here.
		default:
			return false;
		}

		// Hands the reordered list to the adapter so the list view shows the new order.
		adapter.setTrains(trains);

		return true;
	}

	
	/**
	 * 
	 * Orders the train maps by the value stored under one key.
	 * 
	 */
	private class TrainSortComparator implements Comparator {
		/**
		 * 
		 * The key of HashMap
		 */
		private final String sortKey;

		/**
		 * 
		 * Constructor to initialise the key of hashmap(sortKey)
		 * 
		 * @param sortKey
		 *            Used as Key in Hashmap
		 */
		public TrainSortComparator(String sortKey) {
			this.sortKey = sortKey;

		}

		/**
		 * Compares two train maps by the value under the sort key.
		 */
		public int compareMaps(HashMap<String, String> values1,
				HashMap<String, String> values2) {
			// Distance and speed are compared as numbers, the "HH:MM" times as strings; a map
			// without the key throws NullPointerException.
			if (sortKey.equals("distance") || sortKey.equals("speed"))
				return Double.compare(Double.parseDouble(values1.get(sortKey)), Double.parseDouble(values2.get(sortKey)));
			// Numeric comparison keeps "9" before "120", which string order would reverse; times
			// compare as strings, so "09:15" sorts before "10:05".
			return values1.get(sortKey).compareTo(values2.get(sortKey));

		}

		@Override
		public int compare(Object obj1, Object obj2) {
			// The comparator is raw, so compare receives Objects and casts them; it relies on
			// every element of trains being a HashMap.
			HashMap<String, String> values1 = (HashMap<String, String>) obj1;
			HashMap<String, String> values2 = (HashMap<String, String>) obj2;

			return compareMaps(values1, values2);
		}
	}

}
