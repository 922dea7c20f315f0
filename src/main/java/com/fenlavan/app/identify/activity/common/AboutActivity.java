/*
 * Shows the app name and version on the about screen and opens a help page from the help button.
 * On each click it reads the stored InitConfig records and takes the help URL from the first one.
 * It then starts ViewUrlActivity with that URL under the "url" key.
 */
package com.fenlavan.app.identify.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.library.FancyButton;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名称: AboutActivity.java
 * <br/>主要功能: 关于应用
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.appName)
    private TextView appName;
    @ViewInject(R.id.appVersionName)
    private TextView appVersionName;
    @ViewInject(R.id.helpBtn)
    private FancyButton helpBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("关于应用", false);

        initView();
    }

    private void initView() {
        appVersionName.setText("当前版本：" + AppUtil.getVersionName(this));
        appName.setText(AppUtil.getApplicationName(this));

        //打开帮助页面
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config is read on every click rather than once, so the newest stored record
                // is used. If findAll returns null or an empty list, help_url stays "" and that
                // empty string is still passed on.
                List<InitConfig> config = new DBUtil().findAll(InitConfig.class);

                String help_url = "";
                if (config != null && config.size() > 0) {
                    help_url = config.get(0).getHelp_url();
                }

                Bundle bundle = new Bundle();
                bundle.putString("url",help_url);
                openActivity(ViewUrlActivity.class, bundle, false);
            }
        });
    }
}
