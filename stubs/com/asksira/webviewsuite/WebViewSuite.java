// Stand-in for the unserved webviewsuite library: a FrameLayout holding an android.webkit.WebView
// (created in code; JavaScript and DOM storage on) and handing calls on to it.
// interfereWebViewSetup runs the hook on the WebView at once; the customizeClient callback is told of
// page start/finish and asked first about every link; links the WebView cannot load itself (not
// http/https/file/about/data/javascript) go to the LinkOpenListener given with setLinkOpen.
package com.asksira.webviewsuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewSuite extends FrameLayout {

    /** A hook run on the WebView to change its setup. */
    public interface WebViewSetupInterference {
        void interfereWebViewSetup(WebView webView);
    }

    /** Page callbacks. */
    public interface WebViewSuiteCallback {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    /** Opens a link the WebView cannot load itself (mailto:, tel:, market:, intent: ...). */
    public interface LinkOpenListener {
        void onLinkOpen(String url);
    }

    private final WebView webView;
    private WebViewSuiteCallback callback;
    private LinkOpenListener linkOpenListener;

    public WebViewSuite(Context context) {
        this(context, null);
    }

    public WebViewSuite(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewSuite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new SuiteClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    /** Runs the hook on the WebView. */
    public void interfereWebViewSetup(WebViewSetupInterference interference) {
        interference.interfereWebViewSetup(webView);
    }

    public void setLinkOpen(LinkOpenListener listener) {
        this.linkOpenListener = listener;
    }

    public void customizeClient(WebViewSuiteCallback callback) {
        this.callback = callback;
    }

    public void startLoading(String url) {
        webView.loadUrl(url);
    }

    /** Loads the data with the base url. */
    public void startLoadData(String baseUrl, String data, String mimeType, String encoding) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /** True if the WebView went back. */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private boolean handleUrl(WebView view, String url) {
        if (callback != null && callback.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        if (url == null || linkOpenListener == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("data:") || lower.startsWith("javascript:")) {
            return false;
        }
        linkOpenListener.onLinkOpen(url);
        return true;
    }

    private class SuiteClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callback != null) {
                callback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (callback != null) {
                callback.onPageFinished(view, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= 21) {
                return handleUrl(view, request.getUrl().toString());
            }
            return false;
        }
    }
}
