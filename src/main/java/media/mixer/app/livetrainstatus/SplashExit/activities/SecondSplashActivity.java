package media.mixer.app.livetrainstatus.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fensabex.railways.pnr.Lang_Theme;
import com.fensabex.railways.pnr.MainActivity;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.Receiver.NetworkChangeReceiver;
import media.mixer.app.livetrainstatus.SplashExit.adapter.SecondSplashAdapter;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;
import media.mixer.app.livetrainstatus.SplashExit.network.AppDataLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second splash screen: shows the promoted apps of the splash list and starts the app, with the
 * first-run language and theme choice (Lang_Theme) on the first start and the home screen after
 * that. Back asks through ExitActivity; a confirmed exit closes this screen with RESULT_OK, so the
 * first splash closes too.
 */
public class SecondSplashActivity extends AppCompatActivity
		implements AppDataLoader.AppsCallback {
	/**
	 * The code tells the exit screen's result apart in onActivityResult.
	 */
	private static final int EXIT_REQUEST_CODE = 1021;

	private NetworkChangeReceiver networkReceiver;
	private RecyclerView appList;
	private AppDataLoader appLinkManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_second_splash);
		appLinkManager = new AppDataLoader();

		TextView titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setTypeface(AppHelper.getTypeface(this));
		appList = (RecyclerView) findViewById(R.id.rvApplist);
		appList.setLayoutManager(new LinearLayoutManager(this));

		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lang_Theme writes "first_time" when the first choice is confirmed.
				SharedPreferences preferences = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
				// The default is false, so with no stored flag the language and theme choice
				// opens.
				if (preferences.getBoolean("first_time", false)) {
					startActivity(new Intent(SecondSplashActivity.this, MainActivity.class));
				} else {
					startActivity(new Intent(SecondSplashActivity.this, Lang_Theme.class));
				}
			}
		});
	}

	@Override
	public void onAppsLoaded(ArrayList<AppItem> appItems, boolean isExit) {
		// Results for the exit list are ignored here.
		if (!isExit) {
			if (appItems != null && appItems.size() > 0) {
				// A non-empty list is kept in AppHelper.firstList so later loads skip the request.
				// An empty or null result shows an empty list and leaves firstList unchanged.
				AppHelper.firstList = appItems;
			} else {
				appItems = new ArrayList<>();
			}
			appList.setAdapter(new SecondSplashAdapter(this, appItems));
		}
	}

	public void loadAppLinks() {
		// The kept list is used first, then the network, then the stored JSON. firstList must not
		// be null.
		if (AppHelper.firstList.size() > 0) {
			appList.setAdapter(new SecondSplashAdapter(this, AppHelper.firstList));
		} else if (AppHelper.isNetworkAvailable(this)) {
			appLinkManager.fetchApps(this, "/app_link/media_app_zone_splash/", false);
		} else {
			// With no network the last cached splash list is shown.
			try {
				// Stored text that is missing or malformed and raises JSONException ends in an
				// empty list.
				JSONObject splashObject = new JSONObject(AppHelper.getPref(this, "splash_json"));
				onAppsLoaded(appLinkManager.parseApps(splashObject.getJSONArray("data")), false);
			} catch (JSONException e) {
				onAppsLoaded(null, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes this screen directly; only a confirmed exit does.
		startActivityForResult(new Intent(this, ExitActivity.class), EXIT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed exit is passed on, so the first splash finishes as well.
		if (requestCode == EXIT_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so one is
		// registered at a time.
		networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(networkReceiver);
	}
}
