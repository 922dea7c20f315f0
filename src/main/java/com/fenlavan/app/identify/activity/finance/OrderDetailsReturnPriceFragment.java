/*
 * Shows one order's details as read-only text. On each lazy resume, loadData sends the order id
 * from the host ReturnPriceOrderActivity and the stored role id to the "getOrder" service. It
 * parses the "out" object and fills the thirteen text views. Empty text fields show "无". Money
 * fields are divided by 100 and shown with two decimals. The warranty length, the rush flag and
 * the two dates are turned into display text. The loader is hidden when the call finishes or
 * fails.
 */
package com.fenlavan.app.identify.activity.finance;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderDetailsReturnPriceFgmtEntify;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailsReturnPriceFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Each view is filled only in loadData's success branch; until the first reply they keep their
     * layout text.
     */
    private TextView orderIdTV;
    private TextView custNameTV;
    private TextView contactsTV;
    private TextView custPhoneTV;
    private TextView receiveAddressTV;
    private TextView totalAmountTV;
    private TextView advanceTV;
    private TextView qualityTV;
    private TextView qualityTimeTV;
    private TextView deliveryDateTV;
    private TextView createDateTV;
    private TextView isRushTV;
    private TextView notesTV;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_order_details_return_price);
        initView();
        initDate();
        setListener();
    }

    private void initView() {
        orderIdTV = (TextView) findViewById(R.id.orderIdTV);
        custNameTV = (TextView) findViewById(R.id.custNameTV);
        contactsTV = (TextView) findViewById(R.id.contactsTV);
        custPhoneTV = (TextView) findViewById(R.id.custPhoneTV);
        receiveAddressTV = (TextView) findViewById(R.id.receiveAddressTV);
        totalAmountTV = (TextView) findViewById(R.id.totalAmountTV);
        advanceTV = (TextView) findViewById(R.id.advanceTV);
        qualityTV = (TextView) findViewById(R.id.qualityTV);
        qualityTimeTV = (TextView) findViewById(R.id.qualityTimeTV);
        deliveryDateTV = (TextView) findViewById(R.id.deliveryDateTV);
        createDateTV = (TextView) findViewById(R.id.createDateTV);
        isRushTV = (TextView) findViewById(R.id.isRushTV);
        notesTV = (TextView) findViewById(R.id.notesTV);

    }

    private void setListener() {
    }

    private void initDate() {
    }

    private void loadData() {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", ((ReturnPriceOrderActivity) activity).orderId);
        // Falls back to an empty role id when none is stored.
        paramMap.put("role_id", mLocalStorage.getString("role_id", ""));
        HttpUtil.callService(getContext(), "getOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Fills the views only when the result check passes; otherwise the views keep
                // their previous values.
                if (HttpUtil.checkResultToast(getContext(), result)) {
                    String outString = JSON.parseObject(result).getString("out");
                    OrderDetailsReturnPriceFgmtEntify orderDetailsReturnPriceFgmtEntify = JSON.parseObject(outString, OrderDetailsReturnPriceFgmtEntify.class);
                    Log.e("TAGoutString", outString);
                    // The order number has no "无" fallback, unlike the fields after it.
                    orderIdTV.setText(orderDetailsReturnPriceFgmtEntify.getOrder_num());
                    if (Utils.isNull(orderDetailsReturnPriceFgmtEntify.getCust_name())) {
                        custNameTV.setText("无");
                    }else {
                        custNameTV.setText((orderDetailsReturnPriceFgmtEntify.getCust_name()));
                    }
                    if (Utils.isNull(orderDetailsReturnPriceFgmtEntify.getContacts())) {
                        contactsTV.setText("无");
                    }else {
                        contactsTV.setText((orderDetailsReturnPriceFgmtEntify.getContacts()));
                    }
                    if (Utils.isNull(orderDetailsReturnPriceFgmtEntify.getCust_phone())) {
                        custPhoneTV.setText("无");
                    }else {
                        custPhoneTV.setText((orderDetailsReturnPriceFgmtEntify.getCust_phone()));
                    }
                    // The address parts are joined with no separator. A missing part is left out,
                    // so the fallback below applies when every part is missing.
                    receiveAddressTV.setText((Utils.getNullString(orderDetailsReturnPriceFgmtEntify.getProvince()) +
                            Utils.getNullString(orderDetailsReturnPriceFgmtEntify.getCity()) +
                            Utils.getNullString(orderDetailsReturnPriceFgmtEntify.getCounty()) +
                            Utils.getNullString(orderDetailsReturnPriceFgmtEntify.getLocation()) +
                            Utils.getNullString(orderDetailsReturnPriceFgmtEntify.getDistribut_address()) +
                            Utils.getNullString(orderDetailsReturnPriceFgmtEntify.getDetailed_address())));
                    // Reads the joined text back so that a single empty check covers all six parts
                    // at once.
                    String receiveAddressString = receiveAddressTV.getText().toString();
                    if (Utils.isNull(receiveAddressString)) {
                        receiveAddressTV.setText("无");
                    }
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Each amount string is parsed, divided by 100 and formatted with exactly two
                    // decimals, for example "12345" gives "123.45" and "5" gives "0.05". A null or
                    // non-numeric value makes parseDouble throw.
                    totalAmountTV.setText((df.format(Double.parseDouble(orderDetailsReturnPriceFgmtEntify.getTotal_amount()) / 100)));
                    advanceTV.setText((df.format(Double.parseDouble(orderDetailsReturnPriceFgmtEntify.getAdvance()) / 100)));
                    qualityTV.setText((df.format(Double.parseDouble(orderDetailsReturnPriceFgmtEntify.getQuality()) / 100)));
                    // Zero or a negative value means no warranty; a positive value shows as years,
                    // for example 2 gives "2年".
                    if (orderDetailsReturnPriceFgmtEntify.getQuality_time() <= 0) {
                        qualityTimeTV.setText("无质保");
                    }else {
                        qualityTimeTV.setText((orderDetailsReturnPriceFgmtEntify.getQuality_time() + "年"));
                    }
                    // Both dates go through the same DateFormat type, so delivery and creation
                    // dates share one display format.
                    deliveryDateTV.setText((DateFormat.formatDateByType(orderDetailsReturnPriceFgmtEntify.getDelivery_date(),
                            12)));
                    createDateTV.setText((DateFormat.formatDateByType(orderDetailsReturnPriceFgmtEntify.getSort_time(),
                            12)));
                    // Only 1 counts as a rush order; 0 or any other value shows "否".
                    if (orderDetailsReturnPriceFgmtEntify.getIs_rush() == 1) {
                        isRushTV.setText("是");
                    }else {
                        isRushTV.setText("否");
                    }
                    String notesString = orderDetailsReturnPriceFgmtEntify.getNotes();
                    // Shows the notes when present; a missing or empty note shows "无" like the
                    // other text fields.
                    if (!Utils.isNull(notesString)) {
                        notesTV.setText(orderDetailsReturnPriceFgmtEntify.getNotes());
                    }else {
                        notesTV.setText("无");
                    }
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
                removeLoadView();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Fetches again on every lazy resume, so the details reflect the server's latest state.
        loadData();
    }
}
