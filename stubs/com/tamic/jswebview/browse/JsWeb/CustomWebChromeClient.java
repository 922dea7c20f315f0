// Stand-in for the jswebview library's WebChromeClient base. Written for this build.
package com.tamic.jswebview.browse.JsWeb;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tamic.jswebview.view.NumberProgressBar;
import com.tamic.jswebview.view.ProgressBarWebView;

/**
 * WebChromeClient that shows the loading progress on the given bar and, when the WebView sits in
 * a ProgressBarWebView, on that view's own bar too. A bar is hidden at 100%.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private final NumberProgressBar progressBar;

    public CustomWebChromeClient(NumberProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        showProgress(progressBar, newProgress);
        if (view != null && view.getParent() instanceof ProgressBarWebView) {
            NumberProgressBar own = ((ProgressBarWebView) view.getParent()).getProgressBar();
            if (own != progressBar) {
                showProgress(own, newProgress);
            }
        }
    }

    private static void showProgress(NumberProgressBar bar, int progress) {
        if (bar == null) {
            return;
        }
        bar.setProgress(progress);
        bar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }
}
