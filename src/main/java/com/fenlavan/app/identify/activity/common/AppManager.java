/*
 * Keeps a static stack of live activities so that all of them can be finished at once, for example
 * on app exit. addActivity adds to it, finishActivity removes and finishes one activity, and
 * finishAllActivity empties the stack and finishes everything it held.
 */
package com.fenlavan.app.identify.activity.common;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 文件名称: AppManager.java
 * <br/>主要功能: Activity 栈管理，用于关闭全部页面和退出应用
 */
public class AppManager {

    /**
     * Created lazily on the first add; each method checks it for null before use.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // MainBossActivity 会在 BaseActivity 之外再添加一次，避免重复入栈
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 结束指定的Activity（从栈中移除，未结束时调用 finish）
     */
    public void finishActivity(Activity activity) {
        if (activity != null && activityStack != null) {
            // Removed even if the activity is already finishing, so the stack does not keep an
            // activity the caller asked to end.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // 先复制再结束，finish 触发的 onDestroy 会修改栈
        Activity[] activities = activityStack.toArray(new Activity[0]);
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        // Any exception while finishing is printed and swallowed, so exiting does not throw to the
        // caller.
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
