/*
 * Adapts a list of string maps, one map per station on the running-status list, to rows of the
 * livestatus_row layout. Each row reads fixed keys from its map and puts each value into its own
 * TextView.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

/**
 * Binds the running-status rows built by LiveStatusResult to livestatus_row views: station,
 * platform, scheduled and actual arrival and departure, speed and status.
 */
public class StatusListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Each map is keyed by station, platform, sch_arr, sch_dep, act_arr, act_dep, avg_spped and
	 * train_status; a missing key gives null, which the TextView shows as empty text.
	 */
	List<HashMap<String, String>> rows;

	public StatusListAdapter(Context context, List<HashMap<String, String>> rows) {
		this.rows = rows;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, since the maps carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every field is set again below, so no text is
		// left over from an earlier station.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.livestatus_row, parent, false);
		}
		HashMap<String, String> row = rows.get(position);
		((TextView) convertView.findViewById(R.id.status_station)).setText(row.get("station"));
		((TextView) convertView.findViewById(R.id.status_platform)).setText(row.get("platform"));
		((TextView) convertView.findViewById(R.id.status_sch_arr)).setText(row.get("sch_arr"));
		((TextView) convertView.findViewById(R.id.status_sch_dep)).setText(row.get("sch_dep"));
		((TextView) convertView.findViewById(R.id.status_act_arr)).setText(row.get("act_arr"));
		((TextView) convertView.findViewById(R.id.status_act_dep)).setText(row.get("act_dep"));
		((TextView) convertView.findViewById(R.id.status_speed)).setText(row.get("avg_spped"));
		((TextView) convertView.findViewById(R.id.status_train_status)).setText(row.get("train_status"));
		return convertView;
	}
}
