/*
 * Contract for the logic that links a web page to its host activity: initDate sets up the view,
 * page and callbacks, and activityResult receives forwarded results.
 */
package com.fenlavan.app.identify.activity.web;

import android.app.Activity;
import android.content.Intent;

import com.tamic.jswebview.view.ProgressBarWebView;

/**
 * 和web页面连接的逻辑
 */

public interface WebConnect {
    void initDate(Activity context, ProgressBarWebView myProgressBarWebView, String url,
                  String fullToken, ActivityChangeView activityChangeView, String homepage);

    /*
    回调
    * */
    void activityResult(int requestCode, int resultCode, Intent data);
}
