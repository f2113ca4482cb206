/*
 * Lets the user pick a train name from a database-backed autocomplete list and opens RouteResult
 * for it. onCreate restores the last entry from the preference key "src5" and fills the
 * suggestions from column 4 of each row returned by DatabaseHelper.queryTrains. It also starts an
 * interstitial ad load while an overlay covers the screen. The overlay is hidden by a 5 second
 * timer, by the ad being shown, or by a 2 second timer after an ad error. submit stores the
 * trimmed entry and opens RouteResult only when the entry contains a hyphen.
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

import java.util.ArrayList;
import java.util.List;

import com.app.database.DatabaseHelper;

import media.mixer.app.livetrainstatus.R;

public class RouteSchedule extends BaseActivity {
	/**
	 * True after onStart or onResume, and false after onPause, onStop or onDestroy.
	 */
	boolean isVisible;
	
	SharedPreferences prefs;
	AutoCompleteTextView trainNameView;

	protected static final String TAG = "RouteSchedule";
	private RelativeLayout	ll_Ad_Progress;
    private InterstitialAd interstitialAd;

    /**
     * The listener fires asynchronously and touches ll_Ad_Progress, so that field must be assigned
     * before this is called, as onCreate does.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                if (interstitialAd != null) {
                    // A load callback for an ad that reports not loaded leaves the overlay for the
                    // onCreate timer to hide.
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();

                }
            }

            @Override
            public void onError(Ad ad, AdError error) {

                // On error the overlay goes away 2 seconds later, or earlier if the 5 second timer
                // from onCreate fires first.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                };

                handler.postDelayed(r, 2000);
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
        // Request an ad
        interstitialAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // A caller that started this screen for a result gets RESULT_OK even when the user backs
        // out.
        setResult(RESULT_OK);
        finish();

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);

		LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
		loadNativeAd(nativeAdContainer);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.rs_details));

		prefs = getSharedPreferences("media.mixer.app.livetrainstatus",
				Context.MODE_PRIVATE);

		trainNameView = (AutoCompleteTextView) findViewById(R.id.trainname);

		trainNameView.setText(prefs.getString("src5", ""));

		// A tap on the right-hand drawable clears the field
		trainNameView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Index 2 is the right drawable, which must be set in the layout. For example,
					// with a 600 px field and a 48 px drawable, an ACTION_DOWN at x 552 or more
					// clears the text and consumes the event, while touches further left go on to
					// normal editing.
					if (event.getX() < (trainNameView.getWidth() - trainNameView
							.getCompoundDrawables()[2].getBounds().width())) {
						return false;
					} else {
						trainNameView.getText().clear();
						return true;
					}
				}
				return false;
			}
		});
		ll_Ad_Progress	=	(RelativeLayout)findViewById(R.id.ll_Ad_Progress);
		ll_Ad_Progress.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				ll_Ad_Progress.setVisibility(View.GONE);
			}
		};

		// This caps the overlay at 5 seconds even if the ad neither loads nor fails.
		handler.postDelayed(r, 5000);

		setupInterstitialAd();
		
		try {
			
			List<String> labels = new ArrayList<String>();
			DatabaseHelper db;
			db = new DatabaseHelper(this);
			db.createDatabase();
			db.openDatabase();
			Cursor cs = null;
			try {
				cs = db.queryTrains();
				if (cs != null) {
					// The do-while reads the current row before moving, so queryTrains must return
					// a cursor already on its first row. Any failure here skips setting the
					// adapter and is only printed by the outer catch.
					do {

						labels.add(cs.getString(4));
						System.out.println("get station:::::::::::::::" + cs.getString(4));
					} while (cs.moveToNext());
				}
			} finally {
				// The cursor and the database are closed even when reading a row throws.
				if (cs != null) {
					cs.close();
				}
				db.close();
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_dropdown_item_1line, labels);
			// Suggestions appear after one typed character.
			trainNameView.setThreshold(1);
			trainNameView.setAdapter(dataAdapter);

		} catch (Exception e) {
			System.out.println("get station error:::::::::::::::" + e);
		}

	}

	
	@Override
	protected void onDestroy() {
		isVisible = false;
		if (interstitialAd != null)
			interstitialAd.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onResume() {
		isVisible = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		isVisible = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isVisible = false;
		super.onStop();
	}

	public void submit(View v) {
	
			Intent intent = new Intent(RouteSchedule.this, RouteResult.class);
			// The same trimmed text is saved under two keys even when it is rejected below, so
			// onCreate shows it again next time.
			prefs.edit()
					.putString("src5", trainNameView.getText().toString().trim())
					.commit();
			prefs.edit()
					.putString("traincode", trainNameView.getText().toString().trim())
					.commit();

			// An entry without a hyphen, such as a bare number, does nothing. The intent carries
			// no extras.
			if (trainNameView.getText().toString().trim().contains("-")) {

				startActivity(intent);
			}

	}

}
