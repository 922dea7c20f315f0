/*
 * A WebView that claims the touch stream from its parents while a finger is down, so ancestors
 * that would intercept drags leave scrolling to the page.
 */
package com.fenlavan.app.identify.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 弹出框里使用的 WebView：触摸时不让父布局拦截，页面内容可以在弹出框里正常滚动
 */
public class CusWebView extends WebView {

    /**
     * This two-argument constructor is the only one, so the view can only be created from layout
     * XML or with an attribute set.
     */
    public CusWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (getParent() != null) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Asks ancestors not to intercept on DOWN and on each MOVE; the request passes up
                // the chain of parents.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // On UP or CANCEL the request is lifted, so the parent intercepts normally again
                // for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
