/*
 * Adapts the schedule rows built by RouteListFragment to a ListView, one routeresult_row view per
 * stop. Each row is a map keyed station, arrival, departure, halt, distance, platform and day, and
 * getView copies these values into the matching text views.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class RouteResultAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Activity activity;
	/**
	 * Kept by reference, so rows added to the caller's list appear after notifyDataSetChanged.
	 */
	List<HashMap<String, String>> rows;
	SharedPreferences prefs;

	public RouteResultAdapter(Activity pActivity,
			List<HashMap<String, String>> pRows) {

		try {
			this.rows = pRows;
			this.activity = pActivity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = activity.getSharedPreferences(
					"media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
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

		// Returns the position itself, not the row map; callers that need the data index rows
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled convertView is reused as it is. Only a new one is inflated, and it is
		// inflated with no parent.
		if (convertView == null) {
			try {

				convertView = inflater.inflate(R.layout.routeresult_row, null);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		TextView stationName = (TextView) convertView
				.findViewById(R.id.station);
		TextView traintimetableArrTime = (TextView) convertView
				.findViewById(R.id.arr);
		TextView traintimetableDepTime = (TextView) convertView
				.findViewById(R.id.dep);
		TextView traintimetableHalt = (TextView) convertView
				.findViewById(R.id.halt);
		TextView traintimetableDist = (TextView) convertView
				.findViewById(R.id.dist);

		TextView traininfoPlateform = (TextView) convertView
				.findViewById(R.id.platform);
		TextView traininfoDay = (TextView) convertView.findViewById(R.id.days);

		// Each non-ASCII character becomes a space, so an accented letter in a name turns into a
		// gap. A missing "station" key throws here.
		stationName.setText(rows.get(position).get("station")
				.replaceAll("[^\\p{ASCII}]", " "));
		traintimetableArrTime.setText(rows.get(position).get("arrival"));
		traintimetableDepTime.setText(rows.get(position).get("departure"));
		traintimetableHalt.setText(rows.get(position).get("halt"));
		traintimetableDist.setText(rows.get(position).get("distance"));
		traininfoPlateform.setText(rows.get(position).get("platform"));
		traininfoDay.setText(rows.get(position).get("day"));

		return convertView;
	}
}
