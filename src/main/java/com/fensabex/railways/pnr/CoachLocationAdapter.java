/*
 * Shows a list of strings as rows with a position number and a name, inflating coach_location_list
 * rows and reusing them through a ViewHolder kept in each row's tag. When the list is empty, the
 * adapter still reports one row, which shows 0 and the no-data text instead of an item.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

public class CoachLocationAdapter extends BaseAdapter {

	ArrayList<String> items = new ArrayList<String>();
	private Context context;

	public CoachLocationAdapter(Context context, ArrayList<String> items) {

		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {

		// An empty list reports one row so that the placeholder can be drawn, and getView checks
		// the same condition.
		if(items.size() <= 0){
			
			return 1;
		}else{
			
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Shared across instances and fetched again from the context each time a new row is inflated.
	 */
	private static LayoutInflater inflater = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			vi = inflater.inflate(R.layout.coach_location_list, null);

			holder = new ViewHolder();

			holder.positionView = (TextView) vi
					.findViewById(R.id.coach_list_position);
			holder.nameView = (TextView) vi
					.findViewById(R.id.coach_list_name);
			
			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();
		}
		
		if(items.size() <= 0){
			
			holder.positionView.setText("0");
			holder.nameView.setText(context.getResources().getString(R.string.text_no_data));
			
		}else{

			// Positions are shown starting from 0; for example, the first item displays "0".
			holder.positionView.setText(String.valueOf(position));
			holder.nameView.setText(String.valueOf(items.get(position)));
		}
		
		return vi;
	}

	public static class ViewHolder {

		public TextView nameView;
		public TextView positionView;
	}
}
