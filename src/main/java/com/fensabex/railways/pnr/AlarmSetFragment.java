/*
 * Lets the user pick a station by name and a distance in kilometres, then registers a circular
 * geofence around that station so that a service is started when the device enters or leaves it.
 * Station names and coordinates are loaded once into three parallel lists that share indexes.
 * Pressing the set button checks the name and the location providers, builds the geofence through
 * addGeofence, and connects a fresh GoogleApiClient. Its onConnected callback attaches the alarm's
 * details to a PendingIntent and adds the geofence. On success it saves the alarm in AlarmDatabase
 * and resets the form. Fields such as alarmUuid, distanceKms and the station coordinates carry
 * state from the button press to those callbacks.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.station.data.StationDatabaseHelper;

import customfonts.MyTextView_Bold;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import media.mixer.app.livetrainstatus.R;

public class AlarmSetFragment extends Fragment implements LocationListener {

	AutoCompleteTextView stationNameField;
	SeekBar distanceSeekBar;
	ButtonRectangle setAlarmButton;
	MyTextView_Bold distanceLabel;
	/**
	 * These are parallel lists filled from the station database: index i of stationNames matches
	 * index i of latitudes and longitudes, so indexOf on a name finds its coordinates.
	 */
	List<String> stationNames = new ArrayList<String>();
	List<String> latitudes = new ArrayList<String>();
	List<String> longitudes = new ArrayList<String>();
	SharedPreferences sharedPreferences;
	LocationRequest locationRequest;
	PendingIntent geofencePendingIntent;
	GoogleApiClient apiClient;
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@SuppressLint({ "MissingPermission", "WrongConstant" })
		@Override
		public void onConnected(Bundle connectionHint) {
			System.out.println("onConnected");
			// The last known location only updates currentLatitude and currentLongitude, because
			// the geofence has already been built from the station's coordinates before the client
			// connects.
			Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

			if (mCurrentLocation == null) {

				// With no cached fix, updates are requested at the one-second, high-accuracy
				// settings from onCreateView, and onLocationChanged stops them after the first
				// fix.
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, AlarmSetFragment.this);
			} else {

				currentLatitude = mCurrentLocation.getLatitude();
				currentLongitude = mCurrentLocation.getLongitude();

			}

			try {

				// The extras carry the alarm's station, radius, uuid and station coordinates to
				// GeofenceTransitionsIntentService when the geofence fires.
				Intent intent = new Intent(getActivity(),
						GeofenceTransitionsIntentService.class);

				intent.putExtra("station", stationNameField.getText().toString().trim());
				intent.putExtra("kms", String.valueOf(distanceKms));
				intent.putExtra("uuid", alarmUuid);
				intent.putExtra("stationLat", String.valueOf(stationLatitude));
				intent.putExtra("stationLong", String.valueOf(stationLongitude));
				
				// The request code comes from the alarm's UUID, so each alarm keeps its own
				// PendingIntent and its own extras.
				geofencePendingIntent = PendingIntent.getService(getActivity(), alarmUuid.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// This registers the single geofence held in geofenceList under the PendingIntent,
				// and the outcome arrives later in onResult.
				LocationServices.GeofencingApi.addGeofences(apiClient, buildGeofencingRequest(),
						geofencePendingIntent).setResultCallback(
						new ResultCallback<Status>() {

							@Override
							public void onResult(Status status) {

								if (status.isSuccess()) {

									System.out.println("Saving Geofence");

									// The alarm is saved only after a successful registration,
									// with numbers stored as text; for example, a 5 km radius is
									// stored as "5".
									AlarmDatabase alarmdb = new AlarmDatabase(getActivity());
									alarmdb.insertAlarm(alarmUuid, stationNameField.getText().toString().trim(), String.valueOf(distanceKms), String.valueOf(stationLatitude), String.valueOf(stationLongitude));
									
									
									
									// This resets the form to its starting state: an empty name,
									// the slider at 5 and no uuid, so the next press makes a new
									// id in addGeofence.
									stationNameField.getText().clear();
									distanceSeekBar.setProgress(5);
									stationLatitude = 0;
									stationLongitude = 0;
									alarmUuid = null;
									
								} else {

									System.out
											.println("Registering Geofence failed: "
													+ status.getStatusCode()
													+ " : "
													+ status.getStatusMessage());
								}

							}

						});

			} catch (SecurityException securityException) {
				// Reached when location permission is missing, in which case the alarm is neither
				// registered nor saved.
				System.out.println("---------------Error");
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			System.out.println("onConnectionSuspended");

		}
	};

	/**
	 * Any connection failure shows an error dialog whose only button closes the hosting activity.
	 */
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			System.out.println("onConnectionFailed");

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(getResources().getString(R.string.error));
			alert.setMessage(getResources().getString(R.string.msg_error_location));
			alert.setCancelable(true);

			alert.setPositiveButton("Go Back",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							getActivity().finish();
						}
					});

			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	};

	/**
	 * Each press sets these to the station's coordinates before addGeofence runs, and they may
	 * later be overwritten by the device location in onConnected or onLocationChanged.
	 */
	double currentLatitude = 0, currentLongitude = 0;

	/**
	 * Holds only the geofence of the alarm being set; addGeofence clears it first, so each request
	 * sends that one geofence.
	 */
	private List<Geofence> geofenceList = new ArrayList<Geofence>();

	/**
	 * Coordinates of the chosen station, kept from the press until onResult saves them and then
	 * reset to 0.
	 */
	double stationLatitude = 0, stationLongitude = 0;
	
	/**
	 * The radius in kilometres, read from the slider on each press; the geofence radius is this
	 * value times 1000 metres.
	 */
	int distanceKms = 1;
	
	/**
	 * Set by addGeofence and used as the geofence request id, the PendingIntent request code and
	 * the database key; it is null between alarms.
	 */
	String alarmUuid = null;
	
	/**
	 * INITIAL_TRIGGER_ENTER makes the geofence fire at once if the device is already inside the
	 * circle when the geofence is added.
	 */
	private GeofencingRequest buildGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(geofenceList);
		return builder.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.alarmset_fragment_tab1, container, false);

		// Check for Google Play Service APK
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {

			// Without Play services the rest of the screen is not set up, and the dialog's button
			// finishes the activity.
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(getResources().getString(R.string.gps_not_found));
			alert.setMessage(getResources().getString(R.string.msg_gps));
			alert.setCancelable(true);

			alert.setPositiveButton("Go Back",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							getActivity().finish();
						}
					});

			AlertDialog alertDialog = alert.create();
			alertDialog.show();

		} else {

			sharedPreferences = getActivity().getSharedPreferences(
					"media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);

			stationNameField = (AutoCompleteTextView) rootView
					.findViewById(R.id.station_name);

			stationNameField
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_DOWN) {

								// A touch at or to the right of the left edge of the right-hand
								// compound drawable (index 2) counts as a tap on the clear icon,
								// which empties the field and consumes the event.
								if (event.getX() >= (stationNameField
										.getWidth() - stationNameField
										.getCompoundDrawables()[2]
										.getBounds().width())) {

									stationNameField.getText()
											.clear();
									return true;
								}
							}
							return false;
						}
					});

			try {

				// createDatabase and then openDatabase must run before getStations, and the first
				// three entries of each row are read as name, latitude and longitude.
				StationDatabaseHelper helper= new StationDatabaseHelper(getActivity());

				helper.createDatabase();
				helper.openDatabase();

				
				
				
				ArrayList<ArrayList<String>> stationDataArrayList = helper.getStations();
				
				for (int i = 0; i < stationDataArrayList.size(); i++) {

					stationNames.add(String.valueOf(stationDataArrayList.get(i).get(0)));
					latitudes.add(String.valueOf(stationDataArrayList.get(i).get(1)));
					longitudes.add(String.valueOf(stationDataArrayList.get(i).get(2)));

				}

				helper.closeDatabase();

				ArrayAdapter<String> stationNamesAdapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_dropdown_item_1line,
						stationNames);

				stationNameField.setThreshold(1);// will start working from first
												// character
				stationNameField.setAdapter(stationNamesAdapter);// setting the adapter data into the AutoCompleteTextView

			} catch (Exception e) {
				// If loading fails, the lists stay empty or partly filled, and any name not in
				// stationNames is rejected when the button is pressed.
				System.out.println("SIZE --- Catch::" + e.getMessage());
			}

			distanceLabel = (MyTextView_Bold) rootView
					.findViewById(R.id.distance);
			distanceSeekBar = (SeekBar) rootView
					.findViewById(R.id.distance_seekbar);

			// The slider starts at 5 km, and the label uses the plural unit string for values
			// above 1 and the singular one for 0 or 1.
			distanceSeekBar.setProgress(5);

			if (distanceSeekBar.getProgress() > 1) {

				distanceLabel.setText(getResources().getString(R.string.alert_before)
						+ " " + distanceSeekBar.getProgress() + " "
						+ getResources().getString(R.string.kms));

			} else {

				distanceLabel.setText(getResources().getString(R.string.alert_before)
						+ " " + distanceSeekBar.getProgress() + " "
						+ getResources().getString(R.string.km));
			}

			distanceSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						// This keeps the label in step with the slider; for example, progress 3
						// shows the alert prefix, 3 and the kms string.
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {

							if (progress > 1) {

								distanceLabel.setText(getResources().getString(
										R.string.alert_before)
										+ " "
										+ progress
										+ " "
										+ getResources()
												.getString(R.string.kms));

							} else {

								distanceLabel.setText(getResources().getString(
										R.string.alert_before)
										+ " "
										+ progress
										+ " "
										+ getResources()
												.getString(R.string.km));
							}
						}
					});

			// High-accuracy updates every second, used only when onConnected finds no last
			// location.
			locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
					.setInterval(1000L).setFastestInterval(1000L);

			setAlarmButton = (ButtonRectangle) rootView
					.findViewById(R.id.set_alarm);

			setAlarmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The name must be non-empty, at least 3 characters after trimming, and an
					// exact, case-sensitive match for an entry in stationNames; otherwise the
					// press does nothing.
					if (stationNameField.getText().toString().trim()
							.isEmpty()) {

						return;
					} else {

						if (stationNameField.getText().toString().trim()
								.length() < 3) {

							return;
						}

						if (stationNames.indexOf(stationNameField.getText()
								.toString().trim()) < 0) {

							return;
						}
					}

					LocationManager lm = (LocationManager) getActivity()
							.getSystemService(Context.LOCATION_SERVICE);
					boolean gps_enabled = false;
					boolean network_enabled = false;

					// Each provider check is wrapped separately, so an exception from one leaves
					// that flag false without skipping the other check.
					try {
						gps_enabled = lm
								.isProviderEnabled(LocationManager.GPS_PROVIDER);
					} catch (Exception ex) {
					}
					try {
						network_enabled = lm
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					} catch (Exception ex) {
					}

					// With both providers off, the user is offered location settings and no alarm
					// is created on this press.
					if (!gps_enabled && !network_enabled) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

						dialog.setTitle(getResources().getString(
								R.string.location_service_disabled));
						dialog.setMessage(getResources().getString(
								R.string.msg_alarm_location_service));
						dialog.setCancelable(true);
						dialog.setPositiveButton(
								"Open Location Settings",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int which) {

										getActivity().startActivity(new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS));

									}
								});

						AlertDialog alert = dialog.create();
						alert.show();

					} else {

						distanceKms = distanceSeekBar.getProgress();
						
						// A slider value of 0 would give a zero-metre circle, so such a press is
						// ignored.
						if(distanceKms == 0){
							
							return;
						}
						
						// Both coordinate pairs are parsed from the same station entry, and a
						// non-numeric entry throws NumberFormatException here.
						currentLatitude = Double.parseDouble(latitudes.get(stationNames.indexOf(stationNameField.getText().toString().trim())));
						currentLongitude = Double.parseDouble(longitudes.get(stationNames.indexOf(stationNameField.getText().toString().trim())));
						
						stationLatitude = Double
								.parseDouble(latitudes.get(stationNames
										.indexOf(stationNameField.getText()
												.toString().trim())));
						stationLongitude = Double
								.parseDouble(longitudes.get(stationNames
										.indexOf(stationNameField.getText()
												.toString().trim())));

						// This builds the geofence centred on the station (for example,
						// distanceKms 5 gives a 5000-metre circle) and creates the new alarmUuid
						// before the client connects.
						addGeofence(currentLatitude, currentLongitude, distanceKms);

						// An earlier press's client is let go, so it does not register this press's
						// geofence and save its alarm a second time.
						if (apiClient != null)
							apiClient.disconnect();
						// A new client is built for each press, and its onConnected callback uses
						// the state captured above.
						apiClient = new GoogleApiClient.Builder(
								getActivity())
								.addApi(LocationServices.API)
								.addConnectionCallbacks(connectionCallbacks)
								.addOnConnectionFailedListener(connectionFailedListener).build();

						// Connect the Google API client.
						apiClient.connect();

					}
				}
			});
		}

		return rootView;

	}

	public void addGeofence(double latitude, double longitude, int radiusKms) {

		// A fresh random UUID is made for each alarm, and clearing the list first means the next
		// request carries only this geofence.
		alarmUuid = UUID.randomUUID().toString();
		geofenceList.clear();
		// The geofence fires on both entering and leaving the circle and never expires, so it
		// stays registered until it is explicitly removed.
		geofenceList.add(new Geofence.Builder().setRequestId(alarmUuid).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
		.setCircularRegion(latitude, longitude, radiusKms * 1000)
		.setExpirationDuration(Geofence.NEVER_EXPIRE).build());

	}

	@Override
	public void onLocationChanged(Location location) {
		
		// Updates the current position from location callbacks; this does not alter geofences that
		// are already registered. The first fix ends the updates.
		currentLatitude = location.getLatitude();
		currentLongitude = location.getLongitude();
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the client created by the last press, if there was one.
		if (apiClient != null)
			apiClient.disconnect();
	}

}
