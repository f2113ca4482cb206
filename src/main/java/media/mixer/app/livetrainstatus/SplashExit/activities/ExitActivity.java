/*
 * Runs the exit screen: a grid of promoted apps, a yes/no/rate panel, an interstitial ad and a
 * full-screen thank-you dialog that carries a native ad. onCreate binds views, creates and
 * requests the interstitial, and builds the dialog. The receiver registered in onResume calls
 * onConnectivityChanged, which either fetches the exit app list through AppDataLoader or falls
 * back to cached JSON. Both paths store the list in AppHelper.secondList and render it through
 * showApps, and grid clicks index that same list. Yes shows the interstitial when it is loaded and
 * otherwise the dialog, whose done button finishes with RESULT_OK.
 */
package media.mixer.app.livetrainstatus.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.Receiver.NetworkChangeReceiver;
import media.mixer.app.livetrainstatus.SplashExit.adapter.ExitListAdapter;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;
import media.mixer.app.livetrainstatus.SplashExit.network.AppDataLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppDataLoader.AppsCallback {

    private GridView appList;
    private TextView yesButton;
    private TextView noButton;
    private ImageView rateUsButton;
    private LinearLayout exitDialog;
    private TextView questionText;
    private ExitListAdapter appAdapter;
    /**
     * Created in onCreate; its close callback is what opens thanksDialog after the ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Built once in setupExitDialog and shown either after the interstitial closes or directly
     * from onYesClicked.
     */
    private Dialog thanksDialog;
    /**
     * A new instance is made on every onResume and unregistered in onPause, so the two calls must
     * stay paired.
     */
    private NetworkChangeReceiver connectivityReceiver;
    private AppDataLoader appLinkManager;

    /**
     * Only sets the ad unit and callbacks; loading happens in requestInterstitial, which must run
     * after this or it does nothing because the field is still null.
     */
    private void createInterstitial(Context ctx) {
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(ctx.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            // Closing the interstitial continues the exit flow into the thank-you dialog, which
            // relies on setupExitDialog having run in onCreate.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                thanksDialog.show();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Requests one unified native ad for the given container; on success the container's current
     * children are replaced by the filled ad view.
     */
    private void loadNativeAd(final LinearLayout ll) {
        AdLoader.Builder builder = new AdLoader.Builder(this
                , getString(R.string.admob_native_advance));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unit_admob_exit, null);

                populateNativeAd(unifiedNativeAd, adView);
                ll.removeAllViews();
                ll.addView(adView);

            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Load failures are ignored, so the container keeps whatever it already showed.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };


        AdLoader adLoader = builder.withAdListener(adListener).build();
        // loadAd only starts the request; the listeners above run when it resolves.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset of the loaded ad to its view in adView and hides views whose asset is
     * missing.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd,
                                  UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();


            }
        });

        // Both media views are looked up so that whichever one is not used can be hidden below.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Media content goes into the MediaView; otherwise the first image is shown, if the ad
        // has any.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            if (!images.isEmpty()) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // A missing icon uses GONE, freeing its space, while missing price, store, rating and
        // advertiser use INVISIBLE, so the layout keeps their slots.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registered last, after every asset view has been set and filled.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Always makes the grid visible and rebuilds the adapter from apps; the exit panel slides in
     * only when the list is empty. Every caller in this class passes AppHelper.secondList, which
     * the grid click handler indexes by position.
     */
    private void showApps(ArrayList<AppItem> apps) {
        appList.setVisibility(View.VISIBLE);
        if (apps.size() <= 0) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
        appAdapter = new ExitListAdapter(this, apps, false, true);
        appList.setAdapter(appAdapter);
    }

    /**
     * Chooses the exit or splash link path by the flag and passes the flag on to fetchApps; within
     * this class only the exit path is requested.
     */
    private void requestLinks(boolean isExit) {
        if (isExit) {
            appLinkManager.fetchApps(this, "/app_link/media_app_zone_exit/", isExit);
        } else {
            appLinkManager.fetchApps(this, "/app_link/media_app_zone_splash/", isExit);
        }
    }

    private void bindViews() {
        appList = (GridView) findViewById(R.id.rvAppList);
        exitDialog = (LinearLayout) findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);
        questionText = (TextView) findViewById(R.id.txtDoYouWantToExit);
        questionText.setTypeface(AppHelper.getTypeface(this));
        yesButton = (TextView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        yesButton.setTypeface(AppHelper.getTypeface(this));
        rateUsButton = (ImageView) findViewById(R.id.txtRateUs);
        rateUsButton.setOnClickListener(this);
        yesButton.setTypeface(AppHelper.getTypeface(this));
        noButton = (TextView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
        noButton.setTypeface(AppHelper.getTypeface(this));

        // pos indexes AppHelper.secondList directly, so the adapter must be built from that same
        // list, as showApps' callers ensure.
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppHelper.secondList.get(pos).getLink())));
                } catch (ActivityNotFoundException anfe) {
                    // Reached when no installed app can handle the link's ACTION_VIEW intent.
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Offline fallback that reads the JSON last stored under the exit_json preference. Empty text
     * reveals the exit panel. A payload with status true updates the links and shows its data
     * list. Status false shows nothing, and malformed JSON is only logged.
     */
    private void loadCachedJson() {
        String json = AppHelper.getPref(this, "exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                if (root.getBoolean("status")) {

                    // optString returns an empty string for a missing key, so the emptiness check
                    // is what keeps an earlier link from being overwritten.
                    if (root.optString("ac_link") != null && !TextUtils.isEmpty(root.optString("ac_link"))) {
                        AppHelper.acLink = root.optString("ac_link");
                    }
                    if (root.optString("privacy_link") != null && !TextUtils.isEmpty(root.optString("privacy_link"))) {
                        AppHelper.privacyLink = root.optString("privacy_link");
                    }

                    JSONArray jArr = root.getJSONArray("data");
                    // An empty data array still replaces the list with an empty one, and showApps
                    // then reveals the exit panel.
                    if (jArr.length() != 0) {
                        AppHelper.secondList = appLinkManager.parseApps(jArr);
                        // A malformed cached list parses to null and is shown as an empty list.
                        if (AppHelper.secondList == null) AppHelper.secondList = new ArrayList<>();
                        showApps(AppHelper.secondList);
                    } else {
                        AppHelper.secondList = new ArrayList<>();
                        showApps(AppHelper.secondList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }

    /**
     * Builds the thank-you dialog once; it is shown later. The content view must be set before
     * findViewById is called on the dialog, and the native ad is requested here, ahead of the
     * dialog being shown.
     */
    private void setupExitDialog() {
        thanksDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog fills the whole display, e.g. 1080x1920.
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        thanksDialog.setCancelable(true);
        // Outside touches are ignored and the key listener below swallows back, so the done button
        // is the way out of this dialog.
        thanksDialog.setCanceledOnTouchOutside(false);
        thanksDialog.getWindow().setLayout(width, height);
        thanksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        thanksDialog.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String red = "Please press done to close.";
        SpannableString redSpannable = new SpannableString(red);
        // Characters 13 to 16 of the sentence, the word done, are coloured red; the end index 17
        // is exclusive.
        redSpannable.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        builder.append(redSpannable);

        TextView tvDone = (TextView) thanksDialog.findViewById(R.id.tvExit);
        tvDone.setTypeface(AppHelper.getTypeface(this));
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thanksDialog.dismiss();
                // RESULT_OK is set only on this path; the No button finishes without setting a
                // result.
                setResult(RESULT_OK);
                finish();
            }
        });

        loadNativeAd((LinearLayout) thanksDialog.findViewById(R.id.llAd));
        thanksDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so back cannot dismiss the dialog
                // even though it is cancelable; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Does nothing if createInterstitial has not run yet.
     */
    private void requestInterstitial() {
        if (interstitialAd != null) interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The window feature must be requested before setContentView, views are bound before anything
     * uses them, and the interstitial is created before it is requested. The app list is not
     * loaded here; it arrives through the connectivity receiver registered in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        appLinkManager = new AppDataLoader();
        bindViews();
        createInterstitial(this);
        requestInterstitial();
        setupExitDialog();
    }

    /**
     * Falls back to the dialog when the interstitial is missing or still loading, so yes leads to
     * the dialog either now or once the ad closes.
     */
    private void onYesClicked() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            thanksDialog.show();
        }
    }

    /**
     * Results flagged as not from the second list are ignored. A null list becomes an empty one,
     * so showApps then reveals the exit panel.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppItem> items, boolean isFromSecondList) {
        if (isFromSecondList) {
            if (items == null) {
                AppHelper.secondList = new ArrayList<>();
            } else {
                AppHelper.secondList = items;
            }
            this.showApps(AppHelper.secondList);
        }
    }

    /**
     * Called by the receiver. When online, any list already held is shown at once while a fresh
     * exit list is requested; when offline, the cached JSON is used instead.
     */
    public void onConnectivityChanged() {
        if (AppHelper.isNetworkAvailable(this)) {
            if (AppHelper.secondList.size() > 0) {
                showApps(AppHelper.secondList);
            }
            requestLinks(true);
        } else {
            loadCachedJson();
        }
    }

    /**
     * Does not call super, so back never closes the activity; it only brings up the exit panel
     * when that panel is hidden.
     */
    @Override public void onBackPressed() {
        if (exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_bottom_slide));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three buttons registered in bindViews; other ids fall
        // through to default.
        switch (v.getId()) {
            case R.id.txtYes:
                onYesClicked();
                break;
            case R.id.txtNo:
                finish();
                break;
            case R.id.txtRateUs:
                // Opens this app's own store page through the market scheme, built from the
                // package name.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Network Not Available", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the instance made in the matching onResume.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity receiver setup
        connectivityReceiver = new NetworkChangeReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
