/*
 * Lists the offline stations and, once one is tapped, swaps that list for the trains calling
 * there, read from TrainDatabase by the station's code. The search box filters those trains
 * through TrainsAdapter.applyFilter as the text changes. A tapped train opens TrainRoute with its
 * number, name and day flags, using this station as source. The two views are never shown
 * together: showStation hides the station list and shows the trains layout, and onBackPressed
 * reverses that before it lets the screen close.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fensabex.railways.pnr.Offline.Pages.TrainRoute;
import com.fensabex.railways.pnr.Offline.adapters.StationAdapter;
import com.fensabex.railways.pnr.Offline.adapters.TrainsAdapter;
import com.fensabex.railways.pnr.Offline.database.TrainDatabase;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

/**
 * The station page: pick a station from the offline list and see the trains calling there, with
 * their arrival and running days; the search field narrows the trains, and a train opens its route
 * with this station as source. Back returns from the trains to the station list.
 */
public class StationStatus extends BaseActivity {

	/**
	 * The station list stays in place while the trains layout is shown, so going back needs no
	 * reload.
	 */
	ListView stationsList, trainsList;
	LinearLayout stationTrainsLayout;
	EditText searchBox;
	/**
	 * trains and details are fetched together for one station code and handed to the same adapter;
	 * stations rows are [id, code, name].
	 */
	ArrayList<ArrayList<String>> stations, trains, details;
	TrainsAdapter trainsAdapter;
	/**
	 * Stays empty until a station is chosen, then holds that station's code for the route extras.
	 */
	String stationCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_status);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.station_status1));

		stationsList = (ListView) findViewById(R.id.listView_stations);
		stationTrainsLayout = (LinearLayout) findViewById(R.id.ll_station_trains);
		trainsList = (ListView) findViewById(R.id.listView_station_trains);
		trainsList.setEmptyView(findViewById(R.id.station_trains_empty));
		searchBox = (EditText) findViewById(R.id.search_station_train);

		// The database is made ready and opened before it is queried, here and again in
		// showStation.
		TrainDatabase base = new TrainDatabase(StationStatus.this);
		base.createDatabase();
		base.openDatabase();
		stations = base.getStationList();
		stationsList.setAdapter(new StationAdapter(StationStatus.this, stations));
		stationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into stations, the list the adapter was
				// built on.
				showStation(stations.get(position));
			}
		});

		trainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// trains is the adapter's list, filtered in place, so position indexes the shown row
				ArrayList<String> train = trains.get(position);
				Intent intent = new Intent(StationStatus.this, TrainRoute.class);
				// A train row is read as [id, number, name, then Sunday to Saturday flags], so
				// indices 3 to 9 map to the seven days in that order.
				intent.putExtra("train_id", train.get(0));
				intent.putExtra("train_no", train.get(1));
				intent.putExtra("train_name", train.get(2));
				intent.putExtra("sunday", train.get(3));
				intent.putExtra("monday", train.get(4));
				intent.putExtra("tuesday", train.get(5));
				intent.putExtra("wednesday", train.get(6));
				intent.putExtra("thursday", train.get(7));
				intent.putExtra("friday", train.get(8));
				intent.putExtra("saturday", train.get(9));
				// The route starts at this station, with no destination, so TrainRoute gets an
				// empty dest.
				intent.putExtra("source", stationCode);
				intent.putExtra("dest", "");
				startActivity(intent);
			}
		});

		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null before any station is chosen, and also while showStation
				// clears the box, so those text changes filter nothing.
				if (trainsAdapter != null) {
					trainsAdapter.applyFilter(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** Shows the trains calling at a station row [id, code, name]. */
	void showStation(ArrayList<String> station) {
		stationCode = station.get(1);
		TrainDatabase base = new TrainDatabase(StationStatus.this);
		base.createDatabase();
		base.openDatabase();
		// Nulling the adapter first means the setText("") below does not filter the old station's
		// trains; the new adapter then starts with an empty filter.
		trainsAdapter = null;
		searchBox.setText("");
		// Both queries are keyed on the same code, so the train list and its times describe the
		// same station.
		trains = base.getStationTrains(stationCode);
		details = base.getStationTrainTimes(stationCode);
		trainsAdapter = new TrainsAdapter(StationStatus.this, trains, details);
		trainsList.setAdapter(trainsAdapter);
		// The title becomes the station name with its code in parentheses, taken from row columns
		// 2 and 1.
		getSupportActionBar().setTitle(station.get(2) + " (" + stationCode + ")");
		stationsList.setVisibility(View.GONE);
		stationTrainsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// The first Back from the trains view returns to the station list and restores the title;
		// only Back from the station list leaves the screen.
		if (stationTrainsLayout.getVisibility() == View.VISIBLE) {
			stationTrainsLayout.setVisibility(View.GONE);
			stationsList.setVisibility(View.VISIBLE);
			getSupportActionBar().setTitle(getResources().getString(R.string.station_status1));
		} else {
			super.onBackPressed();
		}
	}
}
