/*
 * Fetches a list of promoted apps with a Volley GET and reports it through AppsCallback, which the
 * passed Context must implement. On success the raw JSON is cached in preferences under exit_json
 * or splash_json, depending on isExit. The privacy and ac links are then copied into AppHelper,
 * and the data array is parsed into AppItems. Request errors, JSON errors and exceptions while
 * building the request all call onAppsLoaded with null, so callers treat null as no data.
 */
package media.mixer.app.livetrainstatus.SplashExit.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataLoader {

    AppsCallback callback;

    public interface AppsCallback {
        void onAppsLoaded(ArrayList<AppItem> appItems, boolean isExit);
    }

    /**
     * All or nothing: if any element lacks application_name, application_link or icon_link, or is
     * not an object, the whole result is null; an empty array gives an empty list.
     */
    public ArrayList<AppItem> parseApps(JSONArray array) {


        ArrayList<AppItem> apps = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AppItem appItem = new AppItem();
                appItem.setName(array.getJSONObject(i).getString("application_name"));
                appItem.setLink(array.getJSONObject(i).getString("application_link"));
                appItem.setIconLink(array.getJSONObject(i).getString("icon_link"));
                apps.add(appItem);
            }
        } catch (Exception e) {
            apps = null;
        }
        return apps;

    }

    public void fetchApps(Context context, String type, boolean isExit) {
        try {
            // A new RequestQueue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(context);
            // With type "X" this becomes baseUrl + "X/838".
            String url = AppHelper.baseUrl + type + "/" + AppHelper.appCode;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        Log.e("reponse v splash_screen", response.toString());
                        if (response == null) {
                            callback = (AppsCallback) context;
                            callback.onAppsLoaded(null, isExit);
                        } else {
                            // The cached copy is written before the fields are read, so it is
                            // stored even when parsing later fails.
                            if (isExit) {
                                AppHelper.savePref(context, "exit_json", response.toString());
                            } else {
                                AppHelper.savePref(context, "splash_json", response.toString());

                            }

                            // getString throws JSONException if privacy_link or ac_link is
                            // missing, which jumps to the catch and reports null.
                            AppHelper.privacyLink = response.getString("privacy_link");

                            AppHelper.acLink = response.getString("ac_link");

                            // getJSONArray throws instead of returning null when data is absent or
                            // not an array, so that case also ends in the catch.
                            JSONArray array = response.getJSONArray("data");

                            if (array != null) {
                                // The cast throws ClassCastException if the Context does not
                                // implement AppsCallback.
                                callback = (AppsCallback) context;
                                // parseApps may return null, so the callback can get null here as
                                // well.
                                callback.onAppsLoaded(parseApps(array), isExit);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback = (AppsCallback) context;
                        callback.onAppsLoaded(null, isExit);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, HTTP errors and timeouts reach here and are reported as
                    // null.
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = (AppsCallback) context;
                    callback.onAppsLoaded(null, isExit);
                }
            });

            // The request runs asynchronously: fetchApps returns at once, and Volley delivers the
            // listeners on the main thread later.
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            callback = (AppsCallback) context;
            callback.onAppsLoaded(null, isExit);
        }
    }
}
