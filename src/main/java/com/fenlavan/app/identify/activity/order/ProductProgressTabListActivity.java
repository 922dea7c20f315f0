/*
 * Lists the progress nodes of an order's products and lets a node be completed by uploading a
 * photo. getData sends order_id and an employeeType flag to the getOrderNode service, refills
 * listData from the "out" array and redraws the list once the call ends. A picker result whose
 * request code is below 10000 names the row, and then a confirm dialog, a background Base64
 * encoding and a multipart post follow in that order. The HTTP callbacks send code 200 or 100 to
 * the handler, which reports the outcome, reloads the list on success and closes the page on
 * failure.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.ProductProgressListRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ProjectProductProgress;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_product_progress_list)
public class ProductProgressTabListActivity extends BaseActivity {

    /**
     * Static, so its value is shared by every instance of this activity; postToServer sends it as
     * the loadType parameter.
     */
    public static int loadType = 1;

    @ViewInject(R.id.rvProductList)
    private RecyclerView rvProductList;

    private List<ProjectProductProgress> listData;
    private ProductProgressListRecyclerViewAdapter adapter;

    /**
     * Read from the intent extras in initView; finish_time is sent only when statue is 3.
     */
    public String order_id, finish_time;

    /**
     * statue selects the upload endpoint (3 means editOrderPipelineSuccess) and is passed to the
     * adapter together with order_step; both are 0 when the extra is missing.
     */
    int statue, order_step;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar(ProductProgressTabListActivity.this, R.color.white, true);

        initHeader("产品信息", false);

        // initView must run before getData, so that order_id is read and listData and the adapter
        // exist when the response arrives.
        initView();
        getData();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order_id = bundle.getString("order_id", "");
            finish_time = bundle.getString("finish_time", "");
            statue = bundle.getInt("statue");
            order_step = bundle.getInt("order_step");
            Log.e("order_step", "产品信息收到" + order_step);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(ProductProgressTabListActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvProductList.setLayoutManager(layoutManager);

        // listData is shared with the adapter, so getData updates it in place with clear and
        // addAll instead of replacing it.
        listData = new LinkedList<>();
        adapter = new ProductProgressListRecyclerViewAdapter(ProductProgressTabListActivity.this, listData, order_id, statue,finish_time,order_step);
        rvProductList.setAdapter(adapter);

    }

    private void getData() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        //1 代表员工 0代表厂家
        paramMap.put("employeeType", ("4".equals(mLocalStorage.getString("role_id", ""))) ? 1 : 0);
        Log.e("employeeType", mLocalStorage.getString("role_id", ""));
        HttpUtil.callService(ProductProgressTabListActivity.this, "getOrderNode", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The rows are replaced only when checkResult accepts the response and the "out"
                // array parses to a non-null list; otherwise the previous rows stay.
                if (HttpUtil.checkResult(ProductProgressTabListActivity.this, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String outString = jsonObject.getString("out");
                    List<ProjectProductProgress> ProjectProductProgresses = JSON.parseArray(outString, ProjectProductProgress.class);
                    if (ProjectProductProgresses != null) {
                        listData.clear();
                        listData.addAll(ProjectProductProgresses);
                    }
                }
            }

            @Override
            public void onFinished() {
                // The loading view is removed and the list is redrawn when the call ends.
                super.onFinished();
                removeLoadView();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the rows are cleared, so the next redraw shows an empty list.
                listData.clear();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10000 with an OK result reloads the list.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            getData();
        }
        // Any smaller request code is taken as the row position; for example requestCode 3 later
        // uploads for listData.get(3). Only the first returned image path is used.
        if (requestCode<10000){
            if (resultCode == RESULT_OK){
                int position=requestCode;
                ArrayList<String> listImg = data.getStringArrayListExtra("select_result");
                String path = listImg.get(0);
                Log.e("path",path);
                decideToPostData(path,position);

            }
        }
    }

    /**
     * Nothing is uploaded until the user presses the second, confirm button; the first button does
     * nothing.
     */
    private void decideToPostData(final String path, final int position) {
        AlertDialog.showDialog(ProductProgressTabListActivity.this,
                "提示",
                "确认拍照完成此节点吗？",
                "取消",
                "确定",
                new AlertDialogListener() {
                    @Override
                    public void onSecond(DialogInterface dialog) {
                        imageToBase64(path,position);
                    }

                    @Override
                    public void onFirst(DialogInterface dialog) {}
                });
    }

    /**
     * The loading view is shown before the task starts and is removed on every end path: an
     * encoding error, the empty-result check in postToServer, or the handler.
     */
    private void imageToBase64(final String path, final int position) {
        showDialogLoadView("正在上传");
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                String imageData = ImageUtil.imageToBase64(path);
                // A null encoding becomes an empty string, so the task always returns a String and
                // null never reaches postToServer.
                if (imageData==null){
                    imageData="";
                }
                return imageData;
            }
            @Override
            protected void onSuccess(String result) {
                postToServer(result,position);
            }
            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                Log.e("error",ex.toString());
                toastShort("上传失败");
                // A failed encoding closes the whole page, not only the loading view.
                finish();
                removeLoadView();
            }
        });
    }

    /**
     * Builds the request from the row at position: its content_id and node id, plus order_id,
     * loadType, the stored factory_id and the Base64 image. The map is serialized to a JSON string
     * before it is sent.
     */
    private void postToServer(String result,int position) {
        // A result that Utils.isNull rejects gets the same failure handling as an encoding error:
        // toast, then close the page.
        if (Utils.isNull(result)) {
            removeLoadView();
            toastShort("上传失败");
            finish();
            return;
        }

        ProjectProductProgress projectProductProgress = listData.get(position);
        Map<String, Object> param = new HashMap<String, Object>();
        String content_id = projectProductProgress.getContent_id();
        String imageData = result;
        String factory_id = mLocalStorage.getString("factory_id", "");
        param.put("content_id", content_id);
        param.put("node_id", projectProductProgress.getNodeId());
        param.put("order_id", order_id);
        param.put("loadType", loadType);
        param.put("factory_id", factory_id);
        param.put("imageData", imageData);

        // Status 3 adds finish_time and posts to editOrderPipelineSuccess; any other status posts
        // the same fields without it to pipelineSuccess.
        if (statue==3){
            param.put("finish_time",finish_time);
            String numbers = JSON.toJSONString(param);
            HttpUtil.callServiceMutipart(mContext, "editOrderPipelineSuccess", numbers, true, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp runs these callbacks on a worker thread, so the outcome goes to the
                    // handler as a message instead of touching views here: 100 for failure, 200
                    // for success.
                    handler.sendEmptyMessage(100);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once with string(), and checkResult decides between the
                    // success and failure message.
                    if (HttpUtil.checkResult(mContext, response.body().string())) {
                        handler.sendEmptyMessage(200);
                    }else {
                        handler.sendEmptyMessage(100);
                    }
                }
            });
        }else{
            String numbers = JSON.toJSONString(param);
            HttpUtil.callServiceMutipart(mContext, "pipelineSuccess", numbers, true, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(100);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (HttpUtil.checkResult(mContext, response.body().string())) {
                        handler.sendEmptyMessage(200);
                    }else{
                        handler.sendEmptyMessage(100);
                    }
                }
            });
        }
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper. Each
     * message first removes the loading view; code 200 sets RESULT_OK and reloads the list, and
     * code 100 shows a failure toast and closes the page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeLoadView();
            switch (msg.what) {
                case 100:
                    toastShort("上传失败");
                    finish();
                    break;
                case 200:
                    toastShort("上传成功");
                    setResult(RESULT_OK);
                    getData();
                    break;
            }
        }
    };


}
