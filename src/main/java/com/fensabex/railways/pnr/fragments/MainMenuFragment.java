/*
 * Builds the main menu screen of a rail information app. Each time its view is created, it reads
 * the saved language and theme from private shared preferences and applies the language as the
 * default locale on the host activity's base resources. It then inflates either the light or the
 * dark layout and starts a Google Mobile Ads native ad request that fills a container once the ad
 * arrives. The language and theme icons open dialogs that save a new value and restart the host
 * activity, so the next onCreateView picks it up. Every feature card starts its own activity with
 * request code 11. The prefs and config fields are set in onCreateView and later used by the
 * dialog listeners, so those listeners depend on onCreateView having run first.
 */
package com.fensabex.railways.pnr.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fensabex.railways.pnr.AlarmActivity;
import com.fensabex.railways.pnr.BookTicket;
import com.fensabex.railways.pnr.CoachLocator;
import com.fensabex.railways.pnr.FindTrain;
import com.fensabex.railways.pnr.LiveStatus;
import com.fensabex.railways.pnr.MealCharge;
import com.fensabex.railways.pnr.PlatformEnquiry;
import com.fensabex.railways.pnr.PnrStatus;
import com.fensabex.railways.pnr.RailwayHelpline;
import com.fensabex.railways.pnr.RefundBookTicket;
import com.fensabex.railways.pnr.RouteSchedule;
import com.fensabex.railways.pnr.SeatAvailablity;
import com.fensabex.railways.pnr.SeatMap;
import com.fensabex.railways.pnr.StationStatus;
import com.fensabex.railways.pnr.TimeTable_Activity;
import com.fensabex.railways.pnr.TrainDiverted;
import com.fensabex.railways.pnr.TrainFare;
import com.fensabex.railways.pnr.TrainRescheduled;
import com.fensabex.railways.pnr.Traincancelled_pager;

import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

/**
 * A support-library Fragment whose real work happens in onCreateView and loadNativeAd; the other
 * lifecycle overrides only delegate to the superclass.
 */
public class MainMenuFragment extends Fragment {
    private static String clickLabel = "CLICK";
    private static String appName = "Indian Railways";
    /**
     * Shared by most card listeners and overwritten on every tap; only the book-ticket card builds
     * its own local Intent instead.
     */
    Intent intent;
    /**
     * Opened in onCreateView and later read by both dialogs, which write the "lang" or "theme" key
     * before restarting the activity.
     */
    private SharedPreferences prefs;
    /**
     * Icons in the header of the inflated layout; each opens a two-button dialog built fresh on
     * every click.
     */
    private ImageView langButton, themeButton;
    /**
     * Holds the base resources' Configuration; onCreateView sets its locale, and the language
     * buttons mutate the same object again before updating the resources.
     */
    Configuration config;
    /**
     * Set to true right after the ad request is issued, not when an ad actually arrives, so it
     * does not show whether the container holds an ad.
     */
    boolean adLoaded;

    /**
     * Returns a plain instance with no arguments bundle; all setup comes from preferences in
     * onCreateView.
     */
    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    /**
     * Each card is looked up by id in onCreateView, so both the light and the dark layout must
     * contain every one of these ids.
     */
    CardView bookTicketCard, searchTrainsCard, timeTableCard, liveStatusCard,
            pnrStatusCard, seatAvailabilityCard, fareEnquiryCard, setAlarmCard,
            stationStatusCard, routeScheduleCard, coachLocatorCard, platformLocatorCard,
            railwayHelplineCard, trainCancelledCard, trainDivertedCard, trainRescheduledCard,
            mealChargesCard, seatMapCard, refundRulesCard;

    /**
     * The inflated layout, kept so the card lookups and the ad container all come from the same
     * view tree.
     */
    private View rootView;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clears the flag set in onCreateView once onDestroyView runs, so a later view creation starts from a
        // not-loaded state before requesting another ad.
        adLoaded = false;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached; MODE_PRIVATE keeps the file readable by this app only.
        prefs = getActivity()
                .getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
        // The saved language is applied before the layout is inflated, so the choice made in the
        // language dialog or on the first-run screen survives a restart of the app.
        String lang = prefs.getString("lang", "en");
        // Locale.setDefault changes the process-wide default, so any locale-sensitive formatting
        // elsewhere also follows the saved language, for example "hi" giving Locale("hi").
        Locale.setDefault(new Locale(lang));
        config = getActivity().getBaseContext().getResources().getConfiguration();
        config.locale = Locale.getDefault();
        // Pushing the updated configuration into the base context's Resources makes string lookups
        // through those resources, including the inflation just below, resolve in the chosen
        // language.
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        // Only the exact string "light" selects the light layout; "dark" or any other stored value
        // falls through to the dark layout.
        String theme = prefs.getString("theme", "light");
        rootView = inflater.inflate(
                theme.equals("light") ? R.layout.fragment_live_light : R.layout.fragment_live_dark,
                container, false);
        // Passed into loadNativeAd, where the load callback captures it and later swaps the ad
        // view into it.
        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
        loadNativeAd(adContainer);
        adLoaded = true;
        // Fetched again after the update so the dialog listeners below mutate the configuration
        // the resources currently hold.
        config = getActivity().getBaseContext().getResources().getConfiguration();
        langButton = (ImageView) rootView.findViewById(R.id.btn_lang_change);
        langButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog on each click ties it to the current activity rather than
                // one created earlier.
                AlertDialog.Builder alert= new AlertDialog.Builder(getActivity());
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setTitle(getResources().getString(R.string.change_language));
                // The button labels are literal strings, not resources, so both language names
                // read the same whatever locale is active.
                alert.setPositiveButton("English", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);
                        // The shared config field is changed and pushed into resources before the
                        // restart, so the current process already uses the new locale.
                        config.locale = locale;
                        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                        // commit() writes the value synchronously, so the key is stored before the
                        // activity is finished and recreated.
                        prefs.edit().putString("lang","en").commit();
                        // Finishing and restarting with the same intent recreates the host
                        // activity, and this fragment's onCreateView then rereads "lang" and
                        // "theme".
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });
                // The negative button carries the second language: positive always means "en" and
                // negative always means "hi".
                alert.setNegativeButton("हिंदी", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Locale locale = new Locale("hi");
                        Locale.setDefault(locale);
                        config.locale = locale;
                        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
                        prefs.edit().putString("lang","hi").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });
                // Back or an outside tap closes the dialog without writing preferences or
                // restarting.
                alert.setCancelable(true);
                AlertDialog alertDialog = alert.create();
                // A dialog shown on a missing or finishing activity would fail, so it is only
                // shown while the activity is live.
                if (getActivity() !=null && !getActivity().isFinishing()){
                    alertDialog.show();
                }
            }
        });
        themeButton = (ImageView) rootView.findViewById(R.id.btn_theme_change);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the language dialog, but no locale change is needed because the
                // theme only decides which layout onCreateView inflates.
                AlertDialog.Builder alert= new AlertDialog.Builder(getActivity());
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setTitle(getResources().getString(R.string.change_theme));
                alert.setPositiveButton("Light", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Must be exactly "light" to match the comparison in onCreateView.
                        prefs.edit().putString("theme","light").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });
                alert.setNegativeButton("Dark", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stored as "dark", although any value other than "light" would give the
                        // dark layout.
                        prefs.edit().putString("theme","dark").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });
                alert.setCancelable(true);
                AlertDialog alertDialog = alert.create();
                if (getActivity() !=null && !getActivity().isFinishing()){
                    alertDialog.show();
                }
            }
        });

        // If this id were missing from the chosen layout, findViewById would return null and the
        // next line would throw.
        bookTicketCard = (CardView) rootView.findViewById(R.id.booktcket);
        bookTicketCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bookTicket = new Intent(
                        getActivity().getApplicationContext(),
                        BookTicket.class);
                // Started through the fragment, so any result comes back to this fragment's
                // onActivityResult rather than only to the activity.
                startActivityForResult(bookTicket, 11);
            }
        });

        searchTrainsCard = (CardView) rootView.findViewById(R.id.ll_searchtrains);
        searchTrainsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is enough for an explicit intent to a known class; the
                // launch itself goes through the fragment's host activity.
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        FindTrain.class);
                startActivityForResult(intent, 11);
            }
        });

        timeTableCard = (CardView) rootView.findViewById(R.id.ll_timetable);
        timeTableCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        TimeTable_Activity.class);
                startActivityForResult(intent, 11);
            }
        });

        // The cards below follow the same pattern, each mapped one-to-one to a different activity
        // class and all using request code 11.
        liveStatusCard = (CardView) rootView.findViewById(R.id.ll_livestatus);
        liveStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        LiveStatus.class);
                startActivityForResult(intent, 11);
            }
        });

        pnrStatusCard = (CardView) rootView.findViewById(R.id.ll_pnrstatus);
        pnrStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        PnrStatus.class);
                startActivityForResult(intent, 11);
            }
        });

        seatAvailabilityCard = (CardView) rootView.findViewById(R.id.ll_seatavailability);
        seatAvailabilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        SeatAvailablity.class);
                startActivityForResult(intent, 11);
            }
        });

        fareEnquiryCard = (CardView) rootView.findViewById(R.id.ll_fareenquiry);
        fareEnquiryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        TrainFare.class);
                startActivityForResult(intent, 11);
            }
        });

        setAlarmCard = (CardView) rootView.findViewById(R.id.ll_setalarm);
        setAlarmCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        AlarmActivity.class);
                startActivityForResult(intent, 11);
            }
        });

        stationStatusCard = (CardView) rootView.findViewById(R.id.ll_stationstatus);
        stationStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        StationStatus.class);
                startActivityForResult(intent, 11);
            }
        });

        routeScheduleCard = (CardView) rootView.findViewById(R.id.ll_routeschedule);
        routeScheduleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        RouteSchedule.class);
                startActivityForResult(intent, 11);
            }
        });

        coachLocatorCard = (CardView) rootView.findViewById(R.id.ll_coachlocator);
        coachLocatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        CoachLocator.class);
                startActivityForResult(intent, 11);
            }
        });

        platformLocatorCard = (CardView) rootView.findViewById(R.id.ll_platformlocator);
        platformLocatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        PlatformEnquiry.class);
                startActivityForResult(intent, 11);
            }
        });

        railwayHelplineCard = (CardView) rootView.findViewById(R.id.ll_railwayhelpline);
        railwayHelplineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        RailwayHelpline.class);
                startActivityForResult(intent, 11);
            }
        });

        // This card opens Traincancelled_pager, whose name does not follow the card's field name
        // pattern.
        trainCancelledCard = (CardView) rootView.findViewById(R.id.ll_traincancelled);
        trainCancelledCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        Traincancelled_pager.class);
                startActivityForResult(intent, 11);
            }
        });

        trainDivertedCard = (CardView) rootView.findViewById(R.id.ll_traindiverted);
        trainDivertedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        TrainDiverted.class);
                startActivityForResult(intent, 11);
            }
        });

        trainRescheduledCard = (CardView) rootView.findViewById(R.id.ll_trainrescheduled);
        trainRescheduledCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        TrainRescheduled.class);
                startActivityForResult(intent, 11);
            }
        });

        seatMapCard = (CardView) rootView.findViewById(R.id.ll_seatmap);
        seatMapCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        SeatMap.class);
                startActivityForResult(intent, 11);
            }
        });

        mealChargesCard = (CardView) rootView.findViewById(R.id.ll_mealcharges);
        mealChargesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        MealCharge.class);
                startActivityForResult(intent, 11);
            }
        });

        // The refund rules card launches RefundBookTicket.
        refundRulesCard = (CardView) rootView.findViewById(R.id.ll_refundrules);
        refundRulesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(
                        getActivity().getApplicationContext(),
                        RefundBookTicket.class);
                startActivityForResult(intent, 11);
            }
        });

        // Returned with every listener attached, while the ad container may still be empty until
        // the asynchronous load finishes.
        return rootView;
    }

    /**
     * Results from the request-code-11 launches are passed to the superclass only and never
     * inspected here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Issues one native ad request per call, using the ad unit id from string resources, default
     * video options and a listener that only logs; the loaded ad is bound into the given layout.
     */
    public void loadNativeAd(final LinearLayout layout) {
        // getActivity() is the loader's context, so this must be called while attached, as
        // onCreateView does.
        final AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), getString(R.string.admob_native_advance));
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                // An ad that arrives after the user left the screen has nowhere to go.
                if (!isAdded()) {
                    return;
                }
                // Inflated with a null parent, so the layout params on the ad layout's root are
                // dropped and addView later applies the LinearLayout defaults.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_content_small, null);
                // The video controller decides below whether the media view or the static image
                // view carries the main asset.
                VideoController vc = unifiedNativeAd.getVideoController();
                // The callback only delegates; nothing happens when a video finishes.
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
                // Exactly one of the two main-asset views is registered with the ad view and
                // shown; the other is set to GONE so it takes no space.
                if (vc.hasVideoContent()) {
                    adView.setMediaView(mediaView);
                    mainImageView.setVisibility(View.GONE);
                } else {
                    adView.setImageView(mainImageView);
                    mediaView.setVisibility(View.GONE);
                    // Takes the first image in the list; an ad with an empty image list shows
                    // none.
                    if (!unifiedNativeAd.getImages().isEmpty()) {
                        mainImageView.setImageDrawable(unifiedNativeAd.getImages().get(0).getDrawable());
                    }
                }
                // Asset views are registered with the ad view so the SDK can attach clicks and
                // impressions to them; this must happen before setNativeAd.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                // These assets may be missing from an ad, so check before trying to display them.
                if (unifiedNativeAd.getIcon() == null) {
                    // GONE here collapses the icon's space, while the optional assets below use
                    // INVISIBLE and keep theirs, so the layout does not shift.
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            unifiedNativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
                if (unifiedNativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                }
                if (unifiedNativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                }
                if (unifiedNativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(unifiedNativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                if (unifiedNativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // Called last, once every registered view has been filled, to bind this ad object
                // to the view.
                adView.setNativeAd(unifiedNativeAd);
                // Clearing first means a later ad delivery replaces the old one rather than
                // stacking below it.
                layout.removeAllViews();
                layout.addView(adView);
            }
        });
        // Default video options, attached through the native ad options to this loader.
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoaderBuilder.withNativeAdOptions(adOptions);
        // Failures are only logged; on failure the container keeps whatever the layout originally
        // put there.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is written to the log as a number with no further handling.
                Log.e("hiks", "Failed to load native ad: "
                        + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.e("hiks", "native ad click : ");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("hiks", "native ad closed : ");
            }


        };
        // The listener must be attached before build(); the built loader then sends a single
        // default request.
        AdLoader adLoader = adLoaderBuilder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * onStart, onResume and onPause only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
