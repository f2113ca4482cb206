/*
 * Runs the full-screen first splash screen. On creation it sets up and preloads an interstitial
 * ad, wires three buttons and a three-column app grid, and runs a one-time first-launch task
 * tracked in shared preferences; on Android M and later it then asks for storage and location
 * permissions. App lists arrive asynchronously through onAppsLoaded: the list flagged not-second
 * fills AppHelper.firstList and the grid, and the second-flagged list fills AppHelper.secondList.
 * Without a network, loadSplashJson shows apps from cached JSON instead. A connectivity receiver
 * is registered in onResume and unregistered in onPause, so the two calls must stay paired.
 */
package media.mixer.app.livetrainstatus.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.Receiver.NetworkChangeReceiver;
import media.mixer.app.livetrainstatus.SplashExit.task.TokenTask;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;
import media.mixer.app.livetrainstatus.SplashExit.adapter.FirstSplashAdapter;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;
import media.mixer.app.livetrainstatus.SplashExit.network.AppDataLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSplashActivity extends AppCompatActivity
		implements AppDataLoader.AppsCallback {
	/**
	 * Only permission results carrying this code are handled here; results for any other code go
	 * to super.
	 */
	private static final int PERMISSION_REQUEST_CODE = 111;
	private InterstitialAd interstitialAd;

	private NetworkChangeReceiver networkReceiver;
	private ImageView getStartedView, showMoreView, rateView;
	/**
	 * Read only in sendFirstLaunch; while it is 0, a missing "gm" preference is seeded with "0".
	 */
	private int pendingFlag;
	private RecyclerView appList;
	private FirstSplashAdapter adapter;
	private AppDataLoader appLinkManager;
	private TextView titleView;

	/**
	 * The placement id comes from R.string.fb_inter. Errors are only logged, and a dismissal
	 * triggers loadAd so a fresh ad can be ready for the next showAd call.
	 */
	private void loadInterstitial(final Context context) {
		interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError error) {
				Log.e("adserror", " " + error.getErrorMessage());
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				loadAd();
			}
		});

	}

	/**
	 * The null guard matters because interstitialAd stays null until loadInterstitial has run.
	 */
	private void loadAd() {
		if (interstitialAd != null)
			interstitialAd.loadAd();
	}

	// The "gm" preference is "0" until the first-launch task has been started, then "1".
	private void sendFirstLaunch(String packageName) {
		// The preferences file is named after the package, and it is stored in the static
		// preferences field.
		preferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		gmValue = preferences.getString("gm", "");
		// Example: on a fresh install "gm" reads "" and is seeded to "0". If the device is online,
		// TokenTask runs and "gm" becomes "1", so later launches skip it. If offline, "gm" stays
		// "0" and the task is retried on the next launch.
		if (pendingFlag == 0) {
			if (gmValue.equals("")) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("gm", "0");
				editor.commit();
				gmValue = preferences.getString("gm", "");
			}
		}
		if (AppHelper.isNetworkAvailable(this)) {
			try {
				if (gmValue.equals("0")) {
					TokenTask taskToken = new TokenTask(getApplicationContext());
					taskToken.execute(packageName);
					editor = preferences.edit();
					editor.putString("gm", "1");
					editor.commit();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onAppsLoaded(ArrayList<AppItem> appItems, boolean isSecond) {
		if (!isSecond) {
			if (appItems != null && appItems.size() > 0) {
				AppHelper.firstList = appItems;
			} else {
				AppHelper.firstList = new ArrayList<>();
				// Reassigned so that showAppList gets the non-null empty list instead of a null
				// argument.
				appItems = AppHelper.firstList;
			}
			showAppList(appItems);
		} else {
			if (appItems != null && appItems.size() > 0) {
				AppHelper.secondList = appItems;
			} else {
				AppHelper.secondList = new ArrayList<>();
			}
		}
	}

	private void showAppList(ArrayList<AppItem> list) {
		appList.setVisibility(View.VISIBLE);
		// A new adapter is built on every call rather than updating the current one.
		adapter = new FirstSplashAdapter(this, list);
		appList.setAdapter(adapter);
	}

	/**
	 * Online, a splash fetch always starts. An exit fetch starts only when secondList is empty. A
	 * non-empty firstList is shown at once; otherwise a second splash fetch is started. Offline,
	 * the cached JSON is used. It needs AppHelper.firstList and secondList to be non-null.
	 */
	public void loadAppLinks() {
		if (AppHelper.isNetworkAvailable(this)) {
			loadSplashLinks();
			if (AppHelper.secondList.size() <= 0) {
				loadExitLinks();
			}
			if (AppHelper.firstList.size() > 0) {
				showAppList(AppHelper.firstList);
			} else {
				loadSplashLinks();
			}
		} else {
			loadSplashJson();
		}

	}

	/**
	 * Shows the ad only if it has already loaded; otherwise nothing is shown and nothing waits.
	 */
	public void showAd() {
		if (interstitialAd != null) {
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1020 is the code the get-started button uses for SecondSplashActivity. A RESULT_OK there
		// closes this screen too.
		if ((requestCode == 1020 && resultCode == RESULT_OK)
				|| (requestCode == 1023 && resultCode == RESULT_OK)) {
			finish();
		}
	}

	/**
	 * The empty body means the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_first_splash);
		loadInterstitial(this);
		loadAd();
		// Installs a VM policy built with no detections enabled, replacing any earlier VM policy.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// Must exist before any fetch or parse method runs, since they all use it.
		appLinkManager = new AppDataLoader();
		setupViews();
		// The app name becomes the argument handed to TokenTask.
		sendFirstLaunch(getResources().getString(R.string.app_name));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestStoragePermissions();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onDestroy() {
		if (interstitialAd != null)
			interstitialAd.destroy();
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode != PERMISSION_REQUEST_CODE) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Each permission is preset to 0, which equals PERMISSION_GRANTED, so a permission missing
		// from the result arrays counts as granted. Example: READ denied (-1) makes the check
		// below true, so a toast is shown and the screen finishes. A location denial alone never
		// finishes it.
		HashMap<String, Integer> permissionResults = new HashMap<>();
		permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
		permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
		permissionResults.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
		permissionResults.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);

		// Assumes grantResults is at least as long as permissions.
		for (int i = 0; i < permissions.length; i++) {
			permissionResults.put(permissions[i], grantResults[i]);
		}

		if (permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| permissionResults
						.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Toast.makeText(getApplicationContext(),
						"My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in "
								+ "Applications Settings",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Adds the permission to the list whenever it is not granted. It returns false only when the
	 * permission is missing and no rationale should be shown.
	 */
	private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
				if (!shouldShowRequestPermissionRationale(permission)) {
					return false;
				}
			}
		}
		return true;
	}

	private void requestStoragePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionsNeeded = new ArrayList<>();

			final List<String> permissionsList = new ArrayList<>();
			if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				permissionsNeeded.add("Read Storage");
			}
			if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionsNeeded.add("Write Storage");
			}
			if (!addPermissionIfMissing(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
				permissionsNeeded.add("To Get Location");
			}
			if (!addPermissionIfMissing(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				permissionsNeeded.add("To Get Location");
			}
			// Only missing permissions are requested, all in one dialog; if none are missing, no
			// dialog appears.
			if (permissionsList.size() > 0) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
						PERMISSION_REQUEST_CODE);
			}
		}
	}

	/**
	 * Static fields, so they are shared by every instance of this activity.
	 */
	static SharedPreferences preferences;
	static SharedPreferences.Editor editor;
	/**
	 * Holds the "gm" value read and updated by sendFirstLaunch.
	 */
	String gmValue;

	private void setupViews() {
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setTypeface(AppHelper.getTypeface(this));
		getStartedView = (ImageView) findViewById(R.id.getstarted);
		showMoreView = (ImageView) findViewById(R.id.showmoreapp);
		rateView = (ImageView) findViewById(R.id.rateasapp);

		getStartedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started for a result with code 1020 so that onActivityResult can finish this
				// screen. The ad is shown right after the launch call.
				startActivityForResult(new Intent(FirstSplashActivity.this, SecondSplashActivity.class),
						1020);
				showAd();
			}
		});

		showMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// acLink may come from the cached JSON. Any exception, such as a null or
					// unopenable link, ends in the toast.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelper.acLink)));
				} catch (Exception exception) {
					Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		rateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A market URI for this package. ActivityNotFoundException is thrown when no app
				// handles that scheme.
				Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(FirstSplashActivity.this, "Network Not Available", Toast.LENGTH_LONG).show();
				}
			}
		});

		appList = (RecyclerView) findViewById(R.id.rvApplist);
		appList.setHasFixedSize(true);
		// A vertical grid with three columns, not reversed.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
		appList.setLayoutManager(layoutManager);
	}

	private void loadSplashLinks() {
		// false marks this as the splash list, so onAppsLoaded stores it in firstList and shows
		// it.
		appLinkManager.fetchApps(this, "/app_link/media_app_zone_splash/", false);
	}

	private void loadExitLinks() {
		// true marks this as the exit list, so onAppsLoaded only stores it in secondList.
		appLinkManager.fetchApps(this, "/app_link/media_app_zone_exit/", true);
	}

	// Falls back to the cached splash JSON when there is no network.
	private void loadSplashJson() {
		String jsonStr = AppHelper.getPref(FirstSplashActivity.this, "splash_json");
		// A missing or empty cache leaves the screen as it is.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject splashObject = new JSONObject(jsonStr);
				// getBoolean throws JSONException when "status" is absent, and the catch below
				// handles it.
				if (splashObject.getBoolean("status")) {
					// optString returns "" rather than null for a missing key, so the isEmpty
					// check is what decides here.
					if (splashObject.optString("ac_link") != null
							&& !TextUtils.isEmpty(splashObject.optString("ac_link"))) {
						AppHelper.acLink = splashObject.optString("ac_link");
					}
					if (splashObject.optString("privacy_link") != null
							&& !TextUtils.isEmpty(splashObject.optString("privacy_link"))) {
						AppHelper.privacyLink = splashObject.optString("privacy_link");
					}
					JSONArray splashAr = splashObject.getJSONArray("data");
					// An empty "data" array leaves the grid unchanged.
					if (splashAr.length() != 0) {
						ArrayList<AppItem> apps = appLinkManager.parseApps(splashAr);
						// A malformed cached list parses to null and is shown as an empty list.
						if (apps == null) apps = new ArrayList<>();
						showAppList(apps);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
