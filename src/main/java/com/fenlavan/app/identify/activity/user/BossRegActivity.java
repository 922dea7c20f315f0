/*
 * Registers a factory owner from a phone number, company name, password and SMS code. sendSMSCode
 * checks the phone and asks the "sendSMSCode" service for a code, then starts a countdown on the
 * send button. reg validates the form and calls "userReg". When retCode is 0, it opens
 * UploadCpyQualificationActivity with the new factory and user ids, the company name, the phone
 * and the password. The agreement link opens ViewUrlActivity with a URL read from the first stored
 * InitConfig row, and a tap on the background hides the keyboard.
 */
package com.fenlavan.app.identify.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.ViewUrlActivity;
import com.fenlavan.app.identify.activity.factory.UploadCpyQualificationActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.entify.ModelBaseEntity;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.util.ViewUtil;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bossreg)
public class BossRegActivity extends BaseActivity {

    @ViewInject(R.id.loginPhoneET)
    private EditText loginPhoneET;
    @ViewInject(R.id.loginCpyNameET)
    private EditText loginCpyNameET;
    @ViewInject(R.id.loginPwdET)
    private EditText loginPwdET;
    @ViewInject(R.id.sendSMSBtn)
    private FancyButton sendSMSBtn;
    @ViewInject(R.id.smsCodeET)
    private EditText smsCodeET;
    @ViewInject(R.id.regBtn)
    private FancyButton regBtn;
    @ViewInject(R.id.agreementTV)
    private TextView agreementTV;
    @ViewInject(R.id.backLoginTV)
    private TextView backLoginTV;

    @ViewInject(R.id.contentLayout)
    private LinearLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.transparencyBar(BossRegActivity.this);

        initView();
    }

    private void initView() {
        backLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendSMSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMSCode();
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
                // Stays an empty string when no InitConfig row is stored, and ViewUrlActivity is
                // still opened with it.
                String agreement_url = "";
                DBUtil dbUtil = new DBUtil();
                List<InitConfig> config = dbUtil.findAll(InitConfig.class);
                if (config != null && config.size() > 0){
                    agreement_url = config.get(0).getAgreement_url();
                }

                Bundle bundle = new Bundle();
                bundle.putString("url", agreement_url);
                openActivity(ViewUrlActivity.class, bundle, false);
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the outer layout closes the soft keyboard for that window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
            }
        });
    }

    private void sendSMSCode() {
        String phone_no = loginPhoneET.getText().toString();
        // The raw, untrimmed text is validated, so a phone number typed with surrounding spaces
        // can fail here.
        if (!ValidateUtils.Mobile(phone_no)) {
            Toast.makeText(BossRegActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", phone_no);
            paramMap.put("func_type", 1);
            HttpUtil.callService(BossRegActivity.this,
                    "sendSMSCode", paramMap, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                JSON.parseObject(result).getJSONObject("out");
                                Toast.makeText(mContext, "短信验证码已发送成功，请注意查收", Toast.LENGTH_LONG).show();

                                // The countdown starts only after the server accepts the request,
                                // so a failed send leaves the button free to press again.
                                ViewUtil.CountDownTimer(sendSMSBtn, "发送验证码");
                            }

                            // Focus moves to the code field after any successful HTTP response,
                            // even one that checkResultToast rejected.
                            smsCodeET.requestFocus();
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            removeLoadView();
                        }
                    });
        }
    }

    private void regTest() {
    }

    private void reg() {
        final String phone_no = loginPhoneET.getText().toString();
        final String user_password = loginPwdET.getText().toString();
        String smsCode = smsCodeET.getText().toString();
        final String user_name = "";
        final String factory_name = loginCpyNameET.getText().toString();
        // Checks run in order: phone format, then password length, then that phone, password and
        // code are all non-null. The first failure shows its toast and sends nothing, and the
        // company name is not checked at all.
        if (!ValidateUtils.Mobile(phone_no)) {
            Toast.makeText(BossRegActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (!ValidateUtils.Password_length(user_password)) {
            toast("密码不能为空");
        } else if (!Utils.checkNull(new String[]{phone_no,user_password,smsCode})) {
            Toast.makeText(BossRegActivity.this, "请输入完整信息", Toast.LENGTH_LONG).show();
        } else {
            showDialogLoadView();
            final Map<String, Object> paramMap = new HashMap<String, Object>();
            // Validation used the untrimmed text, but phone, password and code are trimmed before
            // they are sent; the company name and the always-empty user_name are sent as they are.
            paramMap.put("user_phone", phone_no.trim());
            paramMap.put("user_password", user_password.trim());
            paramMap.put("sms_code", smsCode.trim());
            paramMap.put("user_name", user_name);
            paramMap.put("factory_name", factory_name);
            HttpUtil.callService(BossRegActivity.this,
                    "userReg", paramMap, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (HttpUtil.checkResultToast(BossRegActivity.this, result)) {
                                ModelBaseEntity modelBaseEntity = JSON.parseObject(result, ModelBaseEntity.class);
                                // The server's message is shown before the result code is
                                // examined, so it appears on both the success and the failure
                                // branch.
                                toast(modelBaseEntity.getRetMsg());
                                // factory_id and user_id from "out" are read before the branch,
                                // then forwarded to the qualification upload screen together with
                                // the company name and the trimmed phone and password.
                                JSONObject objectOut = JSON.parseObject(result).getJSONObject("out");
                                String factoryId = objectOut.getString("factory_id");
                                String userId = objectOut.getString("user_id");

                                if (modelBaseEntity.getRetCode() == 0) {
                                    Bundle bundle = new Bundle();
                                    // UPLOAD_TAG 0 is passed to UploadCpyQualificationActivity
                                    // along with the ids.
                                    bundle.putInt("UPLOAD_TAG", 0);
                                    bundle.putString("factoryId", factoryId);
                                    bundle.putString("userId", userId);
                                    bundle.putString("factoryName", factory_name);
                                    bundle.putString("userPhone", phone_no.trim());
                                    bundle.putString("userPassword", user_password.trim());
                                    openActivity(UploadCpyQualificationActivity.class, bundle, true);
                                }else{
                                    toast("注册失败");
                                }

                                // Once checkResultToast accepts the response, this screen closes
                                // whether or not retCode was 0.
                                finish();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();

                            // The loading dialog shown at the start of reg is removed here, after
                            // either outcome.
                            removeLoadView();
                        }
                    });
        }
    }
}
