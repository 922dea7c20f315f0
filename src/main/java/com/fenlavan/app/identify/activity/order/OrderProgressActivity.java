/*
 * Shows the progress of one order: a header with the completion percentage, the current stage and
 * a product image sits above a list of order nodes drawn by NodeRecyclerViewAdapter. onCreate
 * reads order_id and statue from the intent extras before initView builds the list, so the adapter
 * is created with the received order_id. loadData asks the getOrderNode service for that order,
 * hands the parsed OrderNode to the adapter and fills the header. Image picker results (request
 * 102) are Base64-encoded on a background task and given to the adapter, request 103 shows the
 * refresh indicator again, and a granted permission request 101 calls the adapter's selectImage.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.PicViewActivity;
import com.fenlavan.app.identify.adapter.NodeRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderNode;
import com.fenlavan.app.identify.entify.OrderNodeInfo;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_progress)
public class OrderProgressActivity extends BaseActivity {

    @ViewInject(R.id.leftButton)
    private ImageButton leftButton;
    @ViewInject(R.id.textButton)
    private Button textButton;
    @ViewInject(R.id.title_text)
    private TextView title_text;

    /**
     * Defaults to an empty string, so it is never null even when the intent has no extras; it is
     * sent as the order_id request parameter and given to the adapter.
     */
    private String order_id = "";
    /**
     * Created empty in initView and handed to the adapter as its backing list.
     */
    private List<OrderNodeInfo> nodeList;

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    /**
     * Found in the separately inflated header layout rather than injected, because they belong to
     * the header view and not to the activity's content layout.
     */
    private TextView progressTV, stageTV;
    private ImageView productImageIV;

    private NodeRecyclerViewAdapter adapter;

    /**
     * Order status from the "statue" extra; it stays 0 when the extra or the whole bundle is
     * missing. Together with role_id it decides whether the edit button is shown.
     */
    private int statue;

    /**
     * Edit mode flag, toggled by the text button and exposed through isEdit() and setEdit().
     */
    private boolean isEdit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(OrderProgressActivity.this, R.color.theme_white, true);

        title_text.setText("项目进程");

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this button and the system back key report RESULT_OK, so the caller gets an
                // OK result whenever the page is closed this way.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Extras must be read before initView, because initView passes order_id to the adapter and
        // uses statue for the edit button; reading them afterwards would give the adapter an empty
        // order_id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order_id = bundle.getString("order_id", "");
            statue = bundle.getInt("statue");
        }
        initView();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    private void initView() {

        String role_id = mLocalStorage.getString("role_id", "");
        Log.e("role_id", role_id + "statue----" + statue);
        // The edit button appears only when the stored role_id is "2" and the status is 2; for
        // example role_id "2" with statue 3 hides it. The click listener is attached in either
        // case.
        if ("2".equals(role_id) && statue == 2) {
            textButton.setVisibility(View.VISIBLE);
        } else {
            textButton.setVisibility(View.GONE);
        }
        textButton.setText("编辑");
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the mode and swaps the label between edit and done, then notifies
                // the adapter so every row is rebound.
                isEdit = !isEdit;

                if (isEdit) {
                    textButton.setText("完成");
                } else {
                    textButton.setText("编辑");
                }
                setEdit(isEdit);
                adapter.notifyDataSetChanged();
            }
        });
        // Starts in view mode, since isEdit is still false at this point.
        setEdit(isEdit);

        nodeList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(OrderProgressActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        // Only pull-to-refresh is used; loading more is switched off.
        xRecyclerView.setLoadingMoreEnabled(false);

        View headerView = LayoutInflater.from(OrderProgressActivity.this).inflate(R.layout.view_progress_header, null);
        progressTV = (TextView) headerView.findViewById(R.id.progressTV);
        stageTV = (TextView) headerView.findViewById(R.id.stageTV);
        productImageIV = (ImageView) headerView.findViewById(R.id.productImageIV);
        xRecyclerView.addHeaderView(headerView);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The adapter shares nodeList with the activity and also receives the recycler view and
        // the order_id.
        adapter = new NodeRecyclerViewAdapter(
                OrderProgressActivity.this,
                nodeList,
                xRecyclerView,
                order_id
        );

        xRecyclerView.setAdapter(adapter);

        // Shows the refresh indicator as the screen opens; loadData's onFinished calls
        // refreshComplete to end it.
        xRecyclerView.setRefreshing(true);
    }

    /**
     * Requests getOrderNode with the order_id; the callbacks update the adapter, the header text
     * and the refresh indicator.
     */
    private void loadData() {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);

        HttpUtil.callService(OrderProgressActivity.this, "getOrderNode", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The response's "out" field holds a JSON object string, parsed into a single
                // OrderNode and given to the adapter before the rows are redrawn.
                JSONObject jsonObject = JSON.parseObject(result);
                final String out = jsonObject.getString("out");
                final OrderNode orderNode = JSON.parseObject(out, OrderNode.class);
                adapter.setOrderNode(orderNode);

                adapter.notifyDataSetChanged();

                // Html.fromHtml lets the value show in red inside the fixed label; if getPercent
                // returns "40%", the label is followed by a red "40%". The stage line likewise
                // shows the course name plus the word for stage in red.
                progressTV.setText(Html.fromHtml("已完成总项目的：" + "<font color=\"red\">" + orderNode.getPercent() + "</font>"));
                stageTV.setText(Html.fromHtml("现已进行到：<font color=\"red\">" + orderNode.getCourse() + "阶段</font>"));

                final String imageUrl = orderNode.getImage_url();
                // The image and its click listener are set only when an image URL is present;
                // otherwise no click listener is set on the header image.
                if (!Utils.isNull(orderNode.getImage_url())) {
                    ImageUtil.display(productImageIV, imageUrl, ImageView.ScaleType.FIT_CENTER, R.drawable.image_default_rect);
                    productImageIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("imageUrl", imageUrl);
                            // The on-screen bounds of the header image are passed along with the
                            // URL, so PicViewActivity receives where the image sits on screen.
                            Rect rect = new Rect();
                            productImageIV.getGlobalVisibleRect(rect);
                            bundle.putParcelable("rect", rect);
                            openActivity(PicViewActivity.class, bundle, false);
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh indicator once the request has ended.
                xRecyclerView.refreshComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the adapter is still notified, so the rows show whatever data they
                // already held.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 is the image picker: a non-empty selection is stored and encoded, while an
        // empty selection or a non-OK result calls setFinishUpload(true) on the adapter.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // 获取返回的图片列表
                mSelectPath = data.getStringArrayListExtra("select_result");
                // mSelectPath has to be set before imageToBase64 starts, because the background
                // task reads this field rather than a parameter.
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    Log.i("onActivityResult", "mSelectPath.get(0)-----" + mSelectPath.get(0));
                    adapter.setSelectPath(mSelectPath);
                    imageToBase64();
                } else {
                    adapter.setFinishUpload(true);
                }
            } else {
                adapter.setFinishUpload(true);
            }
        }

        // Request 103 with an OK result shows the refresh indicator again.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            xRecyclerView.setRefreshing(true);
        }

    }

    /**
     * Written by the background task and read in its onSuccess; isloadImage is false while
     * encoding runs and becomes true only when it succeeds.
     */
    private String imageData;
    private boolean isloadImage;

    /**
     * Encodes the selected images off the main thread with the xUtils task manager. The loop
     * visits every path in mSelectPath and each pass assigns imageData, so with paths [a, b] the
     * value given to setOrderNodeImageData is b's encoding. Any exception ends in onError, which
     * calls setFinishUpload(true) on the adapter.
     */
    private void imageToBase64() {
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                isloadImage = false;
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    for (int j = 0; j < mSelectPath.size(); j++) {
                        String path = mSelectPath.get(j);
                        Map<String, String> hashMap = new HashMap<String, String>();
                        //编码图片(Base64)
                        imageData = ImageUtil.imageToBase64(path);
                    }
                }
                return "";
            }

            @Override
            protected void onSuccess(String result) {
                isloadImage = true;
                adapter.setOrderNodeImageData(imageData);

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                adapter.setFinishUpload(true);

            }
        });
    }


    /**
     * Paths returned by the picker under "select_result", shared between onActivityResult and the
     * encoding task.
     */
    private ArrayList<String> mSelectPath;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // For request 101, selectImage is called only when at least one result came back and the
        // first permission was granted; other request codes go to the superclass.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                adapter.selectImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * setEdit only stores the flag; a caller must notify the adapter itself, as the edit button's
     * listener does.
     */
    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
