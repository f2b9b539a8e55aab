/*
 * Robolectric tests that open web page screens from the first drawer and check the WebView through
 * Robolectric's ShadowWebView, which records what was loaded, the JavaScript interfaces, the
 * WebViewClient and goBack calls. They cover local pages loaded from assets with a language choice
 * and fallback, remote URLs with a lang parameter, the JavaScript bridge, anchor scrolling, the
 * back key, and which links stay inside the view. App data and language are static, so they are
 * reset both before the activity starts and after each test. webView() finds the view again from
 * the current fragment each time, so it returns the new WebView after a screen is reopened.
 */
package com.norvino.fruits.plus;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.asksira.webviewsuite.WebViewSuite;
import com.norvino.fruits.plus.fragments.GridFragment;
import com.norvino.fruits.plus.fragments.WebViewFragment;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Language;
import com.norvino.fruits.plus.utils.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static com.norvino.fruits.plus.AppTestSupport.currentFragment;
import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.startApp;
import static com.norvino.fruits.plus.AppTestSupport.tapDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the web page screen (WebViewFragment on the webviewsuite stand-in). */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    /**
     * A new activity is started for each test in start().
     */
    private MainActivity activity;

    @Before
    public void start() {
        App.reload(); // data and language are kept in statics between tests
        // A null language makes the app use its default, which the bridge reports as "en".
        App.language(null);
        activity = startApp();
    }

    @After
    public void restoreStatics() {
        // Resetting the language and the model after each test keeps one test's changes out of the
        // next.
        App.language(null);
        App.reload();
    }

    @Test
    public void webScreenLoadsLocalPageWithBridgeAnchorAndBack() {
        tapDrawerItem(activity, activity.getFirstDrawer(), "About fruit");

        assertTrue(currentFragment(activity) instanceof WebViewFragment);
        WebView webView = webView();
        // The local page is loaded as data with the asset folder as base URL, so relative links in
        // the page resolve inside the app's assets.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data.contains("<h1 id=\"top\">About fruit</h1>"));

        // the page's JavaScript bridge answers
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("appQur");
        // The bridge is registered on the page under the name "appQur".
        assertEquals("en", bridge.lang());
        bridge.openScreen("grid");
        // openScreen posts the screen change, and idle() runs it.
        idle();
        assertTrue(currentFragment(activity) instanceof GridFragment);

        // screen://web#tips scrolls to the element when the page has loaded
        tapDrawerItem(activity, activity.getFirstDrawer(), "Tips (anchor)");
        // A new fragment means a new WebView, so it is looked up again.
        webView = webView();
        // Robolectric does not load pages, so onPageFinished is called by hand. Only then does the
        // screen load a javascript: URL that scrolls to the element with id tips.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("getElementById('tips')"));

        // back goes back in the page first, then leaves the screen
        shadowOf(webView).setCanGoBack(true);
        // While the page can go back, the back key calls goBack once and stays on the same
        // WebView.
        activity.onBackPressed();
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertSame(webView, webView());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        idle();
        // Once the page cannot go back, the back key leaves the web screen and returns to the grid
        // screen opened earlier through the bridge.
        assertTrue(currentFragment(activity) instanceof GridFragment);
    }

    @Test
    public void localPageIsChosenByLanguageWithFallback() {
        App.language(App.byCode("de"));
        tapDrawerItem(activity, activity.getFirstDrawer(), "About fruit");
        String data = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        // With German set, the German page is loaded.
        assertTrue(data.contains("<html lang=\"de\">"));

        // no page for the language: the plain name.html
        App.language(AppQurApplication.gson.fromJson("{\"name\":\"Français\",\"languageCode\":\"fr\"}", Language.class));
        // A Language built from JSON with code "fr" has no page of its own, so the plain page is
        // loaded.
        tapDrawerItem(activity, activity.getFirstDrawer(), "About fruit");
        data = shadowOf(webView()).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("<h1 id=\"top\">About fruit</h1>"));
    }

    @Test
    public void remotePageGetsLangParameter() {
        tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit web site");
        // A URL without a query gets ?lang=.
        assertEquals("http://127.0.0.1:8089/page.html?lang=en", shadowOf(webView()).getLastLoadedUrl());

        App.get().screen("web_remote").setWebViewUrl("http://127.0.0.1:8089/page.html?fruit=apple");
        App.language(App.byCode("de"));
        tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit web site");
        // A URL with a query gets &lang= appended after the query.
        assertEquals("http://127.0.0.1:8089/page.html?fruit=apple&lang=de", shadowOf(webView()).getLastLoadedUrl());

        // the parameter goes before an anchor
        App.get().screen("web_remote").setWebViewUrl("http://127.0.0.1:8089/page.html#top");
        // The anchor is cut off, lang is appended, and the anchor is put back at the end.
        tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit web site");
        assertEquals("http://127.0.0.1:8089/page.html?lang=de#top", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void sameHostLinksStayInTheViewOtherLinksOpenOutside() {
        tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit web site");
        WebView webView = webView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadowActivity = shadowOf(activity);

        // Returning false lets the WebView load a link to the page's own host itself, and no
        // activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8089/other.html"));
        assertNull(shadowActivity.getNextStartedActivity());

        // Returning true with an ACTION_VIEW intent hands a link to another host to an outside
        // app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/fruit"));
        Intent view = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/fruit", view.getDataString());
        // a host that only contains the page's host is another site
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.10/fruit"));
        assertEquals("http://127.0.0.10/fruit", shadowActivity.getNextStartedActivity().getDataString());

        // links the view cannot load go to LinkOpener: tel: opens the dialer
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+49301234567"));
        // A tel: link starts the dialer with ACTION_DIAL rather than calling directly.
        Intent dial = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());

        // a local page has no host: every web link opens outside
        tapDrawerItem(activity, activity.getFirstDrawer(), "About fruit");
        webView = webView();
        // A page loaded from assets has no host to compare, so even the remote site's own host
        // opens outside.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:8089/other.html"));
        assertEquals("http://127.0.0.1:8089/other.html", shadowActivity.getNextStartedActivity().getDataString());
    }

    private WebView webView() {
        // The WebViewSuite with id web wraps the WebView that the shadows inspect.
        return ((WebViewSuite) currentFragment(activity).getView().findViewById(R.id.web)).getWebView();
    }
}
