/*
 * Hosts a web page in a progress-bar web view, handing the intent's "url" extra to a WebConnect
 * implementation together with a callback object that lets it set the title and show or hide the
 * loading dialog. onCreate must look up the views before initDate, because initDate gives the web
 * view and the title-writing callback to the connector. The back icon walks the web view's history
 * before closing, and activity results are forwarded to the connector.
 */
package com.fenlavan.app.identify.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.tamic.jswebview.view.ProgressBarWebView;

public class WebActivity extends BaseActivity {

    private ImageView ivBackWebActivity;
    private TextView tvTitleWebActivity;

    /**
     * sessionJsonStr stays an empty string here and is passed as the connector's fullToken
     * argument.
     */
    private String sessionJsonStr="", url, title;
    private WebConnect webConnect;
    private ProgressBarWebView myProgressBarWebView;
    private ActivityChangeView activityChangeView;
    //错误页地址
    private String errorPager = "file:///android_asset/error.html";
    private boolean isFirst=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initStatusBar(this, R.color.white, true);
        url = getIntent().getStringExtra("url");
        Log.e("url",url);
        initView();
        initDate();
        setListener();
    }

    private void initDate() {
        // Each callback forwards to the title view or to BaseActivity's loading-dialog methods, so
        // the connector can drive this screen without knowing the activity class.
        activityChangeView = new ActivityChangeView() {
            @Override
            public void setTitleString(String value) {
                tvTitleWebActivity.setText(value);
            }

            @Override
            public void showLoadAnimation() {
                showDialogLoadView();
            }

            @Override
            public void dismissLoadAnimation() {
                removeLoadView();
            }
        };

        webConnect = new WebConnectImpl();
       webConnect.initDate(this, myProgressBarWebView, url, sessionJsonStr, activityChangeView, errorPager);
    }

    private void setListener() {
        ivBackWebActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back through history first means the icon closes the activity only once
                // the web view has no earlier page.
                if (myProgressBarWebView.getWebView().canGoBack()) {
                    myProgressBarWebView.getWebView().goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void initView() {
        myProgressBarWebView = (ProgressBarWebView) findViewById(R.id.myProgressBarWebView);
        ivBackWebActivity = (ImageView) findViewById(R.id.ivBackWebActivity);
        tvTitleWebActivity = (TextView) findViewById(R.id.tvTitleWebActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // webConnect is assigned in onCreate, so it exists before any result arrives here.
        webConnect.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁
        if (myProgressBarWebView.getWebView()!=null){
            myProgressBarWebView.getWebView().destroy();
        }
    }
}
