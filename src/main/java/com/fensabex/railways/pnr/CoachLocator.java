/*
 * Lets the user pick a coach from an autocomplete list built from the local database, then opens
 * the details screen for the number after the last dash in the chosen text. onCreate shows an ad
 * progress overlay with a 5-second timer that hides it, and loads a full-screen ad whose listener
 * can hide it sooner. It also restores the last submitted text from the shared prefs key src_coach
 * and fills the suggestion list. submit_coach_no writes the field's text back to that key, so the
 * next visit starts with it.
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

import com.app.database.DatabaseHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class CoachLocator extends BaseActivity {

    SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    private RelativeLayout adProgressLayout;
    /**
     * Suggestion texts, one per cursor row from queryTrains; the list stays empty or partly filled
     * if the database work throws.
     */
    List<String> coachNames = new ArrayList<String>();
    AutoCompleteTextView coachField;

    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null) {
                    // Shows the ad only when isAdLoaded() confirms it; otherwise the overlay is
                    // left to the 5-second timer from onCreate.
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // After an error the overlay is hidden 2 seconds later instead of waiting for the
                // 5-second timer.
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
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_locator);
        LinearLayout adcontainer = (LinearLayout) findViewById(R.id.native_ad_container);
        loadNativeAd(adcontainer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.coach_locator));

        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        adProgressLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        loadInterstitialAd();

        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
        coachField = (AutoCompleteTextView) findViewById(R.id.coach_no);
        // Restores the text saved by the last submit_coach_no call, or an empty field on the first
        // visit.
        coachField.setText(prefs.getString("src_coach", ""));
        // Tapping the drawable on the right end of the field clears it
        coachField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right-hand slot in getCompoundDrawables, whose order is left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch counts as a tap on the drawable when its x position falls within the
                    // drawable's width from the right edge of the field.
                    if (event.getX() >= (coachField.getWidth() - coachField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        coachField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        // Starts as null so the finally block closes the database only if the constructor
        // succeeded.
        DatabaseHelper db = null;
        try {
            db = new DatabaseHelper(this);
            db.createDatabase();
            db.openDatabase();
            Cursor cursor = db.queryTrains();
            if (cursor != null) {
                // The first row is read before any moveToNext call, so this assumes queryTrains
                // returns the cursor already positioned on a row. Column 4 holds the displayed
                // name.
                try {
                    // The first row is read before any moveToNext call. Column 4 of each row
                    // becomes one suggestion, and the cursor is closed even if a read throws.
                    do {
                        coachNames.add(cursor.getString(4));
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                    coachNames);
            // A threshold of 1 shows matching suggestions after the first typed character.
            coachField.setThreshold(1);
            coachField.setAdapter(adapter);
        } catch (Exception e) {
            // ignored
        } finally {
            if (db != null) {
                db.closeDatabase();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        interstitialAd.destroy();
        super.onDestroy();
    }


    public void submit_coach_no(View view) {

        String coach_name = coachField.getText().toString().trim();
        System.out.println("Coach Name::: " + coach_name);
        String coach_no;
        // An empty field or text without a dash opens nothing. For example, Some Train - 12345
        // gives coach_no 12345 after trimming, and the full text is passed along as coach_name.
        if (!coach_name.trim().isEmpty() && coach_name.contains("-")) {

            coach_no = coach_name.substring(coach_name.lastIndexOf("-") + 1, coach_name.length());
            Intent intent = new Intent(this, CoachLocatorDetails.class);
            intent.putExtra("coach_no", coach_no.trim());
            intent.putExtra("coach_name", coach_name.trim());
            startActivity(intent);

        }


        // Saved untrimmed and whether or not a screen was opened, so the field is restored on the
        // next visit even when the text opened nothing.
        prefs.edit().putString("src_coach", coachField.getText().toString()).commit();


    }

}
