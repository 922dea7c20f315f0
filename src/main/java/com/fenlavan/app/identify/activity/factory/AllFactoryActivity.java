/*
 * Shows the user's factory roles in a vertical list, filled one of two ways depending on the
 * integer intent extra "type". With type 1 the roles arrive as a JSON array string in the intent.
 * With type 2 they are fetched from the "newLogin" service using the phone and password stored
 * locally, and the back label is shown. onCreate reads the stored credentials and type before
 * initView builds the adapter over loginFactoryRoleList, so both paths feed that list object. A
 * paged "getRemindOrder" loader also appends into the same list.
 */
package com.fenlavan.app.identify.activity.factory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.LoginFactoryRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.LoginFactoryRole;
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

@ContentView(value = R.layout.activity_my_factory_login)
public class AllFactoryActivity extends BaseActivity {
    @ViewInject(value = R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(value = R.id.res_text)
    private CommonTextView res_text;
    private String title = "";
    @ViewInject(value = R.id.backTV)
    private TextView backTV;
    private LoginFactoryRecyclerViewAdapter adapter;
    /**
     * Offset sent as startIndex by loadOrder; reset to 0 on refresh and advanced by the number of
     * rows each response returns.
     */
    private int start_index = 0;
    /**
     * Handed to the adapter in initView; the fetch callbacks append to it in place with addAll,
     * while the type 1 path reassigns it before initView runs.
     */
    private List<LoginFactoryRole> loginFactoryRoleList = new ArrayList<>();
    /**
     * Launch mode read from the intent and also passed to the adapter; any value other than 1 or
     * 2, including the default 0, leaves the list empty and the back label at its layout default.
     */
    private int type;
    private String user_password, user_phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme, true);
        // Read with empty defaults; selectFactory sends them and initView passes them to the
        // adapter.
        user_password = mLocalStorage.getString("user_password", "");
        user_phone = mLocalStorage.getString("user_phone", "");
        Intent intent = this.getIntent();
        type = intent.getIntExtra("type", 0);
        Log.e("type", "-----" + type);
        // Order matters: both branches set up loginFactoryRoleList before initView constructs the
        // adapter from it, and the type 2 success callback calls notifyDataSetChanged on the
        // adapter that initView creates.
        if (type == 2) {
            backTV.setVisibility(View.VISIBLE);
            selectFactory();
        } else if (type == 1) {
            backTV.setVisibility(View.GONE);
            loginFactoryRoleList = JSON.parseArray(intent.getStringExtra("factoryArrayString"), LoginFactoryRole.class);
        }
        initView();
    }


    private void selectFactory() {
        Map<String, Object> paramMap = new HashMap();
        paramMap.put("account", user_phone);
        paramMap.put("user_password", user_password);
        paramMap.put("device_token", IdentifyApplication.deviceToken);
        paramMap.put("change_factory", "0");
        paramMap.put("role_id", mLocalStorage.getString("role_id", ""));
        // Requests the role list with the stored account, password, device token and role_id, with
        // change_factory fixed at "0".
        HttpUtil.callService(this, "newLogin", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("pkpk", result);
                // Only responses that pass checkResultToast are used; an empty "out" leaves the
                // list untouched and skips re-saving the credentials.
                if (HttpUtil.checkResultToast(AllFactoryActivity.this, result)) {
                    JSONObject json = JSON.parseObject(result);
                    String outString = json.getString("out");
                    if (!Utils.isNull(outString)) {
                        // The credentials read in onCreate are written back only once the server
                        // returns a non-empty result.
                        mLocalStorage.putString("user_password", user_password);
                        mLocalStorage.putString("user_phone", user_phone);
                        List<LoginFactoryRole> list = JSON.parseArray(outString, LoginFactoryRole.class);
                        // A null or empty parse leaves the list and the view unchanged; otherwise
                        // rows are appended after any existing entries, so a repeated call adds
                        // them again rather than replacing them.
                        if (list != null && list.size() > 0) {
                            loginFactoryRoleList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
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

    private void initView() {
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Both callbacks are empty, and pull-to-refresh and load-more are switched off below, so
        // the list changes only through the role-loading paths.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new LoginFactoryRecyclerViewAdapter(this, loginFactoryRoleList, user_phone, user_password, type);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setEmptyView(res_text);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Loads a page of 10 rows from getRemindOrder for the stored factory_id and parses them as
     * roles into the same list; with isRefresh the offset restarts at 0 immediately, but the list
     * is cleared only when the response arrives.
     */
    private void loadOrder(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }

        String factory_id = mLocalStorage.getString("factory_id", "");
        int order_value = 0;
        Map<String, Object> paramMap = new HashMap();
        paramMap.put("factory_id", factory_id);
        paramMap.put("order_value", order_value);
        paramMap.put("startIndex", start_index);
        paramMap.put("row", 10);

        HttpUtil.callService(this, "getRemindOrder", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject json = JSON.parseObject(result);
                String outString = json.getString("out");
                if (isRefresh) {
                    //  促使adapter清空
                    loginFactoryRoleList.clear();
                }
                // A refresh with an empty "out" ends with an empty list; a non-refresh response
                // goes on to parsing even when "out" is empty.
                if (isRefresh && Utils.isNull(outString)) {
                    //此时有刷新且json.getString("out")为null时，adapter刷新为空列表
                    adapter.notifyDataSetChanged();
                } else {
                    List<LoginFactoryRole> list = JSON.parseArray(outString, LoginFactoryRole.class);
                    if (list.size() > 0) {
                        loginFactoryRoleList.addAll(list);
                        // 小于10时不再进行loadMore操作
                        if (list.size() < 10) {
                            xRecyclerView.setNoMore(true);
                        }
                    }
                    // Example: starting at 0, a full page of 10 moves the offset to 10, and a
                    // following page of 4 moves it to 14 and sets no-more because 4 is under 10.
                    start_index = start_index + list.size();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever indicator matches this request's isRefresh flag.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the list is not changed; the view is just redrawn from its current
                // contents.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
