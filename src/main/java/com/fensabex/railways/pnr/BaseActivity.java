/*
 * Gives railway screens shared toolbar and ad behaviour: the Up button acts as Back, native ads
 * are inflated into a container the screen supplies, and one interstitial is kept per activity.
 * initAds must run before showInterstitial can show anything. showInterstitial shows the ad only
 * if it has finished loading at that moment, and does not wait or retry.
 */
package com.fensabex.railways.pnr;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import media.mixer.app.livetrainstatus.R;

/**
 * Base of the railway screens: the toolbar's Up arrow goes back, a native ad is placed in the
 * screen's ad container when one loads, and an interstitial ad is loaded and shown when ready.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until initAds runs, and showInterstitial checks for that.
     */
    private InterstitialAd interstitialAd;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the toolbar gives its Up arrow.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call starts a separate request. The container changes only if an ad arrives.
     */
    public void loadNativeAd(final LinearLayout container) {
        new AdLoader.Builder(this, getString(R.string.admob_native_advance))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_content_small, null);
                        adView.setNativeAd(unifiedNativeAd);
                        // Clearing first means a repeated load replaces the earlier ad instead of
                        // stacking a second one.
                        container.removeAllViews();
                        container.addView(adView);
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    public void showNativeAd(LinearLayout container) {
        loadNativeAd(container);
    }

    public void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * If the interstitial is still loading, this call does nothing, and nothing shows it later.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
