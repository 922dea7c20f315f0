/*
 * Static helpers around the package manager and the phone dialer. The two dial methods share
 * startPhone, which builds the tel: intent and turns a failed launch into a toast instead of an
 * exception. call chooses between direct calling and the dial screen based on whether CALL_PHONE
 * is granted.
 */
package com.fenlavan.app.identify.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * 应用信息、拨号、检查其他应用是否安装
 */
public class AppUtil {

    /**
     * 是否安装了指定包名的应用，如微信 "com.tencent.mm"
     */
    public static boolean isInstallApp(Context context, String packageName) {
        // A null context, or a string rejected by Utils.isNull, makes the method return early
        // instead of throwing.
        if (context == null || Utils.isNull(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false; the returned info is not used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 拨打电话：有拨号权限时直接呼出，否则打开拨号页面并填好号码
     */
    public static void call(Context context, String phone) {
        if (context == null || Utils.isNull(phone)) {
            return;
        }
        String action = Intent.ACTION_DIAL;
        // With CALL_PHONE granted, ACTION_CALL dials at once; otherwise ACTION_DIAL only opens the
        // dialer, which needs no permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            action = Intent.ACTION_CALL;
        }
        startPhone(context, action, phone);
    }

    /**
     * 打开拨号页面并填好号码，由用户按下拨号
     */
    public static void callDial(Context context, String phone) {
        if (context == null || Utils.isNull(phone)) {
            return;
        }
        startPhone(context, Intent.ACTION_DIAL, phone);
    }

    private static void startPhone(Context context, String action, String phone) {
        // trim() drops surrounding spaces, so " 123 " becomes "tel:123".
        Intent intent = new Intent(action, Uri.parse("tel:" + phone.trim()));
        // NEW_TASK is needed when context is not an Activity, such as an application context;
        // starting an activity from there without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, such as no app handling the intent, ends here and shows only a
            // toast; the caller gets no result.
            Toast.makeText(context, "无法拨打电话", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 当前版本名称，如 "1.0.0"
     */
    public static String getVersionName(Context context) {
        try {
            // Unlike the dial helpers there is no null check, so a null context throws
            // NullPointerException.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns "" when the app's own package cannot be found, so callers never see the
            // exception.
            return "";
        }
    }

    /**
     * 应用名称(清单中的 label)
     */
    public static String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();
        CharSequence label = pm.getApplicationLabel(appInfo);
        // A null label falls back to ""; context must be non-null because it is used without a
        // check.
        return label != null ? label.toString() : "";
    }
}
