/*
 * Displays the web page named by the intent's url extra in a WebView, with a loading bar and a
 * header that follows the page title. JavaScript and DOM storage are on, and links open inside the
 * same WebView. Both the header's back button and the hardware back key step back through the page
 * history before closing the screen.
 */
package com.fenlavan.app.identify.activity.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.Utils;

/**
 * 文件名称: ViewUrlActivity.java
 * <br/>主要功能: 显示 extra "url" 指定的网页（用户协议、帮助）
 */
public class ViewUrlActivity extends BaseActivity {

    private WebView viewUrlWebView;
    private ProgressBar viewUrlProgressBar;
    private TextView title_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_url);
        initStatusBar(this, R.color.theme_white, true);
        // This header text is only a default; onReceivedTitle replaces it once the page reports a
        // title.
        initHeader("用户协议", false);

        title_text = (TextView) findViewById(R.id.title_text);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        viewUrlProgressBar = (ProgressBar) findViewById(R.id.viewUrlProgressBar);
        viewUrlWebView = (WebView) findViewById(R.id.viewUrlWebView);

        WebSettings settings = viewUrlWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lets pages laid out for a desktop width fit the
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        viewUrlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        viewUrlWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                viewUrlProgressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new page starts
                // loading.
                viewUrlProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that Utils.isNull rejects leave the current header text unchanged.
                if (!Utils.isNull(title)) {
                    title_text.setText(title);
                }
            }
        });

        String url = getIntent().getStringExtra("url");
        if (Utils.isNull(url)) {
            toastShort("页面地址为空");
            // With no url nothing loads, so the bar is hidden to avoid an endless loading
            // indicator; the page stays blank until the user goes back.
            viewUrlProgressBar.setVisibility(View.GONE);
        } else {
            viewUrlWebView.loadUrl(url);
        }
    }

    /**
     * 网页可后退时后退，否则关闭页面
     */
    private void goBack() {
        if (viewUrlWebView.canGoBack()) {
            viewUrlWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while there is history; otherwise the default handling closes
        // the activity, the same as goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewUrlWebView.canGoBack()) {
            viewUrlWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Null-checked in case onCreate stopped before the WebView was found.
        if (viewUrlWebView != null) {
            viewUrlWebView.destroy();
        }
        super.onDestroy();
    }
}
