/*
 * Handles sign-in. It checks that phone and password are filled in, then calls the "newLogin"
 * service through HttpUtil. On success it clears LocalStorage and saves the user, factory and
 * invite fields from the response's "out" object. It then opens HelpSplashActivity when the
 * "helplaunch" flag reads true, which is also its default; otherwise it opens a main screen chosen
 * by role_id. Both registration links first register a local "LOGIN_FINISH" receiver, so that this
 * screen finishes once that action is broadcast. The receiver is unregistered before the screen
 * leaves through login.
 */
package com.fenlavan.app.identify.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.activity.user.BossRegActivity;
import com.fenlavan.app.identify.activity.user.FindPwdActivity;
import com.fenlavan.app.identify.activity.user.UserRegActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录页
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The layout and these views are filled by xUtils injection inside BaseActivity.onCreate. That
     * is why initView can use them right after super.onCreate.
     */
    @ViewInject(R.id.contentLayout)
    private LinearLayout contentLayout;

    @ViewInject(R.id.loginPhoneET)
    private EditText loginPhoneET;
    @ViewInject(R.id.loginPwdET)
    private EditText loginPwdET;

    @ViewInject(R.id.forgetTV)
    private TextView forgetTV;
    @ViewInject(R.id.loginBtn)
    private FancyButton loginBtn;

    @ViewInject(R.id.tvBossReg)
    private TextView tvBossReg;
    @ViewInject(R.id.tvEmployeeReg)
    private TextView tvEmployeeReg;

    private FinishBroadCastReceiver mFinishBroadCastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Tracks whether the finish receiver is registered, so register and unregister each take
     * effect only once.
     */
    private boolean isBroadCastRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.transparencyBar(LoginActivity.this);

        initView();
    }

    private void initView() {
        forgetTV.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        tvBossReg.setOnClickListener(this);
        tvEmployeeReg.setOnClickListener(this);

        // 点击背景隐藏软键盘
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background hides the soft keyboard, using the layout's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetTV:
                // The password-recovery screen is opened without the finish receiver, so only the
                // two registration screens can close this one by broadcast.
                openActivity(FindPwdActivity.class, false);
                break;
            case R.id.loginBtn:
                login();
                break;
            case R.id.tvBossReg:
                // Registered before the registration screen starts, so a "LOGIN_FINISH" broadcast
                // sent while that screen is on top finishes this activity underneath it.
                registerFinishReceiver();
                openActivity(BossRegActivity.class, false);
                break;
            case R.id.tvEmployeeReg:
                registerFinishReceiver();
                openActivity(UserRegActivity.class, false);
                break;
        }
    }

    @Override
    public void openActivity(Class<?> cls, Bundle bundle, boolean bool) {
        // Only delegates to the base implementation.
        super.openActivity(cls, bundle, bool);
    }

    /**
     * 登录
     */
    private void login() {
        String phone_no = loginPhoneET.getText().toString();
        final String user_password = loginPwdET.getText().toString();

        // When Utils.checkNull rejects the two inputs, a toast asks for both and no request is
        // sent.
        if (!Utils.checkNull(new String[]{phone_no, user_password})) {
            Toast.makeText(LoginActivity.this, "账号或密码不能为空", Toast.LENGTH_LONG).show();
        } else {
            showDialogLoadView();
            // The button stays disabled until a rejected result or an error re-enables it. On
            // success it stays disabled, because this activity then finishes.
            loginBtn.setEnabled(false);
            loginBtn.setText("正在登录...");

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("account", phone_no);
            paramMap.put("user_password", user_password);
            HttpUtil.callService(LoginActivity.this, "newLogin", paramMap, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);

                    // The response body is parsed only when HttpUtil.checkResultToast accepts it.
                    // Otherwise the else branch restores the button.
                    if (HttpUtil.checkResultToast(LoginActivity.this, result)) {
                        JSONObject obj = JSON.parseObject(result);
                        JSONObject outObj = obj.getJSONObject("out");

                        String user_id = outObj.getString("user_id");
                        String u_name = outObj.getString("u_name");
                        String user_name = outObj.getString("user_name");
                        String user_phone = outObj.getString("user_phone");
                        String group_id = outObj.getString("group_id");
                        String group_name = outObj.getString("group_name");
                        String user_icon = outObj.getString("user_icon");
                        // getInteger returns an Integer that is unboxed into an int. A missing
                        // user_sex, is_default, is_Signinlog or invite_status, or a missing invite
                        // object, throws NullPointerException here.
                        int user_sex = outObj.getInteger("user_sex");
                        String user_birthday = outObj.getString("user_birthday");
                        String role_name = outObj.getString("role_name");
                        String role_id = outObj.getString("role_id");
                        String company_id = outObj.getString("company_id");
                        String factory_id = outObj.getString("factory_id");
                        String factory_name = outObj.getString("factory_name");
                        String catchword = outObj.getString("catchword");
                        String spread_image = outObj.getString("spread_image");
                        // factory_slogan and factory_icon read the same keys as catchword and
                        // spread_image, so each value is stored under two names.
                        String factory_slogan = outObj.getString("catchword");
                        String factory_icon = outObj.getString("spread_image");
                        int is_default = outObj.getInteger("is_default");
                        int is_Signinlog = outObj.getInteger("is_Signinlog");

                        JSONObject inviteObj = outObj.getJSONObject("invite");
                        int invite_status = inviteObj.getInteger("invite_status");
                        String invite_name = inviteObj.getString("invite_name");
                        String invite_username = inviteObj.getString("invite_username");
                        String invite_factory = inviteObj.getString("invite_factory");
                        String invite_code = inviteObj.getString("invite_code");

                        // 清空缓存
                        mLocalStorage.clear();

                        // Storage was cleared just before, so nothing from an earlier account
                        // remains. The password stored is the one typed here, not a server value.
                        // user_id, user_password, user_phone and factory_id are the keys isLogin
                        // checks.
                        mLocalStorage.putString("user_id", user_id);
                        mLocalStorage.putString("user_password", user_password);
                        mLocalStorage.putString("u_name",u_name);
                        mLocalStorage.putString("user_name", user_name);
                        mLocalStorage.putString("user_phone", user_phone);
                        mLocalStorage.putString("group_id", group_id);
                        mLocalStorage.putString("group_name", group_name);
                        mLocalStorage.putString("user_icon", user_icon);
                        mLocalStorage.putInt("user_sex", user_sex);
                        mLocalStorage.putString("user_birthday", user_birthday);

                        mLocalStorage.putString("role_id", role_id);
                        mLocalStorage.putString("role_name", role_name);
                        mLocalStorage.putString("factory_id", factory_id);
                        mLocalStorage.putString("company_id", company_id);
                        mLocalStorage.putString("factory_name", factory_name);
                        mLocalStorage.putString("factory_slogan", factory_slogan);
                        mLocalStorage.putString("factory_icon", factory_icon);
                        mLocalStorage.putInt("is_default", is_default);
                        mLocalStorage.putInt("is_Signinlog", is_Signinlog);
                        mLocalStorage.putString("catchword", catchword);
                        mLocalStorage.putString("spread_image", spread_image);

                        mLocalStorage.putInt("invite_status", invite_status);
                        mLocalStorage.putString("invite_name", invite_name);
                        mLocalStorage.putString("invite_username", invite_username);
                        mLocalStorage.putString("invite_factory", invite_factory);
                        mLocalStorage.putString("invite_code", invite_code);

                        // "helplaunch" defaults to true, so on a device where it was never
                        // written, login always goes to HelpSplashActivity. The receiver is
                        // unregistered because this activity finishes.
                        boolean isFirst = CacheUtils.getBoolean(LoginActivity.this, "helplaunch", true);
                        if (isFirst) {
                            unregisterFinishReceiver();
                            openActivity(HelpSplashActivity.class, true);
                        } else {
                            openMain(role_id);
                        }
                    } else {
                        // A rejected login restores the button so the user can try again.
                        loginBtn.setEnabled(true);
                        loginBtn.setText("登录");
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // The overlay from showDialogLoadView is removed here rather than in onSuccess
                    // or onError.
                    removeLoadView();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    loginBtn.setEnabled(true);
                    // A request error resets the button to its idle label.
                    loginBtn.setText("登录");
                }
            });
        }
    }

    private void openMain(String role_id) {
        unregisterFinishReceiver();

        // Example: role_id "3" opens MainRecordActivity. A null or unknown role_id matches none of
        // "1" to "5" and falls through to MainCommonActivity.
        if ("1".equals(role_id)) {
            openActivity(MainBossActivity.class, true);
        } else if ("2".equals(role_id)) {
            openActivity(MainManagerActivity.class, true);
        } else if ("3".equals(role_id)) {
            openActivity(MainRecordActivity.class, true);
        } else if ("4".equals(role_id)) {
            openActivity(MainEmployeeActivity.class, true);
        } else if ("5".equals(role_id)) {
            openActivity(MainDriverActivity.class, true);
        }else {
            openActivity(MainCommonActivity.class, true);
        }
    }

    private void registerFinishReceiver() {
        // Tapping both registration links, or the same one twice, still registers only one
        // receiver.
        if (!isBroadCastRegistered) {
            mFinishBroadCastReceiver = new FinishBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("LOGIN_FINISH");
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(LoginActivity.this);
            mLocalBroadcastManager.registerReceiver(mFinishBroadCastReceiver, intentFilter);
            isBroadCastRegistered = true;
        }
    }

    private void unregisterFinishReceiver() {
        if (isBroadCastRegistered) {
            // The same manager and receiver instances from registration are used, which the flag
            // guarantees exist here.
            mLocalBroadcastManager.unregisterReceiver(mFinishBroadCastReceiver);
            isBroadCastRegistered = false;
        }
    }

    private class FinishBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before finishing, so the flag stays accurate and no later broadcast
            // reaches this finished activity.
            unregisterFinishReceiver();
            finish();
        }
    }
}
