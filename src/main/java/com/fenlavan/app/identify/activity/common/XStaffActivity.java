/*
 * Shows a screen with a transparent status bar, a close button that finishes the activity, and a
 * button that hands a fixed web address to any app that handles ACTION_VIEW.
 */
package com.fenlavan.app.identify.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.library.FancyButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名称: XStaffActivity.java
 * <br/>主要功能: x职员
 */
@ContentView(R.layout.activity_xstaff)
public class XStaffActivity extends BaseActivity {

    @ViewInject(R.id.closeBtn)
    ImageView closeBtn;

    @ViewInject(R.id.xcmbiBtn)
    FancyButton xcmbiBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        xcmbiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending the intent through startActivity leaves the page to an outside app such
                // as a browser; if no app can handle the intent, Android throws
                // ActivityNotFoundException.
                String url = "http://www.vendor.example/xcmbi/";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }
}
