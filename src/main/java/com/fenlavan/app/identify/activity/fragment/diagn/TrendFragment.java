/*
 * Lists monthly sales and their rise or fall for the current factory in a pull-to-refresh list.
 * initView wires up the list, its adapter and an empty view, then starts a refresh. That refresh
 * goes through onRefresh to loadData, which posts the factory id to the getSalesTrend service and
 * refills feeMonths from the reply's out field. The refresh indicator is ended in onFinished.
 */
package com.fenlavan.app.identify.activity.fragment.diagn;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.TrendRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.FeeMonth;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 *说明：销售趋势（按月的销售额及涨跌）
 */
public class TrendFragment extends BaseFragment {

    private XRecyclerView trendRecyclerView;
    private CommonTextView res_text;
    private TrendRecyclerViewAdapter adapter;
    /**
     * The adapter is given this same list, so loadData must change it in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old rows.
     */
    private List<FeeMonth> feeMonths;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_trend);
        initView();
    }

    private void initView() {
        feeMonths = new ArrayList<>();

        trendRecyclerView = (XRecyclerView) findViewById(R.id.trendRecyclerView);
        res_text = (CommonTextView) findViewById(R.id.res_text);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trendRecyclerView.setLayoutManager(layoutManager);
        // All months come in one reply, so there is no paging.
        trendRecyclerView.setLoadingMoreEnabled(false);
        trendRecyclerView.setRefreshProgressStyle(22);
        trendRecyclerView.setLoadingMoreProgressStyle(7);
        trendRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        trendRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        adapter = new TrendRecyclerViewAdapter(activity, feeMonths);
        trendRecyclerView.setAdapter(adapter);
        // Shown in place of the list while feeMonths is empty; tapping it starts a new refresh.
        trendRecyclerView.setEmptyView(res_text);
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trendRecyclerView.setRefreshing(true);
            }
        });
        // Triggers the first load as soon as the view is built.
        trendRecyclerView.setRefreshing(true);
    }

    private void loadData() {
        Map<String, Object> paramMap = new HashMap<>();
        // The factory id comes from local storage and is sent as empty text when none is stored.
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));

        HttpUtil.callService(getContext(), "getSalesTrend", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // When checkResultToast rejects the reply, the old rows are kept, though the list
                // is still redrawn.
                if (HttpUtil.checkResultToast(activity, result)) {
                    String out = JSON.parseObject(result).getString("out");
                    // Cleared only after the reply passes the check, so an out value that
                    // Utils.isNull rejects leaves the list empty and the empty view shows.
                    feeMonths.clear();
                    if (!Utils.isNull(out)) {
                        List<FeeMonth> list = JSON.parseArray(out, FeeMonth.class);
                        if (list != null) {
                            feeMonths.addAll(list);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                trendRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The data is left untouched on error; the list is only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
