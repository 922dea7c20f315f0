/*
 * Lists the records returned by the getEmployeeByRole service for one role in the current factory,
 * in a pull-to-refresh list. onCreate reads the role_id, title and isSel extras before it builds
 * the header, because initHeader uses title and isSel. initView connects the list's refresh
 * listener to loadCust and turns refreshing on. loadCust empties custList, posts factory_id and
 * role_id, and refills custList from the response's out field. Loading more is disabled, so each
 * refresh reloads the whole list, and tapping the empty-view text starts a new refresh.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.CustByRoleRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.CustByRole;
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
 * 根据角色查看客户
 */

@ContentView(R.layout.activity_cust_by_role)
public class CustByRoleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.custRecyclerView)
    private XRecyclerView custRecyclerView;
    private CustByRoleRecyclerViewAdapter adapter;
    /**
     * The adapter is built with this list, and loadCust changes it in place with clear and addAll,
     * following each change with notifyDataSetChanged.
     */
    private List<CustByRole> custList;
    /**
     * Set from the isSel extra; when true, initHeader hides both the export and the right button
     * whatever isShowRightButton says.
     */
    private boolean isSel = false;
    private String role_id;
    private String title;

    private ImageButton rightButton;
    private ImageButton exprotButton;//导出
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the fields keep their defaults, so isSel is false and role_id is null in
        // the request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSel = bundle.getBoolean("isSel");
            role_id = bundle.getString("role_id");
            title = bundle.getString("title");
        }

        initStatusBar(this, R.color.white, false);
        initHeader(title, false);

        initView();
    }

    @Override
    public void initHeader(String title, boolean isShowRightButton) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);

        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (ImageButton) findViewById(R.id.rightButton);
        if (!isShowRightButton) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        exprotButton = (ImageButton) findViewById(R.id.exprotButton);
        // Comes after the isShowRightButton branch so that isSel overrides it.
        if (isSel) {
            exprotButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    private void initView() {
        custList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        custRecyclerView.setLayoutManager(layoutManager);
        custRecyclerView.setRefreshProgressStyle(22);  //设置下拉刷新样式
        custRecyclerView.setLoadingMoreProgressStyle(7);
        custRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // Pull-down refresh reloads everything; onLoadMore is empty and loading more is switched
        // off below, so there is no paging.
        custRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                loadCust();
            }

            @Override
            public void onLoadMore() {
            }
        });
        custRecyclerView.setLoadingMoreEnabled(false);
        adapter = new CustByRoleRecyclerViewAdapter(this, custList);
        custRecyclerView.setAdapter(adapter);
        // Puts the list into its refreshing state on open; rows arrive through the onRefresh
        // listener set above.
        custRecyclerView.setRefreshing(true);
        // res_text shows when there are no rows and, through onClick, lets the user retry.
        custRecyclerView.setEmptyView(res_text);
        res_text.setOnClickListener(this);

    }

    private void loadCust() {
        // Clearing and notifying before the request removes old rows at once, so a failed or empty
        // reply leaves an empty list rather than stale data.
        custList.clear();
        adapter.notifyDataSetChanged();
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("role_id", role_id);
        HttpUtil.callService(this, "getEmployeeByRole", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Rows are a JSON array in the string field out; when Utils.isNull reports it
                // empty, the list stays cleared.
                String outString = JSON.parseObject(result).getString("out");
                if (Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<CustByRole> list = JSON.parseArray(outString, CustByRole.class);
                    if (list.size() > 0) {
                        custList.addAll(list);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFinished() {
                // Ends the refresh indicator started by setRefreshing or the pull gesture.
                custRecyclerView.refreshComplete();
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.res_text:
                // Tapping the empty-view text re-enters the refreshing state, which reloads
                // through onRefresh.
                custRecyclerView.setRefreshing(true);
                break;
        }
    }
}
