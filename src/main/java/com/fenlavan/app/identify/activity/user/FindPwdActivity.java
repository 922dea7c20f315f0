/*
 * Resets a forgotten password in two steps: first it requests an SMS code for a phone number, then
 * it submits the phone number, the code and the new password. The submit runs only after the user
 * confirms in a dialog. Each request shows a loading view, which its onFinished callback removes.
 * Server results pass through HttpUtil.checkResultToast before any success toast or follow-up
 * action.
 */
package com.fenlavan.app.identify.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.util.ViewUtil;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_findpwd)
public class FindPwdActivity extends BaseActivity {

    @ViewInject(R.id.sendSMSBtn)
    private FancyButton sendSMSBtn;
    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    @ViewInject(R.id.loginPhoneET)
    private EditText loginPhoneET;
    @ViewInject(R.id.smsCodeET)
    private EditText smsCodeET;
    @ViewInject(R.id.newPwdET)
    private EditText newPwdET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("忘记密码", false);

        initView();
    }

    /**
     * Only wires the two buttons; all validation happens when they are pressed.
     */
    private void initView() {
        sendSMSBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendSMSCode();
            }
        });

        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfm();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendSMSCode() {
        // The phone number is validated untrimmed here, exactly as typed.
        final String phone_no = loginPhoneET.getText().toString();
        if (!ValidateUtils.Mobile(phone_no)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", phone_no);
            // func_type is fixed at 2 for this screen's request.
            paramMap.put("func_type", 2);
            HttpUtil.callService(this, "sendSMSCode", paramMap, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The send-success toast and the button countdown (via ViewUtil.CountDownTimer
                    // with the original label) run only when checkResultToast accepts the result.
                    if (HttpUtil.checkResultToast(mContext, result)) {
                        JSON.parseObject(result).getJSONObject("out");
                        Toast.makeText(mContext, "短信验证码已发送成功，请注意查收", Toast.LENGTH_LONG).show();
                        ViewUtil.CountDownTimer(sendSMSBtn, "发送验证码");
                    }
                    // Focus moves to the code field whether or not the request succeeded.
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
     * The checks run in a fixed order (phone format, then password length, then all fields
     * non-empty), so an empty SMS code is only reported after the first two pass.
     */
    private void cfm() {
        String phone_no = loginPhoneET.getText().toString();
        String smsCode = smsCodeET.getText().toString();
        String newPwd = newPwdET.getText().toString();
        if (!ValidateUtils.Mobile(phone_no)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (!ValidateUtils.Password_length(newPwd)) {
            Toast.makeText(this, "密码长度限定为4-16位，请重新输入", Toast.LENGTH_LONG).show();
        } else if (!Utils.checkNull(new String[]{phone_no, smsCode, newPwd})) {
            Toast.makeText(this, "请输入完整信息", Toast.LENGTH_LONG).show();
        } else {
            AlertView.Builder builder = new AlertView.Builder(mContext)
                    .setCancelText("取消").setMessage("确认修改新密码？")
                    .setDestructive("确定").setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // The dialog reports -1 for cancel; any other position sends the request.
                    if (position != -1) {//非取消
                        showDialogLoadView();
                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        // Values are trimmed only when sent, so the length check above counts
                        // surrounding spaces, e.g. " abc" passes a 4-character minimum but sends
                        // "abc".
                        paramMap.put("user_phone", phone_no.trim());
                        paramMap.put("new_password", newPwd.trim());
                        paramMap.put("sms_code", smsCode.trim());
                        HttpUtil.callService(mContext, "forgetPwd", paramMap, new RequestCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                if (HttpUtil.checkResultToast(mContext, result)) {
                                    JSON.parseObject(result);
                                    Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_LONG).show();
                                    // The screen closes only on an accepted result; on failure it
                                    // stays open so the user can correct input.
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
            });
            builder.create().show();
        }


    }

}
