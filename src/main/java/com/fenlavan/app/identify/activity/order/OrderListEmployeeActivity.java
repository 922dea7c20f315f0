/*
 * Shows one employee's orders for a selected date. Above the list are their rank, name, order
 * count and total amount, all passed in the intent. The list pages through the
 * getOrderListByRecordClerk service ten rows at a time. Refresh and load-more both go through
 * loadOrder, which fills orderList (shared with the adapter) and keeps the next offset in
 * start_index. Before it is attached, the adapter is set up with progress and edit turned off and
 * rank turned on.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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

@ContentView(R.layout.activity_orderlist_user)
public class OrderListEmployeeActivity extends BaseActivity {

    private String title = "";
    /**
     * Zero-based rank from the caller, displayed as position + 1.
     */
    private int position;
    private int num;
    /**
     * Total amount, formatted for display by Utils.currencyFormatToYuan.
     */
    private long sum;
    private String userName;
    private String selectDate;
    @ViewInject(R.id.orderRecyclerView)
    private XRecyclerView orderRecyclerView;
    private List<Order> orderList;
    private OrderRecyclerViewAdapter adapter;
    @ViewInject(R.id.sumTV)
    private TextView sumTV;
    @ViewInject(R.id.numTV)
    private TextView numTV;
    @ViewInject(R.id.positionTV)
    private TextView positionTV;
    @ViewInject(R.id.userNameTV)
    private TextView userNameTV;
    /**
     * Sent to the server as work_user so only this employee's orders come back.
     */
    private String work_user = "";
    /**
     * Read from local storage; it decides whether the money row is shown.
     */
    private String role_id;

    private int start_index = 0;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;
    @ViewInject(R.id.moneyLL)
    private LinearLayout moneyLL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            userName = bundle.getString("user_name");
            selectDate = bundle.getString("select_time");
            work_user = bundle.getString("user_id");
            position = bundle.getInt("position");
            num = bundle.getInt("num");
            sum = bundle.getLong("sum");
        }
        initHeader(title, false);
        initView();
    }

    private void initView() {
        role_id = mLocalStorage.getString("role_id", "");
        // For role ids "2" and "4" the money row is hidden, but its text is still filled in below.
        if ("2".equals(role_id) || "4".equals(role_id)) {
            moneyLL.setVisibility(View.GONE);
        }
        sumTV.setText("总计：￥" + Utils.currencyFormatToYuan(sum));
        numTV.setText("共" + num + "件");
        // Converts the zero-based rank for display, so position 0 shows as "1".
        positionTV.setText((position+1)+"");
        userNameTV.setText(userName);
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
        adapter = new OrderRecyclerViewAdapter(this, orderList, orderRecyclerView);
        // These adapter flags change how OrderRecyclerViewAdapter draws each order on this screen.
        // They are set before setAdapter.
        adapter.setShowProgress(false);
        adapter.setShowEdit(false);
        adapter.setRank(true);

        adapter.setIsShowTop(0);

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
     * Requests one page of 10 orders for work_user on selectDate, with fixed values for
     * status_type, employeeType and orderBy. A refresh restarts at offset 0. For example, pages of
     * 10 and then 3 leave start_index at 13 and stop further load-more.
     */
    private void loadOrder(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }
        // The factory id comes from local storage, not from the intent.
        String factory_id = mLocalStorage.getString("factory_id", "");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("status_type", 3);

        paramMap.put("factory_id", factory_id);
        paramMap.put("work_user", work_user);
        paramMap.put("startIndex", start_index);
        paramMap.put("row", 10);
        paramMap.put("employeeType", 1);
        paramMap.put("orderBy", 1);
        paramMap.put("selectDate", selectDate);
        HttpUtil.callService(this, "getOrderListByRecordClerk", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outString = JSON.parseObject(result).getString("out");
                // The list is cleared only when the response arrives, so old rows stay on screen
                // until the new data is in.
                if (isRefresh) {
                    orderList.clear();
                    start_index = 0;
                }
                // An empty payload on refresh keeps the list empty, and the redraw lets the empty
                // view appear.
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<Order> list = JSON.parseArray(outString, Order.class);
                    // A null parse result becomes an empty page, so start_index advances by zero.
                    if (list == null) {
                        list = new ArrayList<Order>();
                    }
                    if (list.size() > 0) {
                        orderList.addAll(list);
                        // Fewer than 10 rows marks the last page and disables load-more.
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
                // A failure keeps the rows and offset as they were and only redraws.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
