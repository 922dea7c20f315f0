/*
 * Shows activity_math_decide under a white status bar with the header title 数字决策.
 */
package com.fenlavan.app.identify.activity.main;

import android.os.Bundle;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(value = R.layout.activity_math_decide)
public class MathDecideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("数字决策", false);
    }

}
