/*
 * Runs a step-by-step setup screen that assigns a pipeline and a set of workers to each qualifying
 * product of one order, then submits the whole plan. loadData fetches the order's products into
 * productPipelineInfos, keeping only product classes "0" and "2", and hands the list to a pager
 * adapter that shows one product per page. Picker screens report back through onActivityResult,
 * whose request code encodes both the picker kind and the page index, and their results are
 * written into that shared list. CallBack moves forward only when the current page is complete and
 * on the last step calls saveData, while back navigation steps through pages via changeView before
 * the screen closes.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.PipelineSetViewPagerAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.JoinMember;
import com.fenlavan.app.identify.entify.Pipeline;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.entify.ProductPipelineInfo;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollViewPager;
import com.fenlavan.app.library.CommonTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 配置流水线
 */
@ContentView(R.layout.activity_pipeline)
public class OrderPipelineActivity extends BaseActivity {
    @ViewInject(R.id.nsvp_product_pipeline)
    NoScrollViewPager nsvp_product_pipeline;
    /**
     * Stays null until the first load finishes, so onActivityResult also reads it as the signal
     * that the page list exists.
     */
    private PipelineSetViewPagerAdapter adapter;

    /**
     * Base request code for the member picker; the page index is added to it, so page 3 uses 1003,
     * and every code from 1000 up to 9999 is read as a member result.
     */
    public static final int CHOOSE_JOIN_MEMBER = 1000;
    /**
     * Base request code for the pipeline picker; page 2 uses 10002, and every code at or above
     * 10000 is read as a pipeline result.
     */
    public static final int CHOOSE_PIPELINE = 10000;
    private String order_id = "";
    /**
     * Shared by loading, the adapter, picker results and saving; it is created in initView so
     * loadData's callbacks can add to it.
     */
    private List<ProductPipelineInfo> productPipelineInfos;
    /**
     * Zero-based index of the page on screen; titles display it plus one.
     */
    private int current = 0;
    /**
     * A picker result that arrives before the page list has loaded is kept here until it has.
     */
    private int pendingRequestCode;
    private int pendingResultCode;
    private Intent pendingData;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("配置流水线", false);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Without extras, order_id stays the empty string and is sent that way.
            order_id = b.getString("order_id");
        }
        // initView must run before loadData, since the success callback adds to
        // productPipelineInfos and would fail on a null list.
        this.initView();
        this.loadData();

    }
    private void loadData() {
        this.showDialogLoadView("正在加载...");
        Map<String, Object> paramMap = new HashMap<>();
        // Missing factory_id in local storage is sent as an empty string.
        paramMap.put("factory_id",mLocalStorage.getString("factory_id", ""));
        paramMap.put("order_id",order_id);
        HttpUtil.callService(OrderPipelineActivity.this, "getPipeline", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(mContext, result)) {
                    // Products sit under out.content.order_content of the response body; this is
                    // reached only after checkResult accepts the response.
                    JSONArray order_content = JSON.parseObject(result).getJSONObject("out").getJSONObject("content").getJSONArray("order_content");
                    List<ProductPipelineInfo> pipelineInfos = JSON.parseArray(order_content.toJSONString(), ProductPipelineInfo.class);
                    if (pipelineInfos != null) {
                        for (int i = 0; i < pipelineInfos.size(); i++) {
                            // Products of any other class get no page; for classes 0, 1 and 2 in
                            // that order, two pages are built.
                            if("0".equals(pipelineInfos.get(i).getProduct_class()) || "2".equals(pipelineInfos.get(i).getProduct_class())) {
                                productPipelineInfos.add(pipelineInfos.get(i));
                            }
                        }
                    } else {
                        productPipelineInfos.clear();
                    }
                } else {
                    // A rejected response leaves an empty list, which onFinished turns into the
                    // retry prompt.
                    productPipelineInfos.clear();
                }
            }

            @Override
            public void onFinished() {
                removeLoadView();
                // The adapter is built even for an empty list, and setting it is what lets later
                // picker results be applied directly.
                adapter = new PipelineSetViewPagerAdapter(OrderPipelineActivity.this, productPipelineInfos, new CallBack(), nsvp_product_pipeline);
                nsvp_product_pipeline.setAdapter(adapter);
                if (productPipelineInfos == null || productPipelineInfos.size() == 0) {
                    res_text.setVisibility(View.VISIBLE);
                    // Tapping the empty-state text repeats the whole request, and the adapter is
                    // rebuilt when it completes.
                    res_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadData();
                        }
                    });
                } else {
                    res_text.setVisibility(View.GONE);
                    changeTitle(1);
                    if (pendingData != null) {
                        // The stash is cleared before replaying so a later reload does not apply
                        // the same picker result twice; the replay now passes the adapter check in
                        // onActivityResult.
                        Intent pending = pendingData;
                        pendingData = null;
                        onActivityResult(pendingRequestCode, pendingResultCode, pending);
                    }
                }
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // An error empties the list so the screen shows the retry text.
                productPipelineInfos.clear();
            }


        });
    }

    TextView title_text;

    @Override
    public void initHeader(String title, boolean show) {
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftButton);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeView();
            }
        });
        ImageButton imageButton = (ImageButton) findViewById(R.id.rightButton);
        if (!show) {
            imageButton.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Steps back one page while not on the first, e.g. current 2 becomes 1 and the title shows
     * 2/N; on the first page it closes the screen.
     */
    private void changeView() {
        if (current != 0) {
            current--;
            changeTitle(current + 1);
            nsvp_product_pipeline.setCurrentItem(current);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        changeView();
    }

    private void initView() {
        productPipelineInfos = new LinkedList<>();
    }

    /**
     * Takes a one-based position; with position 2 and five pages the title reads 配置流水线(2/5) with
     * the count in gray. It does nothing before the header view exists or while the list is empty.
     */
    private void changeTitle(int postion) {
        if (title_text == null || productPipelineInfos == null || productPipelineInfos.size() == 0) {
            return;
        }
        Spanned spanned = Html.fromHtml("配置流水线" + "<font color=gray>(" + postion + "/" + productPipelineInfos.size() + ")</font>");
        title_text.setText(spanned);
    }

    /**
     * 保存
     */
    private void saveData() {
        // Builds one entry per page and posts them together; it relies on every page having a
        // pipeline and a member list, which CallBack checks page by page before advancing and
        // before saving.
        this.showDialogLoadView("正在加载...");
        Map<String, Object> paramMap = new HashMap<>();
        List<Map<String, Object>> pipeline = new LinkedList<>();
        String factory_id = mLocalStorage.getString("factory_id", "");
        String role_id = mLocalStorage.getString("role_id", "");
        for (int i = 0; i < productPipelineInfos.size(); i++) {
            ProductPipelineInfo productPipelineInfo = productPipelineInfos.get(i);
            Map<String, Object> mapData = new HashMap<>();
            mapData.put("pipeline_id", productPipelineInfo.getPipeline().getPipeline_id());
            mapData.put("content_id", productPipelineInfo.getContent_id());
            List<Map<String, Object>> listUsers = new LinkedList<>();
            List<Map<String, Object>> listNode = new LinkedList<>();
            for (int j = 0; j < productPipelineInfo.getListJoinMembers().size(); j++) {
                Map<String, Object> userData = new HashMap<>();
                userData.put("work_user", productPipelineInfo.getListJoinMembers().get(j).getUser_id());
                listUsers.add(userData);
            }
            for (int k = 0; k < productPipelineInfo.getPipeline().getPipeline_list().size(); k++) {
                PipelineItem pipelineItem = productPipelineInfo.getPipeline().getPipeline_list().get(k);
                Map<String, Object> nodeData = new HashMap<>();
                nodeData.put("node_id", pipelineItem.getNode_id());
                nodeData.put("item_name", pipelineItem.getItem_name());
                // Node order comes from list position: the first node is sent with seq_no 1, the
                // third with 3.
                nodeData.put("seq_no", k + 1);
                listNode.add(nodeData);
            }

            // Nodes go under the "note" key and members under "workusers", one map per member
            // holding only the user id.
            mapData.put("note", listNode);
            mapData.put("workusers", listUsers);
            pipeline.add(mapData);
        }
        // The order id is read from the first page's product, so the list must not be empty here.
        paramMap.put("order_id", productPipelineInfos.get(0).getOrder_id());
        paramMap.put("pipeline", pipeline);
        paramMap.put("factory_id", factory_id);
        paramMap.put("role_id", role_id);
        HttpUtil.callService(OrderPipelineActivity.this, "addOrderPipeline", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    // Only a response that checkResultToast accepts sets RESULT_OK and closes the
                    // screen; otherwise the user stays on the last page.
                    setResult(RESULT_OK);
                    toast("订单配置流水线成功");
                    finish();

                }
            }

            @Override
            public void onFinished() {
                removeLoadView();

                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                removeLoadView();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the adapter exists are stashed and replayed from loadData's
        // onFinished; only the latest is kept, since each call overwrites all three fields.
        if (adapter == null) {
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingData = data;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode >= CHOOSE_JOIN_MEMBER && requestCode < CHOOSE_PIPELINE && resultCode == RESULT_OK) {
            ArrayList<String> joinMembers = data.getExtras().getStringArrayList("joinMembers");
            List<JoinMember> joinMemberList = new LinkedList<>();
            for (int i = 0; i < joinMembers.size(); i++) {
                // Each entry is "id;name"; the -1 limit keeps trailing empty fields, so "a;" gives
                // id "a" and an empty name.
                String[] joinMember = joinMembers.get(i).split(";", -1);
                JoinMember member = new JoinMember();
                member.setUser_name(joinMember[1]);
                member.setUser_id(joinMember[0]);
                joinMemberList.add(member);
            }
            // e.g. code 1002 targets page 2; that page's member list is replaced rather than
            // merged, and only its view is refreshed.
            int position = requestCode - CHOOSE_JOIN_MEMBER;
            productPipelineInfos.get(position).setListJoinMembers(joinMemberList);
            adapter.refreshJoinMemberView(position);
        }
        if (requestCode >= CHOOSE_PIPELINE && resultCode == RESULT_OK) {
            String pipeline_id = data.getStringExtra("pipeline_id");
            String pipeline_name = data.getStringExtra("pipeline_name");
            // The node list arrives as a JSON array string and is parsed into PipelineItem
            // objects, whose order later decides each node's seq_no.
            String pipeline_list = data.getStringExtra("pipeline_list");
            // e.g. code 10001 targets page 1.
            int position = requestCode - CHOOSE_PIPELINE;
            Pipeline pipeline = new Pipeline();
            pipeline.setPipeline_id(pipeline_id);
            pipeline.setPipeline_name(pipeline_name);
            Log.e("pipe_lieser",pipeline_list);
            List<PipelineItem> pipelineItems = JSON.parseArray(pipeline_list, PipelineItem.class);
            pipeline.setPipeline_list(pipelineItems);
            productPipelineInfos.get(position).setPipeline(pipeline);
            adapter.refreshPipeline(position);
        }
    }

    /**
     * Handed to the adapter so page buttons can drive navigation; isNext true moves to the next
     * page and false submits.
     */
    public class CallBack {
        public void callBack(boolean isNext) {
            // A page can be left forward only once it has members and a pipeline, which is what
            // lets saveData assume every earlier page is complete.
            if (isNext) {
                ProductPipelineInfo productPipelineInfo = productPipelineInfos.get(current);
                if (Utils.isNull(productPipelineInfo.getJoinMembersString())) {
                    toastShort("请选择参与人员");
                } else if (productPipelineInfo.getPipeline() == null) {
                    toastShort("请选择流水线");
                } else {
                    // The pager moves first, then current follows, and the title shows the new
                    // one-based position.
                    nsvp_product_pipeline.setCurrentItem(current + 1);
                    current++;
                    changeTitle(current + 1);
                }
            } else {
                // On submit only the current page is checked, because earlier pages were checked
                // when they were left.
                ProductPipelineInfo productPipelineInfo = productPipelineInfos.get(current);
                if (Utils.isNull(productPipelineInfo.getJoinMembersString())) {
                    toastShort("请选择参与人员");
                } else if (productPipelineInfo.getPipeline() == null) {
                    toastShort("请选择流水线");
                } else {
                    saveData();
                }
            }
        }
    }
}
