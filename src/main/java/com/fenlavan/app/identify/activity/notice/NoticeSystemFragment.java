/*
 * Lists system notices (send_type 2) for the stored factory and role in a pull-to-refresh
 * XRecyclerView with loading more turned off. onCreateViewLazy finds the views and attaches the
 * adapter to noticeListEntifies. onResumeLazy and each pull-to-refresh call loadData, which fills
 * that list in onSuccess and notifies the adapter in onFinished. The adapter holds the same list
 * object, so the list is changed in place and never replaced.
 */
package com.fenlavan.app.identify.activity.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.NoticeListRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.NoticeListEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统公告列表界面
 */
public class NoticeSystemFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built in initDate over noticeListEntifies; that list is cleared and refilled in place, so
     * the adapter keeps seeing the same object.
     */
    private NoticeListRecyclerViewAdapter adapter;
    //定义数据列表
    private List<NoticeListEntify> noticeListEntifies = new ArrayList<>();

    private XRecyclerView xrvNoticeListActivity;
    private LinearLayout llNoDataNoticeListActivity;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        initView();
        initDate();
        setListener();
    }

    private void setListener() {
    }

    private void initDate() {
        xrvNoticeListActivity.setRefreshProgressStyle(22);
        xrvNoticeListActivity.setLoadingMoreProgressStyle(7);
        xrvNoticeListActivity.setArrowImageView(R.drawable.arrow_downgrey);
        xrvNoticeListActivity.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            // Left empty; initView turns loading more off, so only a refresh triggers a load.
            @Override
            public void onLoadMore() {
            }
        });
        // The last argument is 2 here and 1 in the company list, matching each fragment's
        // send_type.
        adapter = new NoticeListRecyclerViewAdapter(activity, noticeListEntifies, 2);
        xrvNoticeListActivity.setAdapter(adapter);
    }

    private void loadData() {
        // The loading dialog opened here is closed in onFinished.
        showDialogLoadView();
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("role_id", mLocalStorage.getString("role_id", ""));
        map.put("send_type", 2); //1：公司公告 2：系统公告
        HttpUtil.callService(activity, "getFactoryNoticeList", map, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Only a result that HttpUtil.checkResult accepts touches the list; otherwise the
                // previous rows stay.
                if (HttpUtil.checkResult(activity, result)) {
                    // The notice array sits under the "out" key of the response JSON, e.g.
                    // {"out":[{...}]} gives one NoticeListEntify row.
                    String out = JSON.parseObject(result).getString("out");
                    List<NoticeListEntify> entifyList = JSON.parseArray(out, NoticeListEntify.class);
                    if (entifyList != null && entifyList.size() > 0) {
                        noticeListEntifies.clear();
                        noticeListEntifies.addAll(entifyList);
                        llNoDataNoticeListActivity.setVisibility(View.GONE);
                    } else {
                        // On a null or empty list the rows go and the no-data view is shown.
                        noticeListEntifies.clear();
                        llNoDataNoticeListActivity.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                // Notifying here covers both the filled and the cleared list with one call;
                // refreshComplete then ends the pull-to-refresh indicator.
                adapter.notifyDataSetChanged();
                xrvNoticeListActivity.refreshComplete();
            }
        });
    }

    private void initView() {
        xrvNoticeListActivity = (XRecyclerView) findViewById(R.id.xrvNoticeListActivity);
        llNoDataNoticeListActivity = (LinearLayout) findViewById(R.id.llNoDataNoticeListActivity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvNoticeListActivity.setLayoutManager(layoutManager);
        xrvNoticeListActivity.setLoadingMoreEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Fetches the list again each time onResumeLazy is called, not only when the page is first
        // created.
        loadData();
    }
}
