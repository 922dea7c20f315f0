/*
 * Wraps one private SharedPreferences file for string and int values. Every instance reads and
 * writes the same data, and clear() wipes all of it.
 */
package com.fenlavan.app.identify.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储(登录用户、工厂等信息)，退出登录时 clear() 整体清空
 */
public class LocalStorage {

    private static final String PREFS_NAME = "identify_local_storage";

    private SharedPreferences sp;

    public LocalStorage(Context context) {
        // Using the application context means an instance built from an Activity does not keep
        // that Activity alive.
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads through any instance already see
        // the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 清空全部数据
     */
    public void clear() {
        sp.edit().clear().apply();
    }
}
