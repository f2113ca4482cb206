/*
 * Tests the rate dialog that Back shows on MainActivity. back clears the dialog record, so null
 * means Back showed no dialog, and click presses a button and then drains the main looper.
 * Remind-later has to store PREF_REMINDER_TIME a day ahead and finish the screen, so a new home
 * screen exits on Back without asking. Rate has to start the app's market details page and not ask
 * again.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate dialog Back shows on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static AlertDialog back(MainActivity home) {
        // Without the reset, a dialog from an earlier Back could be returned as this one.
        ShadowAlertDialog.reset();
        home.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remindLaterPutsTheReminderADayAhead() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rate = back(home);
        assertTrue(rate.isShowing());
        assertFalse(home.isFinishing());
        long now = System.currentTimeMillis();
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        long reminder = PreferenceManager.getDefaultSharedPreferences(home).getLong("PREF_REMINDER_TIME", 0);
        // The reminder has to be at least a day after the time read before the click, less one
        // second of leeway.
        assertTrue(reminder - now >= 24 * 60 * 60 * 1000L - 1000);
        assertTrue(home.isFinishing());

        // The new screen reads the same default preferences, so the stored reminder is what keeps
        // its Back from showing the dialog.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull("no dialog before the reminder", back(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateOpensTheStoreAndIsNotAskedAgain() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(back(home), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=media.mixer.app.livetrainstatus",
                shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(back(home));
        assertTrue(home.isFinishing());
    }
}
