/*
 * Shows a paged, sortable list of orders for the current factory. The order status type is chosen
 * from the "showType" argument combined with the stored role_id. Two radio buttons toggle the sort
 * key and its arrow icon, then trigger a refresh. Refresh and load-more both go through loadOrder,
 * which posts the factory, status type, employee type, paging offset, page size of 10, sort key
 * and role to "getOrderList", then merges the parsed "out" array into orderList, the list the
 * adapter shares. start_index and selectType are state kept between requests, and an optional
 * OnRefreshListener is notified after each request finishes.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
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

public class OrderFragment extends BaseFragment {

    private XRecyclerView orderRecyclerView;

    private OrderRecyclerViewAdapter adapter;
    private List<Order> orderList;

    private RadioButton rb_order_time,rb_delivery_time;
    private RadioGroup rg_select_ordertype;

    private CommonTextView res_text;


    // sort order sent to the server as "orderBy"
    private int selectType = 1;

    private boolean isChangeCreate = false;

    private boolean isChangeDelivery = false;

    /**
     * Offset of the next page. A refresh resets it to 0, and each response adds its row count.
     */
    private int start_index = 0;
    private int showType = 0;

    /**
     * Stays 1 when showType is none of 0, 1 or 2.
     */
    private int status_type = 1;

    private String role_id;


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_order);
        showType = getArguments().getInt("showType");
        // Read before initData, because the status mapping depends on it. It is an empty string
        // when no role is stored.
        role_id = mLocalStorage.getString("role_id","");
        initData();
        initView();

    }

    // maps the tab type and the user's role to the order status type
    private void initData() {
        // Example: role "4" with showType 1 gives status 4, any other role with showType 1 gives
        // 2, and showType 2 gives 3 for every role.
        if (showType ==0){
            if ("4".equals(role_id)){
                status_type = 2;
            }else {
                status_type = 1;
            }
        }else if (showType == 1) {
            if ("4".equals(role_id)){
                status_type = 4;
            }else {
                status_type = 2;
            }
        }else if (showType == 2) {
            status_type = 3;
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        if (orderRecyclerView != null) {
            orderRecyclerView.setRefreshing(true);
        }
    }


    private OnRefreshListener onRefreshListener;

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    private void initView() {
        // The adapter keeps this same list, and loadOrder edits it in place, so it must not be
        // replaced once the adapter exists.
        orderList = new ArrayList<>();

        orderRecyclerView = (XRecyclerView) findViewById(R.id.orderRecyclerView);

        rg_select_ordertype = (RadioGroup) findViewById(R.id.rg_select_ordertype);

        rb_order_time = (RadioButton) findViewById(R.id.rb_order_time);
        rb_delivery_time = (RadioButton) findViewById(R.id.rb_delivery_time);

        rg_select_ordertype = (RadioGroup) findViewById(R.id.rg_select_ordertype);



        res_text = (CommonTextView) findViewById(R.id.res_text);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(layoutManager);



        orderRecyclerView.setRefreshProgressStyle(22);
        orderRecyclerView.setLoadingMoreProgressStyle(7);
        orderRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        // A refresh asks for the page at offset 0, while load-more continues from start_index.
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


        adapter = new OrderRecyclerViewAdapter(getActivity(), orderList,orderRecyclerView);

        // Only the stored role id "2" calls setIsShowTop(1) on the adapter.
        if ("2".equals(mLocalStorage.getString("role_id", ""))) {
            adapter.setIsShowTop(1);
        }
        orderRecyclerView.setAdapter(adapter);
        orderRecyclerView.setRefreshing(true);

        // The empty-state text doubles as a retry button that reloads the first page.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderRecyclerView.setRefreshing(true);
            }
        });

        orderRecyclerView.setEmptyView(res_text);


        // The icons get explicit bounds because setCompoundDrawables draws a drawable only at the
        // bounds already set on it.
        final Drawable defaultDrawable = activity.getResources().getDrawable(R.mipmap.double_arrow_default);
        defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(), defaultDrawable.getMinimumHeight());


        final Drawable upDrawable = activity.getResources().getDrawable(R.mipmap.double_arrow_up);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());


        final Drawable downDrawable = activity.getResources().getDrawable(R.mipmap.double_arrow_down);

        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());

        // Each tap flips isChangeCreate and alternates selectType between 2 (down arrow) and 4 (up
        // arrow). It resets the other button's icon, sets adapter.isCreate to false, and reloads
        // from the first page.
        rb_delivery_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_order_time.setCompoundDrawables(null, null, defaultDrawable, null);
                isChangeCreate = !isChangeCreate;
                if (isChangeCreate){
                    rb_delivery_time.setCompoundDrawables(null, null, downDrawable, null);
                    selectType = 2;
                }else {
                    rb_delivery_time.setCompoundDrawables(null, null, upDrawable, null);
                    selectType = 4;
                }
                adapter.isCreate = false;
                orderRecyclerView.setRefreshing(true);
            }
        });

        // Each tap flips isChangeDelivery and alternates selectType between 1 (down arrow) and 3
        // (up arrow). It resets the other button's icon, sets adapter.isCreate to true, and
        // reloads from the first page.
        rb_order_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_delivery_time.setCompoundDrawables(null, null, defaultDrawable, null);
                isChangeDelivery = !isChangeDelivery;
                if (isChangeDelivery){
                    rb_order_time.setCompoundDrawables(null, null, downDrawable, null);
                    selectType = 1;
                }else {
                    rb_order_time.setCompoundDrawables(null, null, upDrawable, null);
                    selectType = 3;
                }
                adapter.isCreate = true;
                orderRecyclerView.setRefreshing(true);
            }
        });


        // The simulated tap turns isChangeDelivery from false to true, so the first load sorts
        // with selectType 1 and shows the down arrow.
        rb_order_time.performClick();

        // The loading view shown here is removed in onFinished once the request completes.
        showDialogLoadView();



    }


    private void loadOrder(final boolean isRefresh) {

        if (isRefresh) {
            // Reset before the parameters are built so a refresh always sends startIndex 0.
            start_index = 0;
        }

        String factory_id = mLocalStorage.getString("factory_id", "");

        mLocalStorage.getString("user_id", "");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factory_id);

        paramMap.put("status_type",status_type);

        // Sends 1 when the stored role is "4" and 0 otherwise.
        paramMap.put("employeeType", "4".equals(mLocalStorage.getString("role_id", "")) ? 1 : 0);

        paramMap.put("startIndex", start_index);
        paramMap.put("row", 10);
        // Carries the key set by the sort buttons: 1 or 3 for one button, 2 or 4 for the other.
        paramMap.put("orderBy", selectType);
        paramMap.put("role_id", mLocalStorage.getString("role_id", ""));


        HttpUtil.callService(getContext(), "getOrderList", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);

                String outString = JSON.parseObject(result).getString("out");
                // Clearing in the callback keeps the old rows visible until the response arrives.
                if (isRefresh) {
                    orderList.clear();
                    start_index = 0;

                }
                // A refresh with no "out" data leaves the list empty so the empty view shows.
                if (isRefresh && Utils.isNull(outString)) {

                    adapter.notifyDataSetChanged();
                } else {
                    List<Order> list = JSON.parseArray(outString, Order.class);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // A page of fewer than 10 rows, or an empty page, marks the list as having no
                    // more pages. Example: a page of 4 rows ends paging, and the offset grows by
                    // 4.
                    if (list.size() > 0) {
                        orderList.addAll(list);
                        if (list.size() < 10) {
                            orderRecyclerView.setNoMore(true);
                        }
                    } else {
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
                // Ends whichever indicator matches the kind of request, then hides the loading
                // view.
                if (isRefresh) {
                    orderRecyclerView.refreshComplete();
                } else {
                    orderRecyclerView.loadMoreComplete();
                }
                removeLoadView();

                if (onRefreshListener != null) {
                    onRefreshListener.refresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Redraws the list with whatever it currently holds.
                adapter.notifyDataSetChanged();

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload from the first page.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("requestCode", "-----------------OrderFragment---------------------" + requestCode );
            if (orderRecyclerView != null) {
                orderRecyclerView.setRefreshing(true);
            }
        }

    }


    /**
     * Implemented by the host to hear that an order load has finished.
     */
    public interface OnRefreshListener {

        void refresh();

    }

}
