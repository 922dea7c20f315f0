/*
 * Lists the shared orders of the stored factory in a paged XRecyclerView. Pull-to-refresh and
 * load-more both call loadOrder, which asks "getOrderListByShare" for 10 rows starting at
 * start_index and merges the parsed Order records into orderList. The adapter is built on the
 * first successful non-empty response and shares that same list, so later pages only need
 * notifyDataSetChanged. start_index counts rows loaded so far and is reset on refresh.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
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
 * 分享完工订单
 *
 */
@ContentView(R.layout.share_list)
public class OrderFinishActivity extends BaseActivity {


    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    private OrderRecyclerViewAdapter adapter;

    /**
     * Mutated in place and read by the adapter, so it must never be reassigned after the adapter
     * is built.
     */
    private List<Order> orderList;

    /**
     * Offset of the next page, equal to the number of rows already loaded.
     */
    private int start_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(this, R.color.theme_white, true);
        initHeader("分享照片", false);
        initView();
    }



    private void initView() {


        orderList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);

        //刷新样式
        xRecyclerView.setRefreshProgressStyle(22);
        //加载更多的样式
        xRecyclerView.setLoadingMoreProgressStyle(7);
        //修改下拉刷新的箭头图片
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);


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

        //主动刷新
        xRecyclerView.setRefreshing(true);
        //刷新
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state text starts a fresh refresh.
                xRecyclerView.setRefreshing(true);
            }
        });

        // res_text is shown in place of the list when it has no rows.
        xRecyclerView.setEmptyView(res_text);
        // The dialog is removed in onFinished once the first request ends.
        showDialogLoadView();


    }



    /**
     *
     * @param isRefresh 是否刷新
     */
    private void loadOrder(final boolean isRefresh) {

        if (isRefresh) {
            // Reset before building params so a refresh always requests from index 0.
            start_index = 0;
        }

        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("startIndex", start_index);//起始记录索引
        // Page size 10 is also the threshold used below to detect the last page.
        paramMap.put("row", 10);//获取10条记录

        HttpUtil.callService(this,"getOrderListByShare", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // 解析out
               String outString = JSON.parseObject(result).getString("out");

                // Old rows are cleared only when the response arrives, so they stay visible during
                // the refresh.
                if (isRefresh) {
                    orderList.clear();
                    start_index = 0;
                }

                // A refresh with empty "out" leaves the list cleared and start_index at 0, and the
                // adapter is only notified if it already exists.
                if (isRefresh && Utils.isNull(outString)) {
                    //全部删除
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    //转成list
                    List<Order> list = JSON.parseArray(outString, Order.class);
                    // parseArray can return null, for example when "out" is empty on a load-more,
                    // so it is normalised to an empty list.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (list.size() > 0) {

                        orderList.addAll(list);
                        // A short page marks the end: 7 rows means no further load-more is
                        // offered.
                        if (list.size() < 10) {
                            xRecyclerView.setNoMore(true);
                        }
                    }

                    //记录最新索引值
                    start_index = start_index + list.size();

                    //通知数据改变
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Built once on the first response, bound to orderList and switched to
                        // share mode before being attached.
                        adapter = new OrderRecyclerViewAdapter(OrderFinishActivity.this, orderList, xRecyclerView);
                        //分享列表
                        adapter.setShare(true);
                        xRecyclerView.setAdapter(adapter);
                    }
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();

                // The indicator that is stopped matches the kind of load that started the request.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }

                removeLoadView();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the list is left as it is, and the adapter is only notified again.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


}
