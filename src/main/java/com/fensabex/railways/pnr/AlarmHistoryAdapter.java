/*
 * Shows saved geofence alarms in a list and removes one when its delete icon is tapped. Each row
 * is a list of strings (id, station name, radius, latitude, longitude), and getView binds it
 * through a view holder kept on recycled row views. A tap stores the row's id in pendingUuid and
 * connects a location-services client; the connected callback removes the geofence, deletes the
 * alarm from AlarmDatabase only on success, reloads the list from the database and disconnects. An
 * empty list shows one placeholder row. pendingUuid and apiClient hold a single delete in flight,
 * so a second tap before the answer replaces both.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import customfonts.MyTextView_Bold;
import customfonts.MyTextView_Medium;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class AlarmHistoryAdapter extends BaseAdapter {

	/**
	 * Holds a row's child views in the row view's tag, so a recycled row is rebound without
	 * calling findViewById again.
	 */
	public static class AlarmViewHolder {
		public MyTextView_Bold positionView;
		public MyTextView_Bold stationNameView;
		public MyTextView_Medium latitudeView;
		public MyTextView_Medium longitudeView;
		public MyTextView_Medium radiusView;
		public ImageView deleteButton;
	}

	private Activity activity;
	private static LayoutInflater inflater = null;

	/**
	 * Each inner list is read by index: 0 id, 1 station name, 2 radius, 3 latitude, 4 longitude.
	 * The outer list is the caller's object and is emptied and refilled in place.
	 */
	private ArrayList<ArrayList<String>> items;

	public AlarmHistoryAdapter(Activity activity, ArrayList<ArrayList<String>> items) {
		this.activity = activity;
		this.items = items;
	}
	
	GoogleApiClient apiClient;

	
	
	/**
	 * A delete builds and connects a new location-services client; the removal itself happens in
	 * the connected callback, and the client is let go once the removal has answered.
	 */
	public void connectGoogleClient(Activity activity) {
		// Each call builds a new client and replaces whatever apiClient held before.
		apiClient = new GoogleApiClient.Builder(activity)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener).build();
		apiClient.connect();
	}


	public void setItems(ArrayList<ArrayList<String>> items) {
		this.items.removeAll(this.items);
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so getView can show the "no alarm set" placeholder.
		if (items.size() <= 0)
			return 1;
		else
			return items.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from items, so no item object or stable id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Id of the alarm whose geofence is being removed
	String pendingUuid = "";
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final View view;
		final AlarmViewHolder holder;
		
		
		// Without a view to recycle, one is inflated and its holder is built once; a recycled view
		// brings its holder in its tag.
		if (convertView == null) {
			
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = inflater.inflate(R.layout.list_item_alarm_history, null);
			
			holder = new AlarmViewHolder();
			
			holder.positionView = (MyTextView_Bold) view
					.findViewById(R.id.lv_pos);
			
			holder.stationNameView = (MyTextView_Bold) view
					.findViewById(R.id.lv_station_name);
			
			holder.latitudeView = (MyTextView_Medium) view
					.findViewById(R.id.lv_latitude);
			
			holder.longitudeView = (MyTextView_Medium) view
					.findViewById(R.id.lv_longitude);
			
			holder.radiusView = (MyTextView_Medium) view
					.findViewById(R.id.lv_radius);
			
			holder.deleteButton = (ImageView) view
					.findViewById(R.id.lv_delete);
			
			view.setTag(holder);
		}
		else {
			
			view = convertView;
			holder = ((AlarmViewHolder) view.getTag());
		}


		
 

		// Only position 0 is asked for here, because getCount returns 1 for an empty list.
		if (items.size() <= 0) {
			
			holder.positionView.setText("0.");
			holder.stationNameView.setText(this.activity.getResources().getString(R.string.text_no_alarm_set));
			holder.latitudeView.setText(" - ");
			holder.longitudeView.setText(" - ");
			holder.radiusView.setText(" - ");
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}
		else {

			// Positions are shown 1-based: position 0 shows "1.".
			holder.positionView.setText(position + 1 + ".");
			holder.stationNameView.setText(items.get(position).get(1));
			holder.latitudeView.setText(items.get(position).get(3));
			holder.longitudeView.setText(items.get(position).get(4));
			// The radius is index 2 with a unit appended, so "5" shows as "5 Kms".
			holder.radiusView.setText(items.get(position).get(2) + " Kms");

			// Made visible again because a recycled view may have been the placeholder, whose icon
			// was hidden.
			holder.deleteButton.setVisibility(View.VISIBLE);
			
			// The listener is replaced on every bind, so a recycled view deletes the row it now
			// shows and not the one it showed before.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					// The id is read when the icon is tapped, from whatever items holds at that
					// position then.
					pendingUuid = items.get(position).get(0);
					
					connectGoogleClient(activity);
	 			}
			});
		}

 
		return view;
	}
	
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int cause) {

			System.out.println("ADAPTER-- Connecting to GoogleApiClient suspended.");
			
			// The pending id is cleared so a later callback cannot act on it.
			pendingUuid = "";
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			List<String> uuids = new ArrayList<String>();
			// The one pending id is used as the geofence request id to remove.
			uuids.add(pendingUuid);
			
			if (uuids.size() > 0) {
				
				LocationServices.GeofencingApi.removeGeofences(
						apiClient, uuids)
						.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.isSuccess()) {

							// The alarm is deleted only after the service confirms the removal;
							// items is then refilled in place from the database and the list
							// redrawn.
							AlarmDatabase db = new AlarmDatabase(activity);
							db.deleteAlarm(pendingUuid);
							
							items.removeAll(items);
			        		items.addAll(db.getAlarms());
			        		
			        		notifyDataSetChanged();
							
							System.out.println("ADAPTER-- GeoFence Removed - UUID: " + pendingUuid);
						} else {
							
							System.out.println("ADAPTER-- Removing geofence failed: " + status.getStatusCode());
						}
						
						// Runs for both success and failure, so the next tap starts from an empty
						// id and builds a fresh client.
						pendingUuid = "";
						apiClient.disconnect();
					}
				});
			}
		}
	};

	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener =  new GoogleApiClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult result) {
				
				System.out.println("ADAPTER-- onConnectionFailed");
				pendingUuid = "";
			}
		};

}
