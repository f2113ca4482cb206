/*
 * A smoke test of start-up. The package manager's launch intent must name FirstSplashActivity. The
 * splash built from that intent must still be open after setup. A newly built MainActivity must
 * show all nineteen listed home cards as VISIBLE. The card ids are the same ones
 * MainMenuFragmentTest clicks for navigation.
 */
package media.mixer.app.livetrainstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.fensabex.railways.pnr.MainActivity;
import com.fensabex.railways.pnr.TestSupport;

import media.mixer.app.livetrainstatus.SplashExit.activities.FirstSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndHomeShowsTheCards() throws Exception {
        TestSupport.startHost();
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the merged manifest; the result would be null if no activity were marked
        // as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstSplashActivity.class.getName(), launch.getComponent().getClassName());
        FirstSplashActivity splash = Robolectric.buildActivity(FirstSplashActivity.class, launch).setup().get();
        // Fails if the splash finished itself during setup.
        assertFalse(splash.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] cards = {R.id.booktcket, R.id.ll_searchtrains, R.id.ll_timetable, R.id.ll_livestatus, R.id.ll_pnrstatus,
                R.id.ll_seatavailability, R.id.ll_fareenquiry, R.id.ll_setalarm, R.id.ll_stationstatus,
                R.id.ll_routeschedule, R.id.ll_coachlocator, R.id.ll_platformlocator, R.id.ll_railwayhelpline,
                R.id.ll_traincancelled, R.id.ll_traindiverted, R.id.ll_trainrescheduled, R.id.ll_seatmap,
                R.id.ll_mealcharges, R.id.ll_refundrules};
        for (int card : cards) {
            // Only visibility is checked here; what each card opens is checked elsewhere.
            assertEquals(View.VISIBLE, home.findViewById(card).getVisibility());
        }
    }
}
