/*
 * Holds shared static state and helpers for the splash and exit screens: the two app lists, the
 * service URLs and app code used to build request URLs, and the privacy and ac links filled in
 * after a fetch. It also offers SharedPreferences access, a connectivity check and the font
 * loader. Preferences live in a private file named after the app_name string resource, so getPref
 * and both save methods use the same store.
 */
package media.mixer.app.livetrainstatus.SplashExit.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;

public class AppHelper {

    private static AppHelper instance;
    public static ArrayList<AppItem> firstList = new ArrayList<>();
    public static ArrayList<AppItem> secondList = new ArrayList<>();

    public static String zoneUrl = "https://service-host.example/dj/service/GS/media_app_zone";
    /**
     * Request URLs are baseUrl + type + "/" + appCode, so a type of "X" gives baseUrl followed by
     * "X/838".
     */
    public static String baseUrl = "https://service-host.example/dj/service/";
    public static String appCode = "838";
    public static String privacyLink;
    public static String acLink;
    public static String appName;

    /**
     * A null context and a missing key both yield "", so callers cannot tell them apart from a
     * stored empty string.
     */
    public static String getPref(Context context, String key) {
        if (context != null)
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, "");
        return "";
    }

    /**
     * Refreshes appName on every call, even when the singleton already exists.
     */
    public static AppHelper getInstance(Context context) {
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public static void savePref(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    public static void saveBoolPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, so the null check must come before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static Typeface getTypeface(Context context) {
        // Builds a new Typeface from the asset on every call, and throws RuntimeException if the
        // font file is absent.
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "JosefinSans-Regular.ttf");

        return face;
    }


}
