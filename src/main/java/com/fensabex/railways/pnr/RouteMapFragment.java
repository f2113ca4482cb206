/*
 * Draws a train's route on a map. onCreateView finds the child SupportMapFragment and asks for the
 * map. onMapReady stores the map, sets a starting view and calls fetchRouteIfOnline, which either
 * fetches the route or offers an offline retry dialog. fetchRouteAndDraw requests the schedule for
 * the saved "traincode" and takes the station code in parentheses from each stop name. It looks up
 * each code's coordinates in two bundled asset arrays, places a marker for each located stop,
 * joins consecutive markers with red segments and fits the camera to them. The map must be ready
 * before the fetch, because the response listener draws on map.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteMapFragment extends Fragment implements
		OnMapReadyCallback {
	final String TAG = "RouteMapFragment";
	GoogleMap map;
	String trainName;
	String trainCode;
	SharedPreferences prefs;
	/**
	 * Stop names in schedule order, cleared and refilled on each response.
	 */
	ArrayList<String> stationNames = new ArrayList<String>();
	/**
	 * One entry for each located stop: latitude text, longitude text, then the name before "(".
	 * The order follows stationNames, leaving out stops without coordinates.
	 */
	ArrayList<ArrayList<String>> stationLatLngs = new ArrayList<ArrayList<String>>();
	private SupportMapFragment mapFragment;

	/**
	 * Same test as RouteListFragment.isNetworkAvailable: true only if the mobile or Wi-Fi network
	 * is connected.
	 */
	public static final boolean isNetworkAvailable(final Context context) {
		if (context == null)
			return false;

		final ConnectivityManager check_connection = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (check_connection == null)
			return false;

		NetworkInfo mobile_info = check_connection
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi_info = check_connection
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean mobile_network = mobile_info == null ? false
				: mobile_info.isConnected();
		boolean wifi_network = wifi_info == null ? false : wifi_info
				.isConnected();

		if (mobile_network || wifi_network)
			return true;
		else
			return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_route_map, container, false);

		// fetchRouteAndDraw reads this later. It is the same file that TrainListAdapter writes
		// "traincode" into.
		prefs = getContext().getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
		// The map is a child fragment of this fragment's layout, so it is looked up through the
		// child manager. getMapAsync calls onMapReady once the map can be used.
		mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
		mapFragment.getMapAsync(this);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// A fixed starting camera at zoom 4.1 shows until the route is known. If any stops are
		// located, the fit to the stations replaces it.
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(new LatLng(23.792585, 80.626257), 4.1f));
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		// Stored before the fetch starts, because the response listener adds markers and lines
		// through this field.
		map = googleMap;
		fetchRouteIfOnline();
	}

	public void fetchRouteIfOnline() {
		try {
			if (isNetworkAvailable(getActivity().getApplicationContext())) {
				fetchRouteAndDraw();
			} else {
				// Same non-cancellable choice as in RouteListFragment: Yes repeats the check and
				// No finishes the activity.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setMessage(
						getResources().getString(R.string.msg_connect_internet))
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										fetchRouteIfOnline();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										getActivity().finish();
									}
								});
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Parses the saved "traincode" value the same way as RouteListFragment: the name comes before
	 * the last '-' and the numeric code after it. With no '-' the name is empty and the whole
	 * value is the code.
	 */
	private void fetchRouteAndDraw() {
		try {
			trainCode = prefs.getString("traincode", "12963");
			trainName = trainCode.substring(0,
					Math.max(0, trainCode.lastIndexOf("-"))).trim();
			trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1,
					trainCode.length()).trim();

			// Unlike RouteListFragment, this always uses the feed-one address.
			String scheduleURL = "http://feed-one.example/api/newtrainschedule?trainNum="
					+ trainCode;
			StringRequest strReq = new StringRequest(
					Request.Method.GET, scheduleURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Only scheduleData is read here; the rest of the response is not
								// used.
								JSONObject respObj = new JSONObject(response);
								JSONArray array = respObj
										.getJSONArray("scheduleData");
								// Each load lists its own stations, so a map drawn again
								// shows them once.
								stationNames.clear();
								stationLatLngs.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									stationNames.add(obj
											.getString("stationName"));
								}
								// Two bundled assets form a lookup table. The keys array holds
								// station codes, and the values array holds, at the same index,
								// the "lat,lng" text for that code. Both assets are loaded again
								// on every response.
								InputStream is = getActivity()
										.getAssets().open(
												"array_station_location_keys.json");
								// The buffer is sized from available() and filled by a single
								// read, then decoded as UTF-8.
								byte[] abyte0 = new byte[is.available()];
								is.read(abyte0);
								is.close();
								String json2 = new String(abyte0, "UTF-8");
								JSONArray arr;
								arr = new JSONArray(json2);
								ArrayList<String> alDataKeys = new ArrayList<String>();
								for (int i = 0; i < arr.length(); i++) {
									alDataKeys.add(arr.getString(i));
								}
								is = getActivity()
										.getAssets().open(
												"array_station_location_values.json");
								abyte0 = new byte[is.available()];
								is.read(abyte0);
								is.close();
								String json3 = new String(abyte0, "UTF-8");
								JSONArray arr2;
								arr2 = new JSONArray(json3);
								ArrayList<String> alDataLatLng = new ArrayList<String>();
								for (int i = 0; i < arr2.length(); i++) {
									alDataLatLng.add(arr2.getString(i));
								}
								for (int i = 0; i < stationNames.size(); i++) {
									try {
										// Takes the text between the first "(" and the first ")",
										// e.g. "Some City (SC)" gives "SC". A name without both
										// parentheses makes substring throw, and the catch below
										// skips just that stop.
										String stationCode = stationNames.get(i)
												.substring(
														stationNames.get(i)
																.indexOf("(") + 1,
														stationNames.get(i)
																.indexOf(")"))
												.trim();
										int position = alDataKeys
												.indexOf(stationCode);
										// Codes missing from the keys are logged and the stop gets
										// no marker. The next segment then joins that stop's
										// located neighbours directly.
										if (position == -1)
											System.out.println(i
													+ ":.... DATA "
													+ ":: NOT FOUND -- "
													+ stationCode);
										else {
											// The value is split on commas: index 0 is used as
											// latitude and index 1 as longitude, the order the
											// markers read them in.
											String latLng[] = alDataLatLng
													.get(position).split(",");
											ArrayList<String> stationData = new ArrayList<String>();
											stationData.add(latLng[0]);
											stationData.add(latLng[1]);
											// The title is the text before "(", untrimmed, e.g.
											// "Some City " with its trailing space.
											stationData.add(stationNames
													.get(i)
													.substring(
															0,
															stationNames.get(i)
																	.indexOf(
																			"(")));
											stationLatLngs.add(stationData);
										}
									} catch (Exception e) {
										System.out.println(i
												+ ". DATA "
												+ ":: Data Adapter - Error Catched:: "
												+ e.getMessage());
									}
								}
								System.out.println("DATA " + ":: Data :: "
										+ stationNames.size());
								System.out.println("DATA " + ":: LatLong :: "
										+ stationLatLngs.size());

								// With no located stops, nothing is drawn and the camera stays at
								// the starting view.
								if (stationLatLngs.size() != 0
										&& stationNames.size() != 0) {
									for (int i = 0; i < stationLatLngs.size(); i++) {
										map.addMarker(new MarkerOptions()
												.position(new LatLng(
														Double.parseDouble(stationLatLngs
																.get(i).get(0)),
														Double.parseDouble(stationLatLngs
																.get(i).get(1))))
												.title(stationLatLngs
														.get(i).get(2))
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.marker)));
										// Each segment joins the previous located stop to this
										// one, so n stops give n-1 segments; for example, 3 stops
										// give 2 lines.
										if (i != 0)
											map.addPolyline(new PolylineOptions()
													.add(new LatLng(
															Double.parseDouble(stationLatLngs
																	.get(i - 1)
																	.get(0)),
															Double.parseDouble(stationLatLngs
																	.get(i - 1)
																	.get(1))),
															new LatLng(
																	Double.parseDouble(stationLatLngs
																			.get(i)
																			.get(0)),
																	Double.parseDouble(stationLatLngs
																			.get(i)
																			.get(1))))
													.width(8f)
													.color(Color.RED));
									}

									// The bounds cover every marker, and newLatLngBounds adds 50
									// pixels of padding around them.
									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									for (ArrayList<String> item : stationLatLngs) {
										builder.include(new LatLng(
												Double.parseDouble(item.get(0)),
												Double.parseDouble(item.get(1))));
									}
									map.animateCamera(CameraUpdateFactory
											.newLatLngBounds(builder.build(), 50));
								}
							} catch (Exception e) {

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							try {
								// Shows a server-error dialog. Retry goes back through the network
								// check, and Cancel finishes the activity only while the fragment
								// is still attached.
								new AlertDialog.Builder(getActivity())
										.setTitle(
												getResources().getString(
														R.string.server_error))
										.setMessage(
												getResources().getString(
														R.string.msg_server_error))
										.setIcon(R.drawable.alert_logo)
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (getActivity() != null)
															getActivity().finish();
													}
												})
										.setPositiveButton("Retry",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														fetchRouteIfOnline();
													}
												}).create().show();
								System.out.println("DATA " + ":: "
										+ ":: catch2:::::::::::::"
										+ error.getMessage());
							} catch (Exception e) {

							}
						}
					});

			// Queued under the same tag string that RouteListFragment uses.
			AppController.getInstance().addToRequestQueue(strReq,
					"cancelled_obj_req");
		} catch (Exception e) {

		}
	}
}
