/*
 * Resets a school account password in two steps. sendCheckPassword validates the phone number,
 * asks the sendSMSCodeByXMApp service for a code, keeps the returned sms_code in a field and
 * starts the send button's countdown. confirmChangePws then checks the phone, checks that the
 * typed code equals that stored value, and checks the new password. It then posts user_phone,
 * new_pass and type "forget" as JSON to the URL stored in the first InitConfig row. The eye icon
 * toggles whether the new password is shown, and a successful change closes the page.
 */
package com.fenlavan.app.identify.activity.school;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.util.ViewUtil;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 忘记密码
 */
public class SchoolMissPwdActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llBackSchoolMissPwd;
    private EditText etUserNameSchoolMissPwd, etCheckPwdSchoolMissPwd,
            etPwdSchoolMissPwd;
    /**
     * Receives the countdown through ViewUtil.CountDownTimer once a code has been sent.
     */
    private FancyButton tvSendCheckPwdSchoolMissPwd;
    private ImageView ivEyeSchoolMissPwd;
    private TextView tvConfirmChangeSchoolMissPwd;
    private boolean plaintextCiphertextFlag = false;// 明文密文开关状态。true明文，false密文
    /**
     * Empty until a send succeeds. Because an empty typed code is refused first, confirming before
     * any code arrives always fails the comparison against this field.
     */
    private String sms_code = "";
    private DBUtil dbUtil;// 数据库操作对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_miss_pwd);
        initStatusBar(this, R.color.white, true);

        dbUtil = new DBUtil();
        initView();
        initDate();
        setListener();
    }

    private void initDate() {
        ivEyeSchoolMissPwd
                .setImageResource(R.drawable.eye_close_school_login);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        llBackSchoolMissPwd.setOnClickListener(this);
        tvSendCheckPwdSchoolMissPwd.setOnClickListener(this);
        ivEyeSchoolMissPwd.setOnClickListener(this);
        tvConfirmChangeSchoolMissPwd.setOnClickListener(this);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        llBackSchoolMissPwd = (LinearLayout) findViewById(R.id.llBackSchoolMissPwd);
        etUserNameSchoolMissPwd = (EditText) findViewById(R.id.etUserNameSchoolMissPwd);
        tvSendCheckPwdSchoolMissPwd = (FancyButton) findViewById(R.id.tvSendCheckPwdSchoolMissPwd);
        etCheckPwdSchoolMissPwd = (EditText) findViewById(R.id.etCheckPwdSchoolMissPwd);
        etPwdSchoolMissPwd = (EditText) findViewById(R.id.etPwdSchoolMissPwd);
        ivEyeSchoolMissPwd = (ImageView) findViewById(R.id.ivEyeSchoolMissPwd);
        tvConfirmChangeSchoolMissPwd = (TextView) findViewById(R.id.tvConfirmChangeSchoolMissPwd);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBackSchoolMissPwd:
                finish();
                break;
            case R.id.tvSendCheckPwdSchoolMissPwd:// 发送验证码
                sendCheckPassword();
                break;
            case R.id.ivEyeSchoolMissPwd:
                changePlaintextCiphertext();
                break;
            case R.id.tvConfirmChangeSchoolMissPwd:// 验证
                confirmChangePws();
                break;
            default:
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendCheckPassword() {
        // An invalid number stops here with checkPhoneNum's toast, and no loading dialog is shown.
        if (checkPhoneNum()) {

            // 发送验证码接口调用
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", etUserNameSchoolMissPwd.getText()
                    .toString().trim());
            paramMap.put("func_type", 1);
            HttpUtil.callService(SchoolMissPwdActivity.this,
                    "sendSMSCodeByXMApp", paramMap, new RequestCallBack() {

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            Log.e("TAG", result);
                            // HttpUtil.checkResultToast decides whether the reply counts as
                            // success. Only then is the code read from out.sms_code and the button
                            // handed to ViewUtil.CountDownTimer together with the label 发送验证码.
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                JSONObject outObj = JSON.parseObject(result)
                                        .getJSONObject("out");
                                sms_code = outObj.getString("sms_code");
                                toast("短信验证码已发送成功，请注意查收");
                                // 倒计时
                                ViewUtil.CountDownTimer(
                                        tvSendCheckPwdSchoolMissPwd, "发送验证码");
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // Removes the loading dialog that was shown just before the call.
                            removeLoadView();
                        }
                    });
        }
    }

    /**
     * 明文密文开关切换
     */
    private void changePlaintextCiphertext() {
        // The state is flipped first, so true after a toggle means the new password is now
        // visible.
        plaintextCiphertextFlag = !plaintextCiphertextFlag;

        if (plaintextCiphertextFlag) {// 明文
            ivEyeSchoolMissPwd
                    .setImageResource(R.drawable.eye_open_school_login);

            etPwdSchoolMissPwd
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
            // Changing the input type can move the cursor, so the selection is put back at the end
            // of the text in both branches.
            etPwdSchoolMissPwd
                    .setSelection(etPwdSchoolMissPwd.getText().toString().length());
        } else {// 密文
            ivEyeSchoolMissPwd
                    .setImageResource(R.drawable.eye_close_school_login);
            etPwdSchoolMissPwd
                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
            etPwdSchoolMissPwd
                    .setSelection(etPwdSchoolMissPwd.getText().toString().length());
        }
    }

    /**
     * 校验手机号码
     */
    private boolean checkPhoneNum() {
        // Same rule as the login page: returns false with a toast when the trimmed text is empty
        // or ValidateUtils.Mobile rejects it.
        boolean flag = true;
        String phoneNum = etUserNameSchoolMissPwd.getText().toString().trim();
        if (!(phoneNum == null || "".equals(phoneNum))) {
            if (!ValidateUtils.Mobile(phoneNum)) {
                flag = false;
                toast("请输入正确的手机号码");
            }
        } else {
            flag = false;
            toast("手机号码不能为空");
        }
        return flag;
    }

    /**
     * 完成密码修改
     */
    private void confirmChangePws() {

        // 检验电话号码
        String user_phone = etUserNameSchoolMissPwd.getText().toString().trim();
        // user_phone was read just above from the same trimmed field that checkPhoneNum checks, so
        // a number that passes is the one sent.
        if (!checkPhoneNum()) {

            return;
        }

        // 如果验证码不为空
        String checkPwd = etCheckPwdSchoolMissPwd.getText().toString().trim();
        if (checkPwd == null || "".equals(checkPwd)) {
            toast("短信验证码不能为空");
            return;
        }
        // A mismatch clears only the code field. The stored code is kept, so the user can retype
        // it without requesting a new one.
        if (!sms_code.equals(checkPwd)) {
            toast("短信验证码错误，请重新输入");
            etCheckPwdSchoolMissPwd.setText("");
            return;
        }

        String pwd = etPwdSchoolMissPwd.getText().toString().trim();
        // Same password rule as login: trimmed and at least 4 characters, so "abc" is refused and
        // "abcd" passes.
        if (pwd == null || "".equals(pwd)) {
            toast("密码不能为空");
            return;
        } else if (pwd.length() < 4) {
            toast("密码不能小于4位");
            return;
        }

        String bsxm_edit_user_pass = "";
        // The endpoint comes from the first InitConfig row and stays "" when the table has no
        // rows.
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            bsxm_edit_user_pass = config.get(0).getBsxm_edit_user_pass();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("user_phone", user_phone);
        map.put("new_pass", pwd);
        // The body holds only the phone, the new password and the literal "forget"; the SMS code
        // itself is not sent.
        map.put("type", "forget");

        String paramsJson = JSON.toJSONString(map);
        showDialogLoadView();
        HttpUtil.callServiceUrl(this, bsxm_edit_user_pass, paramsJson,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.e("TAG", result);
                        JSONObject jsonObject = JSON.parseObject(result);
                        // msg is toasted for every reply. Only errorType SUCCESS closes the page;
                        // anything else leaves the form filled for another attempt.
                        String type = jsonObject.getString("errorType");
                        toast(jsonObject.getString("msg"));
                        if ("SUCCESS".equals(type)) {
                            finish();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Removes the loading dialog that was shown just before this request.
                        removeLoadView();
                    }
                });
    }
}
