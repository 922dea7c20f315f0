/*
 * Shows the operation records of one order in a pull-to-refresh list. Loading more is turned off.
 * loadData sends the order number and factory id, taken from the host ReturnPriceOrderActivity, to
 * the "orderOperationByFinancial" service. It puts the parsed rows into the list that the adapter
 * was given, and shows or hides a no-data view. A load runs each time the fragment resumes and on
 * each pull-down.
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
import com.fenlavan.app.identify.adapter.OperRecordRtnPriceRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OperRecordRtnPriceEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作记录
 */
public class OperationRecordReturnPriceFragment extends BaseFragment implements View.OnClickListener {

    private XRecyclerView xrvOperationRecordReturnPrice;

    /**
     * Rows shown by the adapter. The list is changed in place and never replaced, and
     * notifyDataSetChanged in onFinished brings the view up to date.
     */
    private List<OperRecordRtnPriceEntify> operRecordRtnPriceEntifies = new ArrayList<>();
    public OperRecordRtnPriceRecyclerViewAdapter adapter;

    private LinearLayout llNoDataOperRecRetPriceFgmt;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_operation_record_return_price);
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
    }

    private void initDate() {
        xrvOperationRecordReturnPrice.setRefreshProgressStyle(22);
        xrvOperationRecordReturnPrice.setLoadingMoreProgressStyle(7);
        xrvOperationRecordReturnPrice.setArrowImageView(R.drawable.arrow_downgrey);
        xrvOperationRecordReturnPrice.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads the full list; there is no paging state to reset.
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The adapter is given this fragment's row list, so the list must stay the same object.
        adapter = new OperRecordRtnPriceRecyclerViewAdapter(activity,operRecordRtnPriceEntifies);
        xrvOperationRecordReturnPrice.setAdapter(adapter);
    }

    private void loadData() {
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        // Casts the host to ReturnPriceOrderActivity, so hosting this fragment in any other
        // activity throws ClassCastException here.
        map.put("pay_bind_order_no",((ReturnPriceOrderActivity)activity).pay_bind_order_no);
        map.put("factory_id",((ReturnPriceOrderActivity)activity).factory_id);
        HttpUtil.callService(activity, "orderOperationByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                // When the check fails, the rows and the no-data view are left as they were, but
                // onFinished still runs its cleanup.
                if (HttpUtil.checkResult(activity,result)) {
                    // The rows arrive as a JSON array under the response's "out" key.
                    String outString = JSON.parseObject(result).getString("out");
                    List<OperRecordRtnPriceEntify> operRecordRtnPriceEntifyList = JSON.parseArray(outString, OperRecordRtnPriceEntify.class);
                    // Rows are replaced by the server's rows. On a null or empty result the list
                    // is emptied, and the no-data view is shown.
                    if (operRecordRtnPriceEntifyList != null && operRecordRtnPriceEntifyList.size() > 0) {
                        operRecordRtnPriceEntifies.clear();
                        operRecordRtnPriceEntifies.addAll(operRecordRtnPriceEntifyList);
                        llNoDataOperRecRetPriceFgmt.setVisibility(View.GONE);
                    }else {
                        operRecordRtnPriceEntifies.clear();
                        llNoDataOperRecRetPriceFgmt.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                adapter.notifyDataSetChanged();
                xrvOperationRecordReturnPrice.refreshComplete();
            }
        });
    }

    private void initView() {
        llNoDataOperRecRetPriceFgmt = (LinearLayout) findViewById(R.id.llNoDataOperRecRetPriceFgmt);
        xrvOperationRecordReturnPrice = (XRecyclerView)findViewById(R.id.xrvOperationRecordReturnPrice);
        LinearLayoutManager buyerCartLLM = new LinearLayoutManager(activity);
        buyerCartLLM.setOrientation(LinearLayoutManager.VERTICAL);
        xrvOperationRecordReturnPrice.setLayoutManager(buyerCartLLM);
        // Load-more is turned off, which matches the empty onLoadMore.
        xrvOperationRecordReturnPrice.setLoadingMoreEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            default:break;
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Reloads on every lazy resume, so returning to this page shows fresh records.
        loadData();
    }
}
