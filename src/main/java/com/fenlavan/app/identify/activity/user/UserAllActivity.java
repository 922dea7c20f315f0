/*
 * Shows a paged list of employees loaded from the "getEmployee" service in an XRecyclerView, and
 * lets the user add an employee only once a user name and factory name are stored. Pull-to-refresh
 * and load-more both go through loadCust, which keeps start_index as the offset of the next page
 * and fills employeeList, the same list the adapter draws. The add button opens UserAddActivity,
 * or, while either stored name is still a placeholder, shows a dialog whose confirm button sends
 * the names through completeSigUser. Coming back from any started activity reloads the list from
 * the first page.
 */
package com.fenlavan.app.identify.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.UserRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Employee;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 所有员工
 *
 */

@ContentView(R.layout.activity_common_list)
public class UserAllActivity extends BaseActivity {

    @ViewInject(R.id.ibBack)
    private ImageButton ibBack;

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    private UserRecyclerViewAdapter adapter;
    private List<Employee> employeeList;

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    /**
     * Offset sent as "startIndex". A refresh sets it to 0, and each successful reply adds the
     * number of rows it returned, so two full pages of 20 leave it at 40.
     */
    private int start_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(UserAllActivity.this, R.color.white, true);
        initView();
    }

    @ViewInject(R.id.addEmpolyeeButton)
    private ImageButton addEmpolyeeButton;
    @ViewInject(R.id.textButton)
    private Button textButton;
    private String user_name;
    private String factory_name;

    private void initView() {

        addEmpolyeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are read again on every click, so names saved by completeSigUser take
                // effect on the next tap without restarting the screen.
                user_name = mLocalStorage.getString("user_name", "");
                factory_name = mLocalStorage.getString("factory_name", "");

                // Either placeholder opens the dialog. A placeholder field is shown empty so the
                // user types a real value instead of editing the placeholder.
                if ("未知名称".equals(factory_name) || "未知姓名".equals(user_name)) {

                    View view = LayoutInflater.from(UserAllActivity.this).inflate(R.layout.layout_dialog_factory_msg, null);

                    final EditText et_userName = (EditText) view.findViewById(R.id.et_userName);
                    if ("未知姓名".equals(user_name)) {
                        et_userName.setText("");
                    } else {
                        et_userName.setText(user_name);
                    }
                    final EditText et_FactoryName = (EditText) view.findViewById(R.id.et_FactoryName);
                    if ("未知名称".equals(factory_name)) {
                        et_FactoryName.setText("");
                    } else {
                        et_FactoryName.setText(factory_name);
                    }

                    AlertDialog.showCustomDialog(UserAllActivity.this, "完善信息", view, "取消", "确定", "", new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {

                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {
                            String user_name = et_userName.getText().toString();
                            String factory_name = et_FactoryName.getText().toString();
                            // On an empty field the click handler runs again, which builds a new
                            // dialog from the stored names, not from what was typed.
                            if (Utils.isNull(user_name) || Utils.isNull(factory_name)) {
                                toastShort("请输入完整信息");
                                addEmpolyeeButton.performClick();
                                return;
                            }
                            completeSigUser(user_name, factory_name);
                        }
                    }).show();
                } else {
                    // Request code 0x65 is not checked on return: onActivityResult refreshes for
                    // any code and result.
                    openActivityForResult(UserAddActivity.class, 0x65, false);
                }
            }
        });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化容器
        employeeList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Both directions share loadCust. The flag decides whether the list is replaced or
        // extended, and which indicator is stopped.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCust(true);
            }

            @Override
            public void onLoadMore() {
                loadCust(false);
            }
        });

        // The adapter holds employeeList itself, so loadCust only changes that list and calls
        // notifyDataSetChanged.
        adapter = new UserRecyclerViewAdapter(this, employeeList);
        xRecyclerView.setAdapter(adapter);
        // The loading listener is set before this call, so the refresh it starts reaches loadCust
        // and loads the first page.
        xRecyclerView.setRefreshing(true);
        xRecyclerView.setEmptyView(res_text);
        // Tapping the empty view retries the first-page load.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xRecyclerView.setRefreshing(true);
            }
        });
    }

    /**
     * Sends the names with the stored factory_id. On a good reply the names are stored locally, so
     * the next tap on the add button goes straight to UserAddActivity. On a rejected reply the add
     * button is clicked again to reopen the dialog.
     */
    private void completeSigUser(final String user_name, final String factory_name) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("factory_name", factory_name);
        paramMap.put("user_name", user_name);
        HttpUtil.callService(this, "completeSigUser", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(UserAllActivity.this, result)) {
                    toast("信息已完善，请继续操作");
                    mLocalStorage.putString("factory_name", factory_name);
                    mLocalStorage.putString("user_name", user_name);
                } else {
                    addEmpolyeeButton.performClick();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 加载员工列表
     *
     * @param isRefresh
     */
    private void loadCust(final boolean isRefresh) {
        // The offset is reset before the parameters are built, so a refresh always asks for the
        // first page.
        if (isRefresh) start_index = 0;
        String factory_id = mLocalStorage.getString("factory_id", "");
        String factory_name = mLocalStorage.getString("factory_name", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("factory_name", factory_name);
        paramMap.put("startIndex", start_index);
        paramMap.put("is_invite", 0);
        // Page size of 20. The check for a short page below compares against the same number.
        paramMap.put("row", 20);

        // 查询用户
        HttpUtil.callService(UserAllActivity.this, "getEmployee", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject resultObj = JSON.parseObject(result);
                String outString = resultObj.getString("out");
                // The old rows are cleared only when a reply arrives, so they stay visible while a
                // refresh is loading.
                if (isRefresh) {
                    employeeList.clear();
                    start_index = 0;
                }
                // A reply with no "out" redraws the list (after a refresh, already cleared) and
                // returns.
                if (Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                List<Employee> list = JSON.parseArray(outString, Employee.class);
                // A page shorter than 20 ends paging; for example, 13 rows set no-more. After
                // exactly 20 rows, another load-more may come back empty and leave start_index
                // unchanged.
                if (list.size() > 0) {
                    employeeList.addAll(list);
                    if (list.size() < 20) {
                        xRecyclerView.setNoMore(true);
                    }
                }
                start_index = start_index + list.size();
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The finish callback stops whichever indicator this load started, on both success
                // and error.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // An error changes no data. It only redraws the current list.
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Reloads from the first page for every result, so employees added in UserAddActivity appear
     * in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (xRecyclerView != null) {
            xRecyclerView.setRefreshing(true);
        }
    }
}
