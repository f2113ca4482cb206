/*
 * Shows the refund-rules PDF in a WebView through an embedded document viewer. A loading indicator
 * is visible until `PageFinishedClient` reports that a page has finished. Back walks the WebView
 * history, and once it is empty the screen finishes with RESULT_OK.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

import media.mixer.app.livetrainstatus.R;

public class RefundBookTicket extends BaseActivity {
    WebView webView;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * With no WebView history left, it finishes with RESULT_OK instead of the default back
     * handling, so a caller waiting for a result sees success.
     */
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
            return;
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setDisplayShowHomeEnabled( true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        // Exceptions during setup are swallowed, so a failing step leaves the screen open with the
        // indicator in whatever state it reached.
        try {
            webView = (WebView) findViewById(R.id.webView1);
            loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
            webView.setWebViewClient(new PageFinishedClient());
            webView.setInitialScale(279);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
            // `loadUrl` returns before the page loads, so showing the indicator after the call
            // still comes before `onPageFinished` hides it.
            loadingIndicator.setVisibility(View.VISIBLE);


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
     * Hides the indicator whenever any page finishes; later navigations do not show it again.
     */
    private class PageFinishedClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingIndicator.setVisibility(View.GONE);
        }
    }
}
