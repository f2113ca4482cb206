/*
 * Sets up app-wide networking as the Application class. onCreate stores the instance for
 * getInstance and initializes AndroidNetworking with an OkHttp client that retries on connection
 * failure. A Volley request queue is created and started on first use and then reused by
 * addToRequestQueue. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.fensabex.railways.pnr;

import okhttp3.OkHttpClient;

import com.androidnetworking.AndroidNetworking;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class AppController extends Application{

    public static final String TAG = AppController.class.getSimpleName();

    private com.android.volley.RequestQueue requestQueue;
    private static AppController instance;

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public void onCreate()
    {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        AndroidNetworking.initialize(getApplicationContext(), new OkHttpClient()
                .newBuilder()
                .retryOnConnectionFailure(true)
                .build());
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses a disk cache of 10 * 1024 * 1024 = 10,485,760 bytes in the app cache directory
            // over a HurlStack network.
            requestQueue = new com.android.volley.RequestQueue(new com.android.volley.toolbox.DiskBasedCache(getApplicationContext().getCacheDir(), 10 * 1024 * 1024), new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every request carries a tag that
        // can be used to cancel it.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }
}
