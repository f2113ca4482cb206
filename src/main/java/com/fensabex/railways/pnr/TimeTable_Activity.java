/*
 * Search screen for a train timetable: it shows ads, fills an autocomplete field with train names
 * read from the local database, and on submit saves the entry to shared preferences and opens
 * TimeTable. The "traincode" value it writes is the one TimeTable splits at the last hyphen, and
 * the field is prefilled from "src5" with the previous entry.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import com.app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class TimeTable_Activity extends BaseActivity {

	protected static final String TAG = "TimeTable_Activity";
	SharedPreferences prefs;
	AutoCompleteTextView trainNameInput;

	private InterstitialAd interstitialAd;
	private RelativeLayout adProgressLayout;

	boolean resumed;

	/**
	 * Reports RESULT_OK to the caller on back as well as closing.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows the interstitial as soon as it loads and hides the loading overlay; on an ad error the
	 * overlay is hidden two seconds later instead.
	 */
	private void loadInterstitialAd() {

		interstitialAd = new InterstitialAd(this,
				getString(R.string.fb_inter));

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				if (interstitialAd != null)
					if (interstitialAd.isAdLoaded()) {
						adProgressLayout.setVisibility(View.GONE);
						interstitialAd.show();
					} else
						return;
			}

			@Override
			public void onError(Ad ad, AdError error) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adProgressLayout.setVisibility(View.GONE);
					}
				}, 2000);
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

			}
		});
		interstitialAd.loadAd();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchtrainshedule);
		LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		showNativeAd(nativeAdContainer);

		initAds();
		showInterstitial();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.time_table1));
		prefs = getSharedPreferences("media.mixer.app.livetrainstatus",
				Context.MODE_PRIVATE);
		trainNameInput = (AutoCompleteTextView) findViewById(R.id.trainname);
		trainNameInput.setText(prefs.getString("src5", ""));
		// A touch counts as a tap on the end-side compound drawable when its x falls within that
		// drawable's width of the field's right edge; such a tap clears the text and consumes the
		// event.
		trainNameInput.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		            if(event.getX() >= (trainNameInput.getWidth() - trainNameInput.getCompoundDrawables()[2].getBounds().width())) {
		                // clicked on clear icon
		                trainNameInput.getText().clear();
		                return true;
		            }
		        }
		        return false;
		    }
		});
		adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
		adProgressLayout.setVisibility(View.VISIBLE);

		// The overlay is hidden after five seconds regardless of which ad callback fires, or
		// whether any does.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adProgressLayout.setVisibility(View.GONE);
			}
		}, 5000);

		loadInterstitialAd();

		// Autocompletetextview implementation
		try {
			final List<String> trainNames = new ArrayList<String>();
			DatabaseHelper db = new DatabaseHelper(this);
			// createDatabase runs before openDatabase; any exception from setup or reading is
			// printed and leaves the field without suggestions.
			db.createDatabase();
			db.openDatabase();
			// The loop reads before advancing, so it relies on queryTrains returning a cursor
			// already on a row; column 4 supplies each suggestion.
			Cursor c = null;
			try {
				c = db.queryTrains();
				if (c != null) {
					do {
						trainNames.add(c.getString(4));
						System.out
								.println("get station:::::::::::::::" + c.getString(4));
					}

					while (c.moveToNext());
				}
			} finally {
				// The cursor and the database are closed even when reading a row throws.
				if (c != null) {
					c.close();
				}
				db.closeDatabase();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, trainNames);
			// Suggestions appear from the first typed character.
			trainNameInput.setThreshold(1);
			trainNameInput.setAdapter(adapter);
		} catch (Exception e) {
			System.out.println("get station error:::::::::::::::" + e);
		}
	}

	@Override
	protected void onDestroy() {
		resumed = false;
		// Releases the interstitial's resources when the screen goes away.
		if (interstitialAd != null)
			interstitialAd.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		resumed = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		resumed = false;
		super.onStop();
	}

	/**
	 * Takes a View so it can serve as a click handler. Both keys are written with commit, which
	 * finishes before returning, so TimeTable reads the new value; the entry is saved even without
	 * a hyphen, but TimeTable opens only when one is present, matching the "<name> - <number>"
	 * form it splits.
	 */
	public void submit(View v) {
		Intent sendData = new Intent(TimeTable_Activity.this, TimeTable.class);
		prefs.edit().putString("src5", trainNameInput.getText().toString().trim()).commit();
		prefs.edit().putString("traincode", trainNameInput.getText().toString().trim()).commit();
		if (trainNameInput.getText().toString().trim().contains("-")) {
			startActivity(sendData);
		}
	}

}
