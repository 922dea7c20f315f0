/*
 * Lets the user change the role of an existing employee. onCreate reads the employee's display
 * name, phone, current role and identifiers from the intent extras and seeds selectRole with the
 * current role. It then fills a form whose name and phone fields are read-only and starts an
 * asynchronous fetch of the role list from "getUserRole". Tapping the role row shows an action
 * sheet built from that list. Confirming posts the chosen role, the old role and role_user to
 * "editUserOther", and on success the screen closes with RESULT_OK.
 */
package com.fenlavan.app.identify.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Role;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 已有员工权限编辑
 */

@ContentView(R.layout.activity_role_edit)
public class RoleEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled only from the intent extras and used only to populate the form.
     */
    private String u_name, user_name, user_phone;
    @ViewInject(R.id.userNameET)
    private EditText userNameET;
    @ViewInject(R.id.userNameSTV)
    private SuperTextView userNameSTV;
    @ViewInject(R.id.userPhoneET)
    private EditText userPhoneET;
    @ViewInject(R.id.contactsIV)
    private ImageView contactsIV;
    @ViewInject(R.id.roleSTV)
    private SuperTextView roleSTV;
    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    private List<Role> roleList;

    /**
     * Starts as the employee's current role taken from the extras, so confirming without picking
     * resends that same role id; it is replaced when an item is chosen in the action sheet.
     */
    private Role selectRole;
    /**
     * Snapshots of the two text fields taken in cfm and cleared again by reset.
     */
    private String userName = "";
    private String userphone = "";
    /**
     * Role of the logged-in user, read from local storage; it decides how the fetched role list is
     * filtered.
     */
    private String role_id;
    /**
     * role_user and role_id_edit are passed back unchanged to "editUserOther", with role_id_edit
     * sent as old_roleId.
     */
    private String role_user;
    private String role_name;
    private String role_id_edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("编辑员工",false);
        // A missing key yields "", which matches neither "1" nor "2", so the role list is then
        // left unfiltered.
        role_id=mLocalStorage.getString("role_id","");
        // Without extras every extra-derived field stays null, and selectRole is built with a null
        // id and name.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            u_name=bundle.getString("u_name");
            user_name=bundle.getString("user_name");
            user_phone=bundle.getString("user_phone");
            role_user=bundle.getString("role_user");
            role_name=bundle.getString("role_name");
            role_id_edit=bundle.getString("role_id_edit");
        }
        selectRole=new Role();
        selectRole.setRole_id(role_id_edit);
        selectRole.setRole_name(role_name);
        // initView has to run after the extras are read because it copies them into the views.
        initView();
        initData();
    }
    private void initView(){
        // Only the role is editable on this screen, so the name and phone fields are disabled and
        // the contacts icon is hidden.
        userNameET.setEnabled(false);
        userPhoneET.setEnabled(false);
        contactsIV.setVisibility(View.GONE);
        roleSTV.setOnClickListener(this);
        contactsIV.setOnClickListener(this);
        cfmBtn.setOnClickListener(this);
        roleSTV.setRightString(role_name);
        userNameSTV.setRightString(u_name);
        userNameET.setText(user_name);
        userPhoneET.setText(user_phone);
    }

    private void initData() {
        getRoleList();
    }
    private void getRoleList() {
        // Runs asynchronously; roleList stays null until a response passes checkResult, and while
        // it is null selectRole returns without showing anything.
        HttpUtil.callService(this,"getUserRole", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(mContext, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    roleList = JSON.parseArray(obj.getString("out"), Role.class);
                    // For a logged-in role id of "1", entries whose id is also "1" are dropped;
                    // removing through the iterator lets the list be changed while it is walked.
                    if("1".equals(role_id)){
                        Iterator<Role> it=roleList.iterator();
                        while (it.hasNext()){
                            if("1".equals(it.next().getRole_id())){
                                it.remove();
                            }
                        }
                    }
                    // For a logged-in role id of "2", only entries with id "4" or "5" are kept,
                    // e.g. ids [1,2,3,4,5] shrink to [4,5].
                    if("2".equals(role_id)){
                        Iterator<Role> it=roleList.iterator();
                        while (it.hasNext()){
                            Role role=it.next();
                            if(!"4".equals(role.getRole_id())&&!"5".equals(role.getRole_id())){
                                it.remove();
                            }
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cfmBtn:
                cfm();
                break;
            case R.id.roleSTV:
                selectRole();
                break;
        }
    }
    private void selectRole() {
        // role list not loaded yet
        if (roleList == null) {
            return;
        }
        // Names are placed at the same index as in roleList, so the sheet's position maps straight
        // back to a Role.
        String[] roleArr=new String[roleList.size()];
        for (int i = 0; i <roleList.size() ; i++) {
            Role role=roleList.get(i);
            roleArr[i]=role.getRole_name();
        }
        new AlertView("选择角色", null, "取消", null,roleArr , this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // A position of -1 is treated as no choice, which keeps the previous selection.
                if (position != -1) {
                    selectRole=roleList.get(position);
                    roleSTV.setRightString(selectRole.getRole_name());
                }
            }
        }).show();
    }
    private void cfm() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        userName = userNameET.getText().toString();
        userphone = userPhoneET.getText().toString();
        if (selectRole== null) {
            toast("请选择角色");
        }else{
            // The edit request is sent only from the dialog's destructive button; a position of -1
            // from the dialog sends nothing.
            AlertView.Builder builder = new AlertView.Builder(mContext).setCancelText("取消").setMessage("确认修改员工角色？")
                    .setDestructive("确定").setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position!=-1){
                                // The loading view shown here is removed in onFinished, which runs
                                // after the request ends whether it succeeded or not.
                                showDialogLoadView();
                                Map<String, Object> paramMap = new HashMap<>();
                                // role_id carries the newly chosen role, while old_roleId carries
                                // the role the employee had when the screen opened.
                                paramMap.put("type", 1);
                                paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                                paramMap.put("role_id", selectRole.getRole_id());
                                paramMap.put("old_roleId",role_id_edit);
                                paramMap.put("role_user",role_user);
                                HttpUtil.callService(mContext,"editUserOther", paramMap, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        if (HttpUtil.checkResultToast(mContext, result)) {
                                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                                            // RESULT_OK lets the calling screen know the role
                                            // changed before this activity closes.
                                            setResult(RESULT_OK);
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
    /**
     * Clears the cached strings and both text fields.
     */
    public void reset() {
        userName = "";
        userphone = "";
        userPhoneET.setText("");
        userNameET.setText("");
    }
}
