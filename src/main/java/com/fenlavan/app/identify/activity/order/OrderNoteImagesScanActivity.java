/*
 * Shows the images attached to one node of an order as a two-column grid that pages ten at a time.
 * intData reads order_id and node_id from the intent extras. initView wires the XRecyclerView so
 * that pulling down calls loadOrder(true) and reaching the end calls loadOrder(false); tapping an
 * image opens PicViewActivity with its URL. loadOrder asks the getWorkImage service for ten rows
 * starting at start_index and appends them to imageUrls, the list the adapter draws, so
 * start_index and imageUrls are the state shared across calls. A RESULT_OK from a started activity
 * triggers a fresh refresh.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.PicViewActivity;
import com.fenlavan.app.identify.adapter.NodePicRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.WorkImages;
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

@ContentView(R.layout.activity_image_scan)
public class OrderNoteImagesScanActivity extends BaseActivity {
    private String order_id;
    private String node_id;

    //空视图
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    //分页变量
    private int start_index;

    @ViewInject(R.id.picRecyclerView)
    private XRecyclerView picRecyclerView;
    private NodePicRecyclerViewAdapter adapter;
    private ArrayList<WorkImages> imageUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        initStatusBar(this, R.color.theme_white,true);
        initHeader("图片列表",false);
        intData();
        initView();
    }

    /**
     * Expects the starting intent to carry extras; getExtras() returns null otherwise, and the
     * getString call below would then throw.
     */
    private void intData() {
        Bundle bundle= getIntent().getExtras();
        order_id=bundle.getString("order_id");
        node_id=bundle.getString("node_id");
        imageUrls=new ArrayList<>();
        Log.e("ImagesScanActivity","order_id"+order_id);
        Log.e("ImagesScanActivity","node_id"+node_id);
    }

    /**
     * imageUrls is replaced here before the adapter is built, so the adapter holds this list, and
     * the clear and addAll calls in loadOrder change what it shows.
     */
    private void initView() {

        //创建一个list，作为recycleView的数据的支撑
        imageUrls = new ArrayList<WorkImages>();
        //创建一个布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        picRecyclerView.setLayoutManager(layoutManager);
        picRecyclerView.setRefreshProgressStyle(22);
        picRecyclerView.setLoadingMoreProgressStyle(7);
        picRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        picRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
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
        adapter = new NodePicRecyclerViewAdapter(this, imageUrls,picRecyclerView);
        picRecyclerView.setAdapter(adapter);
        // loadOrder runs only from the loading listener set above, so this refresh is what fetches
        // the first page of images.
        picRecyclerView.setRefreshing(true);//自动刷新一次
        //添加空视图
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picRecyclerView.setRefreshing(true);
            }
        });
        // res_text is the empty view, and the click listener above lets a tap on it start another
        // refresh.
        picRecyclerView.setEmptyView(res_text);
        adapter.setOnItemClickListener(new NodePicRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // Passes the tapped item's string as imageUrl and a new, empty Rect under rect to
                // the viewer.
                Bundle bundle=new Bundle();
                bundle.putString("imageUrl",data);
                Rect rect = new Rect();
                bundle.putParcelable("rect", rect);
                Intent intent = new Intent(OrderNoteImagesScanActivity.this, PicViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Fetches one page of up to ten images for order_id and node_id. A refresh restarts at index
     * 0, while a load-more continues from the count loaded so far.
     */
    private void loadOrder(final boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id",order_id);
        paramMap.put("node_id",node_id);
        paramMap.put("startIndex",start_index);
        // The 10 here must match the 10 checked in onSuccess, because a shorter page is treated as
        // the last.
        paramMap.put("row",10);
        HttpUtil.callService(this, "getWorkImage", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outString = JSON.parseObject(result).getString("out");
                // Clearing happens only after a successful response, so a failed refresh leaves
                // the old images in place.
                if (isRefresh) {
                    imageUrls.clear();
                    start_index = 0;
                }
                // On a refresh with no out data, the cleared grid is redrawn empty; on a
                // load-more, an empty out goes to parseArray instead.
                if (isRefresh&&Utils.isNull(outString)){
                    adapter.notifyDataSetChanged();
                }else {
                    List<WorkImages> list = JSON.parseArray(outString, WorkImages.class);
                    if (list != null&&list.size()>0) {
                        imageUrls.addAll(list);
                        Log.e("list",list.size()+"");
                        if (list.size() < 10) {
                            picRecyclerView.setNoMore(true);
                        }
                    }

                    if (list != null) {
                        // Example: a first page of 10 sets start_index to 10, then a page of 7
                        // sets it to 17 and marks no more pages.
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
                    picRecyclerView.refreshComplete();
                } else {
                    picRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the grid keeps its current images, and this only redraws them.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, reloads the grid from the first page through
        // the refresh listener.
        if (resultCode == RESULT_OK) {
            if (picRecyclerView!=null){
                picRecyclerView.setRefreshing(true);
            }

        }
    }
}
