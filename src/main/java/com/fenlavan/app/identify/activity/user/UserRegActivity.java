/*
 * Registers a new account from the phone, password and code fields, then logs straight in with the
 * same details and opens a screen chosen by the returned role. A tap on the register button runs
 * reg(), which validates the input and calls the userReg service. Its success callback calls
 * login(), which calls the login service, clears mLocalStorage, fills it with the returned
 * profile, and then opens either the help splash or a role-specific main screen through
 * openMain(). A rejected login result or any reported error in login() sends the user to
 * MyLoginActivity instead.
 */
package com.fenlavan.app.identify.activity.user;

import android.content.Context;
import android.content.Intent;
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
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.common.ViewUrlActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户注册
 */
@ContentView(R.layout.activity_userreg)
public class UserRegActivity extends BaseActivity {

    @ViewInject(R.id.backLoginTV)
    private TextView backLoginTV;
    @ViewInject(R.id.loginPhoneET)
    private EditText loginPhoneET;
    @ViewInject(R.id.loginPwdET)
    private EditText loginPwdET;
    @ViewInject(R.id.regBtn)
    private FancyButton regBtn;
    @ViewInject(R.id.agreementTV)
    private TextView agreementTV;
    @ViewInject(R.id.contentLayout)
    private LinearLayout contentLayout;
    @ViewInject(R.id.smsCodeET)
    private EditText smsCodeET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        initView();
    }

    private void initView() {
        backLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg();
            }
        });
        agreementTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL stays empty when no InitConfig row is cached locally; otherwise only the
                // first row's agreement URL is used, so ViewUrlActivity always receives a "url"
                // extra.
                String agreement_url = "";
                List<InitConfig> config = new DBUtil().findAll(InitConfig.class);
                if(config!=null && config.size()>0){
                    agreement_url = config.get(0).getAgreement_url();
                }
                Bundle bundle = new Bundle();
                bundle.putString("url",agreement_url);
                openActivity(ViewUrlActivity.class,bundle,false);
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the layout's window token, so a tap on any blank part of the content area
                // closes the keyboard whichever field has focus.
                imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
            }
        });
    }

    /**
     * Checks run in this order: phone format, then password length, then non-empty for all three
     * fields. The first failure shows a message and returns before the loading view or any network
     * call. The loading view shown later is removed in onFinished, and the userReg result is acted
     * on only when checkResultToast accepts it.
     */
    private void reg() {
        final String phone_no = loginPhoneET.getText().toString();
        final String user_password = loginPwdET.getText().toString();
        String smsCode = smsCodeET.getText().toString();
        if (!ValidateUtils.Mobile(phone_no)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            return;
        }

        if (!ValidateUtils.Password_length(user_password)) {
            toast("密码不能为空");
            return;
        }
        if (!Utils.checkNull(new String[]{phone_no, user_password, smsCode})) {
            Toast.makeText(this, "请输入完整信息", Toast.LENGTH_LONG).show();
            return;
        }
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user_phone", phone_no.trim());
        paramMap.put("user_password", user_password.trim());
        // The code field's text is sent under the invite_code key, and all three values are
        // trimmed before sending.
        paramMap.put("invite_code", smsCode.trim());
        HttpUtil.callService(this, "userReg", paramMap,new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(UserRegActivity.this, result)){
                    JSONObject json = JSON.parseObject(result);
                    JSONObject outjson = json.getJSONObject("out");
                    toast("注册成功");
                    // Logs in with the trimmed password, the same value userReg was just given.
                    login(phone_no,user_password.trim());
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    /**
     * Called from reg() after a successful registration. The password passed here is stored
     * unchanged in mLocalStorage on success. Both a rejected result and an error reported through
     * onError end at MyLoginActivity.
     */
    public void login(final String user_phone,final String user_password) {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("user_phone",user_phone);
        paramMap.put("user_password",user_password);
        showDialogLoadView();
        HttpUtil.callService(this, "login", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A result that checkResultToast rejects leads to the login screen rather than
                // back to the registration form.
                if (!HttpUtil.checkResultToast(UserRegActivity.this, result)) {
                    openActivity(MyLoginActivity.class, true);
                    return;
                }
                JSONObject obj = JSON.parseObject(result);
                JSONObject outObj = obj.getJSONObject("out");
                String user_id = outObj.getString("user_id");
                String u_name = outObj.getString("u_name");
                String user_name = outObj.getString("user_name");
                // This local user_phone shadows the method parameter, so the phone number stored
                // below is the one the server returned, not the one typed.
                String user_phone = outObj.getString("user_phone");
                String group_id = outObj.getString("group_id");
                String group_name = outObj.getString("group_name");
                String user_icon = outObj.getString("user_icon");
                int user_sex = outObj.getIntValue("user_sex");
                String user_birthday = outObj.getString("user_birthday");
                String role_name = outObj.getString("role_name");
                String role_id = outObj.getString("role_id");
                String factory_id = outObj.getString("factory_id");
                String factory_name = outObj.getString("factory_name");
                int is_default = outObj.getIntValue("is_default");
                int is_Signinlog = outObj.getIntValue("is_Signinlog");
                String catchword = outObj.getString("catchword");
                String spread_image = outObj.getString("spread_image");

                // factory_slogan and factory_icon read the same catchword and spread_image keys as
                // the two lines above, so each pair is stored with identical values.
                String factory_slogan = outObj.getString("catchword");
                String factory_icon = outObj.getString("spread_image");

                //保存用户信息
                mLocalStorage.clear();
                // The clear() above removes every key left by an earlier session before the new
                // profile is written, so no value from another account remains under a key this
                // response does not refill.
                mLocalStorage.putString("user_id", user_id);
                mLocalStorage.putString("u_name", u_name);
                mLocalStorage.putString("user_name", user_name);
                // The stored password is the login argument, not a value from the response.
                mLocalStorage.putString("user_password", user_password);
                mLocalStorage.putString("user_phone", user_phone);
                mLocalStorage.putString("group_id", group_id);
                mLocalStorage.putString("group_name", group_name);
                mLocalStorage.putString("user_icon", user_icon);
                mLocalStorage.putInt("user_sex", user_sex);
                mLocalStorage.putString("user_birthday", user_birthday);
                mLocalStorage.putString("role_id", role_id);
                mLocalStorage.putString("role_name", role_name);
                mLocalStorage.putString("factory_id", factory_id);
                mLocalStorage.putString("factory_name", factory_name);
                mLocalStorage.putString("factory_slogan", factory_slogan);
                mLocalStorage.putString("factory_icon", factory_icon);
                mLocalStorage.putInt("is_default", is_default);//是否设置了默认工厂
                mLocalStorage.putInt("is_Signinlog", is_Signinlog);//是否有签到
                mLocalStorage.putString("catchword", catchword);
                mLocalStorage.putString("spread_image", spread_image);

                // helplaunch defaults to true, so on a device where it was never saved the help
                // splash opens instead of a main screen, and no LOGIN_FINISH broadcast is sent on
                // that path.
                boolean isFirst = CacheUtils.getBoolean(UserRegActivity.this,"helplaunch",true);
                if(isFirst){
                    openActivity(HelpSplashActivity.class, true);
                }else {
                    /*
                    老板:1	直接进入主页
                    经理:2	直接进入主页
                    考勤:3	进入考勤模式的主页
                    工人:4	进入计件工人主页
                    司机:5	进入司机主页
                     */
                    openMain(role_id);
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error reported for this request also ends at the login screen.
                super.onError(ex, isOnCallback);
                openActivity(MyLoginActivity.class, true);
            }
        });
    }

    /**
     * Role ids are compared as strings, so null, an empty value, or any id other than "1" to "5"
     * falls through to MainCommonActivity; for example role_id "4" opens MainEmployeeActivity.
     */
    private void openMain(String role_id){
        // The broadcast goes out before the branch below, so LOGIN_FINISH is sent whichever main
        // screen opens.
        sendFinishBroadCast();
        if ("1".equals(role_id)) {
            openActivity(MainBossActivity.class, true);
        } else if ("2".equals(role_id)) {
            openActivity(MainManagerActivity.class, true);
        } else if ("3".equals(role_id)) {
            openActivity(MainRecordActivity.class, true);
        }else if ("4".equals(role_id)) {
            openActivity(MainEmployeeActivity.class, true);
        }else if ("5".equals(role_id)) {
            openActivity(MainDriverActivity.class, true);
        }else{
            openActivity(MainCommonActivity.class, true);
        }
    }

    /**
     * Sends an action-only intent with no extras through LocalBroadcastManager, so it reaches only
     * receivers registered with that manager in this app's process.
     */
    private void sendFinishBroadCast(){
        Intent intent = new Intent();
        intent.setAction("LOGIN_FINISH");
        // 发送 一个无序广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);//无序广播
    }
}
