/*
 * Runs one SMS-verified screen in two modes, chosen by the "type" extra: rebinding the account to
 * a new phone number (1) or cancelling the account (2). onCreate reads the title and type and
 * pre-fills the phone field from local storage, then initView wires the buttons for that mode. The
 * send button goes through sendSMSCode, and the confirm button through modifyInfo, which checks
 * that both fields are filled before calling modifyUserPhone ("editUserOther") or unbindUserPhone
 * ("userLogout"). On success both call logout, which unregisters this device's push token, wipes
 * local storage and returns to the login screen.
 */
package com.fenlavan.app.identify.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.util.ViewUtil;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description:修改手机号码
 */
@ContentView(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends  BaseActivity {
    //content区域
    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    @ViewInject(R.id.modifyPhoneET)
    private EditText modifyPhoneET;
    @ViewInject(R.id.smsCodeET)
    private EditText smsCodeET;
    @ViewInject(R.id.sendSMSBtn)
    private Button sendSMSBtn;

    @ViewInject(R.id.noticeLL)
    private LinearLayout noticeLL;
    /**
     * Stays 0 when no extras arrive. initView treats any value other than 1 as the cancellation
     * layout, and modifyInfo acts only on 1 or 2.
     */
    private int type = 0;   //1，修改号码，2，注销
    /**
     * Passed to initHeader. Bundle.getString returns null if the extras lack a "title" key.
     */
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white,true);
        Bundle bundle =getIntent().getExtras();
        if(bundle!=null) {
            title = bundle.getString("title");
            type = bundle.getInt("type");
            if(type==1){
               // The field is pre-filled before initView adds the text watcher, so this setText
               // does not run the watcher. The send button stays disabled until the user edits the
               // number.
               modifyPhoneET.setText(mLocalStorage.getString("user_phone", ""));
                modifyPhoneET.setHint("请输入修改绑定手机号");
            }else if(type==2){
                modifyPhoneET.setText(mLocalStorage.getString("user_phone", ""));
            }
        }
        // initView must come after type is read, because every branch in it depends on type.
        initHeader(title,false);
        initView();
    }


    //初始化布局
    private void initView() {
        // The send button starts disabled with this color. Rebind mode re-enables it only from the
        // watcher below; cancellation mode enables it straight away.
        sendSMSBtn.setBackgroundColor(Color.parseColor("#CDCEC2"));
        sendSMSBtn.setEnabled(false);
        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyInfo();
            }
        });
        sendSMSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAGclick","1");
                sendSMSCode();
            }
        });
        if(type==1) {
            noticeLL.setVisibility(View.GONE);
            // EditTextChangeListener has empty bodies, so only afterTextChanged needs overriding
            // here.
            modifyPhoneET.addTextChangedListener(new EditTextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String phone_no = modifyPhoneET.getText().toString();
                    // The button is enabled only for a number that passes ValidateUtils.Mobile and
                    // differs from the stored user_phone. For example, retyping the currently
                    // bound number keeps it disabled.
                    if (!ValidateUtils.Mobile(phone_no)) {
                        sendSMSBtn.setBackgroundColor(Color.parseColor("#CDCEC2"));
                        sendSMSBtn.setEnabled(false);
                    }else{
                        if(phone_no.equals(mLocalStorage.getString("user_phone", ""))){
                            sendSMSBtn.setBackgroundColor(Color.parseColor("#CDCEC2"));
                            sendSMSBtn.setEnabled(false);
                        }else{
                            sendSMSBtn.setBackgroundColor(Color.parseColor("#f3a91a"));
                            sendSMSBtn.setEnabled(true);
                        }
                    }
                }
            });
        }else{
            // In cancellation mode the phone field is locked to the stored number, so the code is
            // requested for the current binding. The confirm label is changed to match.
            noticeLL.setVisibility(View.VISIBLE);
            modifyPhoneET.setEnabled(false);
            sendSMSBtn.setEnabled(true);
            sendSMSBtn.setBackgroundColor(Color.parseColor("#f3a91a"));
            cfmBtn.setText("确定注销");
        }
    }
   //发送短信验证码
    private void sendSMSCode(){
        Log.e("TAGclick", "2");
        // Uses the untrimmed text, unlike modifyInfo, which trims.
        final String phone_no = modifyPhoneET.getText().toString();
        if (!ValidateUtils.Mobile(phone_no)) {
            Log.e("TAGclick","3");
            Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
        } else {
            Log.e("TAGclick","4");
            // The loading view is removed in onFinished, whatever the result.
            showDialogLoadView();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", phone_no );
            //3 修改绑定号码
            //4 注销
            if(type==1) {
                // Any type other than 1 sends 4.
                paramMap.put("func_type", 3);
            }else{
                paramMap.put("func_type", 4);
            }
            HttpUtil.callService(this, "sendSMSCode", paramMap, new RequestCallBack(){
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The success toast and the resend countdown happen only when checkResultToast
                    // accepts the response.
                    if (HttpUtil.checkResultToast(mContext, result)) {
                        JSONObject jsonObject  = JSON.parseObject(result);
                        JSONObject outObject = jsonObject.getJSONObject("out");
                        Toast.makeText(mContext,"短信验证码已发送成功，请注意查收",Toast.LENGTH_LONG).show();
                        ViewUtil.CountDownTimer(sendSMSBtn,"发送验证码");
                    }
                    // Outside the check, so focus moves to the code field even when the send
                    // failed.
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

    //点击确定
    private void modifyInfo(){
        // Both values are trimmed, so whitespace-only input counts as empty.
        final String phone = modifyPhoneET.getText().toString().trim();
        String code = smsCodeET.getText().toString().trim();
        // Any other type matches no case, and the click does nothing.
        switch(type){
            case 1:
                if ("".equals(phone)) {
                    Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();

                } else  if ("".equals(code)) {
                    Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    modifyUserPhone(phone,code);
                }
                break;
            case 2:
                if ("".equals(phone)) {
                    Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();

                } else  if ("".equals(code)) {
                    Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    unbindUserPhone(phone,code);
                }
                break;

        }
    }









    //注销
    private void unbindUserPhone(final String user_phone, final String smsCode) {


        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user_phone", user_phone);
        // Cancellation also sends the stored identity values. Each falls back to an empty string
        // when the key is absent.
        paramMap.put("user_name", mLocalStorage.getString("user_name",""));
        paramMap.put("sms_code", smsCode.trim());
        paramMap.put("role_id", mLocalStorage.getString("role_id",""));
        paramMap.put("factory_id", mLocalStorage.getString("factory_id",""));
        paramMap.put("factory_name", mLocalStorage.getString("factory_name",""));
        HttpUtil.callService(mContext, "userLogout", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    mLocalStorage.putString("user_phone", user_phone);
                    Toast.makeText(mContext, "注销成功", Toast.LENGTH_LONG).show();
                    logout();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }
    //重置手机号码
    private void modifyUserPhone(final String user_phone,  String smsCode) {


        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user_phone", user_phone);
        paramMap.put("sms_code",smsCode.trim());
        // A fixed value for editUserOther, sent on every rebind.
        paramMap.put("type",2);
        paramMap.put("factory_id", mLocalStorage.getString("factory_id",""));
        HttpUtil.callService(mContext, "editUserOther", paramMap, new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    mLocalStorage.putString("user_phone", user_phone);
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    // A successful rebind ends the session, so the user logs in again.
                    logout();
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
     * delUserDevice reads user_id from mLocalStorage, so it must run before clear(). Reversed,
     * user_id would be empty and no unregister request would be sent.
     */
    private  void logout(){
        delUserDevice();
        //清空本地保存的数据
        mLocalStorage.clear();
        // The request's onFinished also calls removeLoadView afterwards.
        removeLoadView();
        //打开登录
        openActivity(MyLoginActivity.class, true);

    }
    /**
     * A TextWatcher with empty methods, so anonymous subclasses override only the callback they
     * need.
     */
    class EditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {




        }

        @Override
        public void afterTextChanged(Editable s) {


        }

    }


    //    function:注销当前登录用户的设备token
    public void delUserDevice() {
        String user_id=  mLocalStorage.getString("user_id", "");
        // Sends no request when Utils.isNull rejects the stored user_id or the application's
        // device token.
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);

                // The plain RequestCallBack means the result is not inspected, and logout
                // continues without waiting.
                HttpUtil.callService(mContext, "delUserDevice", params, new RequestCallBack());
            }
        }
    }

}
