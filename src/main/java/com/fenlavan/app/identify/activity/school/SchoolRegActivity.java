/*
 * Drives a registration screen where the user enters a nickname, phone number, SMS code and
 * password. sendCheckPassword requests a code and keeps the code the server returns in sms_code,
 * so a code must be requested before reg can succeed. reg checks the fields locally, posts them as
 * JSON to a URL taken from the first stored InitConfig row, and on success calls login at once
 * with the same phone and password. isClickFlag blocks repeated register taps while requests run.
 * The back button and the hardware back key leave the screen the same way: finish in the
 * mobile-site flow, otherwise open SchoolVideoPlayActivity with roomId and schoolLoginFlag.
 */
package com.fenlavan.app.identify.activity.school;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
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
import com.fenlavan.app.identify.util.ContainsEmojiEditText;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.util.ViewUtil;
import com.fenlavan.app.library.FancyButton;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册页
 */
public class SchoolRegActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llBackSchoolReg;// 返回按钮
    private ContainsEmojiEditText etNickNameSchoolReg;// 昵称输入框
    private EditText etUserNameSchoolReg;// 用户名输入框
    private FancyButton tvSendCheckPwdSchoolReg;// 发送验证码文本
    private EditText etCheckPwdSchoolReg;// 短信验证码输入框
    private ContainsEmojiEditText etPwdSchoolReg;// 密码输入框
    private ImageView ivEyeSchoolReg;// 明文、密文图片
    private TextView tvRegSchoolReg;// 注册文本

    private DBUtil dbUtil;

    private String roomId = "";// 直播间ID
    private boolean schoolLoginFlag = false;// 登录标识

    private boolean plaintextCiphertextFlag = false;// 明文、密文切换标识，false：密文，true：明文
    /**
     * Stays empty until a send-code request succeeds; reg rejects an empty typed code before
     * comparing, so this initial value can never be matched.
     */
    private String sms_code = "";// 短信验证码
    private boolean isH5SchoolLoginFlag = false;// 是否是M站登录跳过来的标识，true:是，false：不是
    /**
     * Cleared in onClick before reg runs and set back to true by each validation failure and by
     * the request callbacks, so a second tap during a request does nothing.
     */
    private boolean isClickFlag = true;// 点击标识，true:可点击，false:不可点击

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_reg);

        initStatusBar(SchoolRegActivity.this, R.color.white, true);

        // 是否是M站登录跳过来的标识取得
        isH5SchoolLoginFlag = getIntent().getBooleanExtra("isH5SchoolLoginFlag", false);

        // 直播ID赋值
        if (!isH5SchoolLoginFlag) {
            // In the mobile-site flow roomId keeps its empty initial value and is never sent;
            // otherwise getStringExtra gives null if the caller passed no roomId.
            roomId = getIntent().getStringExtra("roomId");
        }
        // 登录标识取得
        schoolLoginFlag = getIntent().getBooleanExtra("schoolLoginFlag", false);
        // Used by reg and login to read the stored InitConfig rows that hold the register and
        // login URLs.
        dbUtil = new DBUtil();

        // 控件初始化
        initView();
        // 数据初始化
        initDate();
        // 监听器设定
        setListener();
    }

    /**
     * 数据的初始化
     */
    private void initDate() {
        // Starts with the closed-eye image to match plaintextCiphertextFlag being false, the
        // masked-password state.
        ivEyeSchoolReg.setImageResource(R.drawable.eye_close_school_login);

    }

    /**
     * 监听器设定
     */
    private void setListener() {
        // All four views send their clicks to onClick, which chooses the action by view id.
        llBackSchoolReg.setOnClickListener(this);
        tvSendCheckPwdSchoolReg.setOnClickListener(this);
        ivEyeSchoolReg.setOnClickListener(this);
        tvRegSchoolReg.setOnClickListener(this);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        llBackSchoolReg = (LinearLayout) findViewById(R.id.llBackSchoolReg);
        etNickNameSchoolReg = (ContainsEmojiEditText) findViewById(R.id.etNickNameSchoolReg);
        etUserNameSchoolReg = (EditText) findViewById(R.id.etUserNameSchoolReg);
        tvSendCheckPwdSchoolReg = (FancyButton) findViewById(R.id.tvSendCheckPwdSchoolReg);
        etCheckPwdSchoolReg = (EditText) findViewById(R.id.etCheckPwdSchoolReg);
        etPwdSchoolReg = (ContainsEmojiEditText) findViewById(R.id.etPwdSchoolReg);
        ivEyeSchoolReg = (ImageView) findViewById(R.id.ivEyeSchoolReg);
        tvRegSchoolReg = (TextView) findViewById(R.id.tvRegSchoolReg);

    }

    /**
     * view点击处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.llBackSchoolReg:
                // Same exit as the hardware back key in onKeyDown, so both paths lead to the same
                // place.
                if (isH5SchoolLoginFlag) {
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("roomId", roomId);
                    bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
                    openActivity(SchoolVideoPlayActivity.class, bundle, true);
                }
                break;
            // 发送短信验证码
            case R.id.tvSendCheckPwdSchoolReg:
                sendCheckPassword();
                break;
            // 明文、密文切换
            case R.id.ivEyeSchoolReg:
                changePlaintextCiphertext();
                break;
            // 注册
            case R.id.tvRegSchoolReg:
                // The flag is cleared before reg runs; reg or its callbacks must set it back, or
                // the register button stays dead.
                if (isClickFlag) {
                    isClickFlag = false;
                    reg();
                }
                break;
        }
    }

    /**
     * 注册处理
     */
    private void reg() {

        // 手机号码取得
        final String user_phone = etUserNameSchoolReg.getText().toString().trim();
        // 昵称取得
        final String nick_name = etNickNameSchoolReg.getText().toString().trim();

        // 昵称check
        boolean checkNickNameFlag = checkNickName();
        // Checks run in order (nickname, phone, SMS code, password) and the first failure shows
        // its toast and stops, so the user sees only one message per tap.
        if (!checkNickNameFlag) {
            isClickFlag = true;
            return;
        }

        // 手机号码check
        boolean check = checkPhoneNum();
        if (!check) {
            isClickFlag = true;
            return;
        }

        // 短信验证码check
        String checkPwd = etCheckPwdSchoolReg.getText().toString().trim();
        if (checkPwd == null || "".equals(checkPwd)) {
            isClickFlag = true;
            toast("短信验证码不能为空");
            return;
        }
        // The typed code is compared with the one stored from the last send-code response. If no
        // code was requested, sms_code is "" and any non-empty input fails here.
        if (!sms_code.equals(checkPwd)) {
            isClickFlag = true;
            toast("短信验证码错误，请重新输入");
            return;
        }

        // 密码check
        final String pwd = etPwdSchoolReg.getText().toString().trim();
        if (pwd == null || "".equals(pwd)) {
            isClickFlag = true;
            toast("密码不能为空");
            return;
        }
        // Length is measured after trimming, so "ab c " becomes "ab c" (4 characters) and passes,
        // while "  abc" becomes "abc" and is rejected.
        if (pwd.length() < 4) {
            isClickFlag = true;
            toast("密码不能小于4位");
            return;
        }

        // 注册URL设定
        String bsxm_add_user = "";
        // Only the first row is read. If the table is empty, the URL stays "" and is passed to
        // HttpUtil unchanged.
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            bsxm_add_user = config.get(0).getBsxm_add_user();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_phone", user_phone);
        map.put("user_pass", pwd);
        map.put("nick_name", nick_name);
        // room_id is sent only when the screen was opened from a live room, matching how roomId
        // was filled in onCreate.
        if (!isH5SchoolLoginFlag) {
            map.put("room_id", roomId);
        }
        // The map becomes one JSON object, e.g.
        // {"user_phone":"…","user_pass":"…","nick_name":"…"}, plus room_id when present.
        String paramsJson = JSON.toJSONString(map);
        // 遮罩开启
        showDialogLoadView();

        // 调用注册接口
        HttpUtil.callServiceUrl(SchoolRegActivity.this, bsxm_add_user, paramsJson, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                JSONObject jsonObject = JSON.parseObject(result);
                String type = jsonObject.getString("errorType");
                // Registration success leads straight into login with type 1, leaving the loading
                // view for login's callback to remove.
                if ("SUCCESS".equals(type)) {// 注册成功
                    login(user_phone, pwd, 1, nick_name);
                } else {// 注册失败
                    toast(jsonObject.getString("msg"));
                    isClickFlag = true;
                    removeLoadView();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The error and cancel paths both hide the loading view and re-enable
                // registration, so the user can retry.
                removeLoadView();
                isClickFlag = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
                removeLoadView();
                isClickFlag = true;
            }
        });
    }

    /**
     * 发送注册短信验证码
     */
    private void sendCheckPassword() {
        // && stops at the first failed check, so an empty nickname stops the phone check and its
        // toast.
        if (checkNickName() && checkPhoneNum()) {
            // 遮罩开启
            showDialogLoadView();
            // 调用发送短信接口
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("user_phone", etUserNameSchoolReg.getText().toString().trim());
            paramMap.put("func_type", 1);

            HttpUtil.callService(SchoolRegActivity.this, "sendSMSCodeByXMApp",
                    paramMap, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // The response is parsed only when checkResultToast returns true;
                            // otherwise the countdown does not start and sms_code keeps its old
                            // value.
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                JSONObject obj = JSON.parseObject(result);
                                JSONObject outObj = obj.getJSONObject("out");
                                // Overwrites any earlier code, so only the most recently sent code
                                // passes reg's comparison.
                                sms_code = outObj.getString("sms_code");
                                toast("短信验证码已发送成功，请注意查收");
                                ViewUtil.CountDownTimer(tvSendCheckPwdSchoolReg,
                                        "发送验证码");
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // The loading view is removed in onFinished rather than in onSuccess,
                            // so it is hidden whichever outcome the request reaches.
                            removeLoadView();
                        }
                    });
        }
    }

    /**
     * 昵称check
     */
    private boolean checkNickName() {
        // Returns false and shows a toast when the trimmed nickname is empty; both reg and
        // sendCheckPassword call it.
        boolean flag = true;
        String nickName = etNickNameSchoolReg.getText().toString().trim();
        if (nickName == null || "".equals(nickName)) {
            flag = false;
            toast("昵称不能为空");
        }
        return flag;
    }

    /**
     * 明文、密文切换
     */
    private void changePlaintextCiphertext() {
        // Each tap flips the flag and sets the eye image and input type to match, so the image
        // always shows whether the password is visible.
        plaintextCiphertextFlag = !plaintextCiphertextFlag;
        if (plaintextCiphertextFlag) {
            ivEyeSchoolReg
                    .setImageResource(R.drawable.eye_open_school_login);
            etPwdSchoolReg.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Moves the cursor back to the end of the text after the input type changes, in both
            // branches.
            etPwdSchoolReg.setSelection(etPwdSchoolReg.getText()
                    .toString().length());
        } else {
            ivEyeSchoolReg
                    .setImageResource(R.drawable.eye_close_school_login);
            etPwdSchoolReg.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPwdSchoolReg.setSelection(etPwdSchoolReg.getText()
                    .toString().length());
        }
    }

    /**
     * 手机号码check
     */
    private boolean checkPhoneNum() {
        boolean flag = true;
        // Emptiness is checked first with its own message; only a non-empty number is passed to
        // ValidateUtils.Mobile for the format check.
        String phoneNum = etUserNameSchoolReg.getText().toString().trim();
        if (phoneNum == null || "".equals(phoneNum)) {
            flag = false;
            toast("手机号码不能为空");
        } else {
            if (!ValidateUtils.Mobile(phoneNum)) {
                flag = false;
                toast("请输入正确的手机号码");
            }
        }
        return flag;
    }

    /**
     * 返回键监听处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of BACK is handled; returning true consumes it, so the default back
        // handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (isH5SchoolLoginFlag) {
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("roomId", roomId);
                bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
                openActivity(SchoolVideoPlayActivity.class, bundle, true);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 登录处理
     *
     * @param user_phone 用户名
     * @param pwd        密码
     * @param type       登录类型
     * @param nickName   昵称
     */
    private void login(final String user_phone, final String pwd, int type, final String nickName) {
        // 登录URL设定
        String bsxm_get_user = "";
        // Reads the login URL from the same first InitConfig row used for registration, with the
        // same "" result when no row exists.
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if (config != null && config.size() > 0) {
            bsxm_get_user = config.get(0).getBsxm_get_user();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_phone", user_phone);
        map.put("user_pass", pwd);
        // The caller chooses type; reg passes 1 after a successful registration.
        map.put("type", type);
        if (!isH5SchoolLoginFlag) {
            map.put("room_id", roomId);
        }
        String paramsJson = JSON.toJSONString(map);

        // 调用登录接口
        HttpUtil.callServiceUrl(SchoolRegActivity.this, bsxm_get_user, paramsJson, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                JSONObject jsonObject = JSON.parseObject(result);
                String type = jsonObject.getString("errorType");
                // The server's msg is shown whether the login succeeds or fails.
                toast(jsonObject.getString("msg"));
                if ("SUCCESS".equals(type)) {// 登录成功
                    // The phone, password, nickname and viewType from the response's obj are saved
                    // to mLocalStorage before the screen leaves.
                    mLocalStorage.putString("schoolUserPhone", user_phone);
                    mLocalStorage.putString("schoolUserPwd", pwd);
                    mLocalStorage.putString("schoolNickName", nickName);
                    mLocalStorage.putString("viewType", jsonObject.getJSONObject("obj").getString("viewType"));
                    removeLoadView();
                    if (isH5SchoolLoginFlag) {
                        finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("roomId", roomId);
                        bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
                        openActivity(SchoolVideoPlayActivity.class, bundle, true);
                    }
                } else {
                    removeLoadView();
                }
                // Reset for both outcomes so the register button works again after this response.
                isClickFlag = true;
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Resetting here as well covers requests that finish without reaching onSuccess.
                isClickFlag = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                isClickFlag = true;
                // Unlike a registration failure, this path also toasts a fixed message, because
                // registration itself already succeeded and only the follow-up login failed.
                removeLoadView();
                toast("注册登录失败");
            }
        });
    }

}
