/*
 * Shows a web page or a local HTML file in a WebViewSuite, optionally scrolling to an element id
 * after loading. The URL and anchor come from setters or lazily from the fragment arguments. An
 * http URL gets a language parameter. A local file is read first in its language-specific variant
 * and then in its plain form. Links to the same host or a related subdomain stay in the view;
 * other http links go to LinkOpener. goBack sets backPressed so that returning to a page does not
 * scroll to the anchor again.
 */
package com.norvino.fruits.plus.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.asksira.webviewsuite.WebViewSuite;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Language;
import com.norvino.fruits.plus.utils.FilePathUtils;
import com.norvino.fruits.plus.utils.JsBridge;
import com.norvino.fruits.plus.utils.LinkOpener;

public class WebViewFragment extends ScreenFragment implements BackNavigable {
    /**
     * Created from the layout in onViewCreated; goBack relies on it being set.
     */
    WebViewSuite webView;
    /**
     * Once set, it stays true for this fragment, so anchor scrolling stops after the first back
     * navigation.
     */
    boolean backPressed = false;
    String url;
    String anchorId;

    public void setUrl(String value) { url = value; }
    public void setAnchorId(String value) { anchorId = value; }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.web);
        webView.interfereWebViewSetup(webViewParam -> configureWebView(webViewParam));
        webView.setLinkOpen(LinkOpener::handleLink);
        webView.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                // Rereads the anchor so a value from the arguments is used even when no setter was
                // called.
                anchorId = getAnchorId();
                // scroll to the anchor unless the back button was pressed
                if ((anchorId != null) && !backPressed) {
                    // Walks the offsetParent chain, adding up offsets to get the element's page
                    // position, then scrolls there; the id is escaped so it cannot end the quoted
                    // string.
                    webview.loadUrl(
                        "javascript:var elem = document.getElementById('" + escapeJsString(anchorId) + "'); " +
                        " var x = 0; var y = 0; while (elem != null) { x += elem.offsetLeft; y += elem.offsetTop; elem = elem.offsetParent; } window.scrollTo(x, y);"
                    );
                }
            }

            @Override
            public void onPageStarted(WebView webview, String url, Bitmap resource) {

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                if (url.startsWith("http")) {
                    String linkHost = AppHelper.extractHost(url);
                    String pageHost = AppHelper.extractHost(getUrl());
                    // the link is on the same site
                    if (linkHost != null && pageHost != null && (linkHost.equals(pageHost) || linkHost.endsWith("." + pageHost) || pageHost.endsWith("." + linkHost))) {
                        return false;  // Load in this WebView
                    }
                    LinkOpener.openUrl(getActivity(), url);
                    return true;
                }
                // Non-http schemes are not intercepted.
                return false;  // Or Load in this WebView
            }
        });

        Language selectedLanguage = App.language();

        String html;
        String languageCode = selectedLanguage != null ? selectedLanguage.getLanguageCode() : null;
        String fileName = getUrl();
        // allow to scroll to an anchorID automatically
        if (fileName.contains("#")) {
            String[] split = fileName.split("#");
            fileName = split[0];
            // An anchor set explicitly or passed in the arguments wins over the one in the URL.
            if (getAnchorId() == null) anchorId = split[1];
        }
        // Preview builds read files from the device's base path, others from the APK assets;
        // relative links in the HTML resolve against this base.
        String basePath = AppHelper.isPreviewApp() ? "file://" + FilePathUtils.getBasePath() : "file:///android_asset/";
        if (fileName.startsWith("http")) {
            String url = getUrl(); // we must not use the anchorID processed fileName on http links!
            String anchor = url.contains("#") ? url.substring(url.indexOf('#')) : "";
            url = url.substring(0, url.length() - anchor.length());
            String urlParamChar = url.contains("?") ? "&" : "?";
            if (!AppHelper.isBlankString(languageCode)) {
                url += urlParamChar + "lang=" + languageCode;
            }
            webView.startLoading(url + anchor);
        } else {
            String localizedFileName = fileName;
            if (languageCode != null) {
                int dotPosition = fileName.lastIndexOf('.');
                // Inserts the language code before the last extension, so "help.html" with "fr"
                // becomes "help.fr.html".
                localizedFileName = fileName.substring(0, dotPosition) + "." + languageCode + fileName.substring(dotPosition);
            }
            html = null;
            try {
                // READ THE LOCALIZED FILE FIRST
                html = FilePathUtils.readAssetOrFileText(localizedFileName);
            } catch (Exception ignore) {}
            // A missing or empty localized file falls back to the plain name.
            if (html == null || html.length() == 0) {
                // FALL BACK TO THE UNLOCALIZED FILE
                html = FilePathUtils.readAssetOrFileText(fileName);
            }
            // LOAD INTO WEB VIEW
            webView.startLoadData(basePath, html, "text/html", "utf-8");
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static void configureWebView(WebView webView) {
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposes the bridge object to page JavaScript under the name "appQur".
        webView.addJavascriptInterface(JsBridge.create(), "appQur");
    }

    public String getUrl() {
        Bundle args = getArguments();
        if (url == null) {
            // Arguments are read only while no URL is set, so setUrl takes precedence.
            if (args != null)
            url = args.getString("WEB_VIEW_URL");
        }
        return url;
    }
    public String getAnchorId() {
        Bundle args = getArguments();
        if (anchorId == null) {
            if (args != null)
            anchorId = args.getString("WEB_VIEW_ID");
        }
        return anchorId;
    }

    @Override
    public boolean goBack() {
        backPressed = true;
        // Returns whether the view had history to go back to.
        return webView.goBackIfPossible();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview;
    }
}
