/*
 * Shows a static introduction screen whose only control, the back image, closes it.
 */
package com.fenlavan.app.identify.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlavan.app.identify.R;

/**
 * uden简介
 */

public class UdenIntroduceActivity extends BaseActivity {

    private ImageView ivBackUdenIntroduce;//退出

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uden_introduce);
        initStatusBar(this, R.color.theme_white,true);
        ivBackUdenIntroduce=(ImageView)findViewById(R.id.ivBackUdenIntroduce);
        // Finishing returns to whichever screen started this one.
        ivBackUdenIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
