/*
 * Shows a company's payment-collection records from the "getOrderPaymentCollectionByFinancial"
 * service as a paged list, ten rows per request, with pull-to-refresh and load-more.
 * onCreateViewLazy reads the company id from the host activity and binds the views. It then hooks
 * both list gestures to loadData. onResumeLazy runs a full refresh each time the fragment is
 * shown. loadData, the adapter and removeOrder share the entity list and the start_index offset. A
 * successful removeOrder reloads from the first page.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.PartReturnPriceRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.PartReturnPriceEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartReturnPriceFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llNoDataReceivablesWaitFragment;
    private XRecyclerView xrvWaitReceivables;
    public PartReturnPriceRecyclerViewAdapter adapter;
    /**
     * Backing list handed to the adapter; it is only cleared and appended in place, so the adapter
     * keeps the same reference.
     */
    private List<PartReturnPriceEntify> partReturnPriceEntifies = new ArrayList<>();
    private String companyId = "";
    /**
     * Offset of the next page, equal to the number of rows appended since the last refresh.
     */
    private int start_index = 0;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_part_return);

        // The host must be a CompanyFinanceActivity, or this cast throws ClassCastException.
        companyId = ((CompanyFinanceActivity) activity).getCompanyId();
        initView();
        // Must follow initView, because it configures xrvWaitReceivables, which initView finds.
        initDate();
        setListener();

    }

    private void setListener() {

    }

    private void initDate() {
        xrvWaitReceivables.setRefreshProgressStyle(22);
        xrvWaitReceivables.setLoadingMoreProgressStyle(7);
        xrvWaitReceivables.setArrowImageView(R.drawable.arrow_downgrey);

        xrvWaitReceivables.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });

        // The adapter receives this fragment as its third argument, alongside the shared list.
        adapter = new PartReturnPriceRecyclerViewAdapter(activity, partReturnPriceEntifies, this);
        xrvWaitReceivables.setAdapter(adapter);
    }

    /**
     * A refresh resets the offset before building the request, so the first page is asked for with
     * startIndex 0. A load-more sends the current offset.
     */
    private void loadData(final boolean isRefresh) {
        if (isRefresh)
            start_index = 0;
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("cust_id", companyId);
        map.put("is_pay_bind", 0);
        map.put("startIndex", start_index);
        map.put("row", 10);
        showDialogLoadView();
        HttpUtil.callService(activity, "getOrderPaymentCollectionByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                JSONObject jsonObject = JSON.parseObject(result);
                String outString = jsonObject.getString("out");
                // The list is cleared only once the response arrives, so the old rows stay on
                // screen while the refresh is pending.
                if (isRefresh) {
                    partReturnPriceEntifies.clear();
                    start_index = 0;
                }

                // A refresh with an empty "out" just shows the cleared list. The offset stays 0
                // and the no-more flag is left untouched.
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<PartReturnPriceEntify> list = JSON.parseArray(outString, PartReturnPriceEntify.class);
                    if (list != null && list.size() > 0) {
                        partReturnPriceEntifies.addAll(list);

                        // A short page means the server has run out. For example, a first page of
                        // 10 rows moves start_index to 10 and allows more loading. A next page of
                        // 4 moves it to 14 and sets no-more.
                        if (list.size() < 10) {
                            xrvWaitReceivables.setNoMore(true);
                        }
                    } else {
                        xrvWaitReceivables.setNoMore(true);
                    }
                    // A null parse result leaves the offset unchanged, so the next load-more
                    // repeats the same startIndex.
                    if (list != null)
                        start_index += list.size();
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the refresh or load-more indicator that matches the request type. It shows
                // the empty-state layout whenever the shared list has no rows.
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    xrvWaitReceivables.refreshComplete();
                    if (partReturnPriceEntifies == null || partReturnPriceEntifies.size() == 0) {
                        llNoDataReceivablesWaitFragment.setVisibility(View.VISIBLE);
                    } else {
                        llNoDataReceivablesWaitFragment.setVisibility(View.GONE);
                    }
                } else {
                    xrvWaitReceivables.loadMoreComplete();
                    if (partReturnPriceEntifies == null || partReturnPriceEntifies.size() == 0) {
                        llNoDataReceivablesWaitFragment.setVisibility(View.VISIBLE);
                    } else {
                        llNoDataReceivablesWaitFragment.setVisibility(View.GONE);
                    }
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

    private void initView() {
        llNoDataReceivablesWaitFragment = (LinearLayout) findViewById(R.id.llNoDataReceivablesWaitFragment);
        xrvWaitReceivables = (XRecyclerView) findViewById(R.id.xrvWaitReceivables);

        // 初始化RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvWaitReceivables.setLayoutManager(layoutManager);
        //开启加载更多
        xrvWaitReceivables.setLoadingMoreEnabled(true);
    }

    @Override
    public void onClick(View view) {

    }

    //fragment显示的时候执行，刷新数据
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        loadData(true);
    }

    /**
     * Sends the order id and pay_bind_order_no to "removePayBindOrder". Only when checkResultToast
     * accepts the response does it toast and reload from offset 0.
     */
    public void removeOrder(String pay_bind_order_no, String order_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("pay_bind_order_no", pay_bind_order_no);

        HttpUtil.callService(activity, "removePayBindOrder", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAg", result);
                if (HttpUtil.checkResultToast(activity, result)) {
                    toast("移除成功");
                    loadData(true);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

            }
        });
    }
}
