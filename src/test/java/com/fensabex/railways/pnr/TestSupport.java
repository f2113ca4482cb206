package com.fensabex.railways.pnr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import railserver.RailServer;

/** What the screen tests share: the stand-in server, waiting for results, reading a screen. */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * What the device gives the app: the stand-in server, and the sticky connectivity broadcast a
     * receiver gets as soon as it registers.
     */
    public static void startHost() throws Exception {
        // The broadcast is sticky, so a receiver registered later in the test still gets
        // CONNECTIVITY_ACTION as it registers.
        RailServer.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper until the condition holds (network results arrive on it); fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s, that is 15_000_000_000 ns on the monotonic nanoTime clock, so
        // wall-clock changes don't move it.
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails with the name of
            // what was awaited.
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post their results.
            Thread.sleep(5);
        }
        // A last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under the view, one per line. */
    public static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    public static String textOf(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder text) {
        // A view that isn't VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Types the start of a suggestion into the field and picks the suggestion once the list offers it. */
    public static void choose(AutoCompleteTextView field, String typed, String suggestion) throws InterruptedException {
        field.setText(typed);
        waitUntil("the suggestion " + suggestion, () -> {
            for (int i = 0; i < field.getAdapter().getCount(); i++) {
                if (suggestion.equals(field.getAdapter().getItem(i))) {
                    return true;
                }
            }
            return false;
        });
        // setText puts the suggestion in the field without picking it from the list.
        field.setText(suggestion);
    }

    /** Taps the date field and sets the date in the DatePickerDialog it opens. */
    public static void pickDate(View field, Calendar date) {
        field.performClick();
        // Assumes the click opened a DatePickerDialog as the latest dialog. Calendar.MONTH is
        // zero-based, as updateDate expects.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, the way the app would, the activity the given one has just asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent off the queue means the next call sees the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        // The same intent is passed, so its extras reach the new activity; setup runs it through
        // resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A native ad as the ad service may serve one: texts only, with no video and no images. */
    public static UnifiedNativeAd imagelessAd() {
        // Icon, advertiser, rating, store and price are null and there are no images, so the ad
        // layout code must cope with each part missing.
        return new UnifiedNativeAd() {
            public String getHeadline() { return "Rail Saver"; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public String getBody() { return "Fares at a glance"; }
            public NativeAd.Image getIcon() { return null; }
            public String getCallToAction() { return "Install"; }
            public String getAdvertiser() { return null; }
            public Double getStarRating() { return null; }
            public String getStore() { return null; }
            public String getPrice() { return null; }
            public VideoController getVideoController() { return new VideoController(); }
        };
    }

    /**
     * The native-ad callback the screen hands its ad loader for the container, made as the screen
     * makes it (the ad stand-in never fills, so never calls it).
     */
    public static UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adCallback(Object screen, ViewGroup container) throws Exception {
        // Anonymous classes have the binary names Outer$1, Outer$2 and so on. The loop tries them
        // in turn until one is the listener; if none is, Class.forName throws
        // ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> inner = Class.forName(screen.getClass().getName() + "$" + i);
            if (UnifiedNativeAd.OnUnifiedNativeAdLoadedListener.class.isAssignableFrom(inner)) {
                Constructor<?> made = inner.getDeclaredConstructors()[0];
                made.setAccessible(true);
                // Assumes the listener's constructor takes the screen first, then the container.
                return (UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) made.newInstance(screen, container);
            }
        }
    }
}
