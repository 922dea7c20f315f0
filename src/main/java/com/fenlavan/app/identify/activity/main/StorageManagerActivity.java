/*
 * Shows a screen whose layout is bound through the xUtils ContentView annotation; onCreate then
 * only styles the status bar white and sets the header title.
 */
package com.fenlavan.app.identify.activity.main;

import android.os.Bundle;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 库存管理
 */
@ContentView(R.layout.activity_storage_manager)
public class StorageManagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("库存管理",false);
    }
}
