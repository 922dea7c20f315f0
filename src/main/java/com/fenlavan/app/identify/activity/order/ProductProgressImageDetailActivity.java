/*
 * Shows the workers of one progress step as a four-column grid under a header that displays the
 * current step. initView reads the ids and a JSON array of workers from the intent extras, builds
 * the adapter over listInfo, and createData fills listInfo with one map per worker, so this screen
 * and the adapter share that list. Pull-to-refresh and load-more are disabled, so the rows do not
 * change after start-up. When the screen started for request code 111 returns RESULT_OK, this
 * screen passes RESULT_OK on and closes.
 */
package com.fenlavan.app.identify.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

/**
 * 进程详情
 */
@ContentView(R.layout.activity_product_progress_image_detail)
public class ProductProgressImageDetailActivity extends BaseActivity {

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    private View mHeaderView;
    private SuperTextView currentStepSTV;

    private String current;
    private String order_id;
    private String node_id;
    private String content_id;
    private boolean isLastNode;

    MyImageRvWithLabelAdapter adapter;


    /**
     * One map per worker with the keys work_image, work_name and work_id; the same list object is
     * given to the adapter.
     */
    private LinkedList<Map<String, String>> listInfo;

    private List<ProjectProductProgress.NodeListBean.WorkUserlistBean> workUserlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("进程详情", false);
        initStatusBar(this, R.color.white, true);

        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without extras every id stays null, isLastNode stays false and no worker rows are built.
        if (bundle != null) {
            String work_list = bundle.getString("work_list");
            current = bundle.getString("current");

            order_id = bundle.getString("order_id");
            content_id = bundle.getString("content_id");
            node_id = bundle.getString("node_id");
            isLastNode = bundle.getBoolean("isLastNode",false);

            // work_list holds a JSON array of worker beans; the parsed list becomes rows only when
            // it is not null.
            workUserlist = JSON.parseArray(work_list, ProjectProductProgress.NodeListBean.WorkUserlistBean.class);


        }

        mHeaderView = View.inflate(mContext, R.layout.activity_product_progress_image_detail_header, null);
        currentStepSTV = (SuperTextView) mHeaderView.findViewById(R.id.currentStepSTV);


        // Four cells per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(gridLayoutManager);


        listInfo = new LinkedList<>();
        // The adapter gets the ids, the current step, this activity and listInfo while listInfo is
        // still empty; createData fills it in place later, and the last-node flag is passed right
        // after.
        adapter = new MyImageRvWithLabelAdapter(order_id,content_id,node_id,current,listInfo, this);
        adapter.setLastNode(isLastNode);
        xRecyclerView.setPullRefreshEnabled(false);  //不允许刷新
        xRecyclerView.setLoadingMoreEnabled(false);  //不允许加载更多

        // The header holding the current step sits above the grid; its text is set once the views
        // exist.
        xRecyclerView.addHeaderView(mHeaderView);
        xRecyclerView.setAdapter(adapter);

        currentStepSTV.setRightString(Utils.getNullString(current));

        if (workUserlist != null) {
            createData(workUserlist);
        }


    }


    /**
     * 将数据进行封装
     */
    private void createData(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> workUserlist) {

        // Each bean becomes a map of three strings, each passed through Utils.getNullString; two
        // workers add two maps, in list order.
        for (int i = 0; i < workUserlist.size(); i++) {
            Map<String, String> workInfo = new HashMap<>();
            workInfo.put("work_image", Utils.getNullString(workUserlist.get(i).getWork_userImage()));
            workInfo.put("work_name", Utils.getNullString(workUserlist.get(i).getWork_userName()));
            workInfo.put("work_id", Utils.getNullString(workUserlist.get(i).getWork_userId()));
            listInfo.add(workInfo);
        }

        // One notify after the loop redraws the list with every added map.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 with RESULT_OK is handled: RESULT_OK is set for this screen's
        // caller before finish. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            //下一页面成功返回时  回传结果并关闭
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
