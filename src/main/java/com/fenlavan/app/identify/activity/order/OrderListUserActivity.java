/*
 * Shows the orders that one record clerk entered on a chosen date, as a paged, pull-to-refresh
 * list under a summary row. onCreate reads the clerk id, name, date, rank position, order count
 * and total from the intent extras. initView then fills the summary views and wires the
 * XRecyclerView so that pulling down calls loadOrder(true) and scrolling to the end calls
 * loadOrder(false). loadOrder asks the getOrderListByRecordClerk service for ten rows starting at
 * start_index and appends them to orderList, the same list the adapter draws, so orderList and
 * start_index are the state shared between calls.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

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

@ContentView(R.layout.activity_orderlist_user)
public class OrderListUserActivity extends BaseActivity {
    //传递过来的信息
    private String title = "";//标题
    private String userName;//录入人
    private String create_user="";//录入人的id，用来获取订单列表
    private int num;//订单数
    private int position;//位置
    private long sum;//订单金额总计

    //选择的日期
    private String selectDate;

    //空视图
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    //分页变量
    private int start_index = 0;

    @ViewInject(R.id.sumTV)
    private TextView sumTV;

    @ViewInject(R.id.numTV)
    private TextView numTV;

    @ViewInject(R.id.positionTV)
    private TextView positionTV;

    @ViewInject(R.id.userNameTV)
    private TextView userNameTV;


    @ViewInject(R.id.orderRecyclerView)
    private XRecyclerView orderRecyclerView;
    private OrderRecyclerViewAdapter adapter;
    private List<Order> orderList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white,true);
        // Without extras the fields keep their defaults: title and create_user stay empty,
        // userName and selectDate stay null, and the numbers stay zero.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            title=bundle.getString("title");
            userName=bundle.getString("user_name");
            selectDate=bundle.getString("select_time");
            create_user=bundle.getString("user_id");
            position=bundle.getInt("position");
            num=bundle.getInt("num");
            sum=bundle.getLong("sum");
        }
        initHeader(title,false);
        initView();
    }

    private void initView() {
        sumTV.setText("总计：￥"+ Utils.currencyFormatToYuan(sum));
        numTV.setText("共"+num+"单");
        // Shows position plus one, so a passed position of 0 is displayed as rank 1.
        positionTV.setText((position+1)+"");
        userNameTV.setText(userName);
        //创建一个list，作为recycleView的数据的支撑
        orderList = new ArrayList<Order>();
        //创建一个布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置布局管理器为线性布局管理器，也就是竖直方向显示
        //也可以是水平方向显示，就是这个管理器的setOrientation方法设置参数设置
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //将布局管理器设置给便签视图的布局显示
        orderRecyclerView.setLayoutManager(layoutManager);
        orderRecyclerView.setRefreshProgressStyle(22);
        orderRecyclerView.setLoadingMoreProgressStyle(7);
        orderRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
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
        //构造适配器
        adapter = new OrderRecyclerViewAdapter(this, orderList,orderRecyclerView);
        adapter.setShowProgress(false);
        adapter.setShowEdit(false);
        adapter.setRank(true);
        adapter.setIsShowTop(0);

        orderRecyclerView.setAdapter(adapter);
        // loadOrder runs only from the loading listener, so this refresh is what fetches the first
        // page; the listener and adapter are set above so that it has both to work with.
        orderRecyclerView.setRefreshing(true);//自动刷新一次
        //添加空视图
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderRecyclerView.setRefreshing(true);
            }
        });
        // res_text serves as the empty view, and the click listener above lets a tap on it start
        // another refresh.
        orderRecyclerView.setEmptyView(res_text);
        // The loading dialog opened here is closed by removeLoadView in the request's onFinished.
        showDialogLoadView();
    }
    /**
     * Fetches one page of up to ten orders. A refresh resets start_index to 0 before the request;
     * a load-more keeps it, so the request continues where the last page ended.
     */
    private void loadOrder(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }
        //获取本地工厂ID
        String factory_id = mLocalStorage.getString("factory_id", "");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id",factory_id);
        paramMap.put("create_user",create_user);
        paramMap.put("startIndex",start_index);
        // The 10 here must match the 10 checked in onSuccess, because any page shorter than that
        // is taken as the last one.
        paramMap.put("row",10);
        paramMap.put("selectDate",selectDate);

        HttpUtil.callService(this, "getOrderListByRecordClerk", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The response is a JSON object whose out field holds the order array as a string.
                String outString = JSON.parseObject(result).getString("out");
                if (isRefresh) {
                    // Clearing happens only after a successful response, so a failed refresh keeps
                    // the old rows on screen.
                    orderList.clear();
                    start_index = 0;
                }
                // On a refresh with no out data, the cleared list is redrawn empty; on a
                // load-more, an empty out is passed to parseArray instead.
                if (isRefresh&&Utils.isNull(outString)){
                    adapter.notifyDataSetChanged();
                }else {
                    List<Order> list = JSON.parseArray(outString, Order.class);
                    if (list != null && list.size() > 0) {
                        orderList.addAll(list);
                        if (list.size() < 10) {
                            orderRecyclerView.setNoMore(true);
                        }
                    }
                    if (list != null) {
                        // Example: with start_index at 10, a page of 4 orders moves it to 14 and
                        // marks no more pages, while a full page of 10 moves it to 20 and leaves
                        // loading open.
                        start_index += list.size();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends whichever indicator this request was started under.
                if (isRefresh) {
                    orderRecyclerView.refreshComplete();
                } else {
                    orderRecyclerView.loadMoreComplete();
                }
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the list keeps its current rows, and this only redraws them.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
