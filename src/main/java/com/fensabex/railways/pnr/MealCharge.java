/*
 * Shows the catering charges PDF inside a WebView by loading it through the Google Docs viewer,
 * with a loading indicator visible until the page finishes. Back steps back through the WebView's
 * own history first and only finishes the activity, with RESULT_OK, once there is nothing left to
 * go back to.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;

import media.mixer.app.livetrainstatus.R;

public class MealCharge extends BaseActivity {

	WebView webView;
	AVLoadingIndicatorView progressIndicator;

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.catering_charges));
		try {
			webView = (WebView) findViewById(R.id.webView1);
			progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
			// With a WebViewClient set, links the user opens load inside this WebView instead of
			// handing off to another app, and its onPageFinished hides the indicator.
			webView.setWebViewClient(new PageLoadClient());

			// Wide viewport plus overview mode lays the page out at its full width and zooms out
			// to fit the screen, with zoom controls to enlarge it.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.getSettings().setJavaScriptEnabled(true);

			webView.loadUrl(
					"http://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");
			// Shown after loadUrl starts; PageLoadClient hides it when the page finishes, and any
			// exception above skips this line.
			progressIndicator.setVisibility(View.VISIBLE);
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

	private class PageLoadClient extends WebViewClient {

		/**
		 * Called for each finished page load, including later navigations and goBack, and setting
		 * GONE again has no further effect.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressIndicator.setVisibility(View.GONE);
		}
	}

}
