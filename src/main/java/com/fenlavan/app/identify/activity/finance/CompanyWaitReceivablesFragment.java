/*
 * Shows a company's outstanding orders in a paged, pull-to-refresh list, with server-supplied
 * summary totals in a list header, lets the user tick orders one by one or all at once, and hands
 * the ticked orders to AddReturnPriceActivity. onCreateViewLazy binds the views, configures the
 * list and date filters, and wires the click listeners; onResumeLazy then calls loadData(true)
 * each time the fragment resumes. loadData sends the date filters and the current offset, replaces
 * or extends the shared row list, and settles the empty view, bottom bar and spinner state. The
 * check flags on the rows are shared with the adapter, which is handed this fragment;
 * setItemCheckChange and setTotalMoney keep the select-all icon and the ticked total in step with
 * them. Every amount is divided by 100 and shown with two decimals.
 */
package com.fenlavan.app.identify.activity.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.CompanyWaitReceivablesRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.CompanyWaitReceivablesEntify;
import com.fenlavan.app.identify.entify.FinanceReturnPriceJsonEntify;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：待收款 碎片 fragment
 */
public class CompanyWaitReceivablesFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llBottomComWaitRecFgmt;
    private TextView tvTotalMoneyWaitFgmt;
    private ImageView ivCheckAllCompanyWaitRecFgmt;
    private LinearLayout llCheckAllCompanyWaitRecFgmt;
    private LinearLayout ivNoDataComRecWaitFgmt;
    private TextView tvConfirmCompanyWaitReceivables;

    private XRecyclerView xrvCompanyWaitReceivables;//列表信息
    private CompanyWaitReceivablesRecyclerViewAdapter adapter;//列表适配器
    /**
     * The adapter is built on this same list instance, so rows change only by clearing and adding
     * in place; assigning a new list would leave the adapter showing stale rows.
     */
    private List<CompanyWaitReceivablesEntify> companyWaitReceivablesEntifies = new ArrayList<>();//列表数据数组

    private TextView tvYingShowWaitReceivables;//应收
    private TextView tvYiShouWaitReceivables;//已收
    private TextView tvOrderAmountWaitReceivables;//订单总金额
    private TextView tvGuaranteeMoneyWaitReceivables;//保证金
    private LinearLayout llStartTimeWaitReceivables;//下单起始时间
    private TextView tvStartTimeWaitReceivables;//下单起始时间
    private LinearLayout llEndTimeWaitReceivables;//下单截止时间
    private TextView tvEndTimeWaitReceivables;
    private TextView tvOrderDiscountWaitReceivables;//订单活动品质折扣
    private TextView tvTitleDiscountWaitReceivables;
    private LinearLayout llEditTextSearchWaitPriceHeader;
    private EditText etSearchWaitPriceHeader;

    /**
     * The custAll_* totals hold the raw values from the last successful response and are divided
     * by 100 only when they are shown.
     */
    private double custAll_proceeds = 0;
    private double custAll_paymentCollection = 0;
    private double custAll_total_amount = 0;
    private String companyId = "";

    private TimePickerView timePickerView;

    /**
     * Besides driving the select-all icon, this flag decides the check state given to every page
     * loaded later.
     */
    private boolean checkAllFlag = false;//全选状态，true为全选，false为未全选
    private double custAll_quality = 0;//保证金
    /**
     * Offset sent as startIndex: reset to 0 on refresh and advanced by the number of rows each
     * response returns.
     */
    private int start_index = 0;
    private double custAll_bind_discounts = 0;//品质折扣  订单活动品质折扣
    /**
     * These dates are only used to check a new picker choice against the other bound; the request
     * itself reads the date text from the TextViews.
     */
    private Date startDate;
    private Date endDate;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_company_wait_receivables);
        // The host must be a CompanyFinanceActivity, or this cast throws; the same cast is used in
        // initDate.
        companyId = ((CompanyFinanceActivity) activity).getCompanyId();
        // initView must run first, because initDate and setListener use the views it binds.
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        tvConfirmCompanyWaitReceivables.setOnClickListener(this);

        llStartTimeWaitReceivables.setOnClickListener(this);
        llEndTimeWaitReceivables.setOnClickListener(this);
        llCheckAllCompanyWaitRecFgmt.setOnClickListener(this);
    }

    private void initDate() {

        llEditTextSearchWaitPriceHeader.setVisibility(View.GONE);
        tvOrderDiscountWaitReceivables.setVisibility(View.VISIBLE);
        tvTitleDiscountWaitReceivables.setVisibility(View.VISIBLE);
        xrvCompanyWaitReceivables.setRefreshProgressStyle(22);
        xrvCompanyWaitReceivables.setLoadingMoreProgressStyle(7);
        xrvCompanyWaitReceivables.setArrowImageView(R.drawable.arrow_downgrey);
        xrvCompanyWaitReceivables.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        //动态赋值
        if (((CompanyFinanceActivity) activity).startDate != null && !"".equals(((CompanyFinanceActivity) activity).startDate)) {
            tvStartTimeWaitReceivables.setText(((CompanyFinanceActivity) activity).startDate);
            startDate = DateFormat.StrToDate(((CompanyFinanceActivity) activity).startDate, "yyyy-MM-dd");
        } else {
            tvStartTimeWaitReceivables.setText("下单起始时间");
        }
        if (((CompanyFinanceActivity) activity).endDate != null && !"".equals(((CompanyFinanceActivity) activity).endDate)) {
            tvEndTimeWaitReceivables.setText(((CompanyFinanceActivity) activity).endDate);
            endDate = DateFormat.StrToDate(((CompanyFinanceActivity) activity).endDate, "yyyy-MM-dd");
        } else {
            tvEndTimeWaitReceivables.setText("下单截止时间");
        }

        adapter = new CompanyWaitReceivablesRecyclerViewAdapter(activity, companyWaitReceivablesEntifies, this);
        xrvCompanyWaitReceivables.setAdapter(adapter);

        // The list is still empty at this point, so the total shows 0.00 and the icon shows
        // unselected.
        setCheckAll();
    }

    private void setCheckAll() {

        // The total is recomputed before the icon is updated, so any caller that changes check
        // flags gets both the amount and the icon refreshed.
        setTotalMoney();

        if (checkAllFlag) {
            ivCheckAllCompanyWaitRecFgmt.setImageResource(R.drawable.company_finance_select);
        } else {
            ivCheckAllCompanyWaitRecFgmt.setImageResource(R.drawable.company_finance_unselect);
        }
    }

    //设置item check成功后处理方法
    public void setItemCheckChange() {
        // Starts true and turns false at the first unchecked row, e.g. 3 rows with one unchecked
        // gives false; an empty list leaves it true, so select-all shows as selected.
        boolean flag = true;
        for (int i = 0; i < companyWaitReceivablesEntifies.size(); i++) {
            if (!companyWaitReceivablesEntifies.get(i).isCheckFlag()) {
                flag = false;
            }
        }
        checkAllFlag = flag;
        //更改全选checkbox状态
        setCheckAll();
    }

    //加载数据
    private void loadData(final boolean isRefresh) {

        // isRefresh true requests from offset 0 and replaces the rows; false appends the page that
        // starts at start_index.
        showDialogLoadView();
        //判断是否从第一条数据加载
        if (isRefresh) {
            // Reset before the request is built so that a refresh asks for the first page; the
            // callback resets it again before adding rows.
            start_index = 0;
        }
        String factory_id = mLocalStorage.getString("factory_id", "");
        String role_id = mLocalStorage.getString("role_id", "");
        String begin_date = tvStartTimeWaitReceivables.getText().toString().trim();
        String end_date = tvEndTimeWaitReceivables.getText().toString().trim();

        Map<String, Object> map = new HashMap<>();
        map.put("cust_id", companyId);
        map.put("factory_id", factory_id);
        map.put("role_id", role_id);
        map.put("startIndex", start_index);
        // Page size 10; the "fewer than 10 rows" check below relies on this value to detect the
        // last page.
        map.put("row", 10);
        // A placeholder or blank date is left out of the request, so that bound is not sent.
        if (begin_date != null && !"".equals(begin_date) && !"下单起始时间".equals(begin_date)) {
            map.put("begin_date", begin_date);
        }
        if (end_date != null && !"".equals(end_date) && !"下单截止时间".equals(end_date)) {
            map.put("end_date", end_date);
        }

        HttpUtil.callService(activity, "getDetailsByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG3.1415926535", result);
                // Nothing is parsed unless checkResult accepts the response; in that case the rows
                // and totals from before stay as they were.
                if (HttpUtil.checkResult(activity, result)) {
                    JSONObject jo = JSON.parseObject(result);
                    JSONObject outObj = jo.getJSONObject("out");

                    // Each total is divided by 100 and formatted with "0.00", e.g. a raw 123456 is
                    // shown as 1234.56.
                    DecimalFormat df = new DecimalFormat("0.00");
                    custAll_proceeds = outObj.getDoubleValue("custAll_proceeds");//应收
                    custAll_paymentCollection = outObj.getDoubleValue("custAll_paymentCollection");//已收
                    custAll_total_amount = outObj.getDoubleValue("custAll_total_amount");//订单金额
                    custAll_quality = outObj.getDoubleValue("custAll_quality");//保证金
                    custAll_bind_discounts = outObj.getDoubleValue("custAll_bind_discounts");//品质折扣  订单活动品质折扣
                    String listStr = outObj.getString("getCustOrderList");

                    tvOrderDiscountWaitReceivables.setText(df.format(custAll_bind_discounts / 100.00));
                    tvYingShowWaitReceivables.setText(df.format(custAll_proceeds / 100.00));
                    tvYiShouWaitReceivables.setText(df.format(custAll_paymentCollection / 100.00));
                    tvOrderAmountWaitReceivables.setText(df.format(custAll_total_amount / 100.00));
                    tvGuaranteeMoneyWaitReceivables.setText(df.format(custAll_quality / 100.00));

                    // The rows are cleared here, on success, rather than when the refresh starts,
                    // so the old rows stay visible during the request.
                    if (isRefresh) {
                        companyWaitReceivablesEntifies.clear();
                        start_index = 0;
                    }
                    // A refresh with an empty list string clears the rows without calling
                    // setNoMore.
                    if (isRefresh && Utils.isNull(listStr)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        List<CompanyWaitReceivablesEntify> list = JSON.parseArray(listStr, CompanyWaitReceivablesEntify.class);
                        if (list != null && list.size() > 0) {
                            // Each new row takes the current select-all state, so "select all"
                            // also covers pages loaded after it was turned on.
                            if (checkAllFlag) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setCheckFlag(true);
                                }
                            } else {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setCheckFlag(false);
                                }
                            }
                            companyWaitReceivablesEntifies.addAll(list);
                            // Fewer than 10 rows marks the last page: e.g. with start_index 10 and
                            // 7 rows returned, setNoMore(true) is called and start_index becomes
                            // 17.
                            if (list.size() < 10) {
                                xrvCompanyWaitReceivables.setNoMore(true);
                            }
                        } else {
                            // A null or empty page also stops further load-more requests.
                            xrvCompanyWaitReceivables.setNoMore(true);
                        }
                        if (list != null) {
                            start_index = start_index + list.size();
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

                adapter.notifyDataSetChanged();

                //根据数据显示或隐藏空数据视图和底部栏
                if (companyWaitReceivablesEntifies != null && companyWaitReceivablesEntifies.size() > 0) {
                    ivNoDataComRecWaitFgmt.setVisibility(View.GONE);
                    llBottomComWaitRecFgmt.setVisibility(View.VISIBLE);
                } else {
                    ivNoDataComRecWaitFgmt.setVisibility(View.VISIBLE);
                    llBottomComWaitRecFgmt.setVisibility(View.GONE);
                }
                //请求完成后结束刷新或加载状态
                if (isRefresh) {
                    xrvCompanyWaitReceivables.refreshComplete();
                } else {
                    xrvCompanyWaitReceivables.loadMoreComplete();
                }

                // The total is recomputed because rows may have been replaced or added with new
                // check flags.
                setTotalMoney();
                removeLoadView();
            }
        });
    }

    private void initView() {
        llBottomComWaitRecFgmt = (LinearLayout) findViewById(R.id.llBottomComWaitRecFgmt);
        tvTotalMoneyWaitFgmt = (TextView) findViewById(R.id.tvTotalMoneyWaitFgmt);
        ivCheckAllCompanyWaitRecFgmt = (ImageView) findViewById(R.id.ivCheckAllCompanyWaitRecFgmt);
        llCheckAllCompanyWaitRecFgmt = (LinearLayout) findViewById(R.id.llCheckAllCompanyWaitRecFgmt);
        ivNoDataComRecWaitFgmt = (LinearLayout) findViewById(R.id.ivNoDataComRecWaitFgmt);
        tvConfirmCompanyWaitReceivables = (TextView) findViewById(R.id.tvConfirmCompanyWaitReceivables);

        xrvCompanyWaitReceivables = (XRecyclerView) findViewById(R.id.xrvCompanyWaitReceivables);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvCompanyWaitReceivables.setLayoutManager(layoutManager);
        xrvCompanyWaitReceivables.setLoadingMoreEnabled(true);

        // The header is inflated with no parent and added to the list; the summary TextViews are
        // looked up on the header, while the date rows are found through the fragment's own
        // findViewById.
        View header = LayoutInflater.from(activity).inflate(R.layout.header_wait_receivables, null);
        xrvCompanyWaitReceivables.addHeaderView(header);

        llStartTimeWaitReceivables = (LinearLayout) findViewById(R.id.llStartTimeWaitReceivables);
        tvStartTimeWaitReceivables = (TextView) findViewById(R.id.tvStartTimeWaitReceivables);
        llEndTimeWaitReceivables = (LinearLayout) findViewById(R.id.llEndTimeWaitReceivables);
        tvEndTimeWaitReceivables = (TextView) findViewById(R.id.tvEndTimeWaitReceivables);

        tvYingShowWaitReceivables = (TextView) header.findViewById(R.id.tvYingShowWaitReceivables);
        tvYiShouWaitReceivables = (TextView) header.findViewById(R.id.tvYiShouWaitReceivables);
        tvOrderAmountWaitReceivables = (TextView) header.findViewById(R.id.tvOrderAmountWaitReceivables);
        tvGuaranteeMoneyWaitReceivables = (TextView) header.findViewById(R.id.tvGuaranteeMoneyWaitReceivables);
        tvTitleDiscountWaitReceivables = (TextView) header.findViewById(R.id.tvTitleDiscountWaitReceivables);
        tvOrderDiscountWaitReceivables = (TextView) header.findViewById(R.id.tvOrderDiscountWaitReceivables);
        llEditTextSearchWaitPriceHeader = (LinearLayout) findViewById(R.id.llEditTextSearchWaitPriceHeader);
        etSearchWaitPriceHeader = (EditText) findViewById(R.id.etSearchWaitPriceHeader);
    }

    /**
     * 0 means the next picked date sets the start bound; any other value means it sets the end
     * bound.
     */
    private int selectTimeType = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llStartTimeWaitReceivables://起始
                // selectTime sets selectTimeType to its argument (1), so the assignment must come
                // after it; otherwise the start case would act as an end date.
                selectTime(1);
                selectTimeType = 0;
                break;
            case R.id.llEndTimeWaitReceivables://截止
                selectTime(1);
                selectTimeType = 1;
                break;
            case R.id.llCheckAllCompanyWaitRecFgmt://全选
                // The toggled flag is pushed to every loaded row, and then the total and the icon
                // are refreshed from it.
                checkAllFlag = !checkAllFlag;
                setCheckAllItem();
                //重置全选状态
                setCheckAll();
                break;
            case R.id.tvConfirmCompanyWaitReceivables:
                //确定按钮
                addReturnPrice();
                break;

        }
    }

    //添加回款
    private void addReturnPrice() {

        // Each checked row becomes an entry with its order id, total amount and proceeds sum; the
        // list is sent as JSON in the "jsonStr" extra, together with flag 1 and companyId.
        List<FinanceReturnPriceJsonEntify> list = new ArrayList<>();
        for (int i = 0; i < companyWaitReceivablesEntifies.size(); i++) {
            if (companyWaitReceivablesEntifies.get(i).isCheckFlag()) {
                FinanceReturnPriceJsonEntify financeReturnPriceJsonEntify = new FinanceReturnPriceJsonEntify();
                financeReturnPriceJsonEntify.setOrderId(companyWaitReceivablesEntifies.get(i).getOrder_id());
                financeReturnPriceJsonEntify.setOrderPrice(companyWaitReceivablesEntifies.get(i).getTotal_amount());
                financeReturnPriceJsonEntify.setProceedsSum(companyWaitReceivablesEntifies.get(i).getProceedsSum());
                list.add(financeReturnPriceJsonEntify);
            }
        }

        // The list is never null here; the check that matters is that at least one order is
        // ticked, and otherwise a toast is shown.
        if (list != null && list.size() >= 1) {
            Intent addReturnPriceIntent = new Intent(activity, AddReturnPriceActivity.class);
            addReturnPriceIntent.putExtra("flag", 1);
            addReturnPriceIntent.putExtra("jsonStr", JSON.toJSONString(list));
            addReturnPriceIntent.putExtra("companyId", companyId);
            activity.startActivity(addReturnPriceIntent);
        } else {
            toast("至少选择一个订单");
        }
    }

    //设置checkbox状态并设置金额
    private void setCheckAllItem() {
        // Copies the select-all state onto every row, then redraws the rows so their check marks
        // match.
        for (int i = 0; i < companyWaitReceivablesEntifies.size(); i++) {
            companyWaitReceivablesEntifies.get(i).setCheckFlag(checkAllFlag);
        }
        //计算总金额
        setTotalMoney();
        adapter.notifyDataSetChanged();
    }

    //日期选择
    public void selectTime(int type) {
        // A new picker is built on every call but shares one listener; type 0 picks date and time,
        // any other value picks only year, month and day.
        selectTimeType = type;
        //0选择日期和时间，其他只选择年月日
        if (type == 0) {
            timePickerView = new TimePickerView(activity, TimePickerView.Type.ALL);
        } else {
            timePickerView = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        }
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    /**
     * A start date later than the end, or an end date earlier than the start, is rejected with a
     * toast and nothing changes; each bound is checked only when the other is set. An accepted
     * date is shown using format type 5 and reloads from the first page.
     */
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {

        @Override
        public void onTimeSelect(Date date) {
            if (selectTimeType == 0) {
                if (endDate != null && date.getTime() > endDate.getTime()) {
                    toast("起始时间不能大于截止时间");
                } else {
                    startDate = date;
                    tvStartTimeWaitReceivables.setText(DateFormat.formatDateByType(date, 5));
                    loadData(true);
                }
            } else {
                if (startDate != null && date.getTime() < startDate.getTime()) {
                    toast("截止时间不能小于起始时间");
                } else {
                    endDate = date;
                    tvEndTimeWaitReceivables.setText(DateFormat.formatDateByType(date, 5));
                    loadData(true);
                }
            }
        }
    };


    //计算选中订单的金额
    public void setTotalMoney() {
        // Sums getProceedsSum over the checked rows and divides by 100, e.g. checked rows of 5000
        // and 2550 show 75.50.
        double totalMoney = 0;
        for (int i = 0; i < companyWaitReceivablesEntifies.size(); i++) {
            if (companyWaitReceivablesEntifies.get(i).isCheckFlag()) {
                totalMoney += companyWaitReceivablesEntifies.get(i).getProceedsSum();
            }
        }
        DecimalFormat df = new DecimalFormat("0.00");
        tvTotalMoneyWaitFgmt.setText("" + df.format(totalMoney / 100.00));
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Reloads from the first page on every resume, so the list is fresh after returning from
        // the payment screen; check flags are then reset to the select-all state.
        loadData(true);
    }
}
