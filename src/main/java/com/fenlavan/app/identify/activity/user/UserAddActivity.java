/*
 * Form for adding a new employee. The user types or picks from contacts a name and mobile number,
 * chooses a role from a list fetched from "getUserRole" and filtered by the logged-in user's role,
 * and confirms to post to "addEmployee". Picking from contacts checks READ_CONTACTS first; if it
 * is missing the permission is requested with code 101, and onRequestPermissionsResult launches
 * the picker once it is granted. onActivityResult then reads the picked contact's name and phone
 * number and fills the fields only when both validate. After a successful add, RESULT_OK is set
 * and the form is reset while the activity stays open for more entries.
 */
package com.fenlavan.app.identify.activity.user;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.EditTextDel;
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
 * 添加员工
 */

@ContentView(R.layout.activity_adduser)
public class UserAddActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.userNameET)
    private EditText userNameET;
    @ViewInject(R.id.userPhoneET)
    private EditTextDel userPhoneET;
    @ViewInject(R.id.contactsIV)
    private ImageView contactsIV;
    @ViewInject(R.id.roleSTV)
    private SuperTextView roleSTV;
    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    /**
     * Role of the logged-in user, read from local storage and used to filter the fetched role
     * list.
     */
    String role_id;
    private List<Role> roleList;
    /**
     * Null until a role is picked; cfm refuses to submit while it is null.
     */
    private Role selectRole;
    /**
     * Both cursors are fields so the finally block in onActivityResult can close whichever ones
     * were opened.
     */
    private Cursor cursor;
    private Cursor phoneCursor;
    private String userName = "";
    private String userphone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("添加员工",false);
        role_id = mLocalStorage.getString("role_id", "");
        if ("2".equals(role_id)) {
        }
        initData();
        initView();
    }

    private void initView(){
        roleSTV.setOnClickListener(this);
        contactsIV.setOnClickListener(this);
        cfmBtn.setOnClickListener(this);
    }

    private void initData() {
        getRoleList();
    }

    /**
     * roleList is filled asynchronously and stays null until a response passes checkResult.
     */
    private void getRoleList() {
        HttpUtil.callService(this, "getUserRole", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(mContext, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    roleList = JSON.parseArray(obj.getString("out"), Role.class);
                    // For role id "1", entries with id "1" are removed through the iterator so the
                    // list can be changed while it is walked.
                    if ("1".equals(role_id)) {
                        Iterator<Role> it = roleList.iterator();
                        while (it.hasNext()) {
                            if ("1".equals(it.next().getRole_id())) {
                                it.remove();
                            }
                        }
                    }

                    // For role id "2", only ids "4" and "5" survive, e.g. [1,2,3,4,5] becomes
                    // [4,5].
                    if ("2".equals(role_id)) {
                        Iterator<Role> it = roleList.iterator();
                        while (it.hasNext()) {
                            Role role = it.next();
                            if (!"4".equals(role.getRole_id()) && !"5".equals(role.getRole_id())) {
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
        Intent intent = null;
        switch (view.getId()) {
            case R.id.cfmBtn:
                cfm();
                break;
            case R.id.contactsIV:
                // When the permission is missing, this only asks for it and breaks; the picker is
                // started later from onRequestPermissionsResult under the same code 101.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 101);
                    break;
                }else{
                    // The picked contact's URI comes back through onActivityResult with request
                    // code 101.
                    intent=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent,101);
                }
                break;
            case R.id.roleSTV:
                selectRole();
                break;
        }
    }

    private void selectRole() {
        // With a null or empty list, tapping the role row shows nothing.
        if(roleList==null||roleList.size()==0){

        }else{
            // Names are stored at the same index as in roleList, so the chosen position maps
            // directly back to a Role.
            String[] roleArr = new String[roleList.size()];
            for (int i = 0; i < roleList.size(); i++) {
                Role role = roleList.get(i);
                roleArr[i] = role.getRole_name();
            }
            new AlertView("选择角色", null, "取消", null, roleArr, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // A position of -1 is treated as no choice, which keeps any earlier selection.
                    if (position != -1) {
                        selectRole = roleList.get(position);
                        roleSTV.setRightString(selectRole.getRole_name());
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks under code 101 are handled; a cancelled pick returns a result
        // other than RESULT_OK and is ignored.
        if(requestCode==101&&resultCode==RESULT_OK){
            String username="";
            String usernumber="";
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            try {
                // This first query reads the picked contact's display name and _ID.
                cursor = getApplicationContext().getContentResolver().query(contactData,null,null, null, null);
                cursor.moveToFirst();
                username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // This second query finds the phone rows of that contact id; the loop overwrites
                // usernumber on each row, so for a contact with several numbers only the last row
                // returned is used.
                phoneCursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phoneCursor.moveToNext()) {
                    usernumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                // The name is checked before the number; either failure shows a toast and leaves
                // both fields untouched, and spaces are removed from the number before it is
                // checked and shown.
                if (!ValidateUtils.ChineseOrLetter(username)) {
                    toast("姓名只能输入汉字和字母且不能大于16位");
                } else if (!ValidateUtils.Mobile(usernumber.replace(" ",""))) {
                    toast("请输入正确的手机号码");
                } else {
                    userNameET.setText(username);
                    userPhoneET.setText(usernumber.replace(" ",""));
                }
            }catch (Exception e){
                e.printStackTrace();
                toast("需要您提供读取通讯录的权限");
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 101 is handled here, and a denied request does nothing; other codes go to the
        // superclass.
        if(requestCode==101){
            if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Intent intent=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent,101);
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
        // Checks run in order: role chosen, name not empty, name characters, then mobile format;
        // the first failure shows its toast and nothing is sent.
        if (selectRole == null) {
            toast("请选择角色");
        } else if (Utils.isNull(userName)) {
            toast("姓名不能为空");
        } else if (!ValidateUtils.ChineseOrLetter(userName)) {
            toast("姓名只能输入汉字和字母且不能大于16位");
        } else if (!ValidateUtils.Mobile(userphone)) {
            toast("请输入正确的手机号码");
        } else {
            AlertView.Builder builder = new AlertView.Builder(mContext).setCancelText("取消").setMessage("确认添加新员工？")
                    .setDestructive("确定").setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // The add request is sent only from the dialog's destructive button; a
                    // position of -1 sends nothing.
                    if (position != -1) {
                        showDialogLoadView();
                        Map<String, Object> paramMap = new HashMap<>();
                        // Name and phone are trimmed before sending, and invitename is the
                        // logged-in user's stored user_name.
                        paramMap.put("user_name", userName.trim());
                        paramMap.put("invitename", mLocalStorage.getString("user_name", ""));
                        paramMap.put("user_phone", userphone.trim());
                        paramMap.put("role_id", selectRole.getRole_id());
                        // The factory and company fields come from local storage and default to ""
                        // when missing.
                        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                        paramMap.put("factory_name", mLocalStorage.getString("factory_name", ""));
                        paramMap.put("company_id", mLocalStorage.getString("company_id", ""));
                        HttpUtil.callService(mContext,"addEmployee", paramMap, new RequestCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                if (HttpUtil.checkResultToast(mContext, result)) {
                                    Toast.makeText(mContext, "人员添加成功", Toast.LENGTH_LONG).show();
                                    // The activity stays open after a successful add: reset clears
                                    // the inputs so another employee can be entered, and RESULT_OK
                                    // is still reported to the caller when it eventually closes.
                                    setResult(RESULT_OK);
                                    reset();
                                }
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                // Removes the loading view after the request ends, whatever its
                                // outcome.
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
     * Clears only the name and phone; selectRole and the role label are left as they are, so the
     * next entry reuses the same role unless another is picked.
     */
    public void reset() {
        userName = "";
        userphone = "";
        userPhoneET.setText("");
        userNameET.setText("");
    }
}
