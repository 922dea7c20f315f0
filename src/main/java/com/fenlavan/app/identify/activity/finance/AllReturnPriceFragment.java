/*
 * Lists one company's payment-collection records, fetched ten at a time from the
 * "getOrderPaymentCollectionByFinancial" service. Its company id comes from the host
 * CompanyFinanceActivity. onCreateViewLazy binds the views and hooks the list's pull-to-refresh
 * and load-more gestures to loadData. onResumeLazy forces a full refresh each time. loadData asks
 * for one page starting at start_index. On success it appends the parsed records to
 * allReturnPriceEntifies and moves the offset on. onFinished then redraws the list, stops the
 * spinner and shows or hides the empty-data panel.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.AllReturnPriceRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.AllReturnPriceEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部回款
 */
public class AllReturnPriceFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llNoDataReceivablesWaitFragment;
    private XRecyclerView xrvWaitReceivables;
    /**
     * Records received since the last refresh. loadData changes this list in place, and the same
     * instance is passed to the adapter's constructor.
     */
    private List<AllReturnPriceEntify> allReturnPriceEntifies = new ArrayList<>();
    private String companyId = "";
    public AllReturnPriceRecyclerViewAdapter adapter;
    /**
     * Offset of the next page: the number of records received since the last refresh. For example,
     * after two full pages it is 20.
     */
    private int start_index = 0;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_part_return);
        // The cast needs the host activity to be CompanyFinanceActivity, or it throws
        // ClassCastException. The id is read once here and is not reread on later refreshes.
        companyId = ((CompanyFinanceActivity) activity).getCompanyId();
        initView();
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
        adapter = new AllReturnPriceRecyclerViewAdapter(activity, allReturnPriceEntifies, this);
        xrvWaitReceivables.setAdapter(adapter);
    }

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh drops loaded rows and restarts paging, so the request below sends
            // startIndex 0.
            allReturnPriceEntifies.clear();
            start_index = 0;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("cust_id", companyId);
        map.put("is_pay_bind", 1);
        map.put("startIndex", start_index);
        // Page size. The short-page check in onSuccess compares against the same 10.
        map.put("row", 10);
        showDialogLoadView();
        HttpUtil.callService(activity, "getOrderPaymentCollectionByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                String outString = JSON.parseObject(result).getString("out");
                if (isRefresh) {
                    allReturnPriceEntifies.clear();
                    start_index = 0;
                }
                if (isRefresh) {
                    // An empty "out" on refresh only redraws the cleared list and returns, so the
                    // offset stays 0.
                    if (Utils.isNull(outString)) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                List<AllReturnPriceEntify> lvPartReturnPriceEntifies = JSON.parseArray(outString, AllReturnPriceEntify.class);
                if (null != lvPartReturnPriceEntifies && lvPartReturnPriceEntifies.size() > 0) {
                    allReturnPriceEntifies.addAll(lvPartReturnPriceEntifies);

                    // Resets the remove flag on every order of every loaded record, earlier pages
                    // included, not only the new page. Each parsed record needs a non-null order
                    // list.
                    for (int i = 0; i < allReturnPriceEntifies.size(); i++) {
                        for (int j = 0; j < allReturnPriceEntifies.get(i).getOrderList().size(); j++) {
                            allReturnPriceEntifies.get(i).getOrderList().get(j).setRemoveFlag(false);
                        }
                    }
                    // A page shorter than 10 is taken as the last one. For example, 7 rows at
                    // offset 20 stop load-more, and the offset becomes 27.
                    if (lvPartReturnPriceEntifies.size() < 10) {
                        xrvWaitReceivables.setNoMore(true);
                    }
                } else {
                    // A null or empty page also ends paging.
                    xrvWaitReceivables.setNoMore(true);
                }
                // Advances by the number of records actually received, zero when parsing gave
                // null.
                start_index = start_index + (null == lvPartReturnPriceEntifies ? 0 : lvPartReturnPriceEntifies.size());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever spinner started the request, refreshComplete or
                // loadMoreComplete. Either way the empty panel is shown only while the list holds
                // no record.
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    xrvWaitReceivables.refreshComplete();
                    if (null == allReturnPriceEntifies || allReturnPriceEntifies.size() == 0) {
                        // 显示暂无待收款
                        llNoDataReceivablesWaitFragment.setVisibility(View.VISIBLE);
                    } else {
                        llNoDataReceivablesWaitFragment.setVisibility(View.GONE);
                    }
                } else {
                    xrvWaitReceivables.loadMoreComplete();
                    if (null == allReturnPriceEntifies || allReturnPriceEntifies.size() == 0) {
                        // 显示暂无待收款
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
                // After a failed refresh this redraws a list that was already cleared before the
                // request, so the screen shows no rows.
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void initView() {
        llNoDataReceivablesWaitFragment = (LinearLayout) findViewById(R.id.llNoDataReceivablesWaitFragment);
        xrvWaitReceivables = (XRecyclerView) findViewById(R.id.xrvWaitReceivables);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvWaitReceivables.setLayoutManager(linearLayoutManager);
        // Lets the list call onLoadMore when scrolled to the bottom.
        xrvWaitReceivables.setLoadingMoreEnabled(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Every resume reloads from the first page, so pages loaded earlier are dropped.
        loadData(true);
    }
}
