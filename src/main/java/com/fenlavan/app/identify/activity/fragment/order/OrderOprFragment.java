/*
 * Shows the operation history of a single order, identified by the "order_id" argument. Load-more
 * is disabled, so every refresh calls loadData, which sends order_id to the "orderOperation"
 * service. When HttpUtil.checkResultToast accepts the reply, loadData replaces the contents of
 * oprList, the list the adapter holds, with the parsed "out" array. A loading view is shown before
 * each request, and onFinished removes it and ends the refresh indicator.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.OrderOprRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderOper;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderOprFragment extends BaseFragment {

    private XRecyclerView xRecyclerView;

    OrderOprRecyclerViewAdapter mAdapter;
    private List<OrderOper> oprList;


    private CommonTextView res_text;

    private String order_id;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_orderopr);
        // Read once here and reused for every refresh.
        order_id = getArguments().getString("order_id");
        initView();

    }


    private void initView() {
        oprList = new ArrayList<>();

        xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);

        res_text = (CommonTextView) findViewById(R.id.res_text);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);


        // The history arrives in one request, so load-more is off and onLoadMore does nothing.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });


        oprList = new ArrayList<>();
        // The adapter keeps this list instance, and loadData edits it in place.
        mAdapter = new OrderOprRecyclerViewAdapter(getActivity(), oprList);
        xRecyclerView.setAdapter(mAdapter);
        xRecyclerView.setEmptyView(res_text);
        // Starts the first load once the view is built.
        xRecyclerView.setRefreshing(true);

    }

    private void loadData() {

        // Paired with removeLoadView in onFinished.
        showLoadView(getActivity());

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", order_id);

        HttpUtil.callService(getContext(), "orderOperation", paramMap, new RequestCallBack() {



            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only a reply accepted by checkResultToast changes the list, and a rejected one
                // leaves the previous rows in place.
                if (HttpUtil.checkResultToast(OrderOprFragment.this.getContext(), result)){

                    String outString = JSON.parseObject(result).getString("out");

                    List<OrderOper> list = JSON.parseArray(outString, OrderOper.class);
                    // Clearing before adding makes each successful refresh replace the list. An
                    // unparsable or null "out" value leaves the list empty.
                    oprList.clear();
                    if (list != null) oprList.addAll(list);




                }
                // Runs whether or not the reply was accepted, so the view always matches the list.
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();

                // Stops the pull-to-refresh indicator that setRefreshing(true) started.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });
    }

}
