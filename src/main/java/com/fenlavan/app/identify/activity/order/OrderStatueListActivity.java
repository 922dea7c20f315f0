/*
 * Lists the orders of one status, given by status_type in the intent extras, in a pull-to-refresh,
 * load-more list titled by the title extra. initView wires the list to loadOrder, makes res_text
 * both the empty view and a retry button, and sets the list refreshing at once. loadOrder asks the
 * getOrderList service for a 10-row page from start_index, always with orderBy 1, and replaces or
 * extends orderList, which the adapter reads. Coming back from any screen started from here
 * refreshes the list again.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.OrderRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Order;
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
 * 按状态显示的订单列表
 */
@ContentView(R.layout.activity_orderlist)
public class OrderStatueListActivity extends BaseActivity {


    private String title = "";

    @ViewInject(R.id.orderRecyclerView)
    private XRecyclerView orderRecyclerView;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    private List<Order> orderList;

    private int status_type = 0;

    private int start_index = 0;
    /**
     * Never changed in this class, so every request is sent with orderBy 1.
     */
    private int selectType = 1;
    private OrderRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.theme_white, true);
        
        Bundle bundle = getIntent().getExtras();
        // Without extras the title stays empty and status_type stays 0, and that 0 is still sent
        // to the service.
        if (bundle != null) {
            title = bundle.getString("title");
            status_type = bundle.getInt("status_type");
            Log.e("status_type", status_type + "");
        }


        initHeader(title, false);

        initView();

    }

    /**
     * 初始化所有的控件
     */
    private void initView() {
        orderList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderRecyclerView.setRefreshProgressStyle(22);
        orderRecyclerView.setLoadingMoreProgressStyle(7);
        orderRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);

        orderRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadOrder(true);
            }

            @Override
            public void onLoadMore() {
                loadOrder(false);
            }
        });
        adapter =new OrderRecyclerViewAdapter(OrderStatueListActivity.this,orderList,orderRecyclerView);
        orderRecyclerView.setAdapter(adapter);

        orderRecyclerView.setRefreshing(true);
        // Tapping the empty-state text sets the list refreshing again, giving a retry after an
        // empty or failed load.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderRecyclerView.setRefreshing(true);
            }
        });


        orderRecyclerView.setEmptyView(res_text);

        // The loading dialog shown here is removed in onFinished of the request.
        showDialogLoadView();


    }

    /**
     * 根据状态loading订单
     */
    private void loadOrder(final boolean isRefresh) {
        // Refresh restarts paging at offset 0 here, and again when the response arrives.
        if (isRefresh) {
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id","");
        String user_id = mLocalStorage.getString("user_id","");


        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", factory_id);
        map.put("status_type", status_type);
        
        // employeeType is 1 only for a stored role_id of exactly "4", otherwise 0.
        int role_id = 0;
        String role_str = mLocalStorage.getString("role_id","");
        if ("4".equals(role_str)){
            role_id = 1;
        }

        
        map.put("employeeType",role_id);

        map.put("startIndex", start_index);
        map.put("orderBy",selectType);
        // Pages are 10 rows; start_index counts rows received so far, so after one full page the
        // next request asks from 10.
        map.put("row", 10);  
        HttpUtil.callService(OrderStatueListActivity.this, "getOrderList", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jsonObject = JSON.parseObject(result);
                String out = jsonObject.getString("out");
                // Old rows stay visible until the response arrives; only then does a refresh clear
                // them.
                if (isRefresh) {
                    orderList.clear();
                    start_index = 0;
                }
                // An empty out on refresh leaves the list empty; on load-more an empty out still
                // goes to the parse below.
                if (isRefresh&&Utils.isNull(out)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<Order> orders = JSON.parseArray(out, Order.class);
                    // A null parse result becomes an empty list, so nothing is appended and
                    // start_index gains 0.
                    if (orders == null) {
                        orders = new ArrayList<>();
                    }
                    if (orders.size() > 0) {
                        orderList.addAll(orders);
                        // Fewer than 10 rows marks the last page and stops load-more.
                        if (orders.size()<10){
                            orderRecyclerView.setNoMore(true);
                        }
                    }
                    start_index += orders.size();
                    if (adapter != null){
                        
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends whichever state started the request, then removes the loading dialog.
                if (isRefresh) {
                    orderRecyclerView.refreshComplete();
                }else {
                    orderRecyclerView.loadMoreComplete();
                }
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen, whatever its request or result code, reloads the list from offset
        // 0.
        if (orderRecyclerView != null){
            orderRecyclerView.setRefreshing(true);
        }
    }
}
