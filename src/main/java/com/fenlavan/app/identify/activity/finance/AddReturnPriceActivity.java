/*
 * Records a customer's payment collection in one of two modes, chosen by the "flag" intent extra.
 * In mode 0 it loads the bound-payment records and totals for one pay-bind order number from the
 * server, shows them in a list below a header of totals and entry fields, and lets individual
 * records be edited or deleted. In mode 1 it totals the orders passed in as a JSON string. While
 * the pay-bind switch is on, the return-amount and discount fields rewrite each other so that
 * together they match the pending total. The confirm button posts the entered values to
 * "addPaymentCollectionByFinancial", with payment_type 2 in mode 0 and 1 in mode 1, and the screen
 * closes when that call finishes.
 */
package com.fenlavan.app.identify.activity.finance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.AddReturnPriceRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.AddReturnPriceEntify;
import com.fenlavan.app.identify.entify.FinanceReturnPriceJsonEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ToolUtils;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, so onClick dispatches the back and confirm views by id.
 */
public class AddReturnPriceActivity extends BaseActivity implements View.OnClickListener {


    private FancyButton fbConfirmAddReturnPrice;
    private ImageView ivBackAddReturnPrice;
    private XRecyclerView xrvAddReturnPrice;
    private TextView tvAdvanceChargeAddReturnPrice;
    private TextView tvDiscountsAmountAddReturnPriceHeader;
    private TextView tvWaitAmountAddReturnPriceHeader;
    private TextView tvOrderAmountAddReturnPriceHeader;
    /**
     * Return-amount input in the list header, in currency units with up to two decimals, e.g.
     * "123.45".
     */
    private EditText etAddReturnPriceHeader;
    /**
     * Shown together with llGone in mode 0 and hidden together with it in mode 1, whatever the
     * names suggest.
     */
    private LinearLayout llVisiable;
    private LinearLayout llGone;
    private EditText etDiscountsAddReturnPriceHeader;
    private SwitchView svIsPayBindHeaderAddReturnPrice;
    private SwitchView svIsInvoiceHeaderAddReturnPrice;
    private EditText etNotesAddReturnPriceHeader;
    /**
     * Backs the adapter, which receives this same instance, so loadData must refill it in place
     * (clear/addAll) rather than assign a new list.
     */
    private List<AddReturnPriceEntify> addReturnPriceEntifies = new ArrayList<>();

    /**
     * Last accepted text of the return-amount field; the watcher restores it when a new entry
     * breaks the digit limits, and both submit methods read it.
     */
    private String etAddReturnPriceHeaderStr = "";
    private Intent getInte = null;
    /**
     * Read once in onCreate; it decides where the totals come from and which submit method confirm
     * calls.
     */
    private int flag = 0;// 0: 已登记的收款  1: 传入订单列表的收款
    /**
     * Amounts from the server or the order list are in hundredths. Every display divides by 100,
     * so 12345 shows as "123.45"; comparisons are done in whole hundredths.
     */
    private double waitAmount = 0;//   待收款总额
    private double orderAmount = 0;//   订单金额
    /**
     * Last accepted text of the discount field, kept by the same rules as
     * etAddReturnPriceHeaderStr.
     */
    private String etDiscountsAddReturnPriceHeaderStr = "";
    private String notes = "";
    /**
     * 0 or 1, sent as is_pay_bind; when 1, the two amount fields are kept in sync.
     */
    private int svIsPayBind = 0;
    /**
     * 0 or 1, sent as is_invoice.
     */
    private int svIsInvoice = 0;
    /**
     * Only filled from the intent in mode 0; in mode 1 it stays "".
     */
    private String pay_bind_order_no = "";
    private String companyId = "";//公司id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_return_price);
        initStatusBar(this, R.color.white, true);
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInte = getIntent();
        // A missing extra gives mode 0.
        flag = getInte.getIntExtra("flag", 0);
        companyId = getInte.getStringExtra("companyId");
        if (flag == 0) {
            pay_bind_order_no = getInte.getStringExtra("payBindOrderNo");
        }
        // Order matters: initView binds the views that initDate and setListener use, and initDate
        // creates the adapter before it calls loadData.
        initView();
        initDate();
        setListener();
    }

    /**
     * Wires the buttons, switches and text watchers; the two amount watchers can call back into
     * each other through setReturnPrice and setDiscountsPrice.
     */
    private void setListener() {
        fbConfirmAddReturnPrice.setOnClickListener(this);
        ivBackAddReturnPrice.setOnClickListener(this);
        // Only changes the text size: 13sp when empty, so the hint fits, and 30sp once a digit is
        // entered.
        etAddReturnPriceHeader.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                if (charSequence.length() == 0) {
                    etAddReturnPriceHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                } else {
                    etAddReturnPriceHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                }
            }
        });
        // Keeps the entry to at most 7 integer digits and 2 decimals, with no leading zero such as
        // "05"; a rejected entry is replaced by the last accepted string.
        etAddReturnPriceHeader.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.beforeTextChanged(charSequence, start, before, count);
                // Puts the cursor at the end of the trimmed text before each change.
                etAddReturnPriceHeader.setSelection(etAddReturnPriceHeader.getText().toString().trim().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String price = etAddReturnPriceHeader.getText().toString().trim();
                // A lone "." is cleared; the setText call re-enters this watcher with empty text,
                // which passes every check.
                if (price.equals(".")) {
                    etAddReturnPriceHeader.setText("");
                    etAddReturnPriceHeaderStr = "";
                    return;
                }
                // Splits on a literal dot: "12.5" gives ["12","5"] and "12." gives ["12"], because
                // split drops trailing empty strings.
                String[] strs = price.split("\\.");
                Log.e("TAG", strs[0].length() + "");
                if (strs.length > 0) {
                    // Only an integer part of exactly two characters beginning with 0 matches a
                    // case; the whole field becomes "0", so "05.3" turns into "0".
                    if (strs[0].length() > 1) {
                        switch (strs[0]) {
                            case "00":
                            case "01":
                            case "02":
                            case "03":
                            case "04":
                            case "05":
                            case "06":
                            case "07":
                            case "08":
                            case "09":
                                etAddReturnPriceHeader.setText("0");
                                break;
                        }
                    }
                    // For example, typing an eighth digit onto "1234567" restores "1234567" with
                    // the cursor at its end; this setText also re-enters the watcher.
                    if (strs[0].length() > 7) {
                        etAddReturnPriceHeader.setText(etAddReturnPriceHeaderStr);
                        etAddReturnPriceHeader.setSelection(etAddReturnPriceHeaderStr.length());
                    }
                }

                if (strs.length > 1) {
                    // For example, "1.234" goes back to the previous "1.23".
                    if (strs[1].length() > 2) {
                        etAddReturnPriceHeader.setText(etAddReturnPriceHeaderStr);
                        etAddReturnPriceHeader.setSelection(etAddReturnPriceHeaderStr.length());
                    }
                }
                // Read back after any rewrite above, so the stored string always matches what the
                // field now shows.
                etAddReturnPriceHeaderStr = etAddReturnPriceHeader.getText().toString().trim();

                // With pay-bind on, the discount is recomputed unless amount plus discount already
                // equals the pending total. With waitAmount 12345 and "100" typed, 10000 plus a
                // discount of 2345 matches and nothing changes; otherwise setDiscountsPrice writes
                // "23.45". Because of this equality check, the discount watcher that then fires
                // finds the sum matching and does not write back.
                if (svIsPayBind == 1) {
                    if (etAddReturnPriceHeaderStr != null && etDiscountsAddReturnPriceHeaderStr != null) {
                        double d1 = 0;
                        double d2 = 0;
                        if (!"".equals(etAddReturnPriceHeaderStr)) {
                            d1 = Double.parseDouble(etAddReturnPriceHeaderStr);
                        }
                        if (!"".equals(etDiscountsAddReturnPriceHeaderStr)) {
                            d2 = Double.parseDouble(etDiscountsAddReturnPriceHeaderStr);
                        }
                        // Each side is rounded to whole hundredths before comparing, so double
                        // errors such as 0.1 + 0.2 do not cause a mismatch.
                        if (Math.round(d1 * 100) + Math.round(d2 * 100) != Math.round(waitAmount)) {
                            setDiscountsPrice();
                        }
                    } else {
                        setDiscountsPrice();
                    }
                }

            }
        });

        // Same input rules as the return-amount field, but when pay-bind is on it recomputes the
        // return amount instead.
        etDiscountsAddReturnPriceHeader.addTextChangedListener(new EditTextChangeListener() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.beforeTextChanged(charSequence, start, before, count);
                etDiscountsAddReturnPriceHeader.setSelection(etDiscountsAddReturnPriceHeader.getText().toString().trim().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String price = etDiscountsAddReturnPriceHeader.getText().toString().trim();
                if (price.equals(".")) {
                    etDiscountsAddReturnPriceHeader.setText("");
                    etDiscountsAddReturnPriceHeaderStr = "";
                    return;
                }

                String[] strs = price.split("\\.");
                Log.e("TAG", strs[0].length() + "");
                if (strs.length > 0) {
                    if (strs[0].length() > 1) {
                        switch (strs[0]) {
                            case "00":
                            case "01":
                            case "02":
                            case "03":
                            case "04":
                            case "05":
                            case "06":
                            case "07":
                            case "08":
                            case "09":
                                etDiscountsAddReturnPriceHeader.setText("0");
                                break;
                        }
                    }
                    if (strs[0].length() > 7) {
                        etDiscountsAddReturnPriceHeader.setText(etDiscountsAddReturnPriceHeaderStr);
                        etDiscountsAddReturnPriceHeader.setSelection(etDiscountsAddReturnPriceHeaderStr.length());
                    }
                }

                if (strs.length > 1) {
                    if (strs[1].length() > 2) {
                        etDiscountsAddReturnPriceHeader.setText(etDiscountsAddReturnPriceHeaderStr);
                        etDiscountsAddReturnPriceHeader.setSelection(etDiscountsAddReturnPriceHeaderStr.length());
                    }
                }
                etDiscountsAddReturnPriceHeaderStr = etDiscountsAddReturnPriceHeader.getText().toString().trim();

                if (svIsPayBind == 1) {
                    if (etAddReturnPriceHeaderStr != null && etDiscountsAddReturnPriceHeaderStr != null) {
                        double d1 = 0;
                        double d2 = 0;
                        if (!"".equals(etAddReturnPriceHeaderStr)) {
                            d1 = Double.parseDouble(etAddReturnPriceHeaderStr);
                        }
                        if (!"".equals(etDiscountsAddReturnPriceHeaderStr)) {
                            d2 = Double.parseDouble(etDiscountsAddReturnPriceHeaderStr);
                        }
                        // Mirrors the check at 168; a mismatch rewrites the return amount from the
                        // discount.
                        if (Math.round(d1 * 100) + Math.round(d2 * 100) != Math.round(waitAmount)) {
                            setReturnPrice();
                        }
                    } else {
                        setReturnPrice();
                    }
                }
            }
        });

        // Each callback sets the switch state itself with toggleSwitch and then records 0 or 1.
        svIsPayBindHeaderAddReturnPrice.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                svIsPayBind = 1;
                // Turning pay-bind on immediately fills the return amount from the pending total
                // minus the discount; turning it off leaves both fields unchanged.
                setReturnPrice();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                svIsPayBind = 0;
            }
        });

        svIsInvoiceHeaderAddReturnPrice.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                svIsInvoice = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                svIsInvoice = 0;
            }
        });


        // Notes are stored trimmed on every change, so the submit methods never read the field
        // directly.
        etNotesAddReturnPriceHeader.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                notes = etNotesAddReturnPriceHeader.getText().toString().trim();
            }
        });
    }

    /**
     * Sets the return amount to the pending total in units minus the discount, never below zero.
     * With waitAmount 12345: a discount of "20" gives "103.45", "200" gives "0.00", and an empty
     * discount gives "123.45". The setText fires the return-amount watcher, which stores the new
     * string.
     */
    private void setReturnPrice() {
        DecimalFormat df = new DecimalFormat("0.00");
        if (etDiscountsAddReturnPriceHeaderStr != null && !"".equals(etDiscountsAddReturnPriceHeaderStr)) {
            double returnPrice = (waitAmount / 100) - Double.parseDouble(etDiscountsAddReturnPriceHeaderStr);
            if (returnPrice > 0) {
                etAddReturnPriceHeader.setText(df.format(returnPrice));
            } else {
                etAddReturnPriceHeader.setText("0.00");
            }
        } else {
            etAddReturnPriceHeader.setText(df.format(waitAmount / 100));
        }
    }

    /**
     * Mirror of setReturnPrice: with waitAmount 12345 and an amount of "100", the discount becomes
     * "23.45"; an amount above the total gives "0.00".
     */
    private void setDiscountsPrice() {
        DecimalFormat df = new DecimalFormat("0.00");
        if (etAddReturnPriceHeaderStr != null && !"".equals(etAddReturnPriceHeaderStr)) {
            double discountsPrice = (waitAmount / 100) - Double.parseDouble(etAddReturnPriceHeaderStr);
            if (discountsPrice > 0) {
                etDiscountsAddReturnPriceHeader.setText(df.format(discountsPrice));
            } else {
                etDiscountsAddReturnPriceHeader.setText("0.00");
            }
        } else {
            etDiscountsAddReturnPriceHeader.setText(df.format(waitAmount / 100));
        }
    }

    /**
     * In mode 1, hides both header sections and parses the jsonStr extra into list. In both modes
     * it then sets up the list view and adapter and runs the first loadData.
     */
    private void initDate() {
        if (flag == 1) {//1：订单列表由 jsonStr 传入
            llVisiable.setVisibility(View.GONE);
            llGone.setVisibility(View.GONE);
            String str = getInte.getStringExtra("jsonStr");
            Log.e("TAGstr", str);
            list = JSON.parseArray(str, FinanceReturnPriceJsonEntify.class);
        } else {//0: 从服务器加载绑定记录
            llVisiable.setVisibility(View.VISIBLE);
            llGone.setVisibility(View.VISIBLE);
        }
        xrvAddReturnPrice.setRefreshProgressStyle(22);
        xrvAddReturnPrice.setLoadingMoreProgressStyle(7);
        xrvAddReturnPrice.setArrowImageView(R.drawable.arrow_downgrey);
        // The load-more callback is empty; initView disables load-more and pull-to-refresh is
        // disabled below.
        xrvAddReturnPrice.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The adapter shares addReturnPriceEntifies and must exist before loadData, which notifies
        // it.
        adapter = new AddReturnPriceRecyclerViewAdapter(this, addReturnPriceEntifies);
        xrvAddReturnPrice.setAdapter(adapter);
        xrvAddReturnPrice.setPullRefreshEnabled(false);//禁用下拉刷新的布局
        loadData();
    }

    /**
     * Declared here but assigned in initDate.
     */
    private AddReturnPriceRecyclerViewAdapter adapter;

    /**
     * Mode 1 sums the totals locally from list and displays them. Mode 0 fetches the totals and
     * records asynchronously, and the callback fills the header and the list. All amounts are kept
     * in hundredths.
     */
    private void loadData() {
        if (flag == 1) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Added onto the current field values, which start at 0.
                    orderAmount += list.get(i).getOrderPrice();//总订单金额
                    waitAmount += list.get(i).getProceedsSum();//总待收款
                }
            }
            DecimalFormat df = new DecimalFormat("0.00");
            tvWaitAmountAddReturnPriceHeader.setText(df.format(waitAmount / 100));
            tvOrderAmountAddReturnPriceHeader.setText(df.format(orderAmount / 100));
        } else {
            // The loading dialog is removed in onFinished.
            showDialogLoadView();
            Map<String, Object> map = new HashMap<>();
            map.put("pay_bind_order_no", pay_bind_order_no);
            map.put("factory_id", mLocalStorage.getString("factory_id", ""));
            map.put("cust_id", companyId);
            // The response's "out" object carries the four totals and a "bind_record_list" JSON
            // array.
            HttpUtil.callService(this, "getPayBindRecordByFinancial", map, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("TAG", result);
                    // Nothing is parsed unless checkResultToast accepts the result; onFinished
                    // still refreshes the list and removes the dialog.
                    if (HttpUtil.checkResultToast(AddReturnPriceActivity.this, result)) {
                        JSONObject jo = JSON.parseObject(result).getJSONObject("out");
                        DecimalFormat df = new DecimalFormat("0.00");
                        // 待收款总金额
                        waitAmount = jo.getDouble("proceeds_amount");
                        tvWaitAmountAddReturnPriceHeader.setText(df.format(waitAmount / 100));
                        // 订单金额总金额
                        orderAmount = jo.getDouble("all_amount");
                        tvOrderAmountAddReturnPriceHeader.setText(df.format(orderAmount / 100));
                        discountsAmount = jo.getDouble("discounts");//优惠金额
                        tvDiscountsAmountAddReturnPriceHeader.setText(df.format(discountsAmount / 100));
                        all_advance = jo.getDouble("all_advance");//预收款
                        tvAdvanceChargeAddReturnPrice.setText(df.format(all_advance / 100));
                        String jsonStr = jo.getString("bind_record_list");
                        List<AddReturnPriceEntify> list = JSON.parseArray(jsonStr, AddReturnPriceEntify.class);
                        // An empty or unparseable-to-null record list leaves the adapter with no
                        // rows.
                        addReturnPriceEntifies.clear();
                        if (list != null && list.size() > 0) {
                            addReturnPriceEntifies.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    adapter.notifyDataSetChanged();
                    removeLoadView();
                }
            });
        }
        // Runs at once, before any mode 0 response arrives; the callbacks notify the adapter again
        // once data is in.
        adapter.notifyDataSetChanged();
        xrvAddReturnPrice.refreshComplete();
    }


    /**
     * The header is inflated without a parent and added to the list as a header view, so every
     * entry field lives inside the list and is found through header.findViewById.
     */
    private void initView() {
        fbConfirmAddReturnPrice = (FancyButton) findViewById(R.id.fbConfirmAddReturnPrice);
        ivBackAddReturnPrice = (ImageView) findViewById(R.id.ivBackAddReturnPrice);
        xrvAddReturnPrice = (XRecyclerView) findViewById(R.id.xrvAddReturnPrice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvAddReturnPrice.setLayoutManager(layoutManager);
        xrvAddReturnPrice.setLoadingMoreEnabled(false);//禁用上拉加载更多布局
        View header = LayoutInflater.from(this).inflate(R.layout.header_add_return_price, null);
        xrvAddReturnPrice.addHeaderView(header);
        tvWaitAmountAddReturnPriceHeader = (TextView) header.findViewById(R.id.tvWaitAmountAddReturnPriceHeader);
        tvOrderAmountAddReturnPriceHeader = (TextView) header.findViewById(R.id.tvOrderAmountAddReturnPriceHeader);
        etAddReturnPriceHeader = (EditText) header.findViewById(R.id.etAddReturnPriceHeader);

        llVisiable = (LinearLayout) header.findViewById(R.id.llVisiable);
        llGone = (LinearLayout) header.findViewById(R.id.llGone);


        svIsPayBindHeaderAddReturnPrice = (SwitchView) header.findViewById(R.id.svIsPayBindHeaderAddReturnPrice);
        etDiscountsAddReturnPriceHeader = (EditText) header.findViewById(R.id.etDiscountsAddReturnPriceHeader);
        svIsInvoiceHeaderAddReturnPrice = (SwitchView) header.findViewById(R.id.svIsInvoiceHeaderAddReturnPrice);
        etNotesAddReturnPriceHeader = (EditText) header.findViewById(R.id.etNotesAddReturnPriceHeader);
        tvDiscountsAmountAddReturnPriceHeader = (TextView) header.findViewById(R.id.tvDiscountsAmountAddReturnPriceHeader);
        tvAdvanceChargeAddReturnPrice = (TextView) header.findViewById(R.id.tvAdvanceChargeAddReturnPrice);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回控件
            case R.id.ivBackAddReturnPrice:
                finish();
                break;
            case R.id.fbConfirmAddReturnPrice:
                if (flag == 1)
                addReturnPrice();
                else
                continueAddReturnPrice();
                break;
        }
    }
    /**
     * Mode 0 submit. It rejects an empty return amount, and rejects amount plus discount above
     * waitAmount in hundredths. For example, with 12345 pending, "100" plus "30" gives 13000 and
     * is refused.
     */
    private void continueAddReturnPrice() {
        double d2 = 0;
        if (etAddReturnPriceHeaderStr != null && etDiscountsAddReturnPriceHeaderStr != null) {
            if ("".equals(etAddReturnPriceHeaderStr)) {
                toast("请填写回款金额");
                return;
            }
            double d1 = Double.parseDouble(etAddReturnPriceHeaderStr);
            if (!"".equals(etDiscountsAddReturnPriceHeaderStr)) {
                d2 = Double.parseDouble(etDiscountsAddReturnPriceHeaderStr);
            }
            if (Math.round(d1 * 100) + Math.round(d2 * 100) > waitAmount) {
                toast("回款金额优惠金额不能大于待收款总额");
                return;
            }
        }


        Map<String, Object> map = new HashMap<>();
        // payment_type 2 is also used by the edit and delete requests.
        map.put("payment_type", 2);
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        // Reads companyId from the intent again, which is the value stored in companyId.
        map.put("cust_id", getInte.getStringExtra("companyId"));
        if (etAddReturnPriceHeaderStr != null && !"".equals(etAddReturnPriceHeaderStr)) {
            // The entered string is passed through ToolUtils.getBigDec100; an empty field sends
            // "0".
            map.put("amount", ToolUtils.getBigDec100(etAddReturnPriceHeaderStr));
        } else {
            map.put("amount", "0");
        }

        map.put("is_pay_bind", svIsPayBind);//是否绑定订单收款 1：是  0：否
        if (etDiscountsAddReturnPriceHeaderStr != null && !"".equals(etDiscountsAddReturnPriceHeaderStr)) {
            map.put("discounts", ToolUtils.getBigDec100(etDiscountsAddReturnPriceHeaderStr));
        } else {
            map.put("discounts", "0");
        }
        map.put("is_invoice", svIsInvoice);//是否开发票 1：是  0：否
        map.put("notes", notes);
        // Ties the collection to the order number whose records were loaded.
        map.put("pay_bind_order_no", pay_bind_order_no);
        showDialogLoadView();
        HttpUtil.callService(this, "addPaymentCollectionByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                // Either a success or a failure toast is shown.
                if (HttpUtil.checkResult(AddReturnPriceActivity.this, result)) {
                    toast("添加回款成功");
                } else {
                    toast("添加回款失败");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                finish();
            }
        });
    }

    /**
     * Orders passed in through jsonStr in mode 1; never assigned in mode 0.
     */
    private List<FinanceReturnPriceJsonEntify> list;

    /**
     * Mode 1 submit, with the same validation as continueAddReturnPrice. It sends payment_type 1
     * and the ids of the passed-in orders instead of a pay-bind order number.
     */
    private void addReturnPrice() {
        double d2 = 0;
        if (etAddReturnPriceHeaderStr != null && etDiscountsAddReturnPriceHeaderStr != null) {
            if ("".equals(etAddReturnPriceHeaderStr)) {
                toast("请填写回款金额");
                return;
            }
            double d1 = Double.parseDouble(etAddReturnPriceHeaderStr);
            if (!"".equals(etDiscountsAddReturnPriceHeaderStr)) {
                d2 = Double.parseDouble(etDiscountsAddReturnPriceHeaderStr);
            }
            if (Math.round(d1 * 100) + Math.round(d2 * 100) > waitAmount) {
                toast("回款金额+优惠金额不能大于待收款总金额");
                return;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("payment_type", 1);
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("cust_id", getInte.getStringExtra("companyId"));
        if (etAddReturnPriceHeaderStr != null && !"".equals(etAddReturnPriceHeaderStr)) {
            map.put("amount", ToolUtils.getBigDec100(etAddReturnPriceHeaderStr));
        } else {
            map.put("amount", "0");
        }
        map.put("is_pay_bind", svIsPayBind);//是否绑定订单收款 1：是  0：否
        if (etDiscountsAddReturnPriceHeaderStr != null && !"".equals(etDiscountsAddReturnPriceHeaderStr)) {
            map.put("discounts", ToolUtils.getBigDec100(etDiscountsAddReturnPriceHeaderStr));
        } else {
            map.put("discounts", "0");
        }
        map.put("is_invoice", svIsInvoice);//是否开发票 1：是  0：否
        map.put("notes", notes);
        // One {"order_id": id} map per passed-in order; with no orders an empty array is sent.
        List<Map<String, String>> orderList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> maps = new HashMap<>();
                maps.put("order_id", list.get(i).getOrderId());
                orderList.add(maps);
            }
        }
        // JSON.toJSON turns the list of maps into a JSON array value.
        map.put("orderList", JSON.toJSON(orderList));
        showDialogLoadView();
        HttpUtil.callService(this, "addPaymentCollectionByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                // Only the success toast is shown here.
                if (HttpUtil.checkResultToast(AddReturnPriceActivity.this, result)) {
                    toast("添加回款成功");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                finish();
            }
        });
    }


    //删除单项
    public void delReturnPrice(final int position, final int pay_type) {
        // The second button ("确定") deletes the record; the first button calls loadData instead.
        AlertDialog.showDialog(this, "提示", "确认删除本条记录吗？", "取消", "确定", new AlertDialogListener() {
            @Override
            public void onSecond(DialogInterface dialog) {
                deleteReturnPrice(position, pay_type);
            }

            @Override
            public void onFirst(DialogInterface dialog) {
                loadData();
            }
        });
    }

    /**
     * Deletes one bound record by posting it as the single payInList item, with payment_type 2.
     * Amounts are sent as strings in hundredths, and the screen closes when the call ends.
     */
    private void deleteReturnPrice(int position, int pay_type) {
        Map<String, Object> map = new HashMap<>();
        map.put("payment_type", 2);
        map.put("factory_id", mLocalStorage.getString("factory_id", ""));
        map.put("cust_id", getInte.getStringExtra("companyId"));
        map.put("pay_bind_order_no", pay_bind_order_no);
        List<Map<String, Object>> list = new ArrayList<>();
        // position indexes addReturnPriceEntifies, so it must be within that list.
        AddReturnPriceEntify entify = addReturnPriceEntifies.get(position);
        // pay_type is written onto the listed entity so that mapItem reads it back below.
        entify.setPay_type(pay_type);
        Map<String, Object> mapItem = new HashMap<>();
        mapItem.put("bind_amount", entify.getBind_amount() + "");
        mapItem.put("old_amount", entify.getOld_amount() + "");
        mapItem.put("bind_discounts", entify.getBind_discounts() + "");
        mapItem.put("bind_record_id", entify.getBind_record_id());
        mapItem.put("cust_id", entify.getCust_id());
        mapItem.put("factory_id", entify.getFactory_id());
        mapItem.put("pay_bind_order_no", entify.getPay_bind_order_no());
        mapItem.put("pay_type", entify.getPay_type());
        list.add(mapItem);
        map.put("payInList", list);
        showDialogLoadView();
        HttpUtil.callService(this, "addPaymentCollectionByFinancial", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAG", result);
                if (HttpUtil.checkResult(AddReturnPriceActivity.this, result)) {
                    toast("删除成功");
                } else {
                    toast("删除失败");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
                finish();
            }
        });
    }


    /**
     * Server totals in hundredths; loadData only displays them.
     */
    private double discountsAmount = 0;
    private double all_advance = 0;

    /**
     * Asks for confirmation before editing. Cancelling calls loadData, which in mode 0 refetches
     * the records and replaces the list.
     */
    public void etReturnPrice(final int position, final int pay_type, final String price) {
        AlertDialog.showDialog(this, "提示", "确认修改本条记录吗？", "取消", "确定", new AlertDialogListener() {
            @Override
            public void onSecond(DialogInterface dialog) {
                editReturnPrice(position, pay_type, price);
            }

            @Override
            public void onFirst(DialogInterface dialog) {
                loadData();
            }
        });
    }

    /**
     * Converts price to hundredths and posts the changed record. An unchanged value returns
     * without a request; parseDouble throws on non-numeric text.
     */
    public void editReturnPrice(int position, int pay_type, String price) {
        if (price == null || "".equals(price)) {
            toast("回款金额不能为空");
            return;
        }
        AddReturnPriceEntify entify = addReturnPriceEntifies.get(position);
        if (entify.getBind_amount() == Math.round(Double.parseDouble(price) * 100)) {
            return;
        }
        // The entity is changed in place before the limit check; both branches below end in
        // loadData, which in mode 0 replaces the list.
        entify.setOld_amount(entify.getBind_amount());
        entify.setBind_amount(Math.round(Double.parseDouble(price) * 100));

        // The new amount may use the pending total plus what the record already held. With
        // waitAmount 12345 and an old amount of 5000, "60" (6000) passes, while "200" (20000)
        // exceeds 17345 and is refused.
        if (waitAmount + entify.getOld_amount() >= entify.getBind_amount()) {
            Map<String, Object> map = new HashMap<>();
            map.put("payment_type", 2);
            map.put("factory_id", mLocalStorage.getString("factory_id", ""));
            map.put("cust_id", getInte.getStringExtra("companyId"));
            map.put("pay_bind_order_no", pay_bind_order_no);
            List<Map<String, Object>> list = new ArrayList<>();
            entify.setPay_type(pay_type);
            Map<String, Object> mapItem = new HashMap<>();
            mapItem.put("bind_amount", entify.getBind_amount() + "");
            mapItem.put("old_amount", entify.getOld_amount() + "");
            mapItem.put("bind_discounts", entify.getBind_discounts() + "");
            mapItem.put("bind_record_id", entify.getBind_record_id());
            mapItem.put("cust_id", entify.getCust_id());
            mapItem.put("factory_id", entify.getFactory_id());
            mapItem.put("pay_bind_order_no", entify.getPay_bind_order_no());
            mapItem.put("pay_type", entify.getPay_type());
            list.add(mapItem);
            map.put("payInList", list);
            showDialogLoadView();
            HttpUtil.callService(this, "addPaymentCollectionByFinancial", map, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("TAG", result);
                    if (HttpUtil.checkResult(AddReturnPriceActivity.this, result)) {
                        toast("修改成功");
                    } else {
                        toast("修改失败");
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    removeLoadView();
                    // Unlike delete, a finished edit reloads the screen instead of closing it.
                    loadData();
                }
            });
        } else {
            toast("回款金额不能大于待收款总额");
            loadData();
        }
    }

    /**
     * A no-op TextWatcher base, so the anonymous watchers override only the callbacks they need;
     * their super calls do nothing.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
