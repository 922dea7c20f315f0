/*
 * Registration screen that checks the entered user name, phone number, password and code, calls
 * the "userReg" service, and on success logs the new account straight in through "newLogin". A tap
 * on the register button runs reg(), whose success callback calls login(). That callback clears
 * mLocalStorage and refills it from the server's "out" object, then calls saveUserDevice() and
 * finally opens either the help splash or a role-specific main screen through openMain(). The
 * loading dialog is shown before each request and removed in each request's onFinished.
 */
package com.fenlavan.app.identify.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.IdentifyApplication;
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
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyUserRegActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginPhoneET, smsCodeET, loginPwdET, etUserNameUserReg;
    private TextView regBtn, backLoginTV, agreementTV;
    /**
     * Upper and lower bounds on user name length, both inclusive: a 4-character name passes these
     * checks and an 11-character one does not; the same fields feed the toast text, so changing
     * them keeps messages consistent.
     */
    private int maxLength = 10;
    private int lmtLength = 4;
    /**
     * False means the password field is masked; changePlaintextCiphertext() flips it on each tap
     * of the eye icon.
     */
    private boolean plaintextCiphertextFlag = false;
    private ImageView passwordEyes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_reg);
        initView();
        // initDate() is empty, so nothing happens between view lookup and listener setup.
        initDate();
        setListener();

    }

    private void setListener() {
        regBtn.setOnClickListener(this);
        backLoginTV.setOnClickListener(this);
        agreementTV.setOnClickListener(this);

        passwordEyes.setOnClickListener(this);
    }

    private void initDate() {

    }

    private void initView() {
        passwordEyes = (ImageView) findViewById(R.id.passwordEyes);
        etUserNameUserReg = (EditText) findViewById(R.id.etUserNameUserReg);
        loginPhoneET = (EditText) findViewById(R.id.loginPhoneET);
        smsCodeET = (EditText) findViewById(R.id.smsCodeET);
        loginPwdET = (EditText) findViewById(R.id.loginPwdET);
        regBtn = (TextView) findViewById(R.id.regBtn);
        backLoginTV = (TextView) findViewById(R.id.backLoginTV);
        agreementTV = (TextView) findViewById(R.id.agreementTV);
    }

    @Override
    public void onClick(View view) {
        // Only the four views registered in setListener() reach this switch; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.regBtn:
                reg();
                break;
            case R.id.backLoginTV:
                finish();
                break;
            case R.id.agreementTV:
                agreementText();
                break;
            case R.id.passwordEyes:
                changePlaintextCiphertext();
                break;
        }
    }

    //密码是否显示
    private void changePlaintextCiphertext() {
        // The flag is flipped before branching, so each branch applies the new state: from the
        // initial false, the first tap shows the password and swaps in the open-eyes icon.
        plaintextCiphertextFlag = !plaintextCiphertextFlag;
        if (plaintextCiphertextFlag) {
            passwordEyes.setImageResource(R.drawable.open_eyes);
            loginPwdET.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Changing the input type can move the cursor, so it is put back at the end of the
            // current text.
            loginPwdET.setSelection(loginPwdET.getText().toString().length());
        } else {
            passwordEyes.setImageResource(R.drawable.close_eyes);
            loginPwdET.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            loginPwdET.setSelection(loginPwdET.getText().toString().length());
        }
    }

    private void agreementText() {
        // Stays empty when no InitConfig row is stored; otherwise only the first row's agreement
        // URL is used and passed to ViewUrlActivity under the "url" key.
        String agreement_url = "";
        DBUtil dbUtil = new DBUtil();
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            agreement_url = config.get(0).getAgreement_url();
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", agreement_url);
        openActivity(ViewUrlActivity.class, bundle, false);
    }

    private void reg() {
        // Phone, password and code are checked untrimmed and only trimmed when sent, while the
        // user name is trimmed before any check.
        final String phone_no = loginPhoneET.getText().toString();
        final String user_password = loginPwdET.getText().toString();
        final String smsCode = smsCodeET.getText().toString();
        final String u_name = etUserNameUserReg.getText().toString().trim();
        // After trim() the name can't be null, so this branch effectively tests for an empty or
        // all-blank name, which drops to the final else toast.
        if(u_name!=null && !"".equals(u_name)){
            // Checks run in order and stop at the first failure with a toast, so at most one
            // message shows and no request is sent unless every check passes.
            if (!ValidateUtils.UserName_reg(u_name)) {
                toast("用户名为4-10位英文或数字");
            }else if (u_name.length() < lmtLength) {
                toast("用户名不能小于" + lmtLength + "位");
            }else if (u_name.length() > maxLength) {
                toast("用户名不能大于" + maxLength + "位");
            }else if (!ValidateUtils.Mobile(phone_no)) {
                Toast.makeText(MyUserRegActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            }else if(!(ValidateUtils.Password_length(user_password))) {
                toast("密码不能为空");
            }else if(!(Utils.checkNull(new String[]{phone_no, user_password, smsCode}))){
                Toast.makeText(MyUserRegActivity.this, "请输入完整信息", Toast.LENGTH_LONG).show();
            }else{
                // The dialog opened here is closed in onFinished, which runs whether the request
                // succeeds or not.
                showDialogLoadView();
                Map<String, Object> paramMap=new HashMap<>();
                paramMap.put("u_name", u_name.trim());
                paramMap.put("user_phone", phone_no.trim());
                paramMap.put("user_password", user_password.trim());
                // The text of smsCodeET is sent under the key "invite_code".
                paramMap.put("invite_code", smsCode.trim());
                HttpUtil.callService(this,"userReg",paramMap,new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // The "out" object is parsed but not read; once the result passes
                        // checkResultToast, login() is called with the untrimmed phone and trimmed
                        // password.
                        if (HttpUtil.checkResultToast(MyUserRegActivity.this,result)) {
                            JSONObject obj = JSON.parseObject(result);
                            JSONObject outObj= obj.getJSONObject("out");
                                toast("注册成功");
                                login(phone_no, user_password.trim());
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        removeLoadView();
                    }
                });
            }
        }else{
            toast("用户名不能为空");
        }


    }


    /**
     * Sends the phone as "account" along with the password and the application's device token; on
     * any failure or error it sends the user to MyLoginActivity instead of a main screen.
     */
    public void login(final String user_phone, final String user_password) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("account", user_phone);
        paramMap.put("user_password", user_password);
        paramMap.put("device_token", IdentifyApplication.deviceToken);
        showDialogLoadView();
        HttpUtil.callService(MyUserRegActivity.this, "newLogin", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!HttpUtil.checkResultToast(MyUserRegActivity.this, result)) {
                    openActivity(MyLoginActivity.class, true);
                    return;
                }
                JSONObject obj = JSON.parseObject(result);
                JSONObject outObj = obj.getJSONObject("out");
                String user_id = outObj.getString("user_id");
                String u_name = outObj.getString("u_name");
                String user_name = outObj.getString("user_name");
                String user_phone = outObj.getString("user_phone");
                String group_id = outObj.getString("group_id");
                String group_name = outObj.getString("group_name");
                String user_icon = outObj.getString("user_icon");
                // getInteger returns an Integer, so user_sex, is_default and is_Signinlog must be
                // present in "out" for the unboxing into int to succeed; cust_show below uses
                // getIntValue, which yields 0 when the key is absent.
                int user_sex = outObj.getInteger("user_sex");
                String user_birthday = outObj.getString("user_birthday");
                String role_name = outObj.getString("role_name");
                String role_id = outObj.getString("role_id");
                String factory_id = outObj.getString("factory_id");
                String factory_name = outObj.getString("factory_name");
                int is_default = outObj.getInteger("is_default");
                int is_Signinlog = outObj.getInteger("is_Signinlog");
                String catchword = outObj.getString("catchword");
                String spread_image = outObj.getString("spread_image");
                // Slogan and icon are read from the "catchword" and "spread_image" keys, so they
                // store the same values as catchword and spread_image.
                String factory_slogan = outObj.getString("catchword");
                String factory_icon = outObj.getString("spread_image");

                // Clearing first means no value from a previously stored account survives; the
                // password kept is the one passed in, not one from the response.
                mLocalStorage.clear();
                mLocalStorage.putString("user_id", user_id);
                mLocalStorage.putString("u_name", u_name);
                mLocalStorage.putString("user_name", user_name);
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
                mLocalStorage.putString("company_id", outObj.getString("company_id"));
                mLocalStorage.putInt("cust_show", outObj.getIntValue("cust_show"));
                mLocalStorage.putString("factory_name", factory_name);
                mLocalStorage.putString("factory_slogan", factory_slogan);
                mLocalStorage.putString("factory_icon", factory_icon);
                mLocalStorage.putInt("is_default", is_default);
                mLocalStorage.putInt("is_Signinlog", is_Signinlog);
                mLocalStorage.putString("catchword", catchword);
                mLocalStorage.putString("spread_image", spread_image);
                // saveUserDevice() reads user_id back from mLocalStorage, so it has to come after
                // the puts above.
                saveUserDevice();
                // "helplaunch" defaults to true when never stored, so a first run goes to
                // HelpSplashActivity rather than a main screen.
                boolean isFirst = CacheUtils.getBoolean(MyUserRegActivity.this, "helplaunch", true);
                if (isFirst) {
                    openActivity(HelpSplashActivity.class, true);
                } else {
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
                super.onError(ex, isOnCallback);
                // A transport error also falls back to the login screen, with no retry.
                openActivity(MyLoginActivity.class, true);
            }
        });
    }

    /**
     * 保存设备令牌
     */
    private void saveUserDevice() {
        // The request is skipped when either the stored user_id or the application's device token
        // is empty; its result is ignored through a plain RequestCallBack.
        final String user_id = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            final String deviceToken = IdentifyApplication.deviceToken;
            Log.i("saveUserDevice", "deviceToken==" + deviceToken);
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                HttpUtil.callService(this, "saveUserDevice", params, new RequestCallBack());
            }
        }
    }

    private void openMain(String role_id) {
        // The LOGIN_FINISH local broadcast goes out before the main screen opens, reaching any
        // receiver registered for that action in this process.
        this.sendFinishBroadCast();
        // role_id is compared as a string: "1" to "5" each pick one main screen, while anything
        // else, including null or "6", opens MainCommonActivity.
        if ("1".equals(role_id)) {
            openActivity(MainBossActivity.class,true);
        } else if ("2".equals(role_id)) {
            openActivity(MainManagerActivity.class,true);
        } else if ("3".equals(role_id)) {
            openActivity(MainRecordActivity.class,true);
        } else if ("4".equals(role_id)) {
            openActivity(MainEmployeeActivity.class,true);
        } else if ("5".equals(role_id)) {
            openActivity(MainDriverActivity.class,true);
        }else{
            openActivity(MainCommonActivity.class,true);
        }

    }

    private void sendFinishBroadCast() {
        Intent intent = new Intent();
        intent.setAction("LOGIN_FINISH");
        LocalBroadcastManager.getInstance(MyUserRegActivity.this).sendBroadcast(intent);
    }


}
