/*
 * Shows one customer's outstanding bills in a paged pull-to-refresh list, with totals for the
 * amount still to collect and the amount already collected, and lets users whose stored role_id is
 * "3" record a received payment. onCreate reads the customer id, name, phone and bill type from
 * the launch extras. initView then wires the call button, the links to the settled-bills and
 * record screens, and the list's refresh and load-more hooks, which both go through loadCust.
 * loadCust pages the "getDetails" service, rewrites both totals and fills custBillList, which the
 * adapter displays. addPay checks an entered amount against proceedsSum, as saved by the last
 * loadCust response, posts it, and then refreshes the list so the totals reload.
 */
package com.fenlavan.app.identify.activity.cust;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.CustBillRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.CustBill;
import com.fenlavan.app.identify.util.AppUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 往来账单详情
 */
@ContentView(R.layout.activity_custbill_list)
public class CustBillActivity extends BaseActivity {

    /**
     * Same list instance the adapter is built on in initView; loadCust clears it on refresh and
     * appends pages, then notifies the adapter.
     */
    private List<CustBill> custBillList;

    /**
     * Page size sent as "row"; a page with fewer rows than this turns off load-more.
     */
    private static final int PAGE_NUM = 20;

    private CustBillRecyclerViewAdapter adapter;

    /**
     * Offset of the next page, sent as "startIndex"; reset to 0 on refresh and advanced by the
     * rows received, so after two full pages it is 40.
     */
    private int start_index = 0;

    private String cust_name = "";
    private String cust_id = "";
    private String cust_phone = "";

    private int bill_type = 0;

    /**
     * Amount field of the dialog built in addPay; replaced every time that dialog is opened.
     */
    private EditText contentET;
    @ViewInject(R.id.xRecyclerView)
    private XRecyclerView xRecyclerView;

    @ViewInject(R.id.res_text)
    private CommonTextView res_text;   //无数据图片

    @ViewInject(R.id.rightButton)
    private ImageButton rightButton;

    @ViewInject(R.id.receiptAmountTV)
    private TextView receiptAmountTV; //待回款额合计

    @ViewInject(R.id.finishAmountTV)
    private TextView finishAmountTV;   // 已回款合计

    @ViewInject(R.id.btnLayout)
    private LinearLayout btnLayout;

    @ViewInject(R.id.addPayBtn)
    private FancyButton addPayBtn;

    @ViewInject(R.id.finishBillSTV)
    private SuperTextView finishBillSTV;

    @ViewInject(R.id.recordPayLayout)
    private LinearLayout recordPayLayout;



    /**
     * Launch extras kept so the same customer data can be forwarded to CustBillFinishActivity and
     * CustRecordActivity; when there are no extras, null is forwarded and the customer fields keep
     * their empty defaults.
     */
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            cust_id = bundle.getString("cust_id");
            cust_name = bundle.getString("cust_name");
            cust_phone = bundle.getString("cust_phone");
            bill_type = bundle.getInt("bill_type");
        }
        initHeader(cust_name, false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a refresh each time the screen returns, which the listener set in initView serves
        // with loadCust(true), so a payment recorded elsewhere shows up.
        xRecyclerView.setRefreshing(true);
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
                        // The dialog holds a single entry, so position 0 is the call item.
                        if (position == 0) {
                            AppUtil.call(mContext, cust_phone);
                        }
                    }

                    @Override
                    public void onBottomBtnClick() {
                    }
                });
            }
        });
        custBillList = new ArrayList<>();
        finishBillSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CustBillFinishActivity.class, bundle, false);
            }
        });
        //只有 role_id 为 3 时显示添加回款按钮
        if ("3".equals(mLocalStorage.getString("role_id", ""))) {
            addPayBtn.setVisibility(View.VISIBLE);
            // Leaves 45dp below the list for the visible add-payment button; the else branch sets
            // the margin back to 0 when the button is hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) xRecyclerView.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dip2px(45);
        } else {
            addPayBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) xRecyclerView.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }
        //去添加回款对话框
        addPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPay();
            }
        });
        recordPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CustRecordActivity.class, bundle, false);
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
        // The adapter receives custBillList itself, so rows added or cleared by loadCust appear
        // once notifyDataSetChanged runs.
        adapter = new CustBillRecyclerViewAdapter(this, custBillList, cust_id, bill_type);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setRefreshing(true);
        xRecyclerView.setEmptyView(res_text);
    }

    /**
     * Fetches one page of the customer's bills. With isRefresh true it starts again at offset 0
     * and replaces the list; with false it appends the next page. The request carries cust_id, the
     * offset, factory_id from local storage and the page size.
     */
    private void loadCust(boolean isRefresh) {
        if (isRefresh) {
            // Reset before the request is built, so a refresh always asks for the first page.
            start_index = 0;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("cust_id", cust_id);
        paramMap.put("startIndex", start_index);
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("row", PAGE_NUM);
        HttpUtil.callService(this, "getDetails", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject jsonObj = JSON.parseObject(result);
                JSONObject resultObj = jsonObj.getJSONObject("out");
                // With no "out" object nothing on screen changes, apart from onFinished stopping
                // the indicator.
                if (resultObj != null) {
                    String bill_list = resultObj.getString("bill_list");
                    // Saved in the field so addPay can cap the entered amount against it.
                    proceedsSum = resultObj.getInteger("proceedsSum");
                    int paymentCollectionAll;
                    // A missing paymentCollectionAll counts as 0.
                    if (resultObj.getInteger("paymentCollectionAll") == null) {
                        paymentCollectionAll = 0;
                    } else {
                        paymentCollectionAll = resultObj.getInteger("paymentCollectionAll");
                    }
                    // A zero total is shown as a fixed "￥0.00" and is not passed through the
                    // formatter.
                    if (proceedsSum == 0) {
                        receiptAmountTV.setText("￥0.00");
                    } else {
                        receiptAmountTV.setText("￥" + Utils.currencyFormatToYuan(proceedsSum));
                    }
                    if (paymentCollectionAll == 0) {
                        finishAmountTV.setText("￥0.00");
                    } else {
                        finishAmountTV.setText("￥" + Utils.currencyFormatToYuan(paymentCollectionAll));
                    }
                    // The list is cleared only once a response has arrived, so a failed refresh
                    // leaves the old rows in place.
                    if (isRefresh) {
                        custBillList.clear();
                        start_index = 0;
                        // The button row is shown on each refresh, hidden again below when the
                        // first page has no bills, and also hidden by onError.
                        btnLayout.setVisibility(View.VISIBLE);
                    }
                    if (Utils.isNull(bill_list)) {
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            btnLayout.setVisibility(View.GONE);
                        }
                    } else {
                        List<CustBill> detailses = JSON.parseArray(bill_list, CustBill.class);
                        if (detailses.size() > 0) {
                            custBillList.addAll(detailses);
                            // For example, a page of 12 rows with PAGE_NUM 20 means no further
                            // page is requested.
                            if (detailses.size() < PAGE_NUM) {
                                xRecyclerView.setNoMore(true);//用来使得当前不能再进行上拉加载动作
                            }
                        }
                        // Advanced by the rows actually received: a first page of 20 makes the
                        // next request use startIndex 20.
                        start_index += detailses.size();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops whichever indicator started this request, after success or after an error.
                if (isRefresh) {
                    xRecyclerView.refreshComplete();
                } else {
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                adapter.notifyDataSetChanged();
                btnLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the "finalStatement" service to settle the customer's bills, with a blank order_id. A
     * loading view is shown until the call finishes, and a result accepted by checkResultToast
     * brings a toast and a list refresh.
     */
    private void finalStatement() {
        showLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", "");
        paramMap.put("cust_id", cust_id);
        HttpUtil.callService(this, "finalStatement", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String out = jsonObj.getString("out");
                    toast("所有订单已结清");
                    xRecyclerView.setRefreshing(true);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    //////////////////////////////////////////////////////////////
    /////////添加回款//////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    private int proceedsSum = 0;  //待收款合计金额

    /**
     * Opens a dialog with one amount field. The first button only dismisses it. The second button
     * rejects empty input, converts the text with currencyFormatToFen, and requires a value above
     * 0 and no larger than proceedsSum. It then posts "addPaymentCollection" with cust_id and the
     * amount, and on success refreshes the list so both totals reload.
     */
    private void addPay() {
        ViewGroup alerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_aler_form, null);
        contentET = (EditText) alerView.findViewById(R.id.contentET);

        AlertDialog.showCustomDialog(this, "请输入回款金额", alerView, "取消", "确定", "", new AlertDialogListener() {
            @Override
            public void onSecond(DialogInterface dialog) {
                String money = contentET.getText().toString().trim();
                if (Utils.isNull(money)) {
                    toast("金额不能为空");
                } else {
                    long long_money = Utils.currencyFormatToFen(money);
                    // The check runs before the zero check; equality is allowed, so with
                    // proceedsSum 50000 an input converting to exactly 50000 passes and 50001 is
                    // refused.
                    if (long_money > proceedsSum) {
                        toast("添加回款金额不能超过待收款合计金额");
                    } else if (long_money <= 0) {
                        toast("输入的金额必须大于0");
                    } else {
                        // The loading overlay started here is removed in onFinished, whether or
                        // not the call succeeded.
                        showDialogLoadView();
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("cust_id", cust_id);
                        paramMap.put("amount", long_money);
                        HttpUtil.callService(mContext, "addPaymentCollection", paramMap, new RequestCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                if (HttpUtil.checkResultToast(mContext, result)) {
                                    JSONObject jsonObject = JSON.parseObject(result);
                                    Toast.makeText(mContext, "回款成功", Toast.LENGTH_LONG).show();
                                    xRecyclerView.setRefreshing(true);
                                }
                            }

                            @Override
                            public void onFinished() {
                                super.onFinished();
                                removeLoadView();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFirst(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // After 200 ms the soft keyboard is toggled so that it opens for the amount field once the
        // dialog is up; the timer cancels itself after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 200);
    }
}
