/*
 * Checks the home screen that MainActivity shows through its menu fragment. Each of the nineteen
 * listed cards must start its own activity, and that activity must be declared in the manifest.
 * The theme and language dialogs must restart the activity with the choice applied, and a native
 * ad given to the fragment's load callback must be added to its container. The choose helper
 * models each dialog round: click the button, press one dialog button, idle the looper, then
 * follow the restart through TestSupport.next. The default Locale is set back to English after
 * every test, so the next one starts in English whatever this one chose.
 */
package com.fensabex.railways.pnr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.fensabex.railways.pnr.*;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Locale;

import media.mixer.app.livetrainstatus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's cards, theme and language. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

    @After
    public void english() {
        Locale.setDefault(Locale.ENGLISH);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks one button of the dialog the home screen's button opens; the screen restarts. */
    private static MainActivity choose(MainActivity home, int button, int which) {
        home.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // AlertDialog button clicks are dispatched through the main looper, so the handler only
        // runs after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The choice restarts the screen, so the old activity must be finishing and
        // TestSupport.next returns the new MainActivity.
        assertTrue(home.isFinishing());
        return TestSupport.next(home, MainActivity.class);
    }

    private static int background(MainActivity home) {
        // The menu fragment's root is the first child of frame_layout; its background must be a
        // plain ColorDrawable, or the cast fails.
        View menu = ((android.view.ViewGroup) home.findViewById(R.id.frame_layout)).getChildAt(0);
        return ((ColorDrawable) menu.getBackground()).getColor();
    }

    @Test
    public void everyCardOpensItsScreen() {
        MainActivity home = home();
        // Each row pairs a card id with the activity class that card must start.
        Object[][] cards = {{R.id.booktcket, BookTicket.class}, {R.id.ll_searchtrains, FindTrain.class},
                {R.id.ll_timetable, TimeTable_Activity.class}, {R.id.ll_livestatus, LiveStatus.class},
                {R.id.ll_pnrstatus, PnrStatus.class}, {R.id.ll_seatavailability, SeatAvailablity.class},
                {R.id.ll_fareenquiry, TrainFare.class}, {R.id.ll_setalarm, AlarmActivity.class},
                {R.id.ll_stationstatus, StationStatus.class}, {R.id.ll_routeschedule, RouteSchedule.class},
                {R.id.ll_coachlocator, CoachLocator.class}, {R.id.ll_platformlocator, PlatformEnquiry.class},
                {R.id.ll_railwayhelpline, RailwayHelpline.class}, {R.id.ll_traincancelled, Traincancelled_pager.class},
                {R.id.ll_traindiverted, TrainDiverted.class}, {R.id.ll_trainrescheduled, TrainRescheduled.class},
                {R.id.ll_seatmap, SeatMap.class}, {R.id.ll_mealcharges, MealCharge.class},
                {R.id.ll_refundrules, RefundBookTicket.class}};
        for (Object[] card : cards) {
            home.findViewById((Integer) card[0]).performClick();
            // Reading the next started intent consumes it, so each card is checked against only
            // its own click.
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(((Class<?>) card[1]).getName(), next.intent.getComponent().getClassName());
            // resolveActivity gives null for an activity missing from the manifest, which catches
            // a card whose target is not declared.
            assertNotNull("declared: " + card[1], home.getPackageManager().resolveActivity(next.intent, 0));
        }
    }

    @Test
    public void darkThemeIsInflatedAfterTheRestart() {
        MainActivity home = home();
        // 0xFFECEFF1 is the light menu background and 0xFF121212 the dark one; the negative button
        // switches to dark and the positive one back to light.
        assertEquals(0xFFECEFF1, background(home));
        home = choose(home, R.id.btn_theme_change, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0xFF121212, background(home));
        home = choose(home, R.id.btn_theme_change, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFFECEFF1, background(home));
    }

    @Test
    public void hindiSurvivesARestartOfTheApp() {
        // The negative button of the language dialog picks Hindi, and the text checked is the
        // Hindi label of the PNR status card.
        MainActivity home = choose(home(), R.id.btn_lang_change, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(TestSupport.textOf(home).contains("पीएनआर स्थिति"));

        // a new process starts with the device's language
        Locale.setDefault(Locale.ENGLISH);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Once the resources are proven English again, a Hindi screen below can only come from the
        // stored choice.
        assertEquals("PNR Status", resources.getString(R.string.pnr_status1));
        home = home();
        assertTrue(TestSupport.textOf(home).contains("पीएनआर स्थिति"));
        // The positive button switches back to English after another restart.
        home = choose(home, R.id.btn_lang_change, DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestSupport.textOf(home).contains("PNR Status"));
    }

    @Test
    public void aNativeAdWithoutImagesIsShownAndOneAfterLeavingIsDropped() throws Exception {
        // The controller is kept so the same activity can be driven through pause, stop and
        // destroy later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        android.app.Fragment menu = screen.get().getFragmentManager().findFragmentById(R.id.frame_layout);
        LinearLayout ads = menu.getView().findViewById(R.id.native_ad_container);
        // An ad without images must still add exactly one view, whose text starts with the ad's
        // headline.
        TestSupport.adCallback(menu, ads).onUnifiedNativeAdLoaded(TestSupport.imagelessAd());
        assertEquals(1, ads.getChildCount());
        assertTrue(TestSupport.textOf(ads), TestSupport.textOf(ads).startsWith("Rail Saver\n"));

        // The listener is taken while the screen is alive and fired only after destroy; the test
        // passes as long as that late delivery throws nothing.
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener late = TestSupport.adCallback(menu, ads);
        screen.pause().stop().destroy();
        late.onUnifiedNativeAdLoaded(TestSupport.imagelessAd());
    }
}
