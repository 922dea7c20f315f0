/*
 * Shows a modal prompt whose title, message and buttons depend on the integer "type" intent extra,
 * and runs the action that type assigns to each button. onCreate reads type before initView, which
 * fills in the texts and, for invitation types, copies the invitation extras into fields. onClick
 * then branches on the same type. The buttons lead to three server flows: answering a factory
 * invitation through joinFactory, dropping this device's push registration and local data before
 * returning to login, or logging in again with the stored phone and password. A successful
 * re-login rewrites local storage, registers the device and opens the guide screen or the role's
 * main screen.
 */
package com.fenlavan.app.identify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.AppManager;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.StatusBarUtil;
import com.fenlavan.app.identify.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class UMengDialogActivity extends BaseActivity implements View.OnClickListener {
    private WebView wvExit;
    private TextView tvConfirmExit,tvCancelExit,tvMessageExit,tvTitleExit;
    /**
     * Dialog variant from the intent extra: 1 role changed, 2 invitation with accept and reject, 3
     * logged in on another device, 4 left the company, 5 role added, 6 invitation notice telling
     * the user to leave the current company first, 7 free message. The default 0 matches no
     * branch, so the layout's own texts stay and neither button does anything.
     */
    private int type=0;
    /**
     * The invitation values are copied from the extras only for types 2 and 6, and roleName is set
     * only for type 5; for every other type they stay null.
     */
    private String factoryId,inviteCode,invite_username,invite_roleId,userPhone,factoryName,roleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_exit);
        // Must be read before initView, since both initView and onClick branch on it.
        type=getIntent().getIntExtra("type",0);
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        tvConfirmExit.setOnClickListener(this);
        tvCancelExit.setOnClickListener(this);
    }

    private void initDate() {

    }

    private void initView() {
        wvExit=findViewById(R.id.wvExit);
        tvConfirmExit=findViewById(R.id.tvConfirmExit);
        tvCancelExit=findViewById(R.id.tvCancelExit);
        tvMessageExit=findViewById(R.id.tvMessageExit);
        tvTitleExit=findViewById(R.id.tvTitleExit);
        // Types 1 and 4 hide the cancel button, so confirm is the only way out; the back key is
        // also blocked in onKeyDown.
        if(type==1){
            tvCancelExit.setVisibility(View.GONE);
            tvTitleExit.setText("提示");
            tvMessageExit.setText("您的角色已变更，请重新登录！");
        }else if (type == 2){
            tvCancelExit.setVisibility(View.VISIBLE);
            factoryId=getIntent().getStringExtra("invite_factory");
            inviteCode=getIntent().getStringExtra("invite_code");
            invite_username=getIntent().getStringExtra("invite_username");
            invite_roleId=getIntent().getStringExtra("invite_roleId");
            userPhone = getIntent().getStringExtra("user_phone");
            factoryName=getIntent().getStringExtra("factory_name");
            tvTitleExit.setText("提示");
            tvConfirmExit.setText("接受");
            tvCancelExit.setText("拒绝");
            tvMessageExit.setText("您有"+factoryName+"公司的邀请加入请求，确认接受？");
        }else if (type == 3){
            tvTitleExit.setText("下线通知");
            tvMessageExit.setText("您的账号在另一台设备登录，是否重新登录？");
            tvCancelExit.setVisibility(View.VISIBLE);
            tvConfirmExit.setText("重新登录");
            tvCancelExit.setText("退出");
        }else if (type == 4){
            tvCancelExit.setVisibility(View.GONE);
            tvTitleExit.setText("提示");
            tvMessageExit.setText("您已退出该公司，请联系管理员！");
        }else if (type == 6) {
            factoryId = getIntent().getStringExtra("invite_factory");
            inviteCode = getIntent().getStringExtra("invite_code");
            invite_username = getIntent().getStringExtra("invite_username");
            invite_roleId = getIntent().getStringExtra("invite_roleId");
            userPhone = getIntent().getStringExtra("user_phone");
            factoryName = getIntent().getStringExtra("factory_name");
            tvCancelExit.setVisibility(View.GONE);
            tvTitleExit.setText("提示");
            tvMessageExit.setText(factoryName+"公司邀请您加入。您需要注销当前公司，可在【我的】个人账户中注销公司，注销后对方公司需要重新进行邀请。");
            tvConfirmExit.setText("知道了");
        }else if (type == 5){
            String role_id = getIntent().getStringExtra("role_id");
            switch (role_id){
                case "1":
                    roleName="老板";
                    break;
                case "2":
                    roleName="厂长";
                    break;
                case "3":
                    roleName="录单员";
                    break;
                case "4":
                    roleName="工人";
                    break;
                case "5":
                    roleName="司机";
                    break;
                case "6":
                    roleName="库管员";
                    break;
                case "7":
                    roleName="计件员";
                    break;
                case "8":
                    roleName="财务";
                    break;
                case "9":
                    roleName="采购";
                    break;
                case "10":
                    roleName="股东";
                    break;
            }
            tvCancelExit.setVisibility(View.GONE);
            tvTitleExit.setText("提示");
            tvMessageExit.setText("您已新增"+roleName+"角色，请在【我的】切换角色");
        }else if (type == 7){
            tvTitleExit.setText("提示");
            tvMessageExit.setText(getIntent().getStringExtra("customMap"));
            tvCancelExit.setVisibility(View.VISIBLE);
            tvConfirmExit.setText("确定");
            tvCancelExit.setText("取消");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancelExit:
                // Cancel on an invitation sends status 0, the reject answer.
                if (type == 2){
                    acceptCpyInvition(factoryId,inviteCode,invite_username,userPhone,0);
                }else if (type == 3){
                    delUserDevice();
                    mLocalStorage.clear();
                    AppManager.getAppManager().finishAllActivity();
                    openActivity(MyLoginActivity.class, true);
                }else if (type == 7){
                    finish();
                }
                break;
            case R.id.tvConfirmExit:
                // Accept sends status 1; on a successful reply acceptCpyInvition logs the user
                // out.
                if (type == 2){
                    acceptCpyInvition(factoryId,inviteCode,invite_username,userPhone,1);
                }else if (type == 1 || type == 4){
                    logout();
                }else if (type == 3){
                    // Reuses the phone and password saved by the last successful login; missing
                    // values become empty strings and are still sent.
                    String user_phone = mLocalStorage.getString("user_phone", "");
                    String user_password = mLocalStorage.getString("user_password", "");
                    login(user_phone, user_password);
                }else if (type == 5){
                    finish();
                }else if (type == 6){
                    acceptCpyInvition(factoryId,inviteCode,invite_username,userPhone,0);
                }else if (type == 7){
                    finish();
                }
                break;

        }

    }

    /**
     * Order matters: delUserDevice reads user_id from storage, so clearing first would make it
     * find no id and return without calling the server.
     */
    private void logout() {
        delUserDevice();
        mLocalStorage.clear();
        openActivity(MyLoginActivity.class, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key press so the prompt can only be left through its buttons; other
        // keys, and the back key's release, get the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Asks the server to unlink this device's push token from the user. It returns without a
     * request when the stored user_id or the application's deviceToken is empty according to
     * Utils.isNull. A plain RequestCallBack is passed, and nothing in this method waits for the
     * result.
     */
    public void delUserDevice() {

        String user_id = mLocalStorage.getString("user_id", "");
        if (Utils.isNull(user_id)) {
            return;
        }
        String deviceToken = IdentifyApplication.deviceToken;
        if (Utils.isNull(deviceToken)) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("device_token", deviceToken);
        HttpUtil.callService(mContext, "delUserDevice", params, new RequestCallBack());
    }

    /**
     * Sends the answer to an invitation: status 1 accepts and 0 rejects, with role_id taken from
     * the invite_roleId field rather than a parameter. A loading view is shown first and removed
     * again in onFinished. On a successful reply, an accept logs out and a reject closes the
     * dialog. A reply that fails checkResult shows a failure toast and leaves the dialog open.
     */
    private void acceptCpyInvition(String factoryId, String inviteCode, String invite_username, String phone,final int status) {
        Log.e("TAGaccept","1");
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factoryId);
        paramMap.put("status", status);
        paramMap.put("phone_no", phone);
        paramMap.put("invite_code",inviteCode);
        paramMap.put("invite_username", invite_username);
        paramMap.put("joinFactory", "joinFactory");
        paramMap.put("role_id",invite_roleId);
        HttpUtil.callService(UMengDialogActivity.this, "joinFactory", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // This early return skips removeLoadView here, leaving it to onFinished.
                if (!HttpUtil.checkResult(UMengDialogActivity.this, result)) {
                    Toast.makeText(UMengDialogActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject obj = JSON.parseObject(result);
                String retMsg = obj.getString("retMsg");
                removeLoadView();
                if (status == 1){
                    logout();
                }else if (status == 0){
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
    /**
     * Logs in again after a forced logout and restores the session. It sends the account, password
     * and device token, plus the factory and role currently in storage, with change_factory set to
     * 1. A reply that fails checkResult, or a transport error reported to onError, opens the login
     * screen and closes this dialog.
     */
    public void login(String user_phone, String user_password) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("account", user_phone);
        paramMap.put("user_password", user_password);
        paramMap.put("device_token", IdentifyApplication.deviceToken);
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("role_id", mLocalStorage.getString("role_id", ""));
        paramMap.put("change_factory", "1");

        Log.e("TAGdevice_token",String.valueOf(IdentifyApplication.deviceToken));
        HttpUtil.callService(UMengDialogActivity.this, "newLogin", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!HttpUtil.checkResult(UMengDialogActivity.this, result)) {
                    Intent main = new Intent(UMengDialogActivity.this, MyLoginActivity.class);
                    startActivity(main);
                    finish();
                    return;
                }

                // The reply carries user, factory and role data under out and invitation data
                // under out.invite; getInteger results are unboxed into int, so each of those
                // integer keys is expected in the reply.
                JSONObject obj = JSON.parseObject(result);
                JSONObject outObj = obj.getJSONObject("out");
                String user_id = outObj.getString("user_id");
                String u_name = outObj.getString("u_name");
                String user_name = outObj.getString("user_name");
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
                String catchword = outObj.getString("catchword");
                String spread_image = outObj.getString("spread_image");
                // factory_slogan and factory_icon are read from the same catchword and
                // spread_image keys, so each value ends up stored under two names.
                String factory_slogan = outObj.getString("catchword");
                String factory_icon = outObj.getString("spread_image");
                JSONObject inviteObj = outObj.getJSONObject("invite");
                int invite_status = inviteObj.getInteger("invite_status");
                String invite_name = inviteObj.getString("invite_name");
                String invite_factory = inviteObj.getString("invite_factory");
                String invite_code = inviteObj.getString("invite_code");
                String invite_roleId = inviteObj.getString("invite_roleId");
                int live_flag = outObj.getInteger("live_flag");

                // 保存信息
                mLocalStorage.clear();
                // Storage was cleared just above so that no key from the previous session survives
                // the rewrite.
                mLocalStorage.putString("user_id", user_id);
                mLocalStorage.putString("user_name", user_name);
                mLocalStorage.putString("u_name", u_name);
                // The password stored is the argument that was sent, not a field of the reply.
                mLocalStorage.putString("user_password", user_password);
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
                mLocalStorage.putString("factory_slogan", factory_slogan);
                mLocalStorage.putString("factory_icon", factory_icon);
                mLocalStorage.putInt("is_default",is_default);
                mLocalStorage.putInt("is_Signinlog",is_Signinlog);
                mLocalStorage.putInt("cust_show",cust_show);
                mLocalStorage.putString("catchword",catchword);
                mLocalStorage.putString("spread_image",spread_image);
                mLocalStorage.putInt("invite_status",invite_status);
                mLocalStorage.putString("invite_name",invite_name);
                mLocalStorage.putString("invite_factory",invite_factory);
                mLocalStorage.putString("invite_code",invite_code);
                mLocalStorage.putString("invite_roleId",invite_roleId);
                mLocalStorage.putInt("live_flag",live_flag);

               // Must follow the writes above, because saveUserDevice reads user_id and user_phone
               // back from storage and skips the request when user_id is empty.
               saveUserDevice();

                // The helplaunch flag defaults to true, so while it has never been stored the
                // guide screen opens instead of a main screen.
                boolean isFirst = CacheUtils.getBoolean(UMengDialogActivity.this, "helplaunch", true);
                if (isFirst) {
                    // 进入引导页面
                    openActivity(HelpSplashActivity.class, true);
                } else {
                    // The main screen opens only while the application reports a visible activity;
                    // otherwise the dialog just closes, with the new session already saved.
                    if (IdentifyApplication.isActivityVisible()) {
                        openMain(role_id);
                    } else {
                        finish();
                    }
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
                Intent main = new Intent(UMengDialogActivity.this, MyLoginActivity.class);
                startActivity(main);
                finish();
            }
        });
    }
    /**
     * Registers this device's push token for the user, together with the stored phone. Like
     * delUserDevice, it returns early when user_id or deviceToken is empty.
     */
    private void saveUserDevice() {

        String user_id = mLocalStorage.getString("user_id", "");
        if (Utils.isNull(user_id)) {
            return;
        }
        String deviceToken = IdentifyApplication.deviceToken;
        if (Utils.isNull(deviceToken)) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("device_token", deviceToken);
        params.put("user_phone", mLocalStorage.getString("user_phone", ""));
        HttpUtil.callService(UMengDialogActivity.this, "saveUserDevice", params, new RequestCallBack());
    }

    /**
     * Picks the home screen by role id: "1" to "5" each have their own screen, and any other
     * value, including null or the ids 6 to 10 that type 5 can name, opens the common screen.
     */
    private void openMain(String role_id) {
        if ("1".equals(role_id)) {
            // 老板
            openActivity(MainBossActivity.class, true);
        } else if ("2".equals(role_id)) {
            // 厂长
            openActivity(MainManagerActivity.class, true);
        } else if ("3".equals(role_id)) {
            // 录单员
            openActivity(MainRecordActivity.class, true);
        } else if ("4".equals(role_id)) {
            // 工人
            openActivity(MainEmployeeActivity.class, true);
        } else if  ("5".equals(role_id)) {
            // 司机
            openActivity(MainDriverActivity.class, true);
        } else {
            // 普通员工
            openActivity(MainCommonActivity.class, true);
        }
    }
}
