/*
 * Lists employees of the current factory filtered by a role id, lets the user tick several, and
 * adds the chosen ones to a group. role_id and group_id come from the launching intent. loadCust
 * pages through the getEmployeeByRole service 20 rows at a time into employeeList, which the
 * adapter displays, while start_index tracks the next offset. The confirm button reads the
 * adapter's selection and posts it with group_id to addGroup. On an accepted result it returns
 * RESULT_OK and closes.
 */
package com.fenlavan.app.identify.activity.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.SelectRoleRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Employee;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 计件工人选择
 */
@ContentView(R.layout.activity_user_select)
public class UserSelectActivity extends BaseActivity{

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;
    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(R.id.textButton)
    private Button textButton;

    private SelectRoleRecyclerViewAdapter adapter;
    private List<Employee> employeeList;

    /**
     * Offset of the next page; it is reset to zero on refresh and advanced by the number of rows
     * each successful load returns.
     */
    private int start_index = 0;
    private String role_id;
    private String group_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            role_id = bundle.getString("role_id");
            group_id = bundle.getString("group_id");
        }
        // Only role "4" sets a header title; for any other role id initHeader is not called.
        if ("4".equals(role_id)) {
            //工人
            initHeader("选择工人", false);
        }
        initView();
    }

    private void initView() {
        textButton.setVisibility(View.VISIBLE);
        textButton.setText("确定");
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                List<Map<String, String>> user_list = new ArrayList<>();
                // The adapter's list is filtered again on isSelcet, so only entries flagged as
                // selected are sent.
                List<com.fenlavan.app.identify.entify.Employee> selectEmployee = adapter.getSelectEmployee();
                for (int i = 0; i < selectEmployee.size(); i++) {
                    if (selectEmployee.get(i).isSelcet) {
                        Map<String, String> userMap = new HashMap<>();
                        // Each chosen employee becomes a map of phone, user id and role id, and
                        // the list of maps is sent as user_list.
                        userMap.put("user_phone", selectEmployee.get(i).getUser_phone());
                        userMap.put("user_id", selectEmployee.get(i).getUserId());
                        userMap.put("role_id", selectEmployee.get(i).getRole_id());
                        user_list.add(userMap);
                    }
                }
                // With nothing selected a toast is shown and no request is made.
                if (user_list.size() <= 0) {
                    Toast.makeText(mContext, "请选择工人", Toast.LENGTH_SHORT).show();
                } else {
                    paramMap.put("user_list", user_list);
                    paramMap.put("group_id", group_id);
                    // paramsJson is only logged; callService itself receives paramMap.
                    String paramsJson = JSON.toJSONString(paramMap);
                    Log.i("addUserOpr", "paramsJson--" + paramsJson);
                    HttpUtil.callService(mContext, "addGroup", paramMap,new RequestCallBack(){
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (HttpUtil.checkResultToast(mContext, result)){
                                JSONObject json = JSON.parseObject(result);
                                Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                                // RESULT_OK is set before finish, so the screen that launched this
                                // one gets it as the result.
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

        employeeList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // A pull-down refresh reloads from offset zero, while a load-more requests the next page
        // starting at start_index.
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

        adapter = new SelectRoleRecyclerViewAdapter(this,employeeList);
        xRecyclerView.setAdapter(adapter);
        // This runs after the loading listener and adapter are in place, so any load the refresh
        // starts has both available.
        xRecyclerView.setRefreshing(true);

        // res_text is shown while the list is empty, and a tap on it starts another refresh.
        xRecyclerView.setEmptyView(res_text);
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xRecyclerView.setRefreshing(true);
            }
        });
    }

    /**
     * isRefresh chooses between replacing and appending: a refresh zeroes start_index and, on
     * success, clears employeeList, while a load-more appends. For example, a first page of 20
     * rows sets start_index to 20; a second page of 7 rows makes it 27 and marks the list as
     * having no more rows.
     */
    private void loadCust(final boolean isRefresh){
        if (isRefresh) start_index = 0;
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("startIndex", start_index);
        paramMap.put("role_id", role_id);
        paramMap.put("row", 20);
        HttpUtil.callService(this, "getEmployeeByRole", paramMap,new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // out may be absent or empty; on a refresh that leaves employeeList empty, so the
                // empty view shows.
                String outString = JSON.parseObject(result).getString("out");
                if (isRefresh) {
                    employeeList.clear();
                    start_index = 0;
                }
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<Employee> list = JSON.parseArray(outString, Employee.class);
                    // On a load-more with empty out, parseArray can return null; an empty list
                    // then takes its place, so nothing is appended and start_index stays
                    // unchanged.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (list.size() > 0){
                        employeeList.addAll(list);
                        // A page shorter than the 20 rows requested is treated as the last one.
                        if(list.size()<20) {
                            xRecyclerView.setNoMore(true);
                        }
                    }
                    start_index = start_index+list.size();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
                // Whichever indicator this call started is stopped here, on success and on failure
                // alike.
                if (isRefresh){
                    xRecyclerView.refreshComplete();
                }else {
                    xRecyclerView.loadMoreComplete();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the list keeps its current rows and is only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
