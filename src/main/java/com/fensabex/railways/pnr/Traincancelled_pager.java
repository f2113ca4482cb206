/*
 * Hosts two pages of cancelled trains, labelled Fully and Partially, in a ViewPager tied to a
 * TabLayout. The icons of both tabs are swapped as the pager scrolls, using two parallel icon
 * arrays indexed by tab position. Like the rescheduled screen, it loads an interstitial behind a
 * progress overlay hidden when the ad shows, two seconds after an ad error, or five seconds after
 * creation.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import media.mixer.app.livetrainstatus.R;

public class Traincancelled_pager extends BaseActivity {
    private TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Both arrays hold two entries indexed by tab position, 0 for Fully and 1 for Partially.
     */
    private int[] selectedIcons = {R.drawable.rail, R.drawable.rail, };
    private int[] unselectedIcons = {R.drawable.railwhite, R.drawable.railwhite};
    private InterstitialAd interstitialAd;

    private RelativeLayout adProgressLayout;

    /**
     * Fragment order fixes tab indexes: CancelledTrainsFragment is page 0 and
     * CancelledTrainsFragment2 is page 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        RouteResult.RouteTabsAdapter adapter = new RouteResult.RouteTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new CancelledTrainsFragment(), "Fully");
        adapter.addFragment(new CancelledTrainsFragment2(), "Partially");
        viewPager.setAdapter(adapter);
    }



    /**
     * Creates and loads the interstitial; the overlay is hidden and the ad shown only once
     * isAdLoaded() confirms it.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                if (interstitialAd != null) {
                    if (!interstitialAd.isAdLoaded()) return;

                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show(); // Show the ad
                }
            }

            public void onError(Ad ad, AdError adError) {

                // After an ad error the overlay stays visible for two more seconds.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            public void onInterstitialDisplayed(Ad ad) {

            }

            public void onInterstitialDismissed(Ad ad) {

            }

            public void onLoggingImpression(Ad ad) {

            }

            public void onAdClicked(Ad ad) {

            }
        });
        interstitialAd.loadAd(); // Start loading interstitial ad
    }




    /**
     * Sets the starting icons: tab 0 gets railwhite and tab 1 gets rail, the same pair
     * onPageScrolled applies at position 0.
     */
    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(unselectedIcons[0]);
        tabLayout.getTabAt(1).setIcon(selectedIcons[1]);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK (-1) and closes the screen.
        setResult(-1);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial before the activity is torn down.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traincancelled_pager);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.train_cancelled1));


        loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // onPageScrolled reports the left page of the visible pair, so any drag from page 0 sets
        // tab 0 to railwhite and tab 1 to rail, and position 1 reverses the pair.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    tabLayout.getTabAt(1).setIcon(selectedIcons[1]);
                    tabLayout.getTabAt(0).setIcon(unselectedIcons[0]);
                } else if (position == 1) {
                    tabLayout.getTabAt(1).setIcon(unselectedIcons[1]);
                    tabLayout.getTabAt(0).setIcon(selectedIcons[0]);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        tabLayout = (TabLayout) findViewById(R.id.indicator2);
        // Tabs are created from the adapter's pages here, so icons can only be assigned after this
        // call; before it getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons();

        adProgressLayout = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        adProgressLayout.setVisibility(View.VISIBLE);
        // Hides the overlay five seconds after creation regardless of ad state.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                adProgressLayout.setVisibility(View.GONE);
            }
        }, 5000L);


        // Ad loading starts last, after the overlay it hides has been found.
        loadInterstitialAd();

    }
}
