/*
 * Closes an upload flow and, depending on an intent extra, either offers a finish button that logs
 * the user in or only lets them go back. onCreate copies the extras into the fields, and then
 * initHeader wires the header buttons according to uploadType. On finish, toLogin either opens the
 * login screen or calls login. On success, login clears mLocalStorage and refills it from the
 * reply's "out" object, registers the device token through saveUserDevice, and then routes to the
 * help splash or to a role-specific main screen through openMain. openMain first sends a local
 * LOGIN_FINISH broadcast and then opens the next screen.
 */
package com.fenlavan.app.identify.activity.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;

/**
 * 文件名： UploadSuccessActivity.java <br>
 * 文件描述：填写公司资质信息成功页面 <br>
 */

@ContentView(R.layout.activity_upload_cpy_quality_ok)
public class UploadSuccessActivity extends BaseActivity {

    /**
     * Read from the UPLOAD_TAG extra. Zero, which is also the value when the extra is absent,
     * hides the back arrow and shows a finish button that logs in; any other value makes the back
     * arrow simply finish this screen.
     */
    private int uploadType = 0;//上传公司标识，0==完成后去登录，其它==返回
    /**
     * Filled from the extras with "" when absent, and passed to login as the account name.
     */
    private String user_phone;//账号
    /**
     * Filled from the extras with "" when absent; login sends it and later stores this same value,
     * not one from the reply.
     */
    private String user_password;//密码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        Bundle extras = getIntent().getExtras();
        // A caller that passes no UPLOAD_TAG gets the log-in path, because the default is 0.
        uploadType = extras.getInt("UPLOAD_TAG", 0);
        user_phone = extras.getString("user_phone", "");
        user_password = extras.getString("user_password", "");
        initHeader("上传公司资质");
    }

    /**
     * Called from onCreate only after the extras are read, because the branch below depends on
     * uploadType.
     */
    public void initHeader(String title) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);

        // The back arrow is hidden here, so the finish button is the only way forward in this
        // mode.
        if (uploadType == 0) {
            ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
            leftButton.setVisibility(View.GONE);
            Button textButton = (Button) findViewById(R.id.textButton);
            textButton.setText("完成");
            textButton.setVisibility(View.VISIBLE);
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLogin();
                }
            });
        } else {
            // In this mode the text button is left as the layout defines it, and the back arrow
            // just closes the screen.
            ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /***
     * 提交成功，去登陆
     */
    private void toLogin() {
        // When Utils.checkNull reports false for the phone and password pair, the user goes to
        // MyLoginActivity instead of being logged in here.
        if (!Utils.checkNull(new String[]{user_phone, user_password})) {
            openActivity(MyLoginActivity.class, true);
        } else {
            login(user_phone, user_password);
        }
    }

    /***
     * 用户登录
     */
    public void login(final String user_phone, final String user_password) {
        // The request carries the stored factory_id, or "" if none is stored, together with the
        // fixed strings "1" for change_factory and role_id.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("account", user_phone);
        paramMap.put("user_password", user_password);
        paramMap.put("device_token", IdentifyApplication.deviceToken);

        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("change_factory", "1");
        paramMap.put("role_id", "1");

        // The loading view shown here is removed in onFinished below.
        showDialogLoadView();
        HttpUtil.callService(this, "newLogin", paramMap,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Nothing is parsed or stored unless checkResultToast returns true.
                        if (HttpUtil.checkResultToast(UploadSuccessActivity.this, result)) { //服务器&业务逻辑错误提示

                            JSONObject obj = JSON.parseObject(result);
                            JSONObject outObj = obj.getJSONObject("out");
                            String user_id = outObj.getString("user_id");
                            String u_name = outObj.getString("u_name");
                            String user_name = outObj.getString("user_name");
                            // This local shadows the user_phone parameter, so the phone stored
                            // below comes from the reply, while the stored password is the one
                            // passed in.
                            String user_phone = outObj.getString("user_phone");
                            String group_id = outObj.getString("group_id");
                            String group_name = outObj.getString("group_name");
                            String user_icon = outObj.getString("user_icon");
                            int user_sex = outObj.getInteger("user_sex");

                            String role_name = outObj.getString("role_name");
                            String role_id = outObj.getString("role_id");
                            String factory_id = outObj.getString("factory_id");
                            String company_id = outObj.getString("company_id");
                            String factory_name = outObj.getString("factory_name");
                            int is_default = outObj.getInteger("is_default");
                            int is_Signinlog = outObj.getInteger("is_Signinlog");
                            int cust_show = outObj.getInteger("cust_show");
                            String catchword = outObj.getString("catchword");//工厂标语
                            String spread_image = outObj.getString("spread_image");//工厂Logo

                            // These read the same keys as catchword and spread_image, so each
                            // value ends up stored under two names.
                            String factory_slogan = outObj.getString("catchword");//工厂标语
                            String factory_icon = outObj.getString("spread_image");//工厂Logo

                            // Invite details come from a nested "invite" object inside "out".
                            JSONObject inviteObj = outObj.getJSONObject("invite");
                            int invite_status = inviteObj.getInteger("invite_status");
                            String invite_name = inviteObj.getString("invite_name");
                            String invite_factory = inviteObj.getString("invite_factory");
                            String invite_code = inviteObj.getString("invite_code");
                            String invite_roleId = inviteObj.getString("invite_roleId");

                            int live_flag = outObj.getInteger("live_flag");

                            // 本地存储用户信息
                            mLocalStorage.clear();
                            // Storage was cleared just above, so after this block only the keys
                            // written here are present, and the previous factory_id is gone.
                            mLocalStorage.putString("user_id", user_id);
                            mLocalStorage.putString("u_name", u_name);
                            mLocalStorage.putString("user_name", user_name);
                            mLocalStorage.putString("user_password", user_password);//用户密码
                            mLocalStorage.putString("user_phone", user_phone);
                            mLocalStorage.putString("group_id", group_id);
                            mLocalStorage.putString("group_name", group_name);
                            mLocalStorage.putString("user_icon", user_icon);
                            mLocalStorage.putInt("user_sex", user_sex);

                            mLocalStorage.putString("role_id", role_id);
                            mLocalStorage.putString("role_name", role_name);
                            mLocalStorage.putString("factory_id", factory_id);
                            mLocalStorage.putString("company_id", company_id);
                            mLocalStorage.putString("factory_name", factory_name);

                            mLocalStorage.putString("factory_slogan", factory_slogan);//工厂标语
                            mLocalStorage.putString("factory_icon", factory_icon);//工厂Logo

                            mLocalStorage.putInt("is_default", is_default);
                            mLocalStorage.putInt("is_Signinlog", is_Signinlog);
                            mLocalStorage.putInt("cust_show", cust_show);
                            mLocalStorage.putString("catchword", catchword);
                            mLocalStorage.putString("spread_image", spread_image);

                            mLocalStorage.putInt("invite_status", invite_status);
                            mLocalStorage.putString("invite_name", invite_name);
                            mLocalStorage.putString("invite_factory", invite_factory);
                            mLocalStorage.putString("invite_code", invite_code);
                            mLocalStorage.putString("invite_roleId", invite_roleId);

                            // saveUserDevice reads user_id and user_phone back from storage, so it
                            // must run after these writes.
                            mLocalStorage.putInt("live_flag", live_flag);

                            //保存设备token等信息
                            saveUserDevice();

                            //用户第一次进入，打开帮助界面
                            CacheUtils.putBoolean(UploadSuccessActivity.this, "firstfactory", true);
                            // "helplaunch" defaults to true when it has never been set, so a first
                            // run goes to HelpSplashActivity; "firstfactory" is set to true just
                            // before, whichever branch is taken.
                            boolean isFirst = CacheUtils.getBoolean(UploadSuccessActivity.this, "helplaunch", true);
                            if (isFirst) {
                                // This branch skips openMain, so no LOGIN_FINISH broadcast is sent
                                // on the help-splash path.
                                openActivity(HelpSplashActivity.class, true); //跳转操作说明界面
                            } else {
                                //根据不同的角色进入不同的主页
                                openMain(role_id);
                            }

                        }

                    }

                    // Hides the loading view shown before the request.
                    @Override
                    public void onFinished() {
                        super.onFinished();
                        removeLoadView();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A request error closes this screen.
                        super.onError(ex, isOnCallback);
                        finish();
                    }
                });
    }

    /**
     * 根据不同的角色进入不同的主页
     */
    private void openMain(String role_id) {
        // The broadcast goes out before the main screen opens, so receivers listening for
        // LOGIN_FINISH can close their screens.
        sendFinishBroadCast();
        // For example, role "3" opens MainRecordActivity; null or any value other than "1" to "5"
        // falls through to MainCommonActivity, because "x".equals(null) is false.
        if ("1".equals(role_id)) {//老板
            openActivity(MainBossActivity.class, true);
        } else if ("2".equals(role_id)) {//厂长
            openActivity(MainManagerActivity.class, true);
        } else if ("3".equals(role_id)) {//统计员
            openActivity(MainRecordActivity.class, true);
        } else if ("4".equals(role_id)) {
            openActivity(MainEmployeeActivity.class, true);
        } else if ("5".equals(role_id)) {
            openActivity(MainDriverActivity.class, true);
        } else {
            openActivity(MainCommonActivity.class, true);
        }
    }

    /***
     * 保存用户设备信息
     */
    private void saveUserDevice() {
        // Registration is skipped when Utils.isNull reports the stored user_id or the device token
        // as empty; the reply is ignored because a plain RequestCallBack is passed.
        String user_id = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            Log.i("saveUserDevice", "deviceToken==" + deviceToken);
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);

                // This is the phone number taken from the login reply, not the one this screen was
                // started with.
                String user_phone = mLocalStorage.getString("user_phone", "");
                params.put("user_phone", user_phone);

                HttpUtil.callService(this, "saveUserDevice", params, new RequestCallBack());
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered through it inside this app's
     * process; the intent carries the LOGIN_FINISH action and no extras.
     */
    private void sendFinishBroadCast() {
        Intent intent = new Intent();
        intent.setAction("LOGIN_FINISH");
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.sendBroadcast(intent);//发送广播
    }
}
