/*
 * Lets a logged-in user change their password. cfm checks the three fields in order and stops at
 * the first failure with a toast. It then asks for confirmation in an AlertView, and only a
 * non-cancel choice sends "editPwd". After a successful change it unregisters the push device
 * token, clears local storage and restarts at the login screen in a fresh task.
 */
package com.fenlavan.app.identify.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.EditTextDel;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modifypwd)
public class ModifyPwdActivity extends BaseActivity {
    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    @ViewInject(R.id.oldPwdET)
    private EditTextDel oldPwdET;
    @ViewInject(R.id.newPwdET)
    private EditTextDel newPwdET;
    @ViewInject(R.id.cfmNewPwdET)
    private EditTextDel cfmNewPwdET;

    private String user_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("修改帐号密码", false);
        initView();
    }
    private void initView() {
        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfm();
            }
        });
    }

    private void cfm() {

        // The raw texts are compared untrimmed and trimmed only when sent. So "abc " and "abc"
        // fail the equality check at the confirm step, even though both would send "abc".
        final String oldPwd = oldPwdET.getText().toString();
        final String newPwd = newPwdET.getText().toString();
        String cfmnewPwd = cfmNewPwdET.getText().toString();

        // New and confirm passwords go through ValidateUtils.Password_length, while the old one
        // only needs Utils.checkNull.
        if (!Utils.checkNull(oldPwd)) {
            Toast.makeText(this,"原密码不能为空",Toast.LENGTH_LONG).show();
        } else if (!ValidateUtils.Password_length(newPwd)) {
            Toast.makeText(this,"新密码不能为空",Toast.LENGTH_LONG).show();
        } else if (!ValidateUtils.Password_length(cfmnewPwd)) {
            Toast.makeText(this,"请再次输入新密码",Toast.LENGTH_LONG).show();
        } else if (!newPwd.equals(cfmnewPwd)) {
            Toast.makeText(this,"两次输入的新密码不相同",Toast.LENGTH_LONG).show();
        } else {
            //弹框
            AlertView.Builder builder=new AlertView.Builder(mContext).setCancelText("取消").
                    setMessage("确认修改新密码？").
                    setDestructive("确定").
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // -1 为取消
                            if(position != -1){
                                //确认修改新密码

                                showDialogLoadView();
                                Map<String, Object> paramMap = new HashMap<String, Object>();
                                paramMap.put("new_pwd", newPwd.trim());
                                paramMap.put("user_password", oldPwd.trim());
                                // The old password travels as "user_password" and the new one as
                                // "new_pwd".
                                HttpUtil.callService(mContext, "editPwd", paramMap, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        if (HttpUtil.checkResultToast(mContext, result)) {

                                            Toast.makeText(mContext,"修改密码成功，请重新登录",Toast.LENGTH_LONG).show();
                                            // 退出前注销本机推送 device_token
                                            Map<String, Object> device = new HashMap<String, Object>();
                                            // user_id is read here, before mLocalStorage.clear()
                                            // below, which would otherwise leave it empty.
                                            device.put("user_id", mLocalStorage.getString("user_id", ""));
                                            device.put("device_token", IdentifyApplication.deviceToken);
                                            // Not awaited; the clear and the navigation proceed
                                            // immediately.
                                            HttpUtil.callService(mContext, "delUserDevice", device, new RequestCallBack());
                                            mLocalStorage.clear();
                                            Intent intent = new Intent();
                                            intent.setClass(ModifyPwdActivity.this,MyLoginActivity.class);
                                            // CLEAR_TASK with NEW_TASK drops every activity in the
                                            // current task, so Back cannot return to screens from
                                            // the old session.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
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
            AlertView dialog =builder.create();
            dialog.show();









        }
    }
}
