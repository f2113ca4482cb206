/*
 * PNR entry screen. It restores the last entered PNR from shared preferences and clears the field
 * when its right icon is tapped. On submit it opens PnrStatusResult with the text as the "pnr"
 * extra when the text has more than one character, and saves the text in either case. Native and
 * interstitial ads load on create. A progress overlay is hidden after five seconds, when the
 * interstitial loads, or two seconds after the ad fails.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import media.mixer.app.livetrainstatus.R;

public class PnrStatus extends BaseActivity{

	AutoCompleteTextView pnrInput;
	protected static final String TAG = "PnrStatus";
	 /**
	  * True from onStart or onResume until the next onPause, onStop or onDestroy.
	  */
	 boolean resumed;
	SharedPreferences prefs;
	private RelativeLayout adProgressLayout;
	private InterstitialAd interstitialAd;
	/**
	 * Called in onCreate after adProgressLayout is assigned, since both the loaded and the error
	 * callbacks hide it.
	 */
	private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                if (interstitialAd != null) {
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }

            }

            @Override
            public void onError(Ad ad, AdError error) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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
        // load the ad
        interstitialAd.loadAd();


    }
	/**
	 * Click handler that opens an app store listing through a market: URI with ACTION_VIEW.
	 */
	public void ad(View v) {
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.money.expensemanager"));
		startActivity(marketIntent);
		
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK and finishes without calling super, so the result is set before the
		// activity closes.
		setResult(RESULT_OK);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnrstatus);
		LinearLayout adview = (LinearLayout) findViewById(R.id.native_ad_container);
		loadNativeAd(adview);
		initAds();
		showInterstitial();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(
				R.string.pnr_status1));
		prefs = getSharedPreferences("media.mixer.app.livetrainstatus",MODE_PRIVATE);
		pnrInput=(AutoCompleteTextView)findViewById(R.id.pnr);
		pnrInput.setText(prefs.getString("pnr",""));
		pnrInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Index 2 is the right-hand icon. A touch within its width from the right edge
					// clears the text and consumes the event; other touches edit normally.
					if (event.getX() < (pnrInput.getWidth() - pnrInput
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {


					} else {
						pnrInput.getText().clear();
						return true;
					}

				}

				return false;
			}
		});
		adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
		adProgressLayout.setVisibility(View.VISIBLE);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				adProgressLayout.setVisibility(View.GONE);
			}
		}, 5000);

		loadInterstitialAd();
		// Prints the device's ANDROID_ID setting to standard output.
		System.out.println("android_id:::::::::::"+ Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID));

	}

	@Override
	protected void onDestroy() {
		resumed = false;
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

	public void submit(View view) {
		Intent i = new Intent(this, PnrStatusResult.class);
		// Only length is checked: an empty field or "1" does not open the result screen, while
		// "12" does.
		if(pnrInput.getText().toString().length() > 1){
			i.putExtra("pnr", pnrInput.getText().toString());
			startActivity(i);
			
		}
		
		// commit saves synchronously, so the text reappears the next time onCreate runs.
		prefs.edit().putString("pnr", pnrInput.getText().toString()).commit();
	}
}
