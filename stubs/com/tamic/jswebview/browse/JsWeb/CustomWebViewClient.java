// Stand-in for the jswebview library's WebViewClient base. Written for this build.
package com.tamic.jswebview.browse.JsWeb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * WebViewClient of a ProgressBarWebView. Subclasses give the headers to send with a page
 * (onPageHeaders, null for none) and are told when a main page fails (onPageError, which may
 * return an address to show instead, or null).
 */
public abstract class CustomWebViewClient extends WebViewClient {

    private final WebView webView;

    public CustomWebViewClient(WebView webView) {
        this.webView = webView;
    }

    public abstract String onPageError(String url);

    public abstract Map<String, String> onPageHeaders(String url);

    /**
     * Loads http(s) links in the same view, with the headers the subclass gives for them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        Map<String, String> headers = onPageHeaders(url);
        if (headers == null) {
            return false;
        }
        view.loadUrl(url, headers);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            String page = onPageError(request.getUrl().toString());
            if (page != null) {
                (webView != null ? webView : view).loadUrl(page);
            }
        }
    }
}
