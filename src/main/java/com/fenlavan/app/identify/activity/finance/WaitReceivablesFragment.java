/*
 * Shows a paged list of receivables for the signed-in factory and role, with a header of five
 * totals, an order-date range filter and a search box. Page loads, pull-to-refresh, date picks,
 * search edits and each resume all go through loadData, which posts one request and then, on
 * success, refills the totals and either replaces or extends the shared row list. The offset
 * start_index and the list waitReceivablesEntifies are shared across these calls. The label texts
 * of the two date fields act as the request's date filters.
 */
package com.fenlavan.app.identify.activity.finance;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.adapter.WaitReceivablesRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.WaitReceivablesEntify;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.EditTextDel;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待收款列表
 */
public class WaitReceivablesFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Empty-state panel, shown after a successful load leaves the list with no rows and hidden
     * otherwise.
     */
    private LinearLayout llNoDataReceivablesWaitFragment;
    //列表控件
    private XRecyclerView xrvWaitReceivables;
    private WaitReceivablesRecyclerViewAdapter adapter;
    /**
     * The adapter holds this same instance, so loadData changes it in place (clear, addAll) and
     * then notifies the adapter rather than replacing it.
     */
    private List<WaitReceivablesEntify> waitReceivablesEntifies = new ArrayList<>();

    //时间控件
    private LinearLayout llStartTimeWaitReceivables;
    private TextView tvStartTimeWaitReceivables;
    private LinearLayout llEndTimeWaitReceivables;
    private TextView tvEndTimeWaitReceivables;
    /** 收款金额信息 */
    private TextView tvYingShowWaitReceivables, tvYiShouWaitReceivables, tvOrderAmountWaitReceivables, tvGuaranteeMoneyWaitReceivables,tvOrderDiscountWaitReceivables,tvTitleDiscountWaitReceivables;
    /**
     * Totals from the last successful response in the server's raw units; they are displayed
     * divided by 100.
     */
    private double custAll_proceeds = 0.00;
    private double custAll_paymentCollection = 0.00;
    private double custAll_total_amount = 0.00;
    private double custAll_quality = 0.00;
    /**
     * Row offset for the next page request: set to 0 on refresh and advanced by the number of rows
     * each page returns.
     */
    private int start_index = 0;
    private double custAll_bind_discounts = 0;
    /** 搜索框 */
    private LinearLayout llEditTextSearchWaitPriceHeader;
    private EditTextDel etSearchWaitPriceHeader;
    /** 选择时间 */
    private TimePickerView timePickerView;
    /**
     * The picked dates are kept only to check that start is not after end; the request reads the
     * label texts instead.
     */
    public Date startDate, endDate;
    /**
     * Tells timeSelectListener which end is being picked: 0 means start, any other value means
     * end.
     */
    private int selectTimeType = -1;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // initView must run first, because initDate and setListener use the views it looks up.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_wait_receivables);
        initView();
        initDate();
        setListener();
    }

    private void setListener() {
        llStartTimeWaitReceivables.setOnClickListener(this);
        llEndTimeWaitReceivables.setOnClickListener(this);
        //搜索框监听
        etSearchWaitPriceHeader.addTextChangedListener(new EditTextChangeListener(){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                loadData(true);
            }
        });
    }

    private void initDate() {
        llEditTextSearchWaitPriceHeader.setVisibility(View.VISIBLE);
        tvTitleDiscountWaitReceivables.setVisibility(View.VISIBLE);
        tvOrderDiscountWaitReceivables.setVisibility(View.VISIBLE);
        //刷新控件
        xrvWaitReceivables.setRefreshProgressStyle(22);
        xrvWaitReceivables.setLoadingMoreProgressStyle(7);
        xrvWaitReceivables.setArrowImageView(R.drawable.arrow_downgrey);
        // Pull-down reloads from offset 0. Scrolling to the end appends the next page at the
        // current start_index.
        xrvWaitReceivables.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        // These placeholder texts also serve as the "no filter" markers that loadData and
        // changeReset depend on.
        tvStartTimeWaitReceivables.setText("下单起始时间");
        tvEndTimeWaitReceivables.setText("下单截止时间");

        adapter = new WaitReceivablesRecyclerViewAdapter(activity, waitReceivablesEntifies, this);
        xrvWaitReceivables.setAdapter(adapter);
    }


    /**
     *  加载收款列表数据
      */
    private void loadData(final boolean isRefresh) {
        // The offset is reset before the map is built, so a refresh always requests rows from 0.
        if (isRefresh) {
            start_index = 0;
        }

        // Both ids fall back to an empty string when nothing is stored.
        String factory_id = mLocalStorage.getString("factory_id", "");
        String role_id = mLocalStorage.getString("role_id", "");
        String begin_date = tvStartTimeWaitReceivables.getText().toString().trim();
        String end_date = tvEndTimeWaitReceivables.getText().toString().trim();
        Map<String,Object> map = new HashMap();
        map.put("factory_id",factory_id);
        map.put("role_id",role_id);
        map.put("startIndex",start_index);
        // The page size of 10 must match the list.size() < 10 end-of-data check in the callback.
        map.put("row",10);

        // A date is sent only once the label holds a picked date and no longer holds its
        // placeholder text.
        if (begin_date != null && !"".equals(begin_date) && !"下单起始时间".equals(begin_date)) {
            map.put("begin_date", begin_date);
        }
        if (end_date != null && !"".equals(end_date) && !"下单截止时间".equals(end_date)) {
            map.put("end_date", end_date);
        }
        String str = etSearchWaitPriceHeader.getText().toString().trim();
        if(str != null && !"".equals(str)){
            map.put("search",str);
        }

        HttpUtil.callService(activity, "getReceiptCustListByFinancial", map, new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);

                // When checkResult rejects the response, the totals and rows stay as they were,
                // but onFinished still stops the indicator.
                if(HttpUtil.checkResult(activity,result)){
                    JSONObject outObj = JSON.parseObject(result).getJSONObject("out");
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 应收总金额
                    custAll_proceeds = outObj.getDoubleValue("custAll_proceeds");
                    // 已收款额
                    custAll_paymentCollection = outObj.getDoubleValue("custAll_paymentCollection");
                    // 订单总额
                    custAll_total_amount = outObj.getDoubleValue("custAll_total_amount");
                    // 保证金
                    custAll_quality = outObj.getDoubleValue("custAll_quality");
                    // 整单优惠
                    custAll_bind_discounts= outObj.getDoubleValue("custAll_bind_discounts");

                    String listStr = outObj.getString("getCustList");

                    // Each amount is divided by 100 and shown with two decimals; for example, a
                    // raw 12345 displays as 123.45.
                    tvYingShowWaitReceivables.setText(df.format(custAll_proceeds / 100));
                    tvYiShouWaitReceivables.setText(df.format(custAll_paymentCollection / 100));
                    tvOrderAmountWaitReceivables.setText(df.format(custAll_total_amount / 100));
                    tvGuaranteeMoneyWaitReceivables.setText(df.format(custAll_quality / 100));
                    tvOrderDiscountWaitReceivables.setText(df.format(custAll_bind_discounts / 100));

                    // The old rows are cleared only once new data has arrived, so they remain
                    // visible while a refresh is in flight.
                    if(isRefresh) {
                        //下拉刷新,清空已加载的数据
                        waitReceivablesEntifies.clear();
                        start_index = 0;
                    }
                    // On a refresh with no list field, the just-cleared list is shown empty and
                    // the no-data panel appears below.
                    if (isRefresh && Utils.isNull(listStr)) {
                        adapter.notifyDataSetChanged();
                    }else{
                        // A null or empty parse result is treated as the end of the data.
                        List<WaitReceivablesEntify> list = JSON.parseArray(listStr, WaitReceivablesEntify.class);
                        if(list != null && list.size() > 0){
                            waitReceivablesEntifies.addAll(list);
                            // A short page marks the end. For example, pages of 10 and then 4 rows
                            // leave start_index at 14 and set no-more.
                            if (list.size() < 10) {
                                xrvWaitReceivables.setNoMore(true);
                            }
                            start_index += list.size();
                        } else {
                            xrvWaitReceivables.setNoMore(true);
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Panel visibility follows the total row count across all loaded pages, not
                    // the size of the last page.
                    if (waitReceivablesEntifies != null && waitReceivablesEntifies.size()>0) {
                        llNoDataReceivablesWaitFragment.setVisibility(View.GONE);
                    } else {
                        llNoDataReceivablesWaitFragment.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onFinished() {
                // Stops whichever indicator matches the kind of load, whether the request
                // succeeded or not.
                super.onFinished();
                if(isRefresh){
                    xrvWaitReceivables.refreshComplete();
                }else{
                    xrvWaitReceivables.loadMoreComplete();
                }
            }
        });
    }


    /**第一次加载界面初始化控件*/
    private void initView() {
        llNoDataReceivablesWaitFragment = (LinearLayout) findViewById(R.id.llNoDataReceivablesWaitFragment);

        // Stacks the rows vertically with a header on top. The loading-more footer is enabled for
        // paging.
        xrvWaitReceivables = (XRecyclerView) findViewById(R.id.xrvWaitReceivables);
        // 线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvWaitReceivables.setLayoutManager(layoutManager);

        //设置是否能加载更多
        xrvWaitReceivables.setLoadingMoreEnabled(true);

        //头部
        View header = LayoutInflater.from(activity).inflate(R.layout.header_wait_receivables, null);
        xrvWaitReceivables.addHeaderView(header);

        llStartTimeWaitReceivables = (LinearLayout) findViewById(R.id.llStartTimeWaitReceivables);
        tvStartTimeWaitReceivables = (TextView) findViewById(R.id.tvStartTimeWaitReceivables);
        llEndTimeWaitReceivables = (LinearLayout) findViewById(R.id.llEndTimeWaitReceivables);
        tvEndTimeWaitReceivables = (TextView) findViewById(R.id.tvEndTimeWaitReceivables);
        tvYingShowWaitReceivables = (TextView) header.findViewById(R.id.tvYingShowWaitReceivables);
        tvYiShouWaitReceivables = (TextView) header.findViewById(R.id.tvYiShouWaitReceivables);
        tvOrderAmountWaitReceivables = (TextView) header.findViewById(R.id.tvOrderAmountWaitReceivables);
        tvGuaranteeMoneyWaitReceivables = (TextView) header.findViewById(R.id.tvGuaranteeMoneyWaitReceivables);
        tvOrderDiscountWaitReceivables = (TextView) header.findViewById(R.id.tvOrderDiscountWaitReceivables);
        tvTitleDiscountWaitReceivables = (TextView) header.findViewById(R.id.tvTitleDiscountWaitReceivables);
        llEditTextSearchWaitPriceHeader = (LinearLayout) findViewById(R.id.llEditTextSearchWaitPriceHeader);
        etSearchWaitPriceHeader = (EditTextDel)findViewById(R.id.etSearchWaitPriceHeader);
    }

    @Override
    public void onClick(View view) {
        // Both date rows hide the soft keyboard and open the year-month-day picker. selectTimeType
        // is assigned after selectTime, which overrides the value selectTime stored, so a start
        // click ends at 0 and an end click at 1.
        switch (view.getId()){
            case R.id.llStartTimeWaitReceivables:
                selectTime(1);
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(llStartTimeWaitReceivables.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                selectTimeType = 0;
                break;
            case R.id.llEndTimeWaitReceivables:
                InputMethodManager imm2 = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(llEndTimeWaitReceivables.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                selectTime(1);
                selectTimeType = 1;
                break;
        }
    }

    /**
     * Each call builds a new picker and stores type. Type 0 gives a full date-time picker; any
     * other value gives year, month and day only.
     */
    public void selectTime(int type) {
        selectTimeType = type;
        if(type == 0){
            timePickerView = new TimePickerView(activity, TimePickerView.Type.ALL);
        }else{
            timePickerView = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        }
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    /**
     * 时间选择回调接口
     */
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            if(selectTimeType == 0){
                // Equal times pass. Only a start strictly later than a chosen end is rejected, and
                // the same holds for an end before a chosen start.
                if(endDate != null && date.getTime() > endDate.getTime()){
                    toast("起始时间不能大于截止时间");
                }else {
                    startDate = date;
                    tvStartTimeWaitReceivables.setText(DateFormat.formatDateByType(date, 5));
                    loadData(true);
                }
            }else{
                if(startDate != null && date.getTime() < startDate.getTime()){
                    toast("截止时间不能小于起始时间");
                }else {
                    endDate = date;
                    tvEndTimeWaitReceivables.setText(DateFormat.formatDateByType(date, 5));
                    loadData(true);
                }
            }
        }
    };


    /** 重置begintime、endtime及搜索框  */
    public void changeReset(){
        // Clearing the dates and restoring the placeholder labels drops both date filters from the
        // next request. Clearing the search field then triggers that reload through the field's
        // text watcher.
        startDate = null;
        endDate = null;
        tvStartTimeWaitReceivables.setText("下单起始时间");
        tvEndTimeWaitReceivables.setText("下单截止时间");
        etSearchWaitPriceHeader.setText("");
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // The first page is loaded here on each resume, not in onCreateViewLazy, so returning to
        // the fragment refreshes the list.
        loadData(true);
    }

    /**
     * A no-op TextWatcher, so the listener in setListener needs to override only afterTextChanged.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
