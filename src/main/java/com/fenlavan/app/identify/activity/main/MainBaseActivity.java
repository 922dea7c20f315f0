/*
 * Adds session handling on top of BaseActivity: onCreate prepares local storage and xUtils view
 * injection, and it sends users with no stored name to the name-edit screen. The class overlays a
 * loading view on the content frame, shows toasts, opens activities, and turns a double back press
 * into app exit. A pending company invitation kept in local storage becomes either a dialog
 * activity or an accept/reject prompt, and that answer is posted to the joinFactory service. An
 * accepted invitation, like any message to removeViewHandler, ends in logout, which unregisters
 * the device token, clears storage and returns to login.
 */
package com.fenlavan.app.identify.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.UMengDialogActivity;
import com.fenlavan.app.identify.activity.common.AppManager;
import com.fenlavan.app.identify.activity.user.AccountNameEditActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.spinkit.SpinKitView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class MainBaseActivity extends BaseActivity {
    public Context mContext;
    // 本地存储
    public LocalStorage mLocalStorage;
    public ViewGroup decorView;
    public ViewGroup loadingView;

    /**
     * Any message posted here, whatever its content, triggers logout. A Handler built without a
     * looper argument handles messages on the looper of the thread that creates the activity.
     */
    Handler removeViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            logout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        mLocalStorage = new LocalStorage(this);

        x.view().inject(this);

        // An empty or missing name opens the name-edit screen. This activity is not finished, so
        // it stays beneath that screen.
        String u_name = mLocalStorage.getString("u_name", "");
        if(u_name == null || "".equals(u_name)){
            Intent intent = new Intent(this, AccountNameEditActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 处理企业邀请
     *
     */
    protected void decideToAccpetInvite (){
        mLocalStorage = new LocalStorage(this);
        int isInvited = mLocalStorage.getInt("invite_status",0);
        // Only invite_status 1 counts as a pending invitation; any other value, including the
        // default 0, does nothing.
        if(isInvited==1) {
            final String factoryName = mLocalStorage.getString("invite_name","");
            final String factoryId = mLocalStorage.getString("invite_factory", "");
            final String inviteCode = mLocalStorage.getString("invite_code","");
            final String invite_username = mLocalStorage.getString("invite_username","");
            final String userPhone = mLocalStorage.getString("user_phone","");
            //获取邀请的角色id
            final String invite_roleId = mLocalStorage.getString("invite_roleId","");
            // is_boss defaults to true, so when the flag was never cached the invitation goes to
            // UMengDialogActivity with type 6 instead of the inline prompt.
            boolean IS_BOSS = CacheUtils.getBoolean(MainBaseActivity.this, "is_boss", true);
            if(IS_BOSS){
                Intent intent = new Intent(mContext, UMengDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",6);
                intent.putExtra("invite_factory",factoryId);
                intent.putExtra("invite_code",inviteCode);
                intent.putExtra("invite_username",invite_username);
                intent.putExtra("user_phone",userPhone);
                intent.putExtra("factory_name",factoryName);
                intent.putExtra("invite_roleId",invite_roleId);
                mContext.startActivity(intent);
            }else {
                // The first button, 拒绝, sends status 0 and the second, 接受, sends status 1.
                AlertDialog.showDialog(mContext, "提示", "您有" + factoryName + "公司的邀请加入请求，确认接受？", "拒绝", "接受", false, new AlertDialogListener() {
                    @Override
                    public void onSecond(DialogInterface dialog) {
                        acceptCpyInvition(factoryId, inviteCode, invite_username, userPhone, 1);
                    }

                    @Override
                    public void onFirst(DialogInterface dialog) {
                        acceptCpyInvition(factoryId, inviteCode, invite_username, userPhone, 0);
                    }
                });
            }
        }
    }

    @Override
    public void showLoadView(int color, String msg, boolean isDialog) {
        // removeLoadView uses this field, and it is set here before loadingView, so a non-null
        // loadingView always has a matching decorView.
        decorView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if(loadingView != null){
            decorView.removeView(loadingView);
        }
        if(isDialog){
            // The parent is passed only for layout params, with attachToRoot false; the view is
            // added by hand at the end.
            loadingView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, decorView, false);
        }else{
            loadingView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_loading, decorView, false);
        }
        // color is a color resource id resolved through ContextCompat.getColor; 0 keeps the
        // spinner's layout color.
        if(color != 0){
            SpinKitView spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
            spinKitView.setColor(ContextCompat.getColor(this,color));
        }
        if(!Utils.isNull(msg)){
            TextView loadingTV = (TextView) loadingView.findViewById(R.id.loadingTV);
            loadingTV.setText(msg);
            loadingTV.setVisibility(View.VISIBLE);
        }else{
            // With no message the text stays hidden and the spinner's bottom margin is zeroed;
            // this cast requires the spinner's parent in both layouts to be a FrameLayout.
            SpinKitView spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) spinKitView.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }
        decorView.addView(loadingView);
    }

    @Override
    public void showLoadView() {
        // These wrappers pass color 0 for the default color, "" for no text, and true to pick the
        // dialog-style layout.
        showLoadView(0,"",false);
    }

    @Override
    public void showLoadView(String msg) {
        showLoadView(0,msg,false);
    }

    @Override
    public void showDialogLoadView() {
        showLoadView(0,"",true);
    }

    @Override
    public void showDialogLoadView(String msg) {
        showLoadView(0,msg,true);
    }

    @Override
    public void removeLoadView() {
        Log.i("BaseActivity", "----removeLoadView--------");
        // showLoadView removes any earlier view before adding a new one, so at most one is shown.
        if(loadingView != null){
            decorView.removeView(loadingView);
        }
    }

    @Override
    public void toast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void toastShort(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts the invitation answer to the joinFactory service, with status 1 for accept and 0 for
     * reject. role_id is read from storage here rather than passed in.
     */
    private void acceptCpyInvition (final String factoryId,String inviteCode,String invite_username,String phone,final int status){
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factoryId);
        paramMap.put("status", status);
        paramMap.put("phone_no",phone);
        paramMap.put("invite_code",inviteCode);
        paramMap.put("invite_username",invite_username);
        paramMap.put("joinFactory", "joinFactory");
        paramMap.put("role_id",mLocalStorage.getString("invite_roleId",""));

        HttpUtil.callService(MainBaseActivity.this, "joinFactory", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String dest) {
                super.onSuccess(dest);
                // Only an accepted invitation that the server confirms logs the user out. A
                // confirmed rejection changes nothing on screen, and a failed check shows 操作失败.
                if (HttpUtil.checkResult(MainBaseActivity.this, dest)) {
                    JSON.parseObject(dest).getString("retMsg");
                    if(status==1){
                        logout();
                    }
                } else {
                    Toast.makeText(MainBaseActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void openActivity(Class<?> clazz, boolean whetherFinish) {
        Intent intent = new Intent();
        intent.setClass(MainBaseActivity.this, clazz);
        startActivity(intent);
        if(whetherFinish) {
            finish();
        }
    }

    @Override
    public void openActivity(Class<?> clazz,Bundle bundle, boolean whetherfinish){
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(MainBaseActivity.this, clazz);
        startActivity(intent);
        if(whetherfinish){
            finish();
        }
    }
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // A back press within 2000 ms of the previous one exits the app; for example, presses at t
        // and t+1500 exit, while a press at t+2500 shows the toast again and restarts the window.
        // Because exitTime starts at 0, the first press only shows the toast. Returning true
        // consumes the back key, so the default handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出应用",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(this);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    //---------------------------注销方法-------------------------------

    private void logout() {
        // Runs before clear() because delUserDevice reads user_id from storage; clearing first
        // would leave the id empty and skip the request.
        delUserDevice();
        mLocalStorage.clear();
        // 跳转到登录页面
        openActivity(MyLoginActivity.class, true);
    }
    /**
     * 退出时 去除用户设备令牌
     */
    public void delUserDevice(){
        // The request is sent only when both the stored user id and the application's device token
        // are non-empty, and its callback does nothing with the reply.
        String user_id  = mLocalStorage.getString("user_id", "");
        if (!Utils.isNull(user_id)) {
            String deviceToken = IdentifyApplication.deviceToken;
            if (!Utils.isNull(deviceToken)) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_id", user_id);
                params.put("device_token", deviceToken);
                HttpUtil.callService(mContext, "delUserDevice", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                    }
                });
            }
        }
    }
}
