package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: screens report their resume/pause and the
 * app sets its scenario type. Nothing is sent anywhere; the agent keeps the scenario and the screen
 * in the foreground, and logs each event.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** 统计场景类型 */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    // 当前在前台的页面（类名），没有时为 null
    private static String resumedPage;

    public static synchronized void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
        Log.d(TAG, "scenario " + type);
    }

    public static synchronized void onResume(Context context) {
        resumedPage = context.getClass().getName();
        Log.d(TAG, "resume " + resumedPage + " (" + scenarioType + ")");
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        if (page.equals(resumedPage)) {
            resumedPage = null;
        }
        Log.d(TAG, "pause " + page + " (" + scenarioType + ")");
    }
}
