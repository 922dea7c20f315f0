/*
 * Shows the pick-up and delivery operation history of one dispatch order. The intent supplies
 * factory_id, id and order_id, which are sent unchanged to the getDispatchOrderOperation service.
 * The rows in the reply's out field replace oprList, which the adapter displays. Loading runs
 * through the pull-to-refresh listener: initView starts a refresh, the empty view starts another
 * on tap, and onFinished ends the indicator.
 */
package com.fenlavan.app.identify.activity.logistics;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.DeliveryOprRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderOper;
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
 * 文件名称: DeliveryOprActivity.java
 * <br/>主要功能: 配送单的取货、送货操作记录
 */
@ContentView(R.layout.activity_delivery_opr)
public class DeliveryOprActivity extends BaseActivity {

    /**
     * The layout and these views are filled by xUtils from the annotations rather than by
     * setContentView and findViewById; initView uses them, so it must run after injection.
     */
    @ViewInject(R.id.deliveryOprRecyclerView)
    private XRecyclerView deliveryOprRecyclerView;

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    private DeliveryOprRecyclerViewAdapter adapter;
    /**
     * Shared with the adapter by reference; loadData changes it in place so the adapter sees the
     * new rows.
     */
    private List<OrderOper> oprList = new ArrayList<>();

    private String factory_id;
    private String id;
    private String order_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("配送记录", false);

        // Missing extras become null and are posted as they are; nothing here checks them.
        factory_id = getIntent().getStringExtra("factory_id");
        id = getIntent().getStringExtra("id");
        order_id = getIntent().getStringExtra("order_id");

        initView();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deliveryOprRecyclerView.setLayoutManager(layoutManager);
        deliveryOprRecyclerView.setRefreshProgressStyle(22);
        deliveryOprRecyclerView.setLoadingMoreProgressStyle(7);
        deliveryOprRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // 记录一次全部返回，不分页
        deliveryOprRecyclerView.setLoadingMoreEnabled(false);
        deliveryOprRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        adapter = new DeliveryOprRecyclerViewAdapter(this, oprList);
        deliveryOprRecyclerView.setAdapter(adapter);
        deliveryOprRecyclerView.setEmptyView(res_text);
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryOprRecyclerView.setRefreshing(true);
            }
        });
        // Shows the refresh indicator and, through onRefresh, runs the first load.
        deliveryOprRecyclerView.setRefreshing(true);
    }

    private void loadData() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("id", id);
        paramMap.put("order_id", order_id);

        HttpUtil.callService(this, "getDispatchOrderOperation", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // If the reply fails checkResultToast, oprList keeps its previous rows but is
                // still redrawn.
                if (HttpUtil.checkResultToast(DeliveryOprActivity.this, result)) {
                    String outString = JSON.parseObject(result).getString("out");
                    // Cleared only on an accepted reply; an empty out value then leaves the list
                    // empty, so res_text is shown.
                    oprList.clear();
                    if (!Utils.isNull(outString)) {
                        List<OrderOper> list = JSON.parseArray(outString, OrderOper.class);
                        if (list != null) {
                            oprList.addAll(list);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ending the indicator here rather than in onSuccess lets a request that fails
                // stop it as well.
                deliveryOprRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The rows are left as they were on error; redrawing keeps the empty view in step
                // with them.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
