/*
 * Sets up the app process: on creation it initialises xUtils, Umeng analytics and Umeng push. It
 * also keeps static state that is shared across the process: the push device token, the driver's
 * in-delivery orders and a foreground flag. Push registration finishes asynchronously; on success
 * the token is stored and also broadcast to NotificationBroadcast. Incoming custom push messages
 * are routed to dealWithCustomMessage, which turns their extra map into an Intent for
 * UMengDialogActivity.
 */
package com.fenlavan.app.identify;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlavan.app.identify.activity.UMengDialogActivity;
import com.fenlavan.app.identify.broadcast.NotificationBroadcast;
import com.fenlavan.app.identify.entify.DriverOrderEntify;
import com.fenlavan.app.identify.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.umeng.message.UmengMessageHandler;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：初始化 xUtils、友盟统计/推送，保存推送令牌与前台状态，处理推送消息。
 */
public class IdentifyApplication extends Application {
    private static final String TAG = IdentifyApplication.class.getName();

    /**
     * 友盟推送的设备令牌，注册成功后赋值
     */
    public static String deviceToken;

    /**
     * 司机正在配送（已取货）的配送单，LocationService 据此上报位置
     */
    public static List<DriverOrderEntify> myList = new ArrayList<>();

    /**
     * 是否有界面处于前台
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        // xUtils is initialised first so that its view, HTTP and image helpers are ready before
        // any screen uses them.
        super.onCreate();
        // xUtils3 初始化
        x.Ext.init(this);
        // 友盟统计
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 友盟推送
        initPush();
    }

    private void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The registration result arrives later through this callback; until onSuccess runs,
        // deviceToken stays null, so readers must cope with a missing token.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                Log.i(TAG, "UMENG-deviceToken:" + token);
                deviceToken = token;
                // 通知上传令牌
                Intent intent = new Intent(getApplicationContext(), NotificationBroadcast.class);
                intent.putExtra("deviceToken", token);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(String code, String message) {
                // Failure is only logged and no retry is made here, so deviceToken remains null.
                Log.e(TAG, "UMENG-register failed:" + code + " " + message);
            }
        });
        // 推送消息：自定义参数交给 dealWithCustomMessage
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // Only the extra map is forwarded; the message's title and text are not used.
                IdentifyApplication.this.dealWithCustomMessage(msg.extra);
            }
        });
    }

    /**
     * 处理推送消息的自定义参数：按 type 打开对应的提示框
     * type 1 角色变更，2 公司邀请，3 异地登录，4 退出公司，5 新增角色，7 自定义文字
     *
     * @param custom 推送消息的 extra 参数
     */
    public void dealWithCustomMessage(Map<String, String> custom) {
        // A message without extras opens nothing.
        if (custom == null) {
            return;
        }
        int type;
        try {
            // A missing type makes get return null, and parseInt then throws, as it does for any
            // non-numeric text; both cases are caught, logged and dropped without opening a
            // dialog.
            type = Integer.parseInt(custom.get("type"));
        } catch (Exception e) {
            Log.e(TAG, "push type error:" + custom.get("type"));
            return;
        }
        Intent intent = new Intent(this, UMengDialogActivity.class);
        // The Application is not an Activity context, so starting an Activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        // Types 1, 3 and 4 need only the type itself. Any value outside 1 to 5 and 7, such as 6,
        // returns before startActivity, so no dialog opens.
        switch (type) {
            case 1:
            case 3:
            case 4:
                break;
            case 2:
                // All six invite fields are copied even when absent, in which case that extra
                // holds null.
                intent.putExtra("invite_factory", custom.get("invite_factory"));
                intent.putExtra("invite_code", custom.get("invite_code"));
                intent.putExtra("invite_username", custom.get("invite_username"));
                intent.putExtra("invite_roleId", custom.get("invite_roleId"));
                intent.putExtra("user_phone", custom.get("user_phone"));
                intent.putExtra("factory_name", custom.get("factory_name"));
                break;
            case 5:
                String role_id = custom.get("role_id");
                // For type 5, when Utils.isNull rejects role_id, the whole message is dropped
                // rather than opening the dialog with no role.
                if (Utils.isNull(role_id)) {
                    return;
                }
                intent.putExtra("role_id", role_id);
                break;
            case 7:
                intent.putExtra("customMap", custom.get("customMap"));
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * A single boolean, not a count: whichever of activityResumed or activityPaused ran last
     * decides the answer.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
