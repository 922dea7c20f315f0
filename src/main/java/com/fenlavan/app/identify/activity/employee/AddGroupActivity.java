/*
 * Screen that lists the factory's work groups from the "getGroup" service, creates new ones
 * through the "addGroup" service and adds members to existing groups. initView wires the confirm
 * button and the pull-to-refresh list, then starts a refresh whose listener calls loadData.
 * loadData refills the one groupList instance that the adapter also holds, and isAddGroup checks
 * new names against it. Members come either from the dialog opened by addUser or from a contact
 * picked after selectBook. Both methods store the target group in add_group_id before control
 * leaves them, and addUserOpr later sends it; each successful add reloads the list.
 */
package com.fenlavan.app.identify.activity.employee;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.GroupRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Group;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.EditTextDel;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 创建工作组
 */
@ContentView(R.layout.activity_addgroup)
public class AddGroupActivity extends BaseActivity {

    @ViewInject(R.id.groupNameET)
    private EditTextDel groupNameET;
    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;
    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    /**
     * Created once in initView and handed to the adapter; loadData clears and refills this same
     * instance instead of replacing it, so the adapter keeps showing current data.
     */
    private List<Group> groupList;
    private GroupRecyclerViewAdapter adapter;
    /**
     * Group that the next member addition targets; set by addUser and selectBook and read later in
     * the dialog callback or onActivityResult, which run after those methods have returned.
     */
    private String add_group_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("创建工作组", false);
        initView();
    }

    private void initView() {

        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGroup();
            }
        });

        groupList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        // Only pull-to-refresh is used here, which is why onLoadMore below does nothing.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new GroupRecyclerViewAdapter(this, groupList);
        xRecyclerView.setAdapter(adapter);

        // Enters the refreshing state so the listener's onRefresh runs loadData; the same call is
        // used after each successful add to reload the list.
        xRecyclerView.setRefreshing(true);
    }

    /**
     * 创建工作组
     */
    private void addGroup() {
        // The empty and duplicate checks use the trimmed name, but the dialog text and the request
        // use the raw text. For example, " A " counts as a duplicate of an existing "A", while an
        // unmatched " B " is sent with its spaces.
        final String groupName = groupNameET.getText().toString();
        if (Utils.isNull(groupName.trim())) {
            toast("请输入工作组名称");
            return;
        } else {
            // Duplicates are found only among the groups currently loaded in groupList.
            if (isAddGroup(groupName.trim())) {
                toast("此工作组名称已存在，请重新输入");
                return;
            }
        }
        // Nothing is sent unless the second button is chosen; onFirst does nothing.
        AlertDialog.showDialog(mContext, "提示", "确认创建" + groupName + "工作组吗？", "取消", "确定", new AlertDialogListener() {
            @Override
            public void onSecond(DialogInterface dialog) {
                showDialogLoadView();
                Map<String, Object> paramMap = new HashMap<>();
                // Both ids come from local storage and default to an empty string when absent.
                paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                paramMap.put("company_id", mLocalStorage.getString("company_id", ""));
                paramMap.put("group_name", groupName);
                HttpUtil.callService(mContext, "addGroup", paramMap, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Only a result accepted by checkResultToast clears the input and reloads,
                        // so the new group then shows up and the duplicate check can see it.
                        if (HttpUtil.checkResultToast(mContext, result)) {
                            Toast.makeText(mContext, "创建成功", Toast.LENGTH_SHORT).show();
                            groupNameET.setText("");
                            xRecyclerView.setRefreshing(true);
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // The loading view is removed in onFinished rather than in onSuccess, so
                        // hiding it does not depend on a successful result.
                        removeLoadView();
                    }
                });
            }

            @Override
            public void onFirst(DialogInterface dialog) {
            }
        });
    }

    /**
     * Returns true as soon as a loaded group's name equals the given one under String.equals, so
     * case and inner spaces must match; a null or empty list gives false. Example: groups "A","B"
     * and name "B" gives a match at i = 1.
     */
    private boolean isAddGroup(String groupName) {
        boolean b = false;
        if (groupList == null) {
            return b;
        } else {
            if (groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupName.equals(groupList.get(i).getGroup_name())) {
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Requests groups for the stored factory_id with group_type "2"; the reply's "out" field is
     * parsed as a JSON array of Group.
     */
    private void loadData() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("group_type", "2");
        HttpUtil.callService(this, "getGroup", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String out = JSON.parseObject(result).getString("out");
                List<Group> list = JSON.parseArray(out, Group.class);
                // Clearing and refilling in place keeps the adapter's reference valid; when
                // parsing yields null, the list is simply left empty.
                groupList.clear();
                if (list != null) {
                    groupList.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull-to-refresh indicator started by setRefreshing(true).
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the list contents stay as they were and are only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hold the fields of the most recent addUser dialog; its onSecond callback reads them.
     */
    private EditText userNameET;
    private EditText userPhoneET;

    /**
     * Opens a dialog with name and phone fields for adding one member to group_id. A trimmed name
     * of 17 characters is rejected and one of 16 passes; an empty name passes here but is rejected
     * in addUserOpr.
     */
    public void addUser(String group_id) {
        this.add_group_id=group_id;
        ViewGroup viewG = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_aler_user, null);
        userNameET = (EditText) viewG.findViewById(R.id.userNameET);
        userPhoneET = (EditText) viewG.findViewById(R.id.userPhoneET);

        AlertDialog.showCustomDialog(this, "添加成员", viewG, "取消", "确定", "", new AlertDialogListener() {
            @Override
            public void onFirst(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onSecond(DialogInterface dialog) {
                String userName = userNameET.getText().toString().trim();
                String userPhone = userPhoneET.getText().toString().trim();
                if (userName != null && userName.length() > 16) {
                    toast("员工的姓名不能超过16位");
                    return;
                } else if (!ValidateUtils.Mobile(userPhone.replace(" ", ""))) {
                    toast("请输入正确的手机号码");
                    return;
                } else {
                    addUserOpr(userName, userPhone, add_group_id);
                }
            }
        });

        // A one-shot Timer toggles the soft keyboard 200 ms after the dialog is shown, then
        // cancels itself after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) AddGroupActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 200);


    }

    public void selectBook(String group_id) {
        // Stored now because the picked contact only arrives later, in onActivityResult.
        this.add_group_id=group_id;
        Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 101 must match the check in onActivityResult, which adds the picked contact.
        startActivityForResult(it, 101);
    }

    /**
     * Sends one member to the same "addGroup" service name that group creation uses, but with
     * user_list and group_id in place of group_name and company_id.
     */
    public void addUserOpr(String userName, String userPhone,String group_id) {

        // The loading view appears before validation, so each early return below has to remove it
        // again.
        showDialogLoadView();
        if (Utils.isNull(userName)) {
            Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
            removeLoadView();
            return;
        }
        if (Utils.isNull(userPhone)) {
            Toast.makeText(mContext, "号码不能为空", Toast.LENGTH_SHORT).show();
            removeLoadView();
            return;
        }
        // Spaces are stripped both for the check and for the phone that is sent, so a number typed
        // in spaced groups goes out as one digit run; the name is sent as given.
        if (!ValidateUtils.Mobile(userPhone.replace(" ", ""))) {
            toast("请输入正确的手机号码");
            removeLoadView();
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        // user_list is a one-element list holding a map with user_name and user_phone.
        List<Map<String, String>> user_list = new ArrayList<>();
        Map<String, String> userMap = new HashMap<>();
        userMap.put("user_name", userName);
        userMap.put("user_phone", userPhone.replace(" ", ""));
        user_list.add(userMap);
        paramMap.put("user_list", user_list);
        paramMap.put("group_id", group_id);

        // The JSON string is built only for the log line; the request itself receives paramMap.
        String paramsJson = JSON.toJSONString(paramMap);
        Log.i("addUserOpr", "paramsJson--" + paramsJson);
        HttpUtil.callService(mContext, "addGroup", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSON.parseObject(result);
                    Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                    // Reloads the group list after a successful add.
                    xRecyclerView.setRefreshing(true);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or results that are not RESULT_OK, are ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Log.e("刷新","刷新");
            // A contact picked in selectBook comes back with its URI: its name and last phone number
            // are added to the group. The member screen's result carries none and only reloads.
            if (data != null && data.getData() != null) {
                String username = "";
                String usernumber = "";
                Cursor cursor = null;
                Cursor phoneCursor = null;
                try {
                    // The contact row gives the display name and _ID, and the _ID selects that
                    // contact's phone rows. If the contact has no phone rows, usernumber stays
                    // empty and addUserOpr rejects it with a toast.
                    cursor = getContentResolver().query(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    while (phoneCursor.moveToNext()) {
                        usernumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("需要您提供读取通讯录的权限");
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
                // Adds the contact to the group that selectBook stored in add_group_id.
                addUserOpr(username, usernumber, add_group_id);
            }
            xRecyclerView.setRefreshing(true);
        }
    }

}
