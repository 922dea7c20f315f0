/*
 * Shows the production-progress nodes of one order in a vertical list, loaded from the
 * "getOrderNode" service, and completes a node by uploading a photo of it. A photo result comes
 * back through onActivityResult with the row position as request code; the first selected path is
 * confirmed in a dialog, Base64-encoded on a background task, then posted to "pipelineSuccess", or
 * to "editOrderPipelineSuccess" with finish_time when statue is 3. The OkHttp callbacks store the
 * response body in resultString and post message 100 or 200 to the Handler, which reports the
 * outcome on the main thread and reloads the list after a successful upload. listData is shared by
 * the adapter and the upload step, which reads the node at that position.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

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
public class ProductProgressListActivity extends BaseActivity {
    @ViewInject(R.id.rvProductList)
    private RecyclerView rvProductList;
    /**
     * The same list instance is given to the adapter, so getData clears and refills it in place
     * rather than replacing it, and the upload step indexes it by request code.
     */
    private List<ProjectProductProgress> listData;
    private ProductProgressListRecyclerViewAdapter adapter;
    /**
     * Sent as "loadType" with the node upload; the list adapter sets it for the row whose photo
     * button was tapped (0 reshoot, 1 first photo).
     */
    public static int loadType = 1;
    public String order_id;
    public String finish_time;
    /**
     * statue 3 switches the upload to the edit endpoint; both values are also passed to the
     * adapter.
     */
    int statue,order_step;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("项目进程", false);
        initView();
        getData();
    }

    private void initView() {
        // Without extras, order_id and finish_time stay null and statue and order_step stay 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order_id = bundle.getString("order_id", "");
            finish_time = bundle.getString("finish_time", "");
            statue = bundle.getInt("statue");
            order_step = bundle.getInt("order_step");
            Log.e("order_step","产品信息收到"+order_step);
            Log.e("order_step","产品信息收到finish_time"+finish_time);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvProductList.setLayoutManager(layoutManager);
        listData = new LinkedList<>();
        adapter = new ProductProgressListRecyclerViewAdapter(this, listData, order_id, statue,finish_time,order_step);
        rvProductList.setAdapter(adapter);

    }

    private void getData() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        // employeeType is 1 only when the stored role_id is "4"; any other role, including a
        // missing one read as "", sends 0.
        paramMap.put("employeeType", "4".equals(mLocalStorage.getString("role_id", "")) ? 1 : 0);
        Log.e("employeeType", mLocalStorage.getString("role_id", ""));
        HttpUtil.callService(this, "getOrderNode", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(ProductProgressListActivity.this, result)) {
                    JSONObject object1 = JSON.parseObject(result);
                    String outString = object1.getString("out");
                    List<ProjectProductProgress> projectProductProgresses = JSON.parseArray(outString, ProjectProductProgress.class);
                    // When "out" is absent, parseArray gets null and returns null, so the previous
                    // rows are kept instead of cleared.
                    if (projectProductProgresses != null) {
                        listData.clear();
                        listData.addAll(projectProductProgresses);
                    }
                    // Any product with a null or empty node_list closes the screen; the loop does
                    // not stop, so several such products each show the toast.
                    for (int i = 0; i < listData.size(); i++) {
                        List<ProjectProductProgress.NodeListBean> node_list = listData.get(i).getNode_list();
                        if (node_list == null || node_list.size() == 0) {
                            Toast.makeText(ProductProgressListActivity.this, "该订单未分配流水线", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the loading view always goes
                // and the adapter is refreshed, showing an empty list after an error cleared it.
                super.onFinished();
                removeLoadView();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                listData.clear();

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10000 only reloads the nodes.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            getData();
        }
        // request codes below 10000 carry the list position of the photographed node
        if (requestCode < 10000 && resultCode == RESULT_OK) {
            int europePosition = requestCode;
            if (resultCode == RESULT_OK) {
                // The first selected path is used; the Intent and a non-empty list are taken as
                // given when the result is OK.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                String path = pathList.get(0);
                Log.e("path", path);
                decideToPostData(path, europePosition);


            }
        }

    }

    private void decideToPostData(String path, int europePosition) {
        // Cancel does nothing, so the chosen photo is dropped; only confirming starts the encode
        // and upload.
        AlertDialog.showDialog(this, "提示", "确认拍照完成此节点吗？", "取消", "确定", new AlertDialogListener() {
            @Override
            public void onFirst(DialogInterface dialog) {
            }

            @Override
            public void onSecond(DialogInterface dialog) {
                imageToBase64(path, europePosition);

            }
        });
    }

    private void imageToBase64(String path, int europePosition) {
        showDialogLoadView("正在上传");
        // Encoding runs on an xUtils background task; a null encoding is turned into "", which
        // postToServer then rejects through Utils.isNull.
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                String imageData = ImageUtil.imageToBase64(path);
                if (imageData == null) {
                    imageData = "";
                }
                return imageData;
            }

            @Override
            protected void onSuccess(String result) {
                postToServer(result, europePosition);

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // A failed encode shows the failure toast and closes the screen.
                Log.e("error", ex.toString());
                toastShort("上传失败");
                finish();
                removeLoadView();
            }
        });
    }

    private void postToServer(String result, int europePosition) {
        if (Utils.isNull(result)) {
            removeLoadView();
            toastShort("上传失败");
            finish();
        } else {
            // The position from the request code picks the product row whose content_id and node
            // id are sent with the image.
            ProjectProductProgress projectProductProgress = listData.get(europePosition);
            Map<String, Object> params = new HashMap<>();
            String content_id = projectProductProgress.getContent_id();
            String imageData = result;
            String factory_id = mLocalStorage.getString("factory_id","");
            params.put("content_id", content_id);
            params.put("node_id", projectProductProgress.getNodeId());
            params.put("order_id", order_id);
            params.put("loadType", loadType);
            params.put("factory_id", factory_id);
            params.put("imageData", imageData);

            String paramsJson;
            // For example, with statue 3 the params gain finish_time and go to
            // editOrderPipelineSuccess; with any other statue the same params without finish_time
            // go to pipelineSuccess.
            if (statue == 3) {
                params.put("finish_time", finish_time);
                paramsJson = JSON.toJSONString(params);
                HttpUtil.callServiceMutipart(mContext, "editOrderPipelineSuccess", paramsJson, true, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back off the main thread, so only a message code is posted
                        // and all UI work happens in the Handler.
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        // The body is read here and stored before message 100 is sent, so the
                        // Handler finds it already set.
                        resultString = response.body().string();
                        Log.e("response","--"+resultString);
                        handler.sendEmptyMessage(100);
                    }
                });
            } else {

                paramsJson = JSON.toJSONString(params);
                HttpUtil.callServiceMutipart(mContext, "pipelineSuccess", paramsJson, true, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        resultString = response.body().string();
                        Log.e("response","--"+resultString);
                        handler.sendEmptyMessage(100);
                    }
                });

            }

        }

    }

    /**
     * Written by the network callback and read by the Handler; only the latest response is held.
     */
    private String resultString;

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread's looper.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The loading view is removed for both the success and the network-failure message.
            removeLoadView();
            switch (msg.what){
                case 100:
                    JSONObject object1 = HttpUtil.parseReply(resultString);
                    // An unparsable reply shows the failure toast but leaves the screen open.
                    if (object1 == null) {
                        toastShort("上传失败");
                        break;
                    }
                    int retCode = object1.getIntValue("retCode");
                    String retMsg = object1.getString("retMsg");

                    // retCode 0 marks the result OK for the caller and reloads the nodes; any
                    // other code shows the server's retMsg and closes the screen.
                    if (retCode == 0) {
                        toastShort("上传成功");
                        setResult(RESULT_OK);

                        getData();

                    }else {
                        toastShort(retMsg);
                        finish();

                    }
                    break;
                case 200:
                    // A network failure only shows a toast; the screen stays open so the user can
                    // try again.
                    toastShort("网络异常，请稍后操作");
                    break;

            }

        }
    };
}
