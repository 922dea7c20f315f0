// Stand-in for the jswebview library's WebView with a progress bar and JS handlers. Written for
// this build.
package com.tamic.jswebview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebChromeClient;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JsHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a NumberProgressBar over its top edge and a registry of named JS handlers.
 * <p>
 * Page to Java: the page calls {@code window.JsBridge.callHandler(name, data, callbackId)} (or
 * without callbackId); the registered handler runs on the main thread and its answer is passed to
 * {@code window.JsBridgeCallback(callbackId, answer)} if the page defines it. Java code calls a
 * handler the same way with {@link #dispatchHandler}.
 * <p>
 * Java to page: {@link #callHandler} runs {@code window.JsBridgeHandler(name, data)} if the page
 * defines it and gives its result to the CallBackFunction.
 */
public class ProgressBarWebView extends FrameLayout {

    private static final String BRIDGE = "JsBridge";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, JsHandler> handlers = new HashMap<>();
    private final WebView webView;
    private final NumberProgressBar progressBar;
    private CustomWebViewClient webViewClient;

    public ProgressBarWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new NumberProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public WebView getWebView() {
        return webView;
    }

    public NumberProgressBar getProgressBar() {
        return progressBar;
    }

    public void setWebViewClient(CustomWebViewClient client) {
        this.webViewClient = client;
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(CustomWebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /**
     * Loads a page with the headers the web view client gives for it, if any.
     */
    public void loadUrl(String url) {
        Map<String, String> headers = webViewClient == null ? null : webViewClient.onPageHeaders(url);
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    public void registerHandler(String handlerName, JsHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Registers one handler under each of the names.
     */
    public void registerHandlers(List<String> handlerNames, JsHandler handler) {
        if (handlerNames == null) {
            return;
        }
        for (String name : handlerNames) {
            registerHandler(name, handler);
        }
    }

    /**
     * Calls the handler registered under handlerName with data, on the calling thread. Its answer
     * goes to function (which may be null). Returns false when no handler has that name.
     */
    public boolean dispatchHandler(String handlerName, String data, CallBackFunction function) {
        JsHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.OnHandler(handlerName, data, function != null ? function : new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
            }
        });
        return true;
    }

    /**
     * Calls the page's handler function with a name and data; its result goes to function.
     */
    public void callHandler(final String handlerName, final String data, final CallBackFunction function) {
        final String script = "window.JsBridgeHandler ? window.JsBridgeHandler("
                + JSONObject.quote(handlerName) + ", " + JSONObject.quote(data) + ") : null";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (function != null) {
                            function.onCallBack(value);
                        }
                    }
                });
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The object the page sees as window.JsBridge. Its calls arrive on a bridge thread and are
     * passed to the main thread. Public so the page's reflection-based calls may reach it.
     */
    public final class Bridge {

        private Bridge() {
        }

        @JavascriptInterface
        public void callHandler(String handlerName, String data) {
            callHandler(handlerName, data, null);
        }

        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchHandler(handlerName, data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId == null) {
                                return;
                            }
                            final String script = "window.JsBridgeCallback && window.JsBridgeCallback("
                                    + JSONObject.quote(callbackId) + ", " + JSONObject.quote(answer) + ")";
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript(script, null);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
