/*
 * Shows a railway news page in a WebView with a progress bar. The chrome client feeds load
 * progress to updateProgress, which hides the bar when progress reaches 100. The view client loads
 * every followed link inside the same WebView. isActive is set true in onStart and onResume and
 * false in onPause, onStop and onDestroy, so it tracks whether the screen is in the foreground.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import media.mixer.app.livetrainstatus.R;

public class Alert extends BaseActivity {

    WebView webView;
    private ProgressBar progressBar;

    /**
     * Called with values from 0 to 100. At 100 the bar is hidden but still set to 100, so it is
     * full if it is shown again.
     */
    public void updateProgress(int progress) {

        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
        progressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.alert_news));

        // If any setup step throws, the exception is ignored and the screen stays without a loaded
        // page.
        try {

            webView = (WebView) findViewById(R.id.webView1);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setMax(100);

            webView.setWebChromeClient(new ProgressChromeClient());
            webView.setWebViewClient(new PageViewClient());
            // A scale of 1 combined with the wide viewport and overview mode makes the page fit
            // the screen width at first, and zoom is enabled so the user can enlarge it.
            webView.setInitialScale(1);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadUrl("https://www.railnews.example/railway/news/index.html");
            // The bar is reset to zero after the load starts; the chrome client then drives it
            // upward.
            progressBar.setProgress(0);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards each progress change to the activity before calling the default handling.
     */
    private class ProgressChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView wv, int progress) {
            updateProgress(progress);
            super.onProgressChanged(wv, progress);
        }
    }

    private class PageViewClient extends WebViewClient {
        // Keeps every followed link inside this WebView
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here means this view handles the navigation
            // itself rather than the system.
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }



    /**
     * Read from the lifecycle methods below: true once started or resumed, false after pause, stop
     * or destroy.
     */
    boolean isActive;

    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    public void onResume() {
        isActive = true;
        super.onResume();
    }

    protected void onStart() {
        isActive = true;
        super.onStart();
    }

    protected void onStop() {
        isActive = false;
        super.onStop();
    }

}
