/*
 * Lists receipt records for the stored factory_id in pages of 20 inside an XRecyclerView.
 * Pull-to-refresh calls loadCust(true), which restarts at offset 0 and replaces the list.
 * Load-more calls loadCust(false), which appends from start_index. The adapter shares
 * receiptCustList, so every change to that list must be followed by notifyDataSetChanged.
 */
package com.fenlavan.app.identify.activity.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.ReceiptRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ReceiptCust;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收款记录
 */
public class ReceiptActivity extends BaseActivity {

    private List<ReceiptCust> receiptCustList;
    private XRecyclerView xRecyclerView;
    private CommonTextView res_text;
    private ReceiptRecyclerViewAdapter adapter;

    /**
     * Page size sent as row. A page shorter than this marks the end of the data.
     */
    private static final int PAGE_NUM = 20;
    /**
     * Offset of the next row to request. It advances by the number of rows received and resets on
     * refresh.
     */
    private int start_index=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化表格布局文件
        setContentView(R.layout.activity_record_pay);
        // 初始化所有View控件
        initView();
    }

    /**
     * @方法名：initView()
     * @注释：初始化所有View
     */
    private void initView() {
        initHeader("款项", false);
        receiptCustList = new ArrayList<>();
        xRecyclerView=(XRecyclerView)findViewById(R.id.xRecyclerView);
        res_text=(CommonTextView)findViewById(R.id.res_text);
        initRecyclerView(xRecyclerView);
    }

    private void initRecyclerView(final XRecyclerView xRecyclerView){
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey); // 设置刷新箭头
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCust(true);
            }

            @Override
            public void onLoadMore() {
                loadCust(false);
            }
        });
        adapter=new ReceiptRecyclerViewAdapter(this,receiptCustList);
        xRecyclerView.setAdapter(adapter);
        // Sets the list into its refreshing state. The listener above is what turns a refresh into
        // loadCust(true).
        xRecyclerView.setRefreshing(true);
        xRecyclerView.setEmptyView(res_text);
        // Tapping the empty view starts a new refresh through the same listener.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xRecyclerView.setRefreshing(true);
            }
        });
    }

    private void loadCust(final boolean isRefresh){
        if (isRefresh){
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap=new HashMap<>();
        paramMap.put("factory_id",factory_id);
        paramMap.put("startIndex", start_index);//开始行
        paramMap.put("row", PAGE_NUM);
        HttpUtil.callService(this, "getReceiptCustList", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Records come from the out field of the response JSON.
                String outString = JSON.parseObject(result).getString("out");
                // On refresh, old rows are cleared before the new page is added. When Utils.isNull
                // reports that out is empty, the list is simply shown cleared.
                if (isRefresh){
                    receiptCustList.clear();
                }
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else{
                    List<ReceiptCust> list  = JSON.parseArray(outString,ReceiptCust.class);
                    // A null parse result is treated as an empty page, so the size checks below
                    // stay valid.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (list.size() > 0){
                        receiptCustList.addAll(list);
                        // For example, a first page of 20 rows moves start_index to 20. If the
                        // next page returns 7 rows, start_index becomes 27 and loading more stops.
                        if (list.size() < PAGE_NUM) {
                            xRecyclerView.setNoMore(true);
                        }
                    } else {
                        xRecyclerView.setNoMore(true);
                    }
                    start_index += list.size();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever spinner matches the request type.
                if (isRefresh){
                    xRecyclerView.refreshComplete();
                }else{
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error, the list keeps its current contents and is redrawn.
                adapter.notifyDataSetChanged();
            }

        });
    }
}
