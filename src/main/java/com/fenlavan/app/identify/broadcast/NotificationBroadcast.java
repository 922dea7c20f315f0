/*
 * Receives a broadcast carrying a device token and registers it on the server under the stored
 * user id. onReceive takes deviceToken from the intent extras, creates LocalStorage from the
 * supplied context and calls saveUserDevice. saveUserDevice posts user_id and device_token to the
 * saveUserDevice service.
 */
package com.fenlavan.app.identify.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class NotificationBroadcast extends BroadcastReceiver {
    private static final String TAG = NotificationBroadcast.class.getName();
    LocalStorage mLocalStorage;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Storage is rebuilt on each broadcast because the context is only supplied here.
        mLocalStorage = new LocalStorage(context);
        // getExtras returns null for an intent without extras, so the sender must always attach
        // the deviceToken extra.
        Bundle bundle = intent.getExtras();
        String deviceToken = bundle.getString("deviceToken");
        Log.i(TAG, "UMENG-deviceToken:" + deviceToken);
        saveUserDevice(context, deviceToken);
    }

    /**
     * 保存用户对应的UserId和设备Token
     * @param context
     */
    private void saveUserDevice(Context context, String deviceToken) {
        // Nothing is sent unless both user_id and the token pass Utils.isNull. A failed
        // request shows only the default RequestCallBack toast.
        String user_id = mLocalStorage.getString("user_id","");
        if (!Utils.isNull(user_id)) {
            Log.i("saveUserDevice","deviceToken=="+deviceToken);
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                HttpUtil.callService(context, "saveUserDevice", params, new RequestCallBack());
            }
        }

    }
}
