/*
 * Shows a paged list of reminder orders for the stored factory, filtered by an order_value passed
 * in the launching intent. onCreate reads the title and order_value extras, then initView wires
 * the XRecyclerView, whose pull-to-refresh and load-more callbacks both go through loadOrder.
 * loadOrder posts getRemindOrder with startIndex and a row count of 10. Its callback appends the
 * parsed ReceiptCust rows to the list the adapter shares, and moves start_index forward by the
 * number of rows received.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

@ContentView(R.layout.activity_allcustbill)
public class AllCustBillActivity extends BaseActivity {

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    private ReceiptRecyclerViewAdapter adapter;
    private List<ReceiptCust> receiptCustList;

    /**
     * Defaults used when the intent carries no extras: an empty title and order_value 0.
     */
    private String title = "";
    private int order_value = 0;
    //分页索引
    private int start_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        Bundle bundle = getIntent().getExtras();
        // Without extras the activity still loads, using the defaults above.
        if (bundle!=null){
            title = bundle.getString("title");
            order_value = bundle.getInt("order_value");
        }
        initHeader(title, false);
        initView();
    }

    private void initView() {
        //数据初始化
        receiptCustList = new ArrayList<>();
        //获取Layout管理类
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        //设置方向为垂直
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        //设置布局Manager
        xRecyclerView.setLayoutManager(layoutManager);
        //设置下拉刷新的样式
        xRecyclerView.setRefreshProgressStyle(22);
        //设置上拉加载的样式
        xRecyclerView.setLoadingMoreProgressStyle(7);
        //设置下拉刷新时图片
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        //设置监听事件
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

        //创建适配器,并设置数据
        adapter = new ReceiptRecyclerViewAdapter(this,receiptCustList);
        adapter.setOverTime(true);
        //设置适配器
        xRecyclerView.setAdapter(adapter);
        //刷新
        xRecyclerView.setRefreshing(true);
        //点击空数据视图时重新刷新
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xRecyclerView.setRefreshing(true);
            }
        });
        //设置空数据视图
        xRecyclerView.setEmptyView(res_text);
    }

    /**
     * 获取提醒订单列表
     *
     * @param isRefresh true:刷新  false:加载更多
     */
    private void loadOrder(final boolean isRefresh) {
        // A refresh restarts from offset 0; load-more keeps the offset left by earlier responses.
        if (isRefresh) {
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id", "");

        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("order_value",order_value);
        paramMap.put("startIndex", start_index);
        // Page size 10; it must match the 10 checked in onSuccess, which treats a shorter page as
        // the last one.
        paramMap.put("row", 10);

        HttpUtil.callService(this, "getRemindOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jsonObject = JSON.parseObject(result);
                String outString = jsonObject.getString("out");
                // Clearing before adding makes a refresh replace the list instead of appending to
                // it. Resetting start_index here too keeps it equal to the list length after the
                // clear, even if another response moved it after this request went out.
                if (isRefresh) {
                    receiptCustList.clear();
                    start_index = 0;
                }
                // An empty out on refresh leaves the list empty; the notify redraws so the empty
                // view can show.
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<ReceiptCust> list = JSON.parseArray(outString, ReceiptCust.class);
                    // A null parse result is handled as an empty page, which ends load-more below.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (list.size() > 0) {
                        receiptCustList.addAll(list);
                        // Example: at offset 10, 7 rows come back; they are appended, no-more is
                        // set and start_index becomes 17.
                        if (list.size() < 10) {
                            xRecyclerView.setNoMore(true);
                        }
                    } else {
                        xRecyclerView.setNoMore(true);
                    }
                    start_index += list.size();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever spinner this call started, the refresh one or the load-more one.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Redraws the current list on failure without changing start_index, so a retry
                // asks for the same offset.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
