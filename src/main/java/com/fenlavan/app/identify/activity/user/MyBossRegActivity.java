/*
 * Registers a new boss account together with its factory. The layout is set in onCreate, initView
 * binds each control by id, and setListener sends their clicks to a single onClick switch.
 * sendSMSCode requests a code with func_type 1, and reg checks phone, password and required fields
 * before posting "userReg". When retCode is 0 it stores the new factory id, sets the
 * "firstfactory" and "is_boss" cache flags, and opens UploadCpyQualificationActivity with the new
 * ids and credentials. The agreement link opens ViewUrlActivity with the URL from the first stored
 * InitConfig.
 */
package com.fenlavan.app.identify.activity.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBossRegActivity extends BaseActivity implements View.OnClickListener{

    private int maxLength = 10;
    private int lmtLength = 4;

    private EditText etUserNameBossReg;
    private ImageView passwordEyes;
    private EditText   loginPhoneET,smsCodeET,loginPwdET,loginCpyNameET;
    private TextView  regTV,backLoginTV,agreementTV,sendSMSBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before initView, because findViewById finds nothing until the layout is set.
        setContentView(R.layout.activity_my_boss_reg);

        // initView runs before setListener, because setListener dereferences the views it assigns.
        initView();
        initDate();
        setListener();





    }



    private void setListener() {
        regTV.setOnClickListener(this);//注册
        backLoginTV.setOnClickListener(this);//返回登录
        agreementTV.setOnClickListener(this);//移动用户协议
        sendSMSBtn.setOnClickListener(this);//获取验证码
        passwordEyes.setOnClickListener(this);//密码的显示与隐藏眼睛

    }

    private void initDate() {

    }
    private void initView() {
        //密码显示与隐藏眼睛
        passwordEyes=(ImageView)findViewById(R.id.passwordEyes);

        //用户名
        etUserNameBossReg = (EditText) findViewById(R.id.etUserNameBossReg);
        //登录相关内容
        loginPhoneET = (EditText)findViewById(R.id.loginPhoneET);
        smsCodeET =(EditText)findViewById(R.id.smsCodeET);
        loginPwdET= (EditText)findViewById(R.id.loginPwdET);
        loginCpyNameET = (EditText) findViewById(R.id.loginCpyNameET);

        //注册
        regTV=(TextView)findViewById(R.id.regTV);//注册

        //返回登录
        backLoginTV =(TextView)findViewById(R.id.backLoginTV);
        //移动用户协议
        agreementTV=(TextView)findViewById(R.id.agreementTV);
        //发送短信验证码
        sendSMSBtn=(TextView)findViewById(R.id.sendSMSBtn);
    }

    @Override
    public void onClick(View v) {
        // All five registered views share this handler, and the view id picks the action.
        switch (v.getId()){
            case R.id.sendSMSBtn:
                sendSMSCode();
                //获取验证码
                break;
            case R.id.backLoginTV:
                //返回登录
                finish();
                break;
            case R.id.agreementTV:
                //移动用户协议
                agreementText();
                break;
            case R.id.passwordEyes:
                //密码眼睛
                changePlaintextCiphertext();
                break;
            case R.id.regTV:
                //注册
                reg();
                break;

            default:
                break;
        }
    }

    /**
     * 设置密码输入框的明文显示和密文显示实现方法
     */


    private boolean plaintextCiphertextFlag = false;
    /**
     * Each call flips the flag. true switches the field to visible-password input with the
     * open-eye icon, and false switches back to masked input.
     */
    private void changePlaintextCiphertext(){
        plaintextCiphertextFlag = !plaintextCiphertextFlag;
        if (plaintextCiphertextFlag) {
            passwordEyes.setImageResource(R.drawable.open_eyes);
            loginPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Moves the caret to the end of the current text after the input type changes.
            loginPwdET.setSelection(loginPwdET.getText().toString().length());
        } else {
            passwordEyes.setImageResource(R.drawable.close_eyes);
            loginPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            loginPwdET.setSelection(loginPwdET.getText().toString().length());
        }
    }

    /**
     * 用户协议
     */
    private void agreementText() {
        // Stays empty when the InitConfig table has no rows. Otherwise the first row's agreement
        // URL is used.
        String agreement_url = "";
        List<InitConfig> config = new DBUtil().findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            agreement_url = config.get(0).getAgreement_url();
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", agreement_url);
        openActivity(ViewUrlActivity.class, bundle, false);
    }

    /**
     * 发送短信验证码
     */
    private void sendSMSCode() {
        String phone_no = loginPhoneET.getText().toString();
        if (!ValidateUtils.Mobile(phone_no)) {
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
        } else {
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", phone_no );
            // Registration requests its code with func_type 1.
            paramMap.put("func_type", 1);
            HttpUtil.callService(this, "sendSMSCode", paramMap, new RequestCallBack(){
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (HttpUtil.checkResultToast(mContext, result)) {
                        JSONObject jsonObject  = JSON.parseObject(result);
                        JSONObject outObject = jsonObject.getJSONObject("out");
                        Toast.makeText(mContext,"短信验证码已发送成功，请注意查收",Toast.LENGTH_LONG).show();
                        ViewUtil.CountDownTimer(sendSMSBtn,"发送验证码");
                    }
                    // Focus moves to the code field even when the send was rejected.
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

    /**
     * 核心注册逻辑
     */
    private void reg() {
        // Phone, password and code are validated untrimmed and trimmed only in the request. The
        // company name is trimmed at once.
        final String user_phone = loginPhoneET.getText().toString();
        final String user_password = loginPwdET.getText().toString();
        final String smsCode = smsCodeET.getText().toString();
        final String cpyName = loginCpyNameET.getText().toString().trim();

        // Mobile format is checked first, then password length, then Utils.checkNull across phone,
        // password and code. The company name and user name are not checked and may be sent empty.
        if (!ValidateUtils.Mobile(user_phone)) {
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
        } else if (!ValidateUtils.Password_length(user_password)) {
            toast("密码不能为空");
        }
        else if (!Utils.checkNull(user_phone,user_password,smsCode)){
            Toast.makeText(this,"请输入完整信息",Toast.LENGTH_LONG).show();
        } else{
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", user_phone.trim());
            paramMap.put("user_password", user_password.trim());
            paramMap.put("sms_code",smsCode.trim());
            paramMap.put("factory_name", cpyName);
            // The user name is read straight from its field rather than captured with the others.
            paramMap.put("user_name", etUserNameBossReg.getText().toString().trim());
            HttpUtil.callService(this, "userReg", paramMap, new RequestCallBack() {


                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);

                    if (HttpUtil.checkResultToast(MyBossRegActivity.this, result)) {

                        // The response is parsed twice, once as ModelBaseEntity for retCode and
                        // retMsg, and again as raw JSON for the "out" object.
                        ModelBaseEntity modelBaseEntity = JSON.parseObject(result,
                                ModelBaseEntity.class);
                        toast(modelBaseEntity.getRetMsg());
                        JSONObject jsonObject = JSON.parseObject(result);
                        JSONObject objectOut = jsonObject.getJSONObject("out");
                        // factory_id and user_id are read from "out" before retCode is examined.
                        String factoryId = objectOut.getString("factory_id");
                        String userId = objectOut.getString("user_id");


                        // Only retCode 0 continues to the qualification upload. Any other code
                        // shows a failure toast.
                        if (modelBaseEntity.getRetCode()== 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("UPLOAD_TAG",0);
                            bundle.putString("factoryId",factoryId);
                            bundle.putString("factoryName", cpyName);
                            bundle.putString("userId",userId);
                            bundle.putString("user_phone",user_phone);
                            // The trimmed password is passed on, matching what was sent to
                            // userReg.
                            bundle.putString("user_password",user_password.trim());
                            // Stores the new factory id in mLocalStorage, while the two flags go
                            // through CacheUtils.
                            mLocalStorage.putString("factory_id", factoryId);
                            CacheUtils.putBoolean(MyBossRegActivity.this,"firstfactory",
                                    true);
                            //更新用户缓存信息
                            CacheUtils.putBoolean(MyBossRegActivity.this,"is_boss",
                                    true);

                            openActivity(UploadCpyQualificationActivity.class, bundle, true);
                        } else {

                             toast("注册失败");
                        }

                       // Runs whether or not retCode was 0, once checkResultToast has accepted the
                       // response.
                       finish();

                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();

                    removeLoadView();
                }


            });


        }
    }


}
