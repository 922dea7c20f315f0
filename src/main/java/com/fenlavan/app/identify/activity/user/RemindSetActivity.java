/*
 * Pull-to-refresh list of remind items fetched from the "getRemindProject" service, with load-more
 * turned off. remindList is the list handed to the adapter: each successful load clears and
 * refills it in place and then notifies the adapter. The indicator is closed in onFinished after
 * success or error alike.
 */
package com.fenlavan.app.identify.activity.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.RemindRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.RemindInfo;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：设置提醒时间
 */
@ContentView(R.layout.activity_remind_set)
public class RemindSetActivity extends BaseActivity {

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    /**
     * Owned by this activity but shared with the adapter, so it must be changed in place rather
     * than replaced by a new list.
     */
    private List<RemindInfo> remindList;
    private RemindRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("设置提醒时间", false);

        initView();
    }

    private void initView() {
        remindList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The onRefresh listener is the only caller of loadData() in this class.
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new RemindRecyclerViewAdapter(this, remindList);
        xRecyclerView.setAdapter(adapter);
        // Put the list into its refreshing state as the screen opens.
        xRecyclerView.setRefreshing(true);
    }

    /**
     * 加载提醒项
     */
    private void loadData() {
        // Sent with an empty parameter string.
        HttpUtil.callService(this, "getRemindProject", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // "out" is parsed as a JSON array of RemindInfo; when the result is null the
                // method returns early and the items already shown stay.
                String out = JSON.parseObject(result).getString("out");
                List<RemindInfo> list = JSON.parseArray(out, RemindInfo.class);
                if (list == null) {
                    return;
                }
                remindList.clear();
                remindList.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the refresh indicator whichever way the request ended.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the list contents are left unchanged; the adapter is only told to
                // redraw.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
