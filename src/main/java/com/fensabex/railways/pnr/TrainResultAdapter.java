package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

/**
 * The rows of FindTrainresult: each train with its times, duration, running days and classes
 * (green when it runs or offers them, red when not), its fares, and an availability button that
 * stores the train for the seat screens and opens the seat dialog.
 */
public class TrainResultAdapter extends BaseAdapter {

	/** The row-map keys of the running days, Monday first. */
	static final String[] DAY_KEYS = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	/** The row-map keys of the classes, in the order of the feed's "classes" flags. */
	static final String[] CLASS_KEYS = { "color_1a", "color_2a", "color_3a", "color_3e",
			"color_cc", "color_sl", "color_fc", "color_2s" };
	/** The class names FindTrainresult lists and SeatClassDialogFragment maps to codes. */
	static final String[] CLASS_NAMES = { "FIRST AC", "SECOND AC", "THIRD AC", "3 AC ECONOMY",
			"AC CHAIR CAR", "SLEEPER CLASS", "FIRST CLASS", "SECOND SEATING" };
	/**
	 * The entries match DAY_KEYS one for one, in the same order and count; getView pairs them by
	 * index.
	 */
	static final int[] DAY_IDS = { R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat,
			R.id.sun };
	/**
	 * The entries match CLASS_KEYS and CLASS_NAMES one for one, in the same order and count.
	 */
	static final int[] CLASS_IDS = { R.id.cl_1a, R.id.cl_2a, R.id.cl_3a, R.id.cl_3e, R.id.cl_cc,
			R.id.cl_sl, R.id.cl_fc, R.id.cl_2s };

	AppCompatActivity activity;
	List<HashMap<String, String>> trains;
	ArrayList<ArrayList<String>> fares, classNames;
	FragmentManager fm;
	SharedPreferences prefs;
	/** The class the search asked for ("ZZ" for any), or null when there was no search form. */
	String searchClass;
	/** The year of the search's date, which the rows' next running dates count on from. */
	String searchYear;

	public TrainResultAdapter(AppCompatActivity activity, List<HashMap<String, String>> trains,
			ArrayList<ArrayList<String>> fares, ArrayList<ArrayList<String>> classNames) {
		// Only this constructor reads the search from preferences. With no saved class it uses
		// "ZZ", so the class dialog opens.
		this(activity, trains, fares, classNames, activity.getSupportFragmentManager());
		searchClass = prefs.getString("classopt", "ZZ");
		searchYear = prefs.getString("year", "");
	}

	/**
	 * The search fields stay null here, so showAvailability always asks for the class.
	 */
	TrainResultAdapter(AppCompatActivity activity, List<HashMap<String, String>> trains,
			ArrayList<ArrayList<String>> fares, ArrayList<ArrayList<String>> classNames,
			FragmentManager fm) {
		this.activity = activity;
		this.trains = trains;
		this.fares = fares;
		this.classNames = classNames;
		this.fm = fm;
		prefs = activity.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return trains.size();
	}

	@Override
	public Object getItem(int position) {
		return trains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. The fare line is set to GONE or VISIBLE every time so it never
		// keeps an earlier row's state.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.train_result_row, parent, false);
		HashMap<String, String> train = trains.get(position);
		((TextView) row.findViewById(R.id.trainname)).setText(
				train.get("traincode") + " - " + train.get("stationname"));
		((TextView) row.findViewById(R.id.departure)).setText("Dep " + train.get("departure"));
		((TextView) row.findViewById(R.id.arrival)).setText("Arr " + train.get("arrivel"));
		((TextView) row.findViewById(R.id.travel)).setText(train.get("travel"));
		for (int k = 0; k < DAY_IDS.length; k++) {
			((TextView) row.findViewById(DAY_IDS[k])).setTextColor(color(train.get(DAY_KEYS[k])));
		}
		for (int k = 0; k < CLASS_IDS.length; k++) {
			((TextView) row.findViewById(CLASS_IDS[k])).setTextColor(color(train.get(CLASS_KEYS[k])));
		}
		TextView fareView = (TextView) row.findViewById(R.id.fares);
		// When fares is not null it needs one entry per train. An empty entry hides the fare line
		// like a null list.
		if (fares == null || fares.get(position).isEmpty()) {
			fareView.setVisibility(View.GONE);
		} else {
			fareView.setVisibility(View.VISIBLE);
			fareView.setText(TextUtils.join("   ", fares.get(position)));
		}
		row.findViewById(R.id.availability).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvailability(position);
			}
		});
		return row;
	}

	/** A "green"/"red" row value as a colour; grey when the row has none. */
	static int color(String name) {
		// Color.parseColor takes names such as "green" and "red". Any name it does not know throws
		// IllegalArgumentException.
		return name == null ? Color.GRAY : Color.parseColor(name);
	}

	/** The names of the classes the train at this position offers. */
	ArrayList<String> classNamesAt(int position) {
		// classNames needs one list per train. TrainResultAdapter2 passes null and overrides this
		// method.
		return classNames.get(position);
	}

	/**
	 * Stores the train for CurrentSeatQueryResult (number, name, its from and to codes, and its
	 * next running date when the list computed one: past December the list counts month 13, which
	 * is January of the next year), then asks for the quota when the search named a class, and for
	 * class and quota otherwise.
	 */
	void showAvailability(int position) {
		HashMap<String, String> train = trains.get(position);
		SharedPreferences.Editor editor = prefs.edit()
				.putString("traincode", train.get("traincode"))
				.putString("trainname", train.get("stationname"))
				.putString("srccode", train.get("srccode"))
				.putString("dstcode", train.get("dstcode"));
		if (train.get("date") != null) {
			int month = Integer.parseInt(train.get("month"));
			// The list's month runs past 12: month 13 gives month 1 and year plus 1, month 12
			// stays 12 with year plus 0. This needs searchYear to be a number.
			editor.putString("day", train.get("date")).putString("month", String.valueOf((month - 1) % 12 + 1))
					.putString("year", String.valueOf(Integer.parseInt(searchYear) + (month - 1) / 12));
		}
		// commit writes synchronously, so the dialog opened next reads the train just stored.
		editor.commit();
		if (searchClass != null && !searchClass.equals("ZZ")) {
			// The searched class is stored as classopt, so the quota dialog can skip the class
			// choice.
			prefs.edit().putString("classopt", searchClass).commit();
			SeatQuotaDialogFragment.newInstance(activity).show(fm, "seat_quota");
		} else {
			SeatClassDialogFragment.newInstance(activity, classNamesAt(position)).show(fm, "seat_class");
		}
	}
}
