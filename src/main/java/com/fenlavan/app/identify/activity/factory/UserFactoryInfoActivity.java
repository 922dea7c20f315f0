/*
 * Shows the stored company name and lets the user leave that company. Tapping exit opens a confirm
 * dialog, whose second button sends quitEmployee with the stored user and factory fields. On a
 * retCode of 0, logout unregisters the device token, broadcasts MAIN_FINISH with isFinish true,
 * clears storage and opens the login screen. Leaving through the header arrow or the system back
 * key instead broadcasts MAIN_FINISH with isFinish false.
 */
package com.fenlavan.app.identify.activity.factory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ModelBaseEntity;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件名： UserFactoryInfoActivity.java <br>
 * 文件描述：所属公司 <br>
 */

@ContentView(R.layout.activity_user_factory_info)
public class UserFactoryInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_cpyName)
    private TextView tv_cpyName;//公司名称

    @ViewInject(R.id.exitCpy)
    private FancyButton exitCpy;//退出公司

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("所属公司");

        // Shows an empty name when no factory_name is stored.
        String factory_name = mLocalStorage.getString("factory_name", "");
        tv_cpyName.setText(factory_name);

        exitCpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideExitCpy();
            }
        });
    }

    /****
     * 退出公司
     */
    private void decideExitCpy() {
        // The first button's callback, onFirst, is empty, so cancelling only closes the dialog;
        // the request runs only from onSecond.
        AlertDialog.showDialog(this, "提示", "确认退出当前公司吗？", "取消", "确定", new AlertDialogListener() {
            @Override
            public void onFirst(DialogInterface dialog) {
            }

            @Override
            public void onSecond(DialogInterface dialog) {
                // Values are read when the user confirms, each defaulting to "" when absent.
                String user_name = mLocalStorage.getString("user_name", "");
                String user_phone = mLocalStorage.getString("user_phone", "");
                String factory_id = mLocalStorage.getString("factory_id", "");
                String role_id = mLocalStorage.getString("role_id", "");

                Map<String, Object> params = new HashMap<>();
                params.put("user_name", user_name);
                params.put("user_phone", user_phone);
                params.put("factory_id", factory_id);
                params.put("role_id", role_id);
                HttpUtil.callService(UserFactoryInfoActivity.this, "quitEmployee", params,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                if (HttpUtil.checkResultToast(UserFactoryInfoActivity.this, result)) {
                                    ModelBaseEntity modelBaseEntity = JSON.parseObject(result, ModelBaseEntity.class);
                                    // The server message is toasted whether or not the quit
                                    // succeeded; only a retCode of 0 continues to logout.
                                    toastShort(modelBaseEntity.getRetMsg());
                                    if (modelBaseEntity.getRetCode() == 0) {
                                        logout();//注销
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * delUserDevice reads user_id from storage, so it must run before clear; after clear, the
     * user_id it looks up would be gone.
     */
    private void logout() {
        delUserDevice();
        sendFinishBroadCast(true);

        mLocalStorage.clear();
        openActivity(MyLoginActivity.class, true);
    }

    /****
     * 删除用户设备信息
     */
    private void delUserDevice() {
        // No request is sent when Utils.isNull reports the stored user_id or the device token as
        // empty, and the reply is ignored.
        Log.e("delUserDevice", "delUserDevice");
        String user_id = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                HttpUtil.callService(this, "delUserDevice", params, new RequestCallBack());
            }
        }
    }

    /**
     * The back arrow reports isFinish false before closing, so receivers can tell this from a
     * logout.
     */
    public void initHeader(String title) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);

        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFinishBroadCast(false);
                finish();
            }
        });
    }

    /**
     * Receivers read the boolean isFinish extra: true comes from logout, false from a plain back
     * navigation.
     */
    private void sendFinishBroadCast(boolean isFinish) {
        Intent intent = new Intent();
        intent.putExtra("isFinish", isFinish);
        intent.setAction("MAIN_FINISH");
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.sendBroadcast(intent);//发送广播
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The broadcast is sent after the default back handling has run.
        sendFinishBroadCast(false);
    }

}
