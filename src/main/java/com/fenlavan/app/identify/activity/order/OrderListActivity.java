/*
 * Lists remind orders for the factory saved in local storage, filtered by an order_value passed in
 * the intent, in a vertical pull-to-refresh list that loads ten orders per page. Refresh and
 * load-more both call loadOrder. loadOrder appends server rows to orderList, the same list
 * OrderRecyclerViewAdapter renders, and keeps the next offset in start_index. The header title
 * also comes from the intent.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

import com.alibaba.fastjson.JSON;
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

@ContentView(R.layout.activity_orderlist)
public class OrderListActivity extends BaseActivity {

    /**
     * The empty default leaves a usable header title when the activity starts without extras.
     */
    private String title = "";
    @ViewInject(R.id.orderRecyclerView)
    private XRecyclerView orderRecyclerView;
    private List<Order> orderList;
    /**
     * Sent as order_value to getRemindOrder. It stays 0 when there is no bundle, and Bundle.getInt
     * also returns 0 for a missing key.
     */
    private int order_value = 0;
    private OrderRecyclerViewAdapter adapter;

    /**
     * Offset of the next page: reset on refresh and increased by each page's size.
     */
    private int start_index = 0;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            order_value = bundle.getInt("order_value");
        }
        initHeader(title, false);
        initView();
    }

    private void initView() {
        orderList = new ArrayList<Order>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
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
        // The adapter receives the recycler view as well as the shared list.
        adapter = new OrderRecyclerViewAdapter(this, orderList, orderRecyclerView);
        orderRecyclerView.setAdapter(adapter);
        orderRecyclerView.setRefreshing(true);
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderRecyclerView.setRefreshing(true);

            }
        });
        orderRecyclerView.setEmptyView(res_text);
        // Dismissed in loadOrder's onFinished.
        showDialogLoadView();

    }

    /**
     * Requests one page of 10 from getRemindOrder, using the factory id cached in local storage.
     * Example: after two pages of 10, start_index is 20; a page of 4 then appends four orders,
     * moves it to 24 and turns off load-more.
     */
    private void loadOrder(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("order_value", order_value);
        paramMap.put("startIndex", start_index);
        paramMap.put("row", 10);
        HttpUtil.callService(this, "getRemindOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outString = JSON.parseObject(result).getString("out");
                // Clearing waits for the response, so existing rows stay until the new data
                // arrives. start_index is zeroed again here along with the clear.
                if (isRefresh) {
                    orderList.clear();
                    start_index = 0;
                }
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<Order> list = JSON.parseArray(outString, Order.class);
                    // A null parse result is treated as an empty page, so the offset update below
                    // still runs and adds zero.
                    if (list == null) {
                        list = new ArrayList<Order>();
                    }
                    if (list.size() > 0) {
                        orderList.addAll(list);
                        // A short page means the server has no more rows. A page of exactly 10
                        // leaves load-more on, and a later empty page then adds nothing.
                        if (list.size() < 10)
                            orderRecyclerView.setNoMore(true);
                    }
                    start_index = start_index + list.size();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (isRefresh) {
                    orderRecyclerView.refreshComplete();
                } else {
                    orderRecyclerView.loadMoreComplete();
                }
                removeLoadView();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // An error leaves the current rows and offset unchanged.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
