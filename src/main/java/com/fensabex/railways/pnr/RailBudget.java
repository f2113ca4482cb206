/*
 * Shows a remote PDF inside a WebView through an embedded document viewer, with JavaScript, zoom
 * and a wide viewport enabled. A `ProgressChromeClient` passes each load-progress value to
 * `updateProgress`, which moves a horizontal bar with a maximum of 100. Back presses walk the
 * WebView's history before leaving the screen.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import media.mixer.app.livetrainstatus.R;

public class RailBudget extends BaseActivity {
    WebView   webView;
    private ProgressBar progressBar;
    /**
     * Called by `ProgressChromeClient` with values from 0 to 100, matching the bar's maximum of
     * 100 set in `onCreate`.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }
    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the WebView and leaves the activity only
        // when there is no history left.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowHomeEnabled( true);
        getSupportActionBar().setTitle(getResources().getString(R.string.rail_budget1));
        // Any exception during WebView setup is caught and dropped, so the screen stays open with
        // whatever setup finished before the throw.
        try {
            webView = (WebView) findViewById(R.id.webView1);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setMax(100);
            webView.setWebChromeClient(new ProgressChromeClient());
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/finance_budget/Budget_2016-17/RailBudgetSpeech_2016-17_Hinglights_Eng.pdf");
            // Resets the bar after starting the load; the load runs asynchronously and progress
            // callbacks move the bar afterwards.
            progressBar.setProgress(0);


        } catch (Exception e) {
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override

    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Forwards WebView load progress to the activity's bar before the default handling.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

}
