/*
 * Shows the images recorded for one progress node in a four-column grid under a header showing the
 * current step. The extras carry a JSON array "work_list", parsed into image beans, plus the ids
 * handed to the adapter; each bean becomes a one-entry map under "work_image". When a screen
 * started with request code 111 returns OK, it passes OK back to its own caller and closes.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.MyImageRvWithLabelAdapter;
import com.fenlavan.app.identify.entify.ProjectProductProgress;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_progress_image_detail)

public class ProductProgressPackageImageDetailActivity extends BaseActivity {
    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    MyImageRvWithLabelAdapter adapter;
    private LinkedList<Map<String, String>> listInfo;
    private String current;
    private List<ProjectProductProgress.NodeListBean.LastImagelistBean> workUserlist;
    private String order_id;
    private String node_id;
    private String content_id;
    private View mHeaderView;
    private SuperTextView currentStepSTV;
    /**
     * Defaults to false when the extra is missing and is handed to the adapter.
     */
    private boolean isLastNode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("进程详情", false);
        initStatusBar(this, R.color.white,true);
        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String work_list = bundle.getString("work_list");
            current = bundle.getString("current");
            order_id = bundle.getString("order_id");
            content_id = bundle.getString("content_id");
            node_id = bundle.getString("node_id");
            isLastNode = bundle.getBoolean("isLastNode", false);
            // When "work_list" is missing, parseArray returns null and no images are added.
            workUserlist = JSON.parseArray(work_list, ProjectProductProgress.NodeListBean.LastImagelistBean.class);
        }
        mHeaderView = View.inflate(mContext, R.layout.activity_product_progress_image_detail_header, null);
        currentStepSTV = (SuperTextView) mHeaderView.findViewById(R.id.currentStepSTV);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        xRecyclerView.setLayoutManager(gridLayoutManager);
        listInfo = new LinkedList<>();
        // The adapter holds the same listInfo instance that createData fills afterwards.
        adapter = new MyImageRvWithLabelAdapter(order_id, content_id, node_id, current, listInfo, this);
        adapter.setLastNode(isLastNode);
        // Refresh and load-more are off because every image comes from the extras; nothing is
        // fetched later.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.addHeaderView(mHeaderView);
        xRecyclerView.setAdapter(adapter);
        // A null current shows through Utils.getNullString rather than as null.
        currentStepSTV.setRightString(Utils.getNullString(current));


        if (workUserlist != null) {
            createData(workUserlist);
        }


    }

    private void createData(List<ProjectProductProgress.NodeListBean.LastImagelistBean> workUserlist) {
        for (int i = 0; i < workUserlist.size(); i++) {
            Map<String, String> stringStringMap = new HashMap<>();
            // Each map holds only the "work_image" key; a null image is passed through
            // Utils.getNullString first.
            stringStringMap.put("work_image", Utils.getNullString(workUserlist.get(i).getWorkImageData()));
            listInfo.add(stringStringMap);
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the screen that opened this one also sees RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
