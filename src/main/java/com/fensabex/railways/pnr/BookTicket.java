package com.fensabex.railways.pnr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import media.mixer.app.livetrainstatus.R;

/**
 * Login screen for booking. The user name is prefilled from the shared prefs file that
 * BookTicketResult later reads the same key from; the password from this run's memory.
 */
public class BookTicket extends BaseActivity {

    SharedPreferences prefs;
    EditText usernameField;
    EditText passwordField;
    // The password is kept in memory for this run of the app only, never in the prefs file.
    static String password = "";
    private InterstitialAd interstitialAd;
    private RelativeLayout adProgressLayout;

    /**
     * Loads a full-screen ad. The progress overlay is hidden either when onAdLoaded shows the ad or 2
     * seconds after an error, so a failed load never leaves the overlay up.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null) {
                    // Returns without touching the overlay unless isAdLoaded() reports true. The 5-second
                    // timer in onCreate still hides it in that case.
                    if (!interstitialAd.isAdLoaded()) {
                        return;
                    }
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {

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
        // Back always reports RESULT_OK to the caller, whether or not anything was submitted.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ticket);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        // The file name and the "username" key must match those used in
        // BookTicketResult, or the web form gets empty values.
        prefs = getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);

        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        // The "" default makes a first launch show empty fields instead of failing.
        usernameField.setText(prefs.getString("username", ""));
        passwordField.setText(password);

        // Tapping the drawable on the right end of the field clears it
        usernameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touch counts as a clear tap only within a strip at the right end that is
                    // as wide as the drawable's bounds.
                    if (event.getX() >= (usernameField.getWidth() - usernameField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        usernameField.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        adProgressLayout.setVisibility(View.VISIBLE);

        // This timer hides the overlay after 5 seconds whatever the ad does, so the form is never
        // blocked for longer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        loadInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    public void submit(View view) {

        Intent intent = new Intent(this, AddTrainDetails.class);

        // The values are trimmed before saving. commit() writes synchronously, so they are stored
        // before the next screens read them.
        prefs.edit().putString("username", usernameField.getText().toString().trim()).commit();
        password = passwordField.getText().toString().trim();
        // A password that an earlier version wrote to the prefs file is removed from it.
        prefs.edit().remove("password").commit();

        startActivity(intent);

    }
}
