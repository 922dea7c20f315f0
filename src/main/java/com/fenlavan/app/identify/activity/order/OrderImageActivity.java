/*
 * Shows a paged two-column grid of work images for one order and node, lets the user switch the
 * grid into a selection mode, and passes the chosen image URLs to SharePicAcitivity. The order id,
 * node id and order type come from the launching intent's extras and are read in onCreate before
 * initView builds the list. XRecyclerView's refresh and load-more callbacks both go through
 * loadData, which fills workImageList (the list the adapter shows) and advances start_index as
 * pages arrive. When the share screen returns RESULT_OK for request 101, this screen closes too.
 */
package com.fenlavan.app.identify.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.main.SharePicAcitivity;
import com.fenlavan.app.identify.adapter.OrderImageRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.WorkImageInfo;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_image)
public class OrderImageActivity extends BaseActivity {

    /**
     * Header widgets are looked up on the inflated headerView rather than injected, because the
     * header is inflated separately from the activity's content layout.
     */
    private TextView factoryNameTV, classifyNameTV;
    private View headerView;
    @ViewInject(R.id.shareTV)
    private FancyButton shareTV;

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    /**
     * Same list instance the adapter was built with; loadData changes it in place and then
     * notifies the adapter.
     */
    private List<WorkImageInfo> workImageList;
    private OrderImageRecyclerViewAdapter adapter;
    /**
     * Server offset of the next page: reset to 0 on refresh and advanced by the raw row count of
     * each page received.
     */
    private int start_index = 0;
    /**
     * Page size sent as "row"; a page shorter than this marks the end of the data.
     */
    private int PAGE_NUM = 20;
    private String order_id, node_id, order_type;
    @ViewInject(R.id.textButton)
    private Button textButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("分享照片", false);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with a bundle.
        Bundle bundle = getIntent().getExtras();
        // Missing keys fall back to empty strings, and those are sent as they are in the
        // getWorkImage request.
        order_id = bundle.getString("order_id", "");
        node_id = bundle.getString("node_id", "");
        order_type = bundle.getString("order_type", "");
        initView();

    }

    private void initView() {
        textButton.setVisibility(View.VISIBLE);
        textButton.setText("选择");
        // Toggles selection mode. The button label shows the state (选择 while off, 取消 while on),
        // and the adapter gets the current list again before the redraw.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (!adapter.isSelect()) {
                        textButton.setText("取消");
                        adapter.setSelect(true);
                        adapter.setSelectList(workImageList);
                        adapter.notifyDataSetChanged();
                    } else {
                        textButton.setText("选择");
                        adapter.setSelect(false);
                        adapter.setSelectList(workImageList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Inflated with a null parent and added as an XRecyclerView header, so it sits above the
        // grid rows.
        headerView = View.inflate(OrderImageActivity.this, R.layout.activity_share_pic_header, null);
        factoryNameTV = (TextView) headerView.findViewById(R.id.factoryNameTV);
        classifyNameTV = (TextView) headerView.findViewById(R.id.classifyNameTV);
        xRecyclerView.addHeaderView(headerView);
        String factory_name = mLocalStorage.getString("factory_name", "");
        factoryNameTV.setText(factory_name);
        // The header shows the factory name cached in local storage and the order type passed in
        // by the caller.
        classifyNameTV.setText(order_type);

        workImageList = new ArrayList<WorkImageInfo>();
        // Two image tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        xRecyclerView.setRefreshing(true);
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state text asks the list to refresh again.
                xRecyclerView.setRefreshing(true);

            }
        });
        xRecyclerView.setEmptyView(res_text);
        adapter = new OrderImageRecyclerViewAdapter(OrderImageActivity.this, workImageList);
        xRecyclerView.setAdapter(adapter);
        // The loading dialog is dismissed by removeLoadView in loadData's onFinished.
        showDialogLoadView();
        shareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing goes ahead only when the package com.tencent.mm is installed; otherwise
                // a toast explains and nothing opens.
                if (AppUtil.isInstallApp(OrderImageActivity.this, "com.tencent.mm")) {
                    shareReady();
                } else {
                    toast("系统检测您还未安装微信客户端，请安装后继续分享");

                }
            }
        });

    }

    /**
     * Gets the selected URLs from the adapter and opens the share screen with them under "urls"; a
     * null or empty selection shows a toast instead. Request code 101 is the one onActivityResult
     * checks.
     */
    private void shareReady() {
        if (adapter != null) {
            ArrayList<String> urls = adapter.getUrls();
            if (urls != null && urls.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("urls", urls);
                openActivityForResult(SharePicAcitivity.class, 101, bundle, false);

            } else {
                toast("请选择照片");
            }
        }

    }

    /**
     * Fetches one page from the getWorkImage service. A refresh restarts at offset 0 and replaces
     * the list, and a load-more appends. Example with PAGE_NUM 20: two full pages leave
     * start_index at 40, and a third page of 7 rows moves it to 47 and turns off further
     * load-more.
     */
    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", order_id);
        paramMap.put("node_id", node_id);
        paramMap.put("startIndex", start_index);
        paramMap.put("row", PAGE_NUM);
        HttpUtil.callService(this, "getWorkImage", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                // The page data sits under the "out" key of the response object.
                String outString = JSON.parseObject(result).getString("out");
                // The list is cleared only when the response arrives, so the old images stay
                // visible while a refresh is in flight.
                if (isRefresh) {
                    workImageList.clear();
                }
                // An empty "out" on refresh leaves the list empty and only redraws, so the empty
                // view can show.
                if (isRefresh && Utils.isNull(outString)) {
                    adapter.notifyDataSetChanged();
                } else {
                    List<WorkImageInfo> list = JSON.parseArray(outString, WorkImageInfo.class);
                    if (list != null && list.size() > 0) {
                        if (list.size() < PAGE_NUM)
                            xRecyclerView.setNoMore(true);

                        for (int i = 0; i < list.size(); i++) {
                            // Entries with a null or empty work_image are not added, so they never
                            // become tiles.
                            if (list.get(i).getWork_image() != null && !"".equals(list.get(i).getWork_image())) {
                                workImageList.add(list.get(i));
                            }

                        }

                        // Advances by the server row count, skipped entries included, so the next
                        // offset stays in line with the server's rows. For example, 20 rows with 3
                        // blank images add 17 tiles but move the offset by 20.
                        start_index = start_index + list.size();
                        if (adapter != null) {
                            // A refresh hands the adapter the whole list through setSelectList,
                            // and a load-more goes through addSelectList.
                            if (isRefresh) {
                                adapter.setSelectList(workImageList);
                            } else {
                                adapter.addSelectList(workImageList);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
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
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure the list is left as it was and only redrawn.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the share screen reports success for the request started in
        // shareReady.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            finish();
        }
    }

}
