/*
 * Exercises the splash, first-run and exit screens end to end under Robolectric.
 * FirstSplashActivity and SecondSplashActivity list promoted apps in a RecyclerView and
 * ExitActivity in a GridView, and the fetched JSON is kept through AppHelper under splash_json and
 * exit_json for offline use. The chain is FirstSplashActivity, then SecondSplashActivity started
 * for result with code 1020, then Lang_Theme on the first run or MainActivity after it. Back on
 * the second screen opens ExitActivity, whose RESULT_OK the test hands back up with receiveResult
 * so each screen finishes. Other tests cover the one-time launch post, the thanks-dialog ad and
 * the permission request.
 */
package media.mixer.app.livetrainstatus.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fensabex.railways.pnr.Lang_Theme;
import com.fensabex.railways.pnr.MainActivity;
import com.fensabex.railways.pnr.TestSupport;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The splash, first-run choice and exit flow, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {

    /**
     * The expected first three lines of the splash list, one app name per line.
     */
    private static final String SPLASH_APPS = "Station Alarm\nMetro Route Map\nBus Timetable\n";

    /**
     * Gives the adapter's item count, or -1 while no adapter is set, so a wait for a count cannot
     * pass before the adapter exists; 0 means an adapter with no items.
     */
    private static int shown(View list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /**
     * Clicks the view and returns the intent it started, or null if it started none.
     */
    private static Intent opened(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void english() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void splashShowsTheServersAppsAndOpensTheirLinks() throws Exception {
        TestSupport.startHost();
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        View grid = splash.findViewById(R.id.rvApplist);
        TestSupport.waitUntil("the splash list", () -> shown(grid) == 6);
        assertTrue(TestSupport.textOf(splash), TestSupport.textOf(grid).startsWith(SPLASH_APPS));

        // A cell opens the details link carrying that app's package id.
        View firstCell = ((RecyclerView) grid).getChildAt(0).findViewById(R.id.cvApp);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.stationalarm",
                opened(splash, firstCell).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Media+Mixer",
                opened(splash, splash.findViewById(R.id.showmoreapp)).getDataString());
        // Rate opens a market: URI for this app's own package, while show more opens the developer
        // page.
        assertEquals("market://details?id=media.mixer.app.livetrainstatus",
                opened(splash, splash.findViewById(R.id.rateasapp)).getDataString());
    }

    @Test
    public void firstLaunchPostIsSentOnce() throws Exception {
        AtomicInteger tasks = new AtomicInteger();
        // The replacement executor counts each AsyncTask and runs it at once on the calling
        // thread, so the number of posts can be read afterwards.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            task.run();
        });
        TestSupport.startHost();
        Context app = RuntimeEnvironment.getApplication();
        // These preferences are named by the app_name string, and "token" turning true marks that
        // the server took the post.
        SharedPreferences kept = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);

        Robolectric.buildActivity(FirstSplashActivity.class).setup();
        assertTrue("the server took the post", kept.getBoolean("token", false));
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", ""));
        Robolectric.buildActivity(FirstSplashActivity.class).setup();
        // Over both launches exactly one AsyncTask has run, so the second launch posts nothing.
        assertEquals(1, tasks.get());
    }

    @Test
    public void getStartedChoosesOnceThenGoesHome() throws Exception {
        TestSupport.startHost();
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        splash.findViewById(R.id.getstarted).performClick();
        // Robolectric records the start instead of launching, so the recorded intent and request
        // code are taken and used to build the second screen by hand.
        ShadowActivity.IntentForResult toSecond = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(1020, toSecond.requestCode);
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class, toSecond.intent).setup().get();
        View list = second.findViewById(R.id.rvApplist);
        TestSupport.waitUntil("the splash list", () -> shown(list) == 6);
        assertTrue(TestSupport.textOf(list).startsWith(SPLASH_APPS));

        second.findViewById(R.id.start).performClick();
        Lang_Theme choice = TestSupport.next(second, Lang_Theme.class);
        choice.findViewById(R.id.ll_hindi).performClick();
        choice.findViewById(R.id.ll_dark).performClick();
        // On the first run, start opens Lang_Theme; Hindi and dark are picked, and confirm opens
        // MainActivity and finishes the choice screen.
        choice.findViewById(R.id.ll_confirm).performClick();
        MainActivity home = TestSupport.next(choice, MainActivity.class);
        assertTrue(choice.isFinishing());
        assertTrue(TestSupport.textOf(home).contains("पीएनआर स्थिति"));
        View menu = ((ViewGroup) home.findViewById(R.id.frame_layout)).getChildAt(0);
        // Both choices show on the home screen: the Hindi label and the dark background
        // 0xFF121212.
        assertEquals(0xFF121212, ((ColorDrawable) menu.getBackground()).getColor());

        // Once the choice has been made, a second press of start goes straight to MainActivity.
        second.findViewById(R.id.start).performClick();
        TestSupport.next(second, MainActivity.class);
    }

    @Test
    public void exitYesDoneClosesTheChain() throws Exception {
        TestSupport.startHost();
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        splash.findViewById(R.id.getstarted).performClick();
        Intent toSecond = shadowOf(splash).getNextStartedActivity();
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class, toSecond).setup().get();
        second.onBackPressed();
        // Back on the second splash starts ExitActivity; its intent is kept because receiveResult
        // below must be given the intent that was started.
        Intent toExit = shadowOf(second).getNextStartedActivity();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        GridView grid = exit.findViewById(R.id.rvAppList);
        // The adapter is null until the list arrives, so it is checked before its count of four.
        TestSupport.waitUntil("the exit list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        exit.onBackPressed();
        // Back on the exit screen reveals the exit_dialog panel instead of leaving.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
        assertEquals("market://details?id=media.mixer.app.livetrainstatus",
                opened(exit, exit.findViewById(R.id.txtRateUs)).getDataString());
        exit.findViewById(R.id.txtYes).performClick();
        // Yes shows a thanks dialog, and its tvExit button finishes ExitActivity with RESULT_OK.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.tvExit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // Robolectric does not pass results between activities built this way, so each one is
        // delivered by hand: the exit result finishes the second splash, and the second splash's
        // own result code, passed to the first, finishes that too.
        shadowOf(second).receiveResult(toExit, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        shadowOf(splash).receiveResult(toSecond, shadowOf(second).getResultCode(), null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNativeAdWithoutImagesIsShownInTheThanksDialog() throws Exception {
        // Built without TestSupport.startHost or an intent, since only the dialog's ad slot is
        // checked.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.txtYes).performClick();
        LinearLayout ads = ShadowDialog.getLatestDialog().findViewById(R.id.llAd);
        // The load listener for this activity and container is fed an ad without images, which
        // must still add one view.
        TestSupport.adCallback(exit, ads).onUnifiedNativeAdLoaded(TestSupport.imagelessAd());
        assertEquals(1, ads.getChildCount());
        assertTrue(TestSupport.textOf(ads), TestSupport.textOf(ads).startsWith("Rail Saver\n"));
    }

    @Test
    public void offlineTheCachedListsAreShownAndABadCacheIsAnEmptyList() throws Exception {
        TestSupport.startHost();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FirstSplashActivity.class).setup();
        Robolectric.buildActivity(ExitActivity.class).setup();
        // Online launches of both screens fill the two caches, and the wait ends once both keys
        // hold text.
        TestSupport.waitUntil("both lists cached", () -> !AppHelper.getPref(app, "splash_json").isEmpty()
                && !AppHelper.getPref(app, "exit_json").isEmpty());
        // With no active network, both screens are expected to build from the cached JSON alone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        assertTrue(TestSupport.textOf(splash.findViewById(R.id.rvApplist)).startsWith(SPLASH_APPS));
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The exit list is compared whole: four names, each followed by a newline.
        assertEquals("Flashlight\nUnit Converter\nQuick Notes\nPhoto Frames\n",
                TestSupport.textOf(exit.findViewById(R.id.rvAppList)));

        // A cache whose only entry has nothing but application_name. Both screens must show zero
        // items rather than fail.
        String bad = "{\"status\":true,\"data\":[{\"application_name\":\"no link\"}]}";
        AppHelper.savePref(app, "splash_json", bad);
        AppHelper.savePref(app, "exit_json", bad);
        splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        assertEquals(0, shown(splash.findViewById(R.id.rvApplist)));
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(0, ((GridView) exit.findViewById(R.id.rvAppList)).getAdapter().getCount());
        // With nothing to list, the exit screen shows its exit_dialog panel straight after setup.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
    }

    @Test
    public void permissionsAreAskedOnceAndDeniedStorageClosesTheSplash() throws Exception {
        TestSupport.startHost();
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The splash asks for four permissions in one request.
        assertEquals(4, asked.requestedPermissions.length);
        int[] answers = {PackageManager.PERMISSION_DENIED, 0, 0, 0};
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // Denying the first answer while granting the other three finishes the splash.
        assertTrue(splash.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        splash = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        // Once all four are granted, a new splash makes no request at all.
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
