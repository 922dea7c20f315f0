/*
 * Lists the payments received from one customer in a paged pull-to-refresh list, under a total of
 * settled bills. onCreate reads the customer id, name and phone from the launch extras and creates
 * the shared list before initView builds the adapter on it. Refresh and load-more both call
 * loadCust, which pages the "getOrderPayAll" service ten rows at a time from start_index, rewrites
 * the total, and replaces or extends the list.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.CustBillFinishRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.CustBillFinish;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 收款明细
 */
@ContentView(R.layout.activity_custbill_finish)
public class CustBillFinishActivity extends BaseActivity {

    /**
     * Same instance the adapter is given; loadCust clears it on refresh and appends each page,
     * then notifies the adapter.
     */
    private List<CustBillFinish> custBillList;
    private CustBillFinishRecyclerViewAdapter adapter;

    private String cust_name = "";
    private String cust_id = "";
    private String cust_phone = "";

    /**
     * Offset sent as "startIndex": reset on refresh and advanced by the rows received, so after
     * two full pages it is 20.
     */
    private int start_index = 0;

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;   //无数据图片

    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;
    @ViewInject(R.id.rightButton)
    private ImageButton rightButton;

    @ViewInject(R.id.totalAmountTV)
    private TextView totalAmountTV;   //已结清账单合计

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cust_id = bundle.getString("cust_id");
            cust_name = bundle.getString("cust_name");
            cust_phone = bundle.getString("cust_phone");
        }
        // Must exist before initView, because the adapter constructor receives this list.
        custBillList = new ArrayList<>();
        initHeader(cust_name, false);
        initView();
    }

    private void initView() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_phone);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                list.add("拨打 " + cust_phone);
                AlertDialog.showBottomItemDialog(mContext, list, "取消", new AlertDialogItemListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        // Any item click dials, because the dialog holds only the call entry.
                        AppUtil.call(mContext, cust_phone);
                    }

                    @Override
                    public void onBottomBtnClick() {

                    }
                });
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                loadCust(true);
            }

            @Override
            public void onLoadMore() {
                loadCust(false);
            }
        });
        adapter = new CustBillFinishRecyclerViewAdapter(this, custBillList, cust_id);
        adapter.setPayTextStr("已回款");
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setRefreshing(true);
        xRecyclerView.setEmptyView(res_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a refresh each time the screen returns, served by loadCust(true) through the
        // listener set in initView.
        xRecyclerView.setRefreshing(true);
    }

    /**
     * Fetches one page of payments for cust_id. With isRefresh true it restarts at offset 0 and
     * replaces the list; otherwise it appends the next page.
     */
    private void loadCust(boolean isRefresh) {
        if (isRefresh) {
            start_index = 0;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("cust_id", cust_id);
        paramMap.put("startIndex", start_index);
        // Page size of 10, the same number the short-page check below compares against.
        paramMap.put("row", 10);
        HttpUtil.callService(this, "getOrderPayAll", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jsonObj = JSON.parseObject(result);
                JSONObject resultObj = jsonObj.getJSONObject("out");
                if (resultObj != null) {
                    String payAll_list = resultObj.getString("payAll_list");
                    String paySum = resultObj.getString("paySum");
                    // A missing or empty paySum shows a fixed ￥0.00; either way the amount is
                    // wrapped in a red font tag and rendered through Html.fromHtml.
                    if (Utils.isNull(paySum)) {
                        totalAmountTV.setText(Html.fromHtml("已结清账单总计：<font color=\"red\">" + "￥0.00" + "</font>元"));
                    } else {
                        totalAmountTV.setText(Html.fromHtml("已结清账单总计：<font color=\"red\">￥" + Utils.currencyFormatToYuan(paySum) + "</font>元"));
                    }
                    // The list is cleared only once a response has arrived, so a failed refresh
                    // keeps the current rows.
                    if (isRefresh) {
                        custBillList.clear();
                        start_index = 0;
                    }
                    if (Utils.isNull(payAll_list)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        List<CustBillFinish> detailses = JSON.parseArray(payAll_list, CustBillFinish.class);
                        if (detailses.size() > 0) {
                            custBillList.addAll(detailses);
                        }
                        // Runs even for an empty page. For example, a page of 4 rows turns off
                        // load-more, while a full page of 10 leaves it on.
                        if (detailses.size() < 10) {
                            xRecyclerView.setNoMore(true);//用来使得当前不能再进行上拉加载动作
                        }
                        // For example, a first page of 10 rows makes the next request use
                        // startIndex 10.
                        start_index += detailses.size();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the indicator matching the request type, after success or after an error.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Redraws the rows already held, so an error leaves the list as it was.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
