/*
 * Shows one production-progress record of an order and lets users mark its nodes complete. On
 * create it reads the order fields from the intent extras and builds a header above the node list,
 * holding progress text, a read-only seek bar, worker names and a horizontal image strip. It then
 * fetches "getOrderNode" and shows the record at the passed position. A node can be completed in
 * four ways: a single photo Base64-encoded on an xUtils task and sent by postToServer; a batch of
 * shipping photos encoded on a single-thread executor and sent by completeToPost once the user has
 * also confirmed; and the photo-less public methods packageSendProduct and clickFinish. Each
 * upload callback stores the response body in resultString and signals the shared handler, which
 * resets the upload flags, reports the outcome and reloads on success.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.MyImageRvAdapter;
import com.fenlavan.app.identify.adapter.ProductProgressDetailRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.JoinMember;
import com.fenlavan.app.identify.entify.ProjectProductProgress;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_product_progress_detail)
public class ProductProgressDetailActivity extends BaseActivity {
    /**
     * Sent with every request this screen makes, from the fetch to each node upload.
     */
    private String order_id;
    /**
     * Index into the array returned by getOrderNode; it picks which record this screen shows, and
     * defaults to 0.
     */
    private int position;
    private String finish_time;
    /**
     * Status code. Value 2 together with role "2" shows the edit button. Value 3 counts as
     * finished: refreshData sets it when the percent reaches 100, it blocks member editing, and it
     * routes photo uploads to editOrderPipelineSuccess.
     */
    private int statue;
    /**
     * Only handed to the node adapter.
     */
    private int order_step;
    /**
     * Taken from the extras and sent by clickFinish, packageSendProduct and completeToPost,
     * whereas postToServer and selectJoinMember use the content_id of the loaded record instead.
     */
    private String content_id;
    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    /**
     * Inflated once and added as the list header, so the summary scrolls together with the node
     * rows.
     */
    private View mHeaderView;
    ProductProgressDetailRecyclerViewAdapter adapter;
    /**
     * Shared by reference with the adapter; refreshData clears and refills it in place so the
     * adapter sees new nodes without being rebuilt.
     */
    LinkedList<ProjectProductProgress.NodeListBean> listNodeInfo;
    private TextView tv_current, tv_content, tv_percent;
    private TextView joinMemberTV;
    /**
     * Image string of the loaded record handed to MyImageRvAdapter; it starts empty, so the strip
     * is empty until the first load.
     */
    private String productImages = "";
    private RecyclerView productImagesRV;
    private MyImageRvAdapter productImagesAdapter;
    private SeekBar sb_Progress;
    private SuperTextView proTypeNameSTV;
    /**
     * Toggled by the text button and readable through isEdit() by code outside this class.
     */
    private boolean isEdit = false;
    @ViewInject(R.id.textButton)
    private Button textButton;
    /**
     * Starts as an empty object so that it is non-null before the first response replaces it with
     * the selected array element.
     */
    private ProjectProductProgress projectProductProgress;
    /**
     * Base64 strings of the chosen shipping photos, filled on the executor thread and read by
     * completeToPost.
     */
    private ArrayList<String> listProductImgCode = new ArrayList<>();
    /**
     * Created lazily by zipImageWithThread; having a single thread means photo batches are encoded
     * one after another.
     */
    private ExecutorService mExecutorService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before getData, because the fetch needs order_id from the extras and
        // its callbacks use the adapter and the list view that initView creates.
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("项目进程", false);
        initView();
        getData();
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted, while an encoding task that is already
        // queued still runs to its end.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        super.onDestroy();
    }

    private void initView() {
        // Role read from local storage; "2" enables editing and member selection here, and this
        // value is captured by the member click listener below.
        String role_id = mLocalStorage.getString("role_id", "");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("position", 0);
            order_id = extras.getString("order_id");
            finish_time = extras.getString("finish_time", "");
            content_id = extras.getString("content_id", "");
            statue = extras.getInt("statue");
            order_step = extras.getInt("order_step", 0);
        } else {
            // finish() only schedules closing; the rest of this method still runs, using the
            // default field values.
            finish();
        }
        // Example: role "2" with status 2 shows the button, while role "2" with status 3 hides it.
        if ("2".equals(role_id) && this.statue == 2) {
            textButton.setVisibility(View.VISIBLE);
        }else{
            textButton.setVisibility(View.GONE);
        }
        textButton.setText("编辑");
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the label between the two texts, then redraws the rows so
                // each row can be rebuilt for the new mode.
                isEdit = !isEdit;
                if (isEdit)
                    textButton.setText("完成");
                else
                    textButton.setText("编辑");

                setEdit(isEdit);
                adapter.notifyDataSetChanged();
            }
        });
        // Writes the initial false value back through the setter before any row is drawn.
        setEdit(isEdit);

        mHeaderView = View.inflate(this, R.layout.layout_product_progress_detail_header, null);
        tv_current = (TextView) mHeaderView.findViewById(R.id.tv_current);
        tv_content = (TextView) mHeaderView.findViewById(R.id.tv_content);
        sb_Progress = (SeekBar) mHeaderView.findViewById(R.id.sb_Progress);
        // Returning true consumes every touch, so the bar cannot be dragged and only shows the
        // value that refreshData sets.
        sb_Progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;//禁止拖动
            }
        });
        proTypeNameSTV = (SuperTextView) mHeaderView.findViewById(R.id.proTypeNameSTV);
        joinMemberTV = (TextView) mHeaderView.findViewById(R.id.joinMemberTV);
        productImagesRV = (RecyclerView) mHeaderView.findViewById(R.id.productImagesRV);
        tv_percent = (TextView) mHeaderView.findViewById(R.id.tv_percent);

        joinMemberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is made at click time, so it uses the status as it is then;
                // refreshData may already have raised it to 3 after loading.
                if (statue != 3 && "2".equals(role_id)) {
                    selectJoinMember();
                }
            }
        });

        LinearLayoutManager imageManager = new LinearLayoutManager(this);
        imageManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productImagesRV.setLayoutManager(imageManager);
        // The adapter gets the empty initial string here; refreshData passes the real value after
        // each load.
        productImagesAdapter = new MyImageRvAdapter(productImages, this);
        productImagesRV.setAdapter(productImagesAdapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        // Only pull-to-refresh is active. onRefresh reruns getData, and that request's onFinished
        // or onError calls refreshComplete to stop the indicator.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        listNodeInfo = new LinkedList<>();
        projectProductProgress = new ProjectProductProgress();
        // The adapter receives the shared node list and the intent values; the status is updated
        // later through setStatue.
        adapter = new ProductProgressDetailRecyclerViewAdapter(this, listNodeInfo, order_step, order_id, statue, finish_time, content_id,
                xRecyclerView);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.addHeaderView(mHeaderView);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * Turns the record's current workers into JoinMember entries, all checked, then flattens each
     * entry to an "id;name" string for the picker. For example, a worker with id "7" gives "7;"
     * followed by the worker's name.
     */
    private void selectJoinMember() {
        List<ProjectProductProgress.WorkEmployeeListBean> workEmployeeList = projectProductProgress.getWorkEmployeeList();
        List<JoinMember> listJoinMembers = new ArrayList<>();
        for (int i = 0; i < workEmployeeList.size(); i++) {
            JoinMember joinMember = new JoinMember();
            joinMember.setUser_id(workEmployeeList.get(i).getWorkEmployeeId());
            joinMember.setUser_name(workEmployeeList.get(i).getWorkEmployeeName());
            joinMember.setChecked(true);
            listJoinMembers.add(joinMember);
        }
        Bundle bundle = new Bundle();
        // The list is never null here; when there are no workers the "joinMembers" extra is simply
        // left out of the bundle.
        if (listJoinMembers != null && listJoinMembers.size() > 0) {
            ArrayList<String> users = new ArrayList<>();
            for (int i = 0; i < listJoinMembers.size(); i++) {
                StringBuffer sb = new StringBuffer();
                sb.append(listJoinMembers.get(i).getUser_id());
                sb.append(";");
                sb.append(listJoinMembers.get(i).getUser_name());
                users.add(sb.toString());
            }
            bundle.putStringArrayList("joinMembers", users);
            Log.e("users", "users_pass" + JSON.toJSONString(users).toString());
        }
        bundle.putString("content_id", projectProductProgress.getContent_id());
        bundle.putString("order_id", this.order_id);
        bundle.putInt("type", 2);
        // Request code 101 is below 1000, so onActivityResult reloads the record with getData
        // whatever the picker returns.
        openActivityForResult(OrderPipeLineAddJoinMemberActivity.class, 101, bundle, false);
    }

    /**
     * Pushes the loaded record into the header and the node list. The percent text such as "40%"
     * has its '%' at index 2, so substring(0, 2) is "40" and the bar is set to 40.
     */
    private void refreshData() {
        tv_current.setText(Utils.getNullString(projectProductProgress.getCourse()));
        proTypeNameSTV.setRightString(Utils.getNullString(projectProductProgress.getType_name()));
        String percent = projectProductProgress.getPercent();
        tv_percent.setText(percent);
        tv_content.setText(projectProductProgress.getContent());
        int i = percent.indexOf('%');
        joinMemberTV.setText(getWorkers(projectProductProgress.getWorkEmployeeList()));
        int n = Integer.parseInt(percent.substring(0, i));
        // At 100 the screen switches to finished: status becomes 3 and the edit button is hidden
        // before the adapter gets the new status.
        if (n == 100) {
            statue = 3;
            Log.e("statue", "statue--ProductProgressDetailActivity----" + statue);
            textButton.setVisibility(View.GONE);
        }
        sb_Progress.setProgress(n);
        // Clear and addAll on the same list object keep the adapter's reference valid.
        listNodeInfo.clear();
        listNodeInfo.addAll(projectProductProgress.getNode_list());
        productImages = projectProductProgress.getImage_url();
        productImagesAdapter.refreshData(productImages);
        adapter.setStatue(statue);
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins worker names with "、"; for example the names A, B and C give "A、B、C", and an empty
     * list gives "".
     */
    private String getWorkers(List<ProjectProductProgress.WorkEmployeeListBean> workEmployeeList) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < workEmployeeList.size(); i++) {
            if (i == 0) {
                sb.append(workEmployeeList.get(i).getWorkEmployeeName());
            } else {
                sb.append("、" + workEmployeeList.get(i).getWorkEmployeeName());
            }
        }
        return sb.toString();
    }

    /**
     * 获取过程数据
     */
    private void getData() {
        // The loading view shown here is removed in onFinished or onError.
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", order_id);
        // employeeType is 1 for role "4" and 0 for every other role, including a missing role.
        int employeeType = "4".equals(mLocalStorage.getString("role_id", "")) ? 1 : 0;
        paramMap.put("employeeType", employeeType);
        HttpUtil.callService(this, "getOrderNode", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject json = JSON.parseObject(result);
                    String outString = json.getString("out");
                    // The "out" field holds an array of records; the one at position is taken. If
                    // parsing yields null, the previous record is redrawn unchanged.
                    List<ProjectProductProgress> projectProductProgresses = JSON.parseArray(outString, ProjectProductProgress.class);
                    if (projectProductProgresses != null) {
                        projectProductProgress = projectProductProgresses.get(position);
                        Log.e("order_step", "content_id" + content_id);
                    }
                    refreshData();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                // Ends the pull-to-refresh animation that onRefresh started; it is repeated in
                // onError for the failure path.
                xRecyclerView.refreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                removeLoadView();
                xRecyclerView.refreshComplete();
                adapter.notifyDataSetChanged();
                super.onError(ex, isOnCallback);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes of 1000 and above carry images picked for a node, with the node index encoded as
        // requestCode - 1000, so code 1003 means node 3. Any lower code, such as 101 from the
        // member picker, triggers a reload.
        if (requestCode >= 1000) {
            if (resultCode == RESULT_OK) {
                final int position = requestCode - 1000;
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                Log.e("isSendPhoto", "---------------" + adapter.isSendPhoto);
                // The adapter's isSendPhoto chooses between the shipping batch of all chosen
                // photos and a single photo using only the first path.
                if (adapter.isSendPhoto){
                    // Encoding starts before the confirmation dialog opens; both the encoder and
                    // the confirm button call decideToPost, and whichever finishes second starts
                    // the upload.
                    this.zipImageWithThread(stringArrayListExtra);
                    sendProductPhoto();
                }else{
                    String path = stringArrayListExtra.get(0);
                    decideToPostData(path, position);
                }

            } else {
                // A cancelled or failed pick on these codes closes the screen.
                finish();
            }
        } else {
            getData();
        }
    }

    /**
     * Confirm marks the upload as requested and tries decideToPost. Cancel resets the encode
     * counter, but the encoded strings stay in listProductImgCode.
     */
    private void sendProductPhoto() {
        AlertDialog.showDialog(this, "提示", "发货拍照完成此节点吗？",
                "取消", "确定", new AlertDialogListener() {

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        showDialogLoadView("正在添加");
                        isUploadButtonClicked = true;
                        decideToPost();
                    }

                    @Override
                    public void onFirst(DialogInterface dialog) {
                        alreadyZipedNum = 0;
                    }
                });
    }

    /**
     * Only the confirm button starts encoding the chosen photo; cancel leaves everything as it
     * was.
     */
    private void decideToPostData(final String path, final int position) {
        AlertDialog.showDialog(this, "提示", "确认拍照完成此节点吗？",
                "取消", "确定", new AlertDialogListener() {

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        imageToBase64(path, position);
                    }

                    @Override
                    public void onFirst(DialogInterface dialog) {
                    }
                });
    }

    /**
     * 判断用户是否是本节点的人
     */
    private boolean isExits(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> list) {
        // True when the stored user_id matches the id of any worker on the node; an empty list
        // gives false.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            String user_id = list.get(i).getWork_userId();
            if (mLocalStorage.getString("user_id", "").equals(user_id)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Written on the OkHttp callback thread just before a message is sent, and read by the handler
     * on the main thread.
     */
    private String resultString;

    /**
     * 上传任务节点到服务器
     */
    private void postToServer(String result, int position) {
        // Utils.isNull decides whether the encoded image is usable; if it is not, the loading view
        // is removed and no request is sent.
        if (Utils.isNull(result)) {
            removeLoadView();
            toastShort("上传失败");
        } else {
            int loadType;
            // loadType is 0 when the current user is one of the node's workers and 1 otherwise;
            // position is the node index decoded in onActivityResult.
            loadType = isExits(projectProductProgress.getNode_list().get(position).getWork_userlist()) ? 0 : 1;

            Map<String, Object> params = new HashMap<String, Object>();
            String content_id = projectProductProgress.getContent_id();
            String node_id = projectProductProgress.getNode_list().get(position).getNode_id();
            String imageData = result;
            String factory_id = mLocalStorage.getString("factory_id", "");
            String company_id = mLocalStorage.getString("company_id", "");

            params.put("role_id", mLocalStorage.getString("role_id", ""));
            params.put("factory_id", factory_id);
            params.put("company_id", company_id);
            params.put("content_id", content_id);
            params.put("node_id", node_id);
            params.put("order_id", order_id);
            params.put("loadType", loadType);
            params.put("imageData", imageData);
            // A finished order (status 3) goes to editOrderPipelineSuccess together with
            // finish_time; any other status goes to pipelineSuccess.
            if (statue == 3) {
                //代表添加完成
                params.put("finish_time", finish_time);
                Log.e("finish_time", "-----finish_time------" + finish_time);
                String paramsJson = JSON.toJSONString(params);
                // OkHttp runs these callbacks off the main thread, so they touch no views and only
                // pass message 100 or 200 to the handler.
                HttpUtil.callServiceMutipart(mContext, "editOrderPipelineSuccess", paramsJson, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        resultString = response.body().string();
                        Log.e("response", "--" + resultString);
                        handler.sendEmptyMessage(100);
                    }
                });
            } else {
                String paramsJson = JSON.toJSONString(params);
                HttpUtil.callServiceMutipart(mContext, "pipelineSuccess", paramsJson, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        resultString = response.body().string();
                        Log.e("response", "--" + resultString);
                        handler.sendEmptyMessage(100);
                    }
                });
            }

        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views. Every message first clears isUploadButtonClicked and alreadyZipedNum and removes the
     * loading view, so a new upload can start afterwards.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isUploadButtonClicked = false;
            alreadyZipedNum = 0;
            removeLoadView();
            switch (msg.what) {
                case 100:
                    JSONObject object = HttpUtil.parseReply(resultString);
                    if (object == null) {
                        toastShort("上传失败");
                        break;
                    }
                    int retCode = object.getIntValue("retCode");
                    String retMsg = object.getString("retMsg");
                    // retCode 0 marks the result OK for the calling screen and reloads the record;
                    // any other code shows retMsg and closes this screen.
                    if (retCode == 0) {
                        toastShort("操作成功");
                        setResult(RESULT_OK);
                        //刷新界面
                        getData();
                    } else {
                        toastShort(retMsg);
                        finish();
                    }
                    break;
                case 200:
                    toastShort("网络异常，请稍后操作");
                    break;
            }

        }
    };

    /**
     * 将图片转换成Base64编码的字符串后上传
     */
    private void imageToBase64(final String path, final int position) {
        showDialogLoadView("正在上传");
        // doBackground runs off the main thread, while onSuccess and onError return to it, so
        // postToServer and the toast can touch views.
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                String imageData = ImageUtil.imageToBase64(path);
                if (imageData == null) {
                    // A null encoding becomes "" so that postToServer always receives a string.
                    imageData = "";
                }
                return imageData;
            }

            @Override
            protected void onSuccess(String imageData) {
                postToServer(imageData, position);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                toastShort("上传失败");
                removeLoadView();
            }

        });
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only stores the flag; the caller must redraw the adapter, as the text button's listener
     * does.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * 一键发货上传到服务器
     */
    public void packageSendProduct(ProjectProductProgress.NodeListBean nodeInfoBean) {
        // One-click shipping: loadType 4 with no image, sent to pipelineSuccess using the intent's
        // content_id.
        Map<String, Object> params = new HashMap<String, Object>();
        String node_id = nodeInfoBean.getNode_id();

        params.put("factory_id", mLocalStorage.getString("factory_id", ""));
        params.put("company_id", mLocalStorage.getString("company_id", ""));
        params.put("role_id", mLocalStorage.getString("role_id", ""));
        params.put("content_id", content_id);
        params.put("node_id", node_id);
        params.put("order_id", order_id);
        params.put("loadType", 4);
        String paramsJson = JSON.toJSONString(params);

        HttpUtil.callServiceMutipart(mContext, "pipelineSuccess", paramsJson, true, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("response", "--戳错了");
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * 将节点完成上传到服务器
     */
    public void clickFinish(ProjectProductProgress.NodeListBean nodeInfoBean) {
        // Completes a node without a photo: loadType 2 sent to pipelineSuccess.
        Map<String, Object> params = new HashMap<String, Object>();
        String node_id = nodeInfoBean.getNode_id();

        params.put("company_id", mLocalStorage.getString("company_id", ""));
        params.put("factory_id", mLocalStorage.getString("factory_id", ""));
        params.put("role_id", mLocalStorage.getString("role_id", ""));
        params.put("content_id", this.content_id);
        params.put("node_id", node_id);
        params.put("order_id", order_id);
        params.put("loadType", 2);
        Log.e("node_id", "--node_id--" + node_id);
        String paramsJson = JSON.toJSONString(params);
        HttpUtil.callServiceMutipart(mContext, "pipelineSuccess", paramsJson, true, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("response", "--戳错了");
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Sends the shipping batch as loadType 3 for the node held by the adapter, with imageArray
     * holding one {"image_data": base64} map per encoded photo, in the order the photos were
     * picked.
     */
    private void completeToPost() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("company_id", mLocalStorage.getString("company_id", ""));
        params.put("factory_id", mLocalStorage.getString("factory_id", ""));
        params.put("role_id", mLocalStorage.getString("role_id", ""));
        params.put("content_id", this.content_id);
        params.put("node_id", adapter.getNode_id());
        params.put("order_id", order_id);
        Log.e("node_id", "--adapter--" + adapter.getNode_id());
        params.put("loadType", 3);
        Log.e("paramsJson", "begin" + params);
        List<Map<String, Object>> imageList = new LinkedList<>();
        for (int j = 0; j < listProductImgCode.size(); j++) {
            Map<String, Object> imageData = new HashMap<>();
            imageData.put("image_data", listProductImgCode.get(j));
            imageList.add(imageData);
        }
        params.put("imageArray", imageList);
        String paramsJson = JSON.toJSONString(params);
        Log.e("paramsJson", "begin");
        Log.e("paramsJson", paramsJson);
        HttpUtil.callServiceMutipart(mContext, "pipelineSuccess", paramsJson, true, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Set when the user confirms the shipping dialog and cleared once an upload starts or the
     * handler runs.
     */
    private boolean isUploadButtonClicked = false;
    /**
     * Counts finished encoding batches; the handler and the cancel button reset it to 0.
     */
    private int alreadyZipedNum = 0;

    private void decideToPost() {
        // Called from both the main thread (confirm) and the executor thread (encoding done);
        // clearing the flag inside the lock lets only one caller reach completeToPost.
        synchronized (this) {
            if (this.isUploadButtonClicked && isImageZipped()) {
                this.isUploadButtonClicked = false;
                completeToPost();
            }
        }
    }

    private boolean isImageZipped() {
        // The upload needs exactly one finished batch; any other count makes decideToPost wait.
        return alreadyZipedNum == 1;
    }

    private void zipImageWithThread(final ArrayList<String> imagelist) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (imagelist != null && imagelist.size() > 0) {
                        // The list is cleared before encoding, so it holds only the newest batch,
                        // one Base64 string per path.
                        listProductImgCode.clear();
                        for (int i = 0; i < imagelist.size(); i++) {
                            String codePath = imagelist.get(i);
                            Log.e("正在压缩第" + i + "张图片", "-----------");
                            String imageData = ImageUtil.imageToBase64(codePath);
                            listProductImgCode.add(imageData);
                        }
                    }
                    // The counter rises even for a null or empty list, so the upload can still go
                    // out with an empty imageArray. On an exception the counter stays unchanged
                    // and no upload starts.
                    alreadyZipedNum++;
                    decideToPost();
                } catch (Exception e) {
                    // The loading view exists only if the user has already confirmed, since
                    // sendProductPhoto's confirm button is what shows it.
                    if (isUploadButtonClicked) {
                        removeLoadView();
                    }
                    toastShort("上传失败");
                    isUploadButtonClicked = false;

                }
            }
        });
    }
}
