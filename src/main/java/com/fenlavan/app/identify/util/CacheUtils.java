/*
 * Wraps one named SharedPreferences file with boolean get and put helpers.
 */
package com.fenlavan.app.identify.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级标记(firstlaunch、helplaunch、is_boss、firstfactory…)，与 LocalStorage 分开保存，退出登录不清除
 */
public class CacheUtils {

    private static final String CACHE_NAME = "identify_cache";

    private static SharedPreferences getSp(Context context) {
        // Using the application context means passing an Activity does not tie the preferences to
        // it; MODE_PRIVATE keeps the file private to this app.
        return context.getApplicationContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // A key that was never written returns defValue.
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk later, so an immediate
        // getBoolean already sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
