package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's PushAgent: one agent per app. register() hands the callback a
 * device token made on this device (from ANDROID_ID and a random UUID, kept in SharedPreferences so
 * it stays the same across starts). No push server is contacted: push() stands for it, handing a message
 * sent to this device's token to the registered message handler on the main thread.
 */
public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PushAgent(app != null ? app : context);
        }
        return instance;
    }

    /** 统计应用启动（每个页面 onCreate 调用），这里只记日志 */
    public void onAppStart() {
        Log.d(TAG, "app start");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /**
     * The push server's part: delivers the message's custom parameters to the device with this
     * token. Only this install's agent is reached, so a message for another token goes nowhere.
     */
    public static void push(String deviceToken, Map<String, String> extra) {
        final PushAgent agent = instance;
        if (agent == null || deviceToken == null || !deviceToken.equals(agent.context
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null))) {
            return;
        }
        final UMessage msg = new UMessage(extra);
        agent.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agent.messageHandler != null) {
                    agent.messageHandler.dealWithCustomMessage(agent.context, msg);
                }
            }
        });
    }

    /** 注册推送：在主线程回调本机的 device token */
    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        boolean stored = true;
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = (androidId == null ? "" : androidId) + ":" + UUID.randomUUID();
            token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            stored = sp.edit().putString(KEY_TOKEN, token).commit();
        }
        final String deviceToken = token;
        final boolean ok = stored;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess(deviceToken);
                } else {
                    callback.onFailure("-1", "device token could not be stored");
                }
            }
        });
    }
}
