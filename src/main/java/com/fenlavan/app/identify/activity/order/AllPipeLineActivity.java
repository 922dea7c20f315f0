/*
 * Lists the factory's pipelines in a vertical RecyclerView and lets the user open a screen that
 * creates a new one. onCreate reads the showList flag, builds the adapter around listPipeline,
 * then fetches getPipeline; the response replaces the list contents and the adapter is notified.
 * Coming back from a sub-screen with RESULT_OK triggers the same reload.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.PipelineRecyclerViewAdapterNew;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Pipeline;
import com.fenlavan.app.identify.util.HttpUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 全部流水线
 */
@ContentView(R.layout.activity_all_pipe_line)
public class AllPipeLineActivity extends BaseActivity {

    @ViewInject(R.id.rv_allPipeline)
    private RecyclerView rv_allPipeline;

    private PipelineRecyclerViewAdapterNew adapter;
    /**
     * One list instance shared with the adapter: loadData clears and refills it in place, so the
     * adapter must be notified afterwards instead of being given a new list.
     */
    private List<Pipeline> listPipeline;
    /**
     * Read from the showList extra, default false, and passed to the adapter unchanged.
     */
    boolean isCheckShow=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("选择流水线", false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isCheckShow = bundle.getBoolean("showList", false);
        }
        // The adapter must exist before loadData, whose callback notifies it.
        initView();
        loadData();
    }

    private void initView() {
        //流水线列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_allPipeline.setLayoutManager(linearLayoutManager);
        listPipeline = new LinkedList<>();
        adapter = new PipelineRecyclerViewAdapterNew(AllPipeLineActivity.this, listPipeline,isCheckShow);
        rv_allPipeline.setAdapter(adapter);

    }

    @Event(R.id.btn_addPipeline)
    private void addNewPipeline(android.view.View view) {
        // Opens the create screen for a result so that a newly created pipeline can trigger a
        // reload here.
        openActivityForResult(CreatePipelineActivity.class, 100, false);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showDialogLoadView("正在加载...");
        Map<String, Object> paramMap = new HashMap<>();
        // Pipelines are requested for the factory id kept in local storage.
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(AllPipeLineActivity.this, "getPipeline", paramMap,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (HttpUtil.checkResult(mContext, result)) {
                            JSONObject jsonObject = JSON.parseObject(result);
                            // The pipelines sit in the array under out.pipeline in the response.
                            JSONArray pipeline_list = jsonObject.getJSONObject("out").getJSONArray("pipeline");
                            List<Pipeline> pipelines = JSON.parseArray(pipeline_list.toJSONString(), Pipeline.class);
                            // A null parse result empties the list instead of leaving old entries
                            // on screen.
                            if (pipelines != null) {
                                listPipeline.clear();
                                listPipeline.addAll(pipelines);
                            } else {
                                listPipeline.clear();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        removeLoadView();
                        // Notifying here redraws the view from whatever listPipeline now holds,
                        // whether or not onSuccess changed it.
                        adapter.notifyDataSetChanged();
                        super.onFinished();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any sub-screen that returns RESULT_OK causes a full
        // reload.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }
}
