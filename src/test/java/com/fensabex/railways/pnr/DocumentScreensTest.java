/*
 * Opens the meal-charge, refund-rule, news and rail-budget screens and checks each WebView's
 * loaded URL and its progress indicator. The screen's WebViewClient or WebChromeClient is taken
 * from the WebView shadow and called directly, standing in for page events because nothing loads.
 * The pdf helper also checks Back: with history the WebView goes back and the screen stays, and
 * without history the screen finishes with RESULT_OK.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import media.mixer.app.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Meal charges, refund rules, news and rail budget: each asks its WebView for its page. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest {

    private static WebView page(Activity screen, String url) {
        WebView webView = screen.findViewById(R.id.webView1);
        // getLastLoadedUrl reflects the last loadUrl, so the screen must call it during setup, and
        // the URL must match exactly, scheme included.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** Opens the home card's screen, finishes its page, then goes Back through its history. */
    private static void pdf(int card, Class<? extends Activity> screenClass, String url) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(card).performClick();
        Activity screen = TestSupport.next(home, screenClass);
        WebView webView = page(screen, url);
        View indicator = screen.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // onPageFinished, called by hand, stands in for the page ending; the indicator visible
        // while loading must then be GONE.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, indicator.getVisibility());

        ShadowWebView history = shadowOf(webView);
        // canGoBack is forced because no real history exists; this first Back must call goBack
        // once and keep the screen open.
        history.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, history.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // Without history, Back finishes the screen and sets RESULT_OK.
        history.setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void mealChargesShowsItsPdf() {
        // The meal-charge viewer prefix uses http and the refund one https; each must match the
        // screen's loadUrl text exactly.
        pdf(R.id.ll_mealcharges, MealCharge.class, "http://docs.google.com/gview?embedded=true&url="
                + "http://www.indianrailways.gov.in/railwayboard/uploads/directorate/coaching/pdf/MenuMeals.pdf");
    }

    @Test
    public void refundRulesShowsItsPdf() {
        pdf(R.id.ll_refundrules, RefundBookTicket.class, "https://docs.google.com/gview?embedded=true&url="
                + "http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
    }

    @Test
    public void newsPageLoadsAndItsBarHidesAtTheEnd() {
        Alert news = Robolectric.buildActivity(Alert.class).setup().get();
        WebView webView = page(news, "https://www.railnews.example/railway/news/index.html");
        ProgressBar bar = news.findViewById(R.id.progressBar1);
        // At 40 the bar shows progress 40 and stays visible; at 100 it is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void railBudgetOpensFromTheListMenuAndLoadsItsPdf() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenuFragment menu = new MainMenuFragment();
        // commitNow attaches the fragment at once, so getListView works on the next line.
        host.getFragmentManager().beginTransaction().replace(R.id.frame_layout, menu).commitNow();
        ListView rows = menu.getListView();
        // Position 17 is checked to be the Rail Budget row before it is clicked, so a menu order
        // change fails here rather than at the screen check.
        assertEquals("Rail Budget", TestSupport.textOf(rows.getAdapter().getView(17, null, rows)).trim());
        rows.performItemClick(null, 17, 17);
        RailBudget budget = TestSupport.next(host, RailBudget.class);
        WebView webView = page(budget, "https://docs.google.com/gview?embedded=true&url=http://www.indianrailways.gov.in"
                + "/railwayboard/uploads/directorate/finance_budget/Budget_2016-17/RailBudgetSpeech_2016-17_Hinglights_Eng.pdf");
        // For this screen only the bar's progress value is checked.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, ((ProgressBar) budget.findViewById(R.id.progressBar1)).getProgress());
    }
}
