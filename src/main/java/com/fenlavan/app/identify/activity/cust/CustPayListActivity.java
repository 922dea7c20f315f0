/*
 * Shows a paged, pull-to-refresh list of receipt customers for the factory_id kept in local
 * storage, fetched from the "getReceiptCustList" service and cut down to rows whose is_overtime is
 * 1. onCreate reads the header title from the intent extras and then calls initView, which wires
 * the XRecyclerView so that both its refresh and load-more callbacks go through loadCust. loadCust
 * keeps start_index as the server paging offset and fills receiptCustList, the list the adapter
 * draws from. No other code here calls loadCust, so the first load relies on the
 * setRefreshing(true) call at the end of initView.
 */
package com.fenlavan.app.identify.activity.cust;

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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_custpay_list)
public class CustPayListActivity extends BaseActivity {

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;
    private ReceiptRecyclerViewAdapter adapter;
    /**
     * receiptCustList is the adapter's own backing list, so it is only changed in place with clear
     * and addAll; receiptCustListOver is just a scratch buffer used while filtering.
     */
    private List<ReceiptCust> receiptCustList,receiptCustListOver;
    /**
     * Offset of the next page to request: reset to 0 on refresh and advanced by the raw size of
     * each page received.
     */
    private int start_index = 0;
    /**
     * Page size sent as "row"; a page shorter than this is taken as the last one.
     */
    private static final int PAGE_NUM = 20;
    private String title;
    private int order_value = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white,true);
        // getExtras is null when the activity starts without extras, and title then stays null
        // when passed to initHeader.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            order_value = bundle.getInt("order_value");
        }
        initHeader(title, false);
        initView();
    }

    private void initView() {
        receiptCustList = new ArrayList<>();
        receiptCustListOver = new ArrayList<>();
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);

        //设置下拉刷新和上拉加载更多的样式
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCust(true); //刷新调用
            }

            @Override
            public void onLoadMore() {
                loadCust(false); //加载更多调用
            }
        });
        adapter = new ReceiptRecyclerViewAdapter(this, receiptCustList);
        // loadCust checks adapter.isOverTime() after every page to decide whether to drop
        // customers that are not overdue.
        adapter.setOverTime(true);
        xRecyclerView.setAdapter(adapter);

        // Starts the first load, because loadCust only runs from the loading listener.
        xRecyclerView.setRefreshing(true);
        xRecyclerView.setEmptyView(res_text);
        // The empty view doubles as a retry button that starts a fresh refresh.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xRecyclerView.setRefreshing(true);
            }
        });
    }

    //刷新数据标识 isRefresh :true为刷新，false为加载更多
    private void loadCust(final boolean isRefresh) {
        // A refresh always restarts paging from the first row.
        if (isRefresh) {
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("startIndex", start_index);
        paramMap.put("row", PAGE_NUM);

        HttpUtil.callService(this, "getReceiptCustList", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outString = JSON.parseObject(result).getString("out");
                // Clearing happens before the empty check, so a refresh that returns no "out"
                // leaves the list empty.
                if (isRefresh) {
                    receiptCustList.clear();
                }
                // With no "out", the list is only redrawn, and neither start_index nor the no-more
                // state changes.
                if (Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                }else {
                    List<ReceiptCust> list = JSON.parseArray(outString,ReceiptCust.class);
                    if (list.size() > 0) {
                        receiptCustList.addAll(list);
                        // For example, 13 rows against a page size of 20 means the server has
                        // nothing further, so load-more is switched off.
                        if (list.size() < PAGE_NUM) {
                            xRecyclerView.setNoMore(true);
                        }
                    } else {
                        xRecyclerView.setNoMore(true);
                    }
                    // Re-filters the whole accumulated list, not only the new page, copying rows
                    // with is_overtime equal to 1 into the buffer and then swapping them back into
                    // the adapter's list.
                    if(adapter.isOverTime()){//显示已到期，就把未到期的客户移除掉
                        receiptCustListOver.clear();
                        for(int i=0;i<receiptCustList.size();i++){
                            if(receiptCustList.get(i).getIs_overtime()==1){
                                receiptCustListOver.add(receiptCustList.get(i));
                            }
                        }
                        receiptCustList.clear();
                        receiptCustList.addAll(receiptCustListOver);
                    }
                    // The offset grows by the unfiltered page size, so it stays aligned with the
                    // server: a first page of 20 rows with 5 overdue leaves 5 rows shown and
                    // start_index at 20.
                    start_index = start_index + list.size();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends whichever indicator matches the kind of load that started this request.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the rows already loaded are kept and only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
