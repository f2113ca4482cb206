/*
 * Lets the user pick a station and opens its live status. On create it loads ads and shows a
 * progress overlay. The overlay is hidden after five seconds, when the interstitial loads, or two
 * seconds after the interstitial fails. The autocomplete list is filled from column 4 of every row
 * that queryTrains returns. The field also gets back the last submitted text from the "src5"
 * preference. submit opens LiveStatusResult only when the text passes two checks, and it saves the
 * text either way.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class LiveStatus extends BaseActivity {


    protected static final String TAG = PnrStatus.class.getSimpleName();

    AutoCompleteTextView stationInput;
    SharedPreferences preferences;
    /**
     * Set true in onStart and onResume, and false in onPause, onStop and onDestroy.
     */
    boolean isActive;

    private RelativeLayout adProgressLayout;
    private InterstitialAd interstitialAd;

    /**
     * Creates a new interstitial with the placement id from resources. It shows the ad as soon as
     * it loads, or clears the overlay two seconds after an error.
     */
    private void loadInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Checked again before show(), since the field may have been replaced or the ad
                // may not be ready.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Created on the main thread, so the hide runs there after two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }



    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    List<String> stations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livestatus);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        loadNativeAd(adContainer);
        initAds();
        showInterstitial();
        // Colouring the status bar directly needs API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
        preferences = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.live_status1));
        preferences = getSharedPreferences("media.mixer.app.livetrainstatus", MODE_PRIVATE);
        stationInput = (AutoCompleteTextView) findViewById(R.id.livestatus);
        // Restores the text saved by the last submit, or an empty field on first use.
        stationInput.setText(preferences.getString("src5", ""));
        stationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch on the right drawable clears the input
                    if (event.getX() >= (stationInput.getWidth() - stationInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        stationInput.getText().clear();
                        // Returning true consumes the touch, so the cleared field does not also
                        // get the tap.
                        return true;
                    }
                }
                return false;
            }
        });
        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        // The overlay covers the screen for at most five seconds, even if the ad callbacks never
        // fire.
        adProgressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);
        loadInterstitialAd();
        try {
            DatabaseHelper myDbHelper = new DatabaseHelper(LiveStatus.this);
            // createDatabase runs before openDatabase on every visit.
            myDbHelper.createDatabase();
            myDbHelper.openDatabase();
            Cursor cursor = null;
            try {
                cursor = myDbHelper.queryTrains();
                if (cursor != null) {
                    // The do/while reads the current row before moving, so it assumes queryTrains
                    // returns a cursor already on its first row; an empty cursor would throw and the
                    // catch would leave the list empty.
                    do {
                        stations.add(cursor.getString(4));
                        System.out.println("get station:::::::::::::::" + cursor.getString(4));
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                // The cursor and the database are closed even when reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
                myDbHelper.closeDatabase();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (LiveStatus.this, android.R.layout.simple_dropdown_item_1line, stations);
            // A threshold of 1 shows suggestions after the first typed character.
            stationInput.setThreshold(1);
            stationInput.setAdapter(adapter);

        } catch (Exception e) {
        }


    }
    @Override
    protected void onDestroy() {
        // The interstitial listener refers to this activity through the overlay field.
        isActive = false;
        // The ad's listener holds this activity, so the ad is released with it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    /**
     * The length is checked on the raw text and the hyphen on the trimmed text. For example, "A"
     * does nothing and "AB - Station" opens the result screen with it as "src". Any exception
     * while starting it is caught.
     */
    public void submit(View v) {
        try {
            Intent i = new Intent(this, LiveStatusResult.class);
            if (stationInput.getText().toString().length() >= 2) {
                if (stationInput.getText().toString().trim().contains("-")) {
                    i.putExtra("src", stationInput.getText().toString());
                    startActivity(i);
                }
            }
        } catch (Exception e) {
        }
        // Runs outside the try, so the text is saved even when no screen was opened.
        preferences.edit().putString("src5", stationInput.getText().toString()).commit();
    }
}
