/*
 * Hosts the alarm screen: a two-tab layout (set alarm and history) whose pages come from
 * AlarmPagerAdapter inside a ViewPager. A pager listener and a tab listener keep the tabs and
 * pager in step in both directions. On creation it loads a native ad through the base class, and
 * it covers the screen with a progress overlay while an interstitial ad loads. The overlay is
 * hidden when the ad loads, two seconds after a load error, or five seconds after creation,
 * whichever comes first. Back always finishes with RESULT_OK.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import media.mixer.app.livetrainstatus.R;

public class AlarmActivity extends BaseActivity {

    /**
     * Assigned in onCreate before loadInterstitialAd is called; the ad callbacks and the timers
     * hide it, so it must not be null by then.
     */
    private RelativeLayout adProgress;
    private InterstitialAd interstitialAd;

    /**
     * The ad is created with the placement id from the fb_inter string and kept in a field so
     * onDestroy can release it.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this,getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only if it is still held and reports loaded, and the overlay is
                // hidden first so it does not stay over the ad.
                if(interstitialAd!=null && interstitialAd.isAdLoaded())
                {
                    adProgress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }
            @Override
            public void onError(Ad ad, AdError error) {
                // On a load error the overlay is hidden after a two-second delay rather than at
                // once.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adProgress.setVisibility(View.GONE);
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

    /**
     * The caller always gets RESULT_OK, whether or not anything was changed on either tab.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.set_alarm));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_set_alarm)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.text_history)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        LinearLayout nativeAdContainer = (LinearLayout)findViewById(R.id.native_ad_container);
        loadNativeAd(nativeAdContainer);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The tab count, two here, is passed so the pager offers exactly one page per tab.
        final AlarmPagerAdapter adapter = new AlarmPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);
        // Swipes move the tab indicator, and the tab listener below moves the pager when a tab is
        // tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                pager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        adProgress = (RelativeLayout)findViewById(R.id.ll_Ad_Progress);
        adProgress.setVisibility(View.VISIBLE);

        // A five-second fallback hides the overlay even if the ad never calls back.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                adProgress.setVisibility(View.GONE);
            }
        }, 5000);

        loadInterstitialAd();
    }

    public void onDestroy()
    {
        // The ad is released before the base class tears the activity down.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }
}
