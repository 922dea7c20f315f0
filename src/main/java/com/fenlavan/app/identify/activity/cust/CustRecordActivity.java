/*
 * Lists one customer's payment records page by page from the "getPayRecord" service, keyed by the
 * cust_id passed in the intent extras. initView sets up the XRecyclerView, routes its refresh and
 * load-more callbacks to loadCust, starts a refresh and shows a loading dialog. The adapter is not
 * made in initView; it is created lazily from the first refresh response and shares the records
 * list. onFinished ends the matching spinner and removes the loading dialog after every request,
 * whether it succeeded or failed.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.RecordRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Record;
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

@ContentView(R.layout.activity_cust_record)
public class CustRecordActivity extends BaseActivity {

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    private RecordRecyclerViewAdapter adapter;
    /**
     * The adapter draws from this list directly, so loadCust changes it in place rather than
     * replacing it.
     */
    public List<Record> records;

    /**
     * Stays "" only when there are no extras; when extras exist but lack the key, Bundle.getString
     * returns null and that null is sent.
     */
    private String cust_id = "";        // 客户ID
    /**
     * Paging offset: reset to 0 on refresh and advanced by the size of each page received.
     */
    private int start_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white,true);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            cust_id = bundle.getString("cust_id");
        }
        initHeader("已回款", false);
        initView();
    }

    private void initView() {
        records = new ArrayList<>();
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
        // Only this call leads to loadCust running, and the adapter is created inside that first
        // refresh response.
        xRecyclerView.setRefreshing(true);
        xRecyclerView.setEmptyView(res_text);
        // The dialog is taken down in onFinished of the request.
        showDialogLoadView();
    }

    //刷新数据标识 isRefresh :true为刷新，false为加载更多
    private void loadCust(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("cust_id", cust_id);
        paramMap.put("startIndex", start_index);
        // Page size of 20, the same figure that is compared against below to detect the last page.
        paramMap.put("row", 20);

        HttpUtil.callService(this, "getPayRecord", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject obj = JSON.parseObject(result);
                // The adapter is created on the first refresh so that it exists before the notify
                // calls further down.
                if (isRefresh) {
                    // 首次刷新时创建适配器
                    if (adapter == null) {
                        adapter = new RecordRecyclerViewAdapter(CustRecordActivity.this, records);
                        xRecyclerView.setAdapter(adapter);
                    }
                }
                // On an empty "out" a refresh empties the list; otherwise it is only redrawn.
                if (Utils.isNull(obj.getString("out"))) {
                    if (isRefresh) {
                        records.clear();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    List<Record> list = JSON.parseArray(obj.getString("out"), Record.class);
                    // A refresh replaces the old rows rather than appending to them.
                    if (isRefresh) {
                        records.clear();
                    }
                    if (list.size() > 0) {
                        records.addAll(list);
                        // For example, a page of 7 rows is shorter than 20, so load-more is turned
                        // off.
                        if (list.size() < 20) {
                            xRecyclerView.setNoMore(true);
                        }
                    }
                    // Moves the offset past the rows just received, so the next load-more asks for
                    // the following page.
                    start_index = start_index + list.size();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
                // Runs after success and after error alike, so the loading dialog never stays up.
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The adapter can still be null here if no refresh response has arrived yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
