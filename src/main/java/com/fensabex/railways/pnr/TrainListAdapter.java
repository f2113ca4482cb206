/*
 * Lists trains as rows showing from, to and a combined train number and name. A tap saves that
 * train as the "traincode" preference, then opens the next screen. The hosting activity's "flag"
 * extra decides whether the tap leads to TimeTable or to RouteResult. RouteListFragment and
 * RouteMapFragment later split the saved value at its last '-'.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class TrainListAdapter extends BaseAdapter {

	LayoutInflater inflater;

	Activity activity;
	List<HashMap<String, String>> rows;
	/**
	 * Written on each row tap, into the same file the route fragments read.
	 */
	SharedPreferences prefs;

	public TrainListAdapter(Activity pActivity,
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

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled convertView is reused; only a new one is inflated, with no parent.
		if (convertView == null) {
			try {

				convertView = inflater.inflate(R.layout.trainschedulelistdata,
						null);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		TextView to = (TextView) convertView.findViewById(R.id.to);
		TextView txt_stationname = (TextView) convertView
				.findViewById(R.id.trainname);
		TextView txt_time = (TextView) convertView.findViewById(R.id.from);

		txt_time.setText(rows.get(position).get("from"));

		to.setText(rows.get(position).get("to"));
		txt_stationname.setText(rows.get(position).get("stationname"));
		// A new listener is set on every bind. A recycled row therefore opens the train at its
		// current position, which the final parameter captures.
		convertView.setOnClickListener(new View.OnClickListener() {

			public Intent routeIntent;

			@Override
			public void onClick(View v) {
				// A missing "flag" extra counts as true and leads to TimeTable.
				if (activity.getIntent().getBooleanExtra("flag", true)) {
					Intent timeTableIntent = new Intent(activity, TimeTable.class);
					// The text is read as number, space, name: "12345 Some Express" becomes "Some
					// Express - 12345". With no space, the whole text is used twice, as in "12345
					// - 12345".
					String temp = rows.get(position).get("stationname");
					// Stores "stationname" as "NAME - NUMBER", the form TimeTable reads. commit()
					// writes synchronously, so the value is saved before the next screen reads it.
					temp = temp.substring(temp.indexOf(" ") + 1).trim() + " - " + temp.split(" ")[0];
					prefs.edit().putString("traincode", temp).commit();
					activity.startActivity(timeTableIntent);
				} else {
					// Same conversion and save as above, but this opens RouteResult. routeIntent
					// is a field of this listener only.
					routeIntent = new Intent(activity, RouteResult.class);
					String temp = rows.get(position).get("stationname");
					temp = temp.substring(temp.indexOf(" ") + 1).trim() + " - " + temp.split(" ")[0];
					prefs.edit().putString("traincode", temp).commit();
					activity.startActivity(routeIntent);
				}
			}
		});

		return convertView;
	}

}
