/*
 * Shows the orders matching search criteria from the intent extras in a pull-to-refresh, load-more
 * list, sorted by order time or by delivery time. onCreate copies the criteria into fields.
 * initView wires the list and the two sort buttons, and clicks one of those buttons in code once
 * to set the starting sort. Every load goes through loadOrder, which posts the criteria, the
 * paging offset start_index and the sort code selectType to the searchOrder service, then replaces
 * or extends orderList, the list the adapter reads. The date range filters by dateType, which
 * keeps the sort code received at launch even after the user changes the sort.
 */
package com.fenlavan.app.identify.activity.order;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
 * 搜索结果
 */
@ContentView(R.layout.activity_ordersearch_result)
public class OrderSeardhResultActivity extends BaseActivity {
    @ViewInject(R.id.descLayout)
    private LinearLayout descLayout;
    @ViewInject(R.id.rg_select_ordertype)
    private RadioGroup rg_select_ordertype;
    @ViewInject(R.id.rb_order_time)
    private RadioButton rb_order_time;
    @ViewInject(R.id.rb_delivery_time)
    private RadioButton rb_delivery_time;
    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    private List<Order> orderList;
    private String search;

    private int selectType = 1;//排序方式  1、3 按下单时间；2、4 按交货时间
    private int order_value = 0;
    /**
     * Offset of the next page, sent as startIndex; it is reset to 0 on refresh and grows by the
     * number of rows each accepted response returns.
     */
    private int start_index = 0;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;
    private OrderRecyclerViewAdapter adapter;
    /**
     * Toggle states of the two sort buttons: isChangeCreate flips on each delivery-time click and
     * isChangeDelivery on each order-time click, and each flip picks the down or up arrow and the
     * matching sort code.
     */
    private boolean isChangeCreate=false;
    private boolean isChangeDelivery=false;
    
    /**
     * Search criteria copied from the intent extras and sent unchanged with every request; a key
     * missing from the extras leaves its field null.
     */
    String cust_id;
    String order_id;
    String order_num;
    String create_user;
    String work_user;
    String begin_date;
    String end_date;
    String content;
    // which date the range applies to (1 order time, 2 delivery time), kept apart from the sort
    private int dateType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(OrderSeardhResultActivity.this,R.color.theme_white,true);


        Bundle bundle = getIntent().getExtras();
        cust_id = bundle.getString("cust_id");
        order_id = bundle.getString("order_id");
        order_num = bundle.getString("order_num");
        create_user = bundle.getString("create_user");
        work_user = bundle.getString("work_user");
        begin_date = bundle.getString("begin_date");
        end_date = bundle.getString("end_date");
        content = bundle.getString("content");

        // A missing selectType reads as 0, which the code below treats like 2 or 4: delivery-time
        // sort, and the delivery date keys in loadOrder.
        selectType = bundle.getInt("selectType");
        dateType = selectType;


        initHeader("搜索订单", false);
        initView();


    }


    /**
     * 初始化所有的控件
     */
    private void initView() {
        // orderList is handed to the adapter below and only changed in place (clear and addAll),
        // so those calls are what change the rows shown.
        orderList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);

        // Pull-down reloads from offset 0 and scrolling to the end fetches the next page; these
        // two handlers are the only callers of loadOrder in this class.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadOrder(true);
            }

            @Override
            public void onLoadMore() {
                loadOrder(false);
            }
        });
        adapter =new OrderRecyclerViewAdapter(OrderSeardhResultActivity.this,orderList,xRecyclerView);
        xRecyclerView.setAdapter(adapter);

        // Each arrow drawable gets explicit bounds because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without bounds.
        final Drawable defaultDrawable = getResources().getDrawable(R.mipmap.double_arrow_default);
        defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(), defaultDrawable.getMinimumHeight());
        final Drawable upDrawable = getResources().getDrawable(R.mipmap.double_arrow_up);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        final Drawable downDrawable = getResources().getDrawable(R.mipmap.double_arrow_down);
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
        
        rb_delivery_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order-time arrow is reset, then the delivery-time button alternates: first
                // click down arrow and sort 2, second click up arrow and sort 4, and so on.
                rb_order_time.setCompoundDrawables(null, null, defaultDrawable, null);
                isChangeCreate = !isChangeCreate;
                if (isChangeCreate) {
                    rb_delivery_time.setCompoundDrawables(null, null, downDrawable, null);
                    selectType = 2;
                } else {
                    rb_delivery_time.setCompoundDrawables(null, null, upDrawable, null);
                    selectType = 4;
                }
                adapter.isCreate = false;
                // A sort change reloads by setting the list refreshing; the new selectType goes
                // out as orderBy on the next request. adapter.isCreate is false for delivery-time
                // sort and true for order-time sort.
                xRecyclerView.setRefreshing(true);
            }
        });
        rb_order_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for order time: first click down arrow and sort 1, next click up
                // arrow and sort 3.
                rb_delivery_time.setCompoundDrawables(null, null, defaultDrawable, null);
                isChangeDelivery = !isChangeDelivery;
                if (isChangeDelivery) {
                    rb_order_time.setCompoundDrawables(null, null, downDrawable, null);
                    selectType = 1;
                } else {
                    rb_order_time.setCompoundDrawables(null, null, upDrawable, null);
                    selectType = 3;
                }
                adapter.isCreate = true;
                xRecyclerView.setRefreshing(true);

            }
        });
        // The launch sort picks which button is clicked in code, setting its arrow, selectType and
        // the refreshing state; each toggle starts from false, so a launch value of 3 ends up as 1
        // and 4 as 2.
        if (selectType == 1 || selectType == 3) {
            //选择的是下单时间
            rb_order_time.performClick();

        } else {
            rb_delivery_time.performClick();

        }


    }

    /**
     * 根据条件loading搜索的订单
     */
    private void loadOrder(final boolean isRefresh) {

        // The loading dialog opened here is removed in onFinished; the hint layout is hidden and
        // the list shown before every request.
        showDialogLoadView();
        descLayout.setVisibility(View.GONE);
        xRecyclerView.setVisibility(View.VISIBLE);
        // A refresh restarts paging at 0 here, and start_index is reset again when the response
        // arrives, after the list is cleared.
        if (isRefresh) {
            start_index = 0;
        }
        // factory_id falls back to an empty string when nothing is stored.
        String factory_id = mLocalStorage.getString("factory_id","");

        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", factory_id);
        map.put("cust_id", cust_id);
        map.put("order_id", order_id);
        map.put("order_num", order_num);
        map.put("create_user", create_user);
        map.put("work_user", work_user);
        // The begin/end dates filter on the date type chosen on the search screen, whatever the sort.
        if (dateType == 1 || dateType == 3) {
            // dateType 1 or 3 filters on order dates; any other value, including 0, sends the same
            // range under the delivery keys, e.g. dateType 2 sends deliverybegin_date and
            // deliveryend_date.
            map.put("begin_date", begin_date);
            map.put("end_date", end_date);
            Log.e("begin_date","------begin_date-------"+begin_date);
            Log.e("begin_date","------end_date-------"+end_date);
        } else {
            map.put("deliverybegin_date", begin_date);
            map.put("deliveryend_date", end_date);
            Log.e("begin_date","------deliverybegin_date-------"+begin_date);
            Log.e("begin_date","------deliveryend_date-------"+end_date);
        }

        map.put("content", content);
        // Results come ten rows at a time; with 23 matches the pages start at 0, 10 and 20, and
        // the third returns 3 rows.
        map.put("startIndex", start_index);
        map.put("row", 10);
        map.put("orderBy",selectType);


        // employeeType is 1 only when the stored role_id is exactly "4", and 0 for any other or
        // missing role.
        int role_id = 0;
        String role_str = mLocalStorage.getString("role_id","");
        if ("4".equals(role_str)){
            role_id = 1;
        }

        map.put("employeeType",role_id);


        HttpUtil.callService(OrderSeardhResultActivity.this, "searchOrder", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Nothing changes unless HttpUtil.checkResult accepts the response, so a rejected
                // refresh keeps the current rows.
                if (HttpUtil.checkResult(OrderSeardhResultActivity.this, result)) {
                    JSONObject resultObject = JSON.parseObject(result);
                    String out = resultObject.getString("out");
                    // The list is cleared only once a response arrives, so old rows stay visible
                    // while a refresh is pending.
                    if (isRefresh) {
                        orderList.clear();
                        start_index = 0;
                    }
                    // An empty "out" adds nothing; on refresh it leaves the list empty.
                    if (Utils.isNull(out)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        List<Order> orders = JSON.parseArray(out, Order.class);
                        // A page of fewer than 10 rows is treated as the last one and load-more is
                        // switched off; a full page of 10 leaves it on.
                        if (orders.size() > 0) {
                            orderList.addAll(orders);
                            if (orders.size()<10){
                                xRecyclerView.setNoMore(true);
                            }

                        }
                        // The offset grows by the rows actually received: after pages of 10 and 4
                        // it is 14.
                        start_index += orders.size();
                        if (adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        // A refresh that returns no rows shows res_text as the list's empty view.
                        if (isRefresh&&orders.size()==0){
                            xRecyclerView.setEmptyView(res_text);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                // Ends whichever state started this request: refresh or load-more.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                }else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error no rows are added or removed; the adapter is only told to redraw the
                // current list.
                adapter.notifyDataSetChanged();
            }
        });
    }

}
