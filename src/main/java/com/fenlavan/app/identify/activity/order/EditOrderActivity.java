/*
 * Lets the user edit an existing order: onCreate takes order_id from the launching intent, builds
 * the form, then loadCalculator and loadOrder fetch the order's calculator rows and product
 * contents and fill the views. Each product line is a ModelData in list, shown by MyAdapter, while
 * dataList holds one calculator row group per product and is trimmed at the same index when a
 * product is removed. Child screens for customer, product type, address, calculator and images
 * report back through onActivityResult, where the request code decides which field changes. Saving
 * validates the form and asks for confirmation. It then base64-encodes each product's newly picked
 * images one product at a time through imageToBase64 and deecideToPost, and completeToPost sends
 * everything to "editOrder", with the Handler turning the reply into a toast and a finish on the
 * main thread.
 */
package com.fenlavan.app.identify.activity.order;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.PhotoScanActivity;
import com.fenlavan.app.identify.activity.cust.CustActivity;
import com.fenlavan.app.identify.activity.logistics.SearchAddressActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.CalculatorListViewEntify;
import com.fenlavan.app.identify.entify.CalculatorServiceEntify;
import com.fenlavan.app.identify.entify.OrderDetailEntity;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.NoScrollListView;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.datetimepicker.date.DatePickerDialog;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_new_order)
public class EditOrderActivity extends BaseActivity {
    /**
     * Rebuilt on every selectTime call, so it holds only the picker that was opened last.
     */
    private TimePickerView timePickerView;//时间选择器
    @ViewInject(R.id.custNameSTV)
    SuperTextView custNameSTV;
    @ViewInject(R.id.deliveryDateSTV)
    SuperTextView deliveryDateSTV;
    @ViewInject(R.id.createDateSTV)
    SuperTextView createDateSTV;
    @ViewInject(R.id.rushSTV)
    SuperTextView rushSTV;
    @ViewInject(R.id.qualityTimeSTV)
    SuperTextView qualityTimeSTV;
    @ViewInject(R.id.qualityET)
    EditText qualityET;
    @ViewInject(R.id.addOrderBtn)
    private FancyButton addOrderBtn; // 保存
    @ViewInject(R.id.et_contact)
    private EditText et_contact;//联系人姓名编辑框
    @ViewInject(R.id.et_contactPhone)
    private EditText et_contactPhone;//联系人电话编辑框
    @ViewInject(R.id.rl_contact)
    private RelativeLayout rl_contact;//联系人姓名
    @ViewInject(R.id.rl_contactPhone)
    private RelativeLayout rl_contactPhone;//联系人电话
    @ViewInject(R.id.v_contact)
    private View v_contact;//联系人分隔线
    @ViewInject(R.id.v_contactPhone)
    private View v_contactPhone;//联系人电话分割线

    @ViewInject(R.id.et_remark)
    EditText et_remark;//备注
    @ViewInject(R.id.amountET)
    EditText amountET;//总金额
    @ViewInject(R.id.advanceET)
    EditText advanceET;//预付款
    /**
     * Created in initView; loadOrder, onActivityResult and removeData all call
     * notifyDataSetChanged on it after changing list.
     */
    MyAdapter adapter;
    /**
     * Product lines in display order. A row's index doubles as its request code when choosing a
     * product type (below 10) and, plus 1000, when choosing images, so reordering this list would
     * misroute those results.
     */
    private List<ModelData> list; //所有的产品

    /**
     * Written only by the time picker; saveOrder reads the delivery date from the text of
     * deliveryDateSTV instead of from this field.
     */
    private Date deliverDate; //交货时间
    /**
     * Starts as the loaded order's sort_time and is replaced by the picker; saveOrder sends
     * createDate.getTime() whenever createDateSTV shows any text.
     */
    private Date createDate; //新建时间

    private String order_id = "";
    /**
     * Upper bound in fen shared by total, quality and advance checks in saveOrder; 9999999999 fen
     * is 99999999.99 yuan, which also matches the 8 integer digits the amount watcher allows.
     */
    private long maxVal = 9999999999l;
    private String role_id;
    @ViewInject(R.id.addressRL)
    RelativeLayout addressRL;
    @ViewInject(R.id.receiveAddressSTV)
    TextView receiveAddressSTV;
    /**
     * Index into qualityTimes, 0 meaning no warranty; it is sent as quality_time unchanged.
     */
    private int qualityTime = 0;
    /**
     * Filled from the loaded order and overwritten by the customer picker (request 105); an empty
     * value blocks saving.
     */
    private String cust_id = "";
    @ViewInject(R.id.ll_remark)
    LinearLayout ll_remark;
    @ViewInject(R.id.calculatorIV)
    ImageView calculatorIV;

    /**
     * Rows that came from the server and were removed by the user, flagged with content_type 2 so
     * completeToPost can still report them for deletion.
     */
    private List<ModelData> listDelete;
    /**
     * Null until loadOrder succeeds; the focus listeners and the address click check it before
     * reading amounts or the stored location.
     */
    private OrderDetailEntity order;

    /**
     * Order matters here: initView creates list and adapter before loadOrder appends rows and
     * notifies the adapter. getExtras() is used directly, so the launching intent must carry
     * extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        order_id = getIntent().getExtras().getString("order_id", "");
        initHeader("编辑订单", false);
        initView();
        loadCalculator();
        loadOrder();
    }

    /**
     * Profit mode taken from the calculator data: removeData treats 1 as a percentage markup and
     * any other value as a fixed amount added to the total.
     */
    private int options;
    /**
     * Cleared after the first non-empty group, so only that group sets options and
     * calculatorProfit.
     */
    private boolean optionsFlag = true;
    /**
     * Fetches the order's calculator rows for this factory and order and replaces dataList with
     * one group per non-empty entry of the reply.
     */
    private void loadCalculator() {
        Map<String, Object> map = new HashMap<>();
        String factory_id = mLocalStorage.getString("factory_id", "");
        map.put("factory_id", factory_id);
        map.put("order_id", order_id);
        HttpUtil.callService(mContext, "getOrderCalculator", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if(HttpUtil.checkResultToast(mContext, result)) {
                    Log.e("TAG", result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    // "out" is an array whose elements are themselves JSON array strings of
                    // CalculatorServiceEntify rows, parsed one by one below.
                    JSONArray jsonArray = jsonObject.getJSONArray("out");

                    List<List<CalculatorServiceEntify>> list = new ArrayList<>();

                    for(int i = 0; i < jsonArray.size(); i++) {
                        String str = jsonArray.getString(i);
                        // Null or empty elements are skipped and add no group, so dataList can end
                        // up with fewer groups than the reply has elements.
                        if(str == null || "".equals(str))
                            continue;
                        List<CalculatorServiceEntify> listSmall = JSON.parseArray(str, CalculatorServiceEntify.class);

                        if(listSmall.size() > 0) {
                            // Only the first row of the first non-empty group supplies options and
                            // options_value; for example groups [[], [r1, r2]] take both values
                            // from r1.
                            if(optionsFlag) { //options,options_value
                                options = listSmall.get(0).getOptions();
                                calculatorProfit = "" + listSmall.get(0).getOptions_value();
                                optionsFlag = false;
                            }
                        }
                        list.add(listSmall);
                    }
                    // Contents are replaced in place rather than reassigning the field, so other
                    // holders of the dataList reference see the new rows.
                    dataList.clear();
                    dataList.addAll(list);
                } else {
                    // On a failed check nothing is changed, leaving dataList and calculatorProfit
                    // at their previous values.
                    Toast.makeText(mContext, "获取计算器信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

            }
        });
    }

    /**
     * Sets labels and visibility, creates the product list and adapter, and attaches the input
     * watchers and click handlers; it runs once from onCreate before any data arrives.
     */
    private void initView() {
        addOrderBtn.setText("保　存");
        // The red asterisk marks customer and delivery date as required, matching the checks in
        // saveOrder.
        Spanned textCustName = Html.fromHtml("客户名称<font color=\"#ff0000\"> *</font>");
        custNameSTV.setLeftString(textCustName);
        Spanned textDeliveryDate = Html.fromHtml("交货时间<font color=\"#ff0000\"> *</font>");
        Spanned text = Html.fromHtml("客户名称<font color=\"#ff0000\"> *</font>");
        custNameSTV.setLeftString(text);
        deliveryDateSTV.setLeftString(textDeliveryDate);
        rl_contact.setVisibility(View.VISIBLE);
        rl_contactPhone.setVisibility(View.VISIBLE);
        v_contact.setVisibility(View.VISIBLE);
        v_contactPhone.setVisibility(View.VISIBLE);
        // Row lists start empty; loadOrder fills list when the order arrives, and removeData fills
        // listDelete.
        list = new LinkedList<>();
        listDelete = new LinkedList<>();
        NoScrollListView no_scroll=(NoScrollListView)findViewById(R.id.no_scroll);
        adapter=new MyAdapter();
        no_scroll.setAdapter(adapter);
        role_id = mLocalStorage.getString("role_id", "");
        // The remark row is only shown for role "1"; et_remark is still read and sent on save for
        // any role.
        if ("1".equals(role_id)) {
            ll_remark.setVisibility(View.VISIBLE);
        }

        // Keeps amountEtStr as the last accepted text and rolls the field back to it on bad input.
        // For example, with amountEtStr "12345678", typing a ninth integer digit restores
        // "12345678", and "1.234" restores the previous two-decimal value. The setText calls
        // re-enter this watcher, and the nested pass sees the restored text and accepts it.
        amountET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = amountET.getText().toString().trim();
                // A lone dot is cleared, and amountEtStr is reset so a later rollback does not
                // bring the dot back.
                if (price.equals(".")) {
                    amountET.setText("");
                    amountEtStr = "";
                } else {
                    // Splits on a literal dot; String.split drops trailing empty parts, so "5."
                    // gives ["5"] and is accepted as typed.
                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length()+"");
                    if(strs != null && strs.length > 0) {
                        // Only an integer part of exactly two characters starting with 0 matches,
                        // and the whole field becomes "0", dropping any decimals: "05.3" becomes
                        // "0", while "012" is not matched.
                        if(strs[0].length() > 1) {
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
                                    amountET.setText("0");
                                    break;
                            }
                        }
                        // More than 8 integer digits restores the previous accepted text and moves
                        // the cursor to its end.
                        if(strs[0].length() > 8) { //大于8位
                            amountET.setText(amountEtStr);
                            amountET.setSelection(amountEtStr.length());
                        }

                    }
                    if (strs != null && strs.length > 1) {
                        // More than two decimals is rolled back the same way, so at most fen
                        // precision is ever accepted.
                        if (strs[1].length() > 2) { //大于两位小数
                            amountET.setText(amountEtStr);
                            amountET.setSelection(amountEtStr.length());
                        }
                    }
                    // Records what the field now holds; saveOrder converts this string, not the
                    // view text, into fen.
                    amountEtStr = amountET.getText().toString().trim();
                }
            }
        });

        // When the field gains focus and the loaded quality is zero, the "0.00" hint set by
        // loadOrder is swapped for an input prompt. This reads order, so it does nothing until
        // loadOrder has succeeded.
        qualityET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View hasFocused, boolean hasFocus) {
                // The advance field follows the same rule as the quality field above: a zero
                // loaded advance swaps the "0.00" hint for an input prompt once the field is
                // focused.
                if(hasFocus && order != null) {
                    if ("0.00".equals(""+Utils.currencyFormatToYuan(order.getQuality()))){
                        qualityET.setHint("请输入质保金（选填,元）");
                    }
                }
            }
        });

        advanceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View hasFocused, boolean hasFocus) {
                if(hasFocus && order != null) {
                    if ("0.00".equals(""+Utils.currencyFormatToYuan(order.getAdvance()))){
                        advanceET.setHint("请输入预付款（选填,元）");
                    }
                }
            }
        });

        // Same rules as the amount watcher but with a 7-digit integer limit and qualityEtStr as
        // the rollback value. After a lone dot is cleared, the nested watcher pass sets
        // qualityEtStr to the empty string.
        qualityET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = qualityET.getText().toString().trim();
                if (price.equals(".")) {
                    qualityET.setText("");
                } else {
                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length()+"");
                    if(strs != null && strs.length > 0) {
                        if(strs[0].length() > 1) {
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
                                    qualityET.setText("0");
                                    break;
                            }
                        }
                        // For example "12345678" (8 digits) is rolled back to the previous
                        // qualityEtStr, such as "1234567".
                        if(strs[0].length() > 7) { //大于7位
                            qualityET.setText(qualityEtStr);
                            qualityET.setSelection(qualityEtStr.length());
                        }

                    }
                    if (strs != null && strs.length > 1) {
                        if (strs[1].length() > 2) { //大于两位小数
                            qualityET.setText(qualityEtStr);
                            qualityET.setSelection(qualityEtStr.length());
                        }
                    }
                    qualityEtStr = qualityET.getText().toString().trim();
                }
            }
        });

        // Same rules as the quality watcher, keeping advanceEtStr as the last accepted advance
        // text.
        advanceET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String price = advanceET.getText().toString().trim();
                if (price.equals(".")) {
                    advanceET.setText("");
                } else {
                    String[] strs = price.split("\\.");
                    Log.e("TAG", strs[0].length()+"");
                    if(strs != null && strs.length > 0) {
                        if(strs[0].length() > 1) {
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
                                    advanceET.setText("0");
                                    break;
                            }
                        }
                        // The advance also allows at most 7 integer digits, one fewer than the
                        // order amount.
                        if(strs[0].length() > 7) { //大于7位
                            advanceET.setText(advanceEtStr);
                            advanceET.setSelection(advanceEtStr.length());
                        }

                    }
                    if (strs != null && strs.length > 1) {
                        if (strs[1].length() > 2) { //大于两位小数
                            advanceET.setText(advanceEtStr);
                            advanceET.setSelection(advanceEtStr.length());
                        }
                    }
                    advanceEtStr = advanceET.getText().toString().trim();
                }
            }
        });

        // Opens the address search (result 999). It prefers an address already picked on this
        // screen (name non-empty) and otherwise uses the loaded order's location if it has one;
        // type 1 is sent when an address is passed along and 0 when nothing is.
        addressRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditOrderActivity.this, SearchAddressActivity.class);
                if (name != null && !"".equals(name)) {
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("county", county);
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("adrsDtls", adrsDtls);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);

                    intent.putExtra("type", 1);
                } else if(order != null && order.getLocation() != null && !"".equals(order.getLocation())) {
                    intent.putExtra("province", order.getProvince());
                    intent.putExtra("city", order.getCity());
                    intent.putExtra("county", order.getCounty());
                    intent.putExtra("name", order.getLocation());
                    intent.putExtra("address", order.getDistribut_address());
                    intent.putExtra("adrsDtls", order.getDetailed_address());
                    intent.putExtra("longitude", order.getLongitude());
                    intent.putExtra("latitude", order.getLatitude());

                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 0);
                }
                startActivityForResult(intent, 999);
            }
        });

        // Opens the calculator only when there is at least one product row, passing the row count,
        // dataList as JSON, the profit settings and the rows' content ids.
        calculatorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = list.size();
                if(size != 0) {
                    Intent intent = new Intent(EditOrderActivity.this, CalculatorActivity.class);
                    intent.putExtra("count", size);
                    intent.putExtra("calculator", JSON.toJSONString(dataList));
                    intent.putExtra("calculatorProfit", calculatorProfit);
                    intent.putExtra("options", options);
                    String contentIdStr = "";
                    // Non-empty content ids are joined with "@_@". Ids "a", "", "c" give "a@_@c",
                    // and ids "", "b" give "@_@b", because the separator is added for any row
                    // after the first.
                    for(int i = 0; i < list.size(); i++) { //拼接
                        if(i == 0) {
                            if(list.get(i).getContentId() != null && !"".equals(list.get(i).getContentId())) {
                                contentIdStr = list.get(i).getContentId();
                            }
                        } else {
                            if(list.get(i).getContentId() != null && !"".equals(list.get(i).getContentId()))
                                contentIdStr = contentIdStr + "@_@" + list.get(i).getContentId();
                        }
                    }
                    intent.putExtra("contentIdStr", contentIdStr);
                    // The result comes back under request code 111, where dataList and the amount
                    // are replaced.
                    startActivityForResult(intent, 111); //计算器界面
                }
            }
        });
    }

    /**
     * Formatted sort time of the loaded order (format type 12), stored when the order arrives.
     */
    private String sortTime;

    /**
     * Fetches the order and fills the form from it; the loading view shown here is removed in
     * onFinished whether the call succeeds or not.
     */
    private void loadOrder() {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        HttpUtil.callService(mContext, "getOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGresult", result);
                if(HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String outString = jsonObject.getString("out");
                    // If "out" parses to null, no field is filled and the form stays empty apart
                    // from the labels.
                    order = JSON.parseObject(outString, OrderDetailEntity.class);
                    if(order != null) {
                        List<OrderDetailEntity.OrderContentBean> order_content = order.getOrder_content();
                        sortTime = DateFormat.formatDateByType(order.getSort_time(), 12);
                        // Each stored content line becomes a ModelData marked content_type 1 with
                        // its server content id and its index as data_content_type, and is
                        // appended after any rows already in list.
                        for(int i = 0; i < order_content.size(); i++) {
                            ModelData modelData = new ModelData();
                            OrderDetailEntity.OrderContentBean orderContentBean = order_content.get(i);
                            modelData.setProductTypeName(orderContentBean.getType_name());
                            modelData.setProductTypeId(orderContentBean.getProduct_type());
                            modelData.setProductDetail(orderContentBean.getDetails());
                            modelData.setContent(orderContentBean.getContent());
                            modelData.setContentId(orderContentBean.getContent_id());
                            modelData.setContent_type(1);
                            modelData.setData_content_type(""+i);

                            ArrayList<String> arrayList = new ArrayList<>();
                            // Stored image URLs are split on ";" and shown until the user picks
                            // new images for that row, which clears this list in onActivityResult.
                            arrayList.addAll(Arrays.asList(orderContentBean.getOrder_images().split(";")));
                            modelData.setListInternetImg(arrayList);

                            list.add(modelData);
                        }
                        adapter.notifyDataSetChanged();
                        et_remark.setText(order.getNotes());
                        cust_id = order.getCust_id();
                        // Delivery is shown in format type 5 and the creation time in type 12;
                        // deliverDate is not set here, only the displayed text.
                        deliveryDateSTV.setRightString(DateFormat.formatDateByType(order.getDelivery_date(), 5));
                        createDate = order.getSort_time();
                        createDateSTV.setRightString(DateFormat.formatDateByType(order.getSort_time(), 12));
                        Log.e("delivery_date", "" + DateFormat.formatDateByType(order.getDelivery_date(), 5));
                        Log.e("delivery_date", "" + DateFormat.formatDateByType(order.getDelivery_date(), 5));
                        custNameSTV.setRightString(order.getCust_name());
                        // The rollback strings are seeded before setText, so the watchers have the
                        // loaded values as their baseline. When advance or quality is zero, only a
                        // hint is set and the watcher never runs, so the string stays "0.00" and a
                        // save sends 0 even though the field looks empty.
                        amountEtStr = ""+Utils.currencyFormatToYuan(order.getTotal_amount().longValue());
                        qualityEtStr = ""+Utils.currencyFormatToYuan(order.getQuality());
                        advanceEtStr = ""+Utils.currencyFormatToYuan(order.getAdvance());
                        amountET.setText("" + Utils.currencyFormatToYuan(order.getTotal_amount().longValue()));
                        // A zero amount is shown as a hint rather than as text, leaving the field
                        // empty for typing.
                        if ("0.00".equals(""+Utils.currencyFormatToYuan(order.getAdvance()))){
                            advanceET.setHint("0.00");
                        }else {
                            advanceET.setText(""+Utils.currencyFormatToYuan(order.getAdvance()));
                        }
                        if ("0.00".equals(""+Utils.currencyFormatToYuan(order.getQuality()))){
                            qualityET.setHint("0.00");
                        }else{
                            qualityET.setText(""+Utils.currencyFormatToYuan(order.getQuality()));
                        }
                        // Any non-zero is_rush value ticks the checkbox; saveOrder sends back only
                        // 0 or 1.
                        rushSTV.setCbChecked(order.getIs_rush() != 0);
                        et_contact.setText(order.getContacts());
                        et_contactPhone.setText(order.getCust_phone());

                        // With a stored location name the address shows province, city, county,
                        // location, distribution address and detail; without one it shows only
                        // province, city, county and detail.
                        if (order.getLocation() != null && !"".equals(order.getLocation())) {
                            receiveAddressSTV.setText(order.getProvince() + order.getCity() + order.getCounty() + order.getLocation() + order.getDistribut_address() + order.getDetailed_address());
                        } else {
                            receiveAddressSTV.setText(order.getProvince() + order.getCity() + order.getCounty() + order.getDetailed_address());
                        }
                        // 保留订单原有的质保时间，未重新选择时按原值提交
                        qualityTime = (order.getQuality_time() < 6 && order.getQuality_time() >= 0) ? order.getQuality_time() : 0;
                        // The index was clamped to 0..5 just above, so this lookup stays within
                        // the six labels.
                        qualityTimeSTV.setRightString(qualityTimes[qualityTime]);
                    }
                }
            }
            // Runs after both success and error, so the loading view never stays up after the
            // request ends.
            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            // Errors only reach the parent handling; the form is left as it was before loading.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });
    }

    @Event({R.id.deliveryDateSTV, R.id.custNameSTV, R.id.qualityTimeSTV, R.id.addOrderBtn, R.id.createDateSTV})
    private void onItemClick(final View view) {
        switch (view.getId()) {
            case R.id.deliveryDateSTV: // 交货时间
                selectTime(1);
                break;
            case R.id.createDateSTV: //新建时间
                selectTime(0);
                break;
            case R.id.custNameSTV: //客户名称
                selectCust();
                break;
            case R.id.qualityTimeSTV: //质保时间
                // The labels' positions 0..5 match qualityTimes, so the chosen position can be
                // stored directly as qualityTime.
                List<String> list = new ArrayList<>();
                list.add("无质保");
                list.add("1年");
                list.add("2年");
                list.add("3年");
                list.add("4年");
                list.add("5年");
                AlertDialog.showBottomItemDialog(this, list, "取消", new AlertDialogItemListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        // Position 0 shows "无质保", and position n shows n followed by 年, for
                        // example 3 shows "3年".
                        qualityTime = position;
                        if(position == 0) {
                            qualityTimeSTV.setRightString("无质保");
                        } else {
                            qualityTimeSTV.setRightString(position+"年");
                        }
                    }
                });
                break;
            // saveOrder validates first and only starts the upload after the confirmation dialog.
            case R.id.addOrderBtn: //保存
                saveOrder();

                break;
        }
    }

    /**
     * Opens the customer list in selection mode; the chosen customer and its address come back
     * under request code 105.
     */
    private void selectCust() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSel", true);
        openActivityForResult(CustActivity.class, 105, bundle, false);
    }

    /**
     * Shows a date dialog that starts at today and writes a zero-padded year-month-day string into
     * the creation or delivery label, depending on type. Calendar months are zero-based, so month
     * 8 with day 7 is written as "-09-07", and only month values below 9 (shown as 1..9) get a
     * leading zero.
     */
    private void pickDate(final int type) {
        final Calendar calendar = Calendar.getInstance();

        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                String monthStr = "" + (month + 1);
                if (month < 9) {
                    monthStr = "0" + (month + 1);
                }
                String dayStr = "" + day;
                if (day < 10) {
                    dayStr = "0" + day;
                }

                if (type == 0) {
                    createDateSTV.setRightString(year + "-" + monthStr + "-" + dayStr);
                } else {
                    deliveryDateSTV.setRightString(year + "-" + monthStr + "-" + dayStr);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setVibrate(true);//设置震动
        // Years from the current one up to 2050 can be chosen.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2050);//设置年份范围

        datePickerDialog.show(getSupportFragmentManager(), "AddOrderActivity");//显示日期选择器对话框
    }

    //日期选择框
    private DatePickerDialog datePickerDialog;

    /**
     * Tells the shared timeSelectListener which label to update: 0 is the creation time, any other
     * value is the delivery date.
     */
    private int selectTimeType = -1;

    /**
     * Type 0 opens a full date-time picker for the creation time; any other type opens a
     * year-month-day picker for the delivery date.
     */
    public void selectTime(int type) {
        selectTimeType = type;
        if (type == 0) {
            timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        } else {
            timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        }
        // 设置时间监听
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        // 打开时间选择框
        timePickerView.show();
    }

    //时间监听
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {

        @Override
        public void onTimeSelect(Date date) {
            // Creation time keeps both the Date and the formatted text, and the delivery date does
            // the same with deliverDate.
            if (selectTimeType == 0) {
                createDate = date;
                createDateSTV.setRightString(DateFormat.formatDateByType(date, 12));
            } else {
                deliverDate = date;
                deliveryDateSTV.setRightString(DateFormat.formatDateByType(date, 5));
            }
        }
    };

    /**
     * Dispatches on request code. Codes 1000 and up carry images for product index code minus
     * 1000, 105 is the customer, codes below 10 are a product type for that row, 999 is the
     * address, and 111 is the calculator. These ranges do not overlap, so at most one branch runs
     * per result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 1000) {
            if (resultCode == RESULT_OK) {
                Log.e("requestCode", requestCode + "");
                Log.e("requestCode1", list.toString() + "/" + list.size());

                // Results that arrive while no product rows exist are ignored, which keeps
                // list.get from running on an empty list.
                if (list == null || list.size() <= 0) return;
                ModelData modelData = list.get(requestCode - 1000);
                Log.e("requestCode2", requestCode + "");
                // The new selection replaces the row's local paths, and the server URLs are
                // cleared so the row shows and uploads only the new pictures.
                modelData.setListProductImg(data.getStringArrayListExtra("select_result"));
                Log.e("requestCode3", requestCode + "");
                modelData.getListInternetImg().clear();
                Log.e("requestCode4", requestCode + "");
                // The adapter is refreshed only when the selection is non-empty; an empty result
                // leaves the row without images until it redraws for another reason.
                if (modelData.getListProductImg() != null && modelData.getListProductImg().size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                // The customer result also carries an address that overwrites the same fields as
                // the address picker. changeAddressFlag is not set here, so saveOrder sends these
                // address fields only if an address is also picked through request 999.
                cust_id = data.getStringExtra("cust_id");
                Log.e("cust_id", "传过来cust_id----" + cust_id);
                String cust_name = data.getStringExtra("cust_name");
                String cust_phone = data.getStringExtra("cust_phone");
                String contacts = data.getStringExtra("contacts");

                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");
                adrsDtls = data.getStringExtra("adrsDtls");
                longitude = data.getDoubleExtra("longitude", 0.0);
                latitude = data.getDoubleExtra("latitude", 0.0);

                Log.e("address", "province----"+province);
                Log.e("address", "city----"+city);
                Log.e("address", "county----"+county);
                Log.e("address", "name----"+name);
                Log.e("address", "address----"+address);
                Log.e("address", "adrsDtls----"+adrsDtls);
                Log.e("address", "longitude----"+longitude);
                Log.e("address", "latitude----"+latitude);

                if (!Utils.isNull(name))
                    receiveAddressSTV.setText(province + city + county + name + address + adrsDtls);
                else {
                    receiveAddressSTV.setText(province + city + county + adrsDtls);
                }
                custNameSTV.setRightString(cust_name);
                et_contact.setText(contacts);
                et_contactPhone.setText(cust_phone);
            }
        }
        // A product type result goes to the row whose index equals the request code given by
        // MyAdapter.
        if (requestCode < 10) { //选择商品类型
            if (resultCode == RESULT_OK) {
                ModelData modelData = list.get(requestCode);
                modelData.setProductTypeName(data.getStringExtra("type_name"));
                modelData.setProductTypeId(data.getStringExtra("type_id"));
                adapter.notifyDataSetChanged();
            }
        }

        // Setting changeAddressFlag makes saveOrder include all the address fields; without a pick
        // here the stored address is not sent.
        if (requestCode == 999) { //收货地址回调
            if (resultCode == RESULT_OK) {
                changeAddressFlag = true;
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");
                adrsDtls = data.getStringExtra("adrsDtls");
                longitude = data.getDoubleExtra("longitude", 0.0);
                latitude = data.getDoubleExtra("latitude", 0.0);
                Log.e("address", "province----"+province);
                Log.e("address", "city----"+city);
                Log.e("address", "county----"+county);
                Log.e("address", "name----"+name);
                Log.e("address", "address----"+address);
                Log.e("address", "adrsDtls----"+adrsDtls);
                Log.e("address", "longitude----"+longitude);
                Log.e("address", "latitude----"+latitude);
                if (!Utils.isNull(name))
                    receiveAddressSTV.setText(province + city + county + name + address + adrsDtls);
                else {
                    receiveAddressSTV.setText(province + city + county + adrsDtls);
                }
            }
        }
        // dataList is cleared and rebuilt from the returned JSON. The order amount is overwritten
        // with the calculator price at two decimals, which also passes through the amount watcher
        // and updates amountEtStr.
        if (requestCode == 111) { //计算器
            if (resultCode == RESULT_OK) {
                dataList.clear();
                calculatorProfit = data.getStringExtra("calculatorProfit");
                options = data.getIntExtra("options", 0);
                String calculatorListStr = data.getStringExtra("calculator");
                addCalculatorDataToList(calculatorListStr);
                double orderPrice = data.getDoubleExtra("orderPrice", 0.0);
                DecimalFormat df = new DecimalFormat("0.00");
                // For example orderPrice 12.5 becomes "12.50".
                amountET.setText(""+df.format(orderPrice));
            }
        }

    }

    /**
     * Turns the calculator's JSON into one CalculatorServiceEntify group per element and appends
     * the groups to dataList, which the caller clears first. Each element's "list" holds the rows;
     * the group index i becomes data_content_type, and unit prices are multiplied by 100, so 3.5
     * is stored as 350.0, the scale that removeData divides back by 100.
     */
    private void addCalculatorDataToList(String calculatorListStr) {
        if(calculatorListStr != null && !"".equals(calculatorListStr)) {
            JSONArray jsonArray = JSON.parseArray(calculatorListStr);
            for(int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                List<CalculatorListViewEntify> list = JSON.parseArray(jsonObject.getString("list"), CalculatorListViewEntify.class);
                List<CalculatorServiceEntify> dataListItem = new ArrayList<>();
                for(int j = 0; j < list.size(); j++) {
                    CalculatorServiceEntify calculatorServiceEntify = new CalculatorServiceEntify();
                    calculatorServiceEntify.setContent_id(list.get(j).getContent_id());
                    calculatorServiceEntify.setData_content_type(""+i);
                    calculatorServiceEntify.setMaterial(list.get(j).getName());
                    calculatorServiceEntify.setOrder_id("");
                    calculatorServiceEntify.setQuantity(list.get(j).getCount());
                    calculatorServiceEntify.setSpecification(""+list.get(j).getSpecifications());
                    calculatorServiceEntify.setType(1);
                    calculatorServiceEntify.setUnit(list.get(j).getUnit());
                    calculatorServiceEntify.setUnit_price(list.get(j).getUnitPrice()*100.0);
                    dataListItem.add(calculatorServiceEntify);
                }
                dataList.add(dataListItem);
                Log.e("TAG", JSON.toJSONString(dataList));
            }
        }
    }

    /**
     * Address parts set by the customer (105) and address (999) results; name non-empty means a
     * named location was chosen.
     */
    private String province, city, county, adrsDtls, address, name;
    private double longitude, latitude;
    /**
     * 为第 position 个产品打开图片选择器
     */
    private void selectImage(ArrayList<String> mSelectPath, int position) {
        // Without read-storage permission this only asks for it (request 101) and returns; the
        // selector opens on a later tap once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.mis_permission_rationale),
                        101);
                return;
            }
        }
        // Multi-select with the camera shown, capped at IMAGE_MAX_COUNT pictures.
        MultiImageSelector selector = MultiImageSelector.create();

        boolean showCamera = true;
        selector.showCamera(showCamera);

        int maxNum = IMAGE_MAX_COUNT;
        selector.count(maxNum);
        selector.multi();
        // Passing the current local paths preselects them, so the returned list is the full new
        // selection rather than an addition to it.
        selector.origin(mSelectPath);
        // The result code is position plus 1000, which onActivityResult turns back into the row
        // index.
        selector.start(this, position + 1000);
    }


    /**
     * If the system says a rationale should be shown, a dialog explains it first and only its
     * first button requests the permission; otherwise the permission is requested at once.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(),
                    getText(R.string.mis_permission_dialog_cancel).toString(), new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(EditOrderActivity.this, new String[]{permission}, requestCode);
                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * 把第 position 个产品选中的图片转成base64集合，一张图生成一条
     */
    private void imageToBase64(final int position, final Map<String, Object> map) {

        // Encodes on an xUtils background task and moves to the next product through
        // deecideToPost; a row with no local images skips the task and advances at once.
        final ModelData modelData = list.get(position);
        if (modelData.getListProductImg().size() != 0) {
            Log.e("base", "runn????");
            x.task().start(new AbsTask<String>() {
                @Override
                protected String doBackground() throws Throwable {
                    if (modelData.getListProductImg() != null && modelData.getListProductImg().size() > 0) {
                        // The codes are cleared before refilling, so a retried save does not send
                        // an image twice.
                        modelData.listProductImgCode.clear();
                        for (int i = 0; i < modelData.getListProductImg().size(); i++) {
                            String codePath = modelData.getListProductImg().get(i);
                            String imageData = ImageUtil.imageToBase64(codePath);
                            modelData.listProductImgCode.add(imageData);
                        }
                    }
                    return "";
                }

                @Override
                protected void onSuccess(String result) {
                    deecideToPost(map);
                }

                // A failure resets both counters so the next save starts again from the first
                // product, and the loading view is removed.
                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    startImageNum = 0;
                    loadedNum = 0;
                    removeLoadView();
                    toastShort("图片处理失败，请重新选择图片");
                }
            });
        } else {
            Log.e("baseTo63", "po：" + position);
            deecideToPost(map);
        }
    }

    /**
     * One product line. content_type is 0 for rows added on this screen, 1 for rows loaded from
     * the server and 2 for rows deleted after loading. listInternetImg holds server URLs,
     * listProductImg local paths picked here, and listProductImgCode their base64 strings filled
     * during save.
     */
    private class ModelData {
        private String productTypeName = "";
        private String contentId;
        private String content = "";
        private String productDetail = "";
        private String productTypeId = "";
        private String data_content_type;

        public String getData_content_type() {
            return data_content_type;
        }

        public void setData_content_type(String data_content_type) {
            this.data_content_type = data_content_type;
        }

        // 1是修改 2是删除
        private int content_type = 0;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        private ArrayList<String> listInternetImg = new ArrayList<>();

        public ArrayList<String> getListInternetImg() {
            return listInternetImg;
        }

        public void setListInternetImg(ArrayList<String> listInternetImg) {
            this.listInternetImg = listInternetImg;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getProductTypeName() {
            return productTypeName;
        }

        /**
         * Used only in the log output of onActivityResult.
         */
        @Override
        public String toString() {
            return "ModelData{" +
                    "productTypeName='" + productTypeName + '\'' +
                    ", productTypeId='" + productTypeId + '\'' +
                    ", listProductImg=" + listProductImg +
                    ", productDetail='" + productDetail + '\'' +
                    '}';
        }

        public void setProductTypeName(String productTypeName) {
            this.productTypeName = productTypeName;
        }

        public String getProductTypeId() {
            return productTypeId;
        }

        public void setProductTypeId(String productTypeId) {
            this.productTypeId = productTypeId;
        }

        /**
         * Written by the background encoding task and read by completeToPost, which runs only
         * after deecideToPost has counted every product.
         */
        public ArrayList<String> listProductImgCode = new ArrayList<>();
        private ArrayList<String> listProductImg = new ArrayList<>();

        public ArrayList<String> getListProductImg() {
            return listProductImg;
        }

        public void setListProductImg(ArrayList<String> listProductImg) {
            this.listProductImg = listProductImg;
        }

        public String getProductDetail() {
            return productDetail;
        }

        public void setProductDetail(String productDetail) {
            this.productDetail = productDetail;
        }
    }

    /**
     * Shows one editable block per entry of list. getView inflates a new view each time instead of
     * reusing convertView, so each TextWatcher is attached to a fresh EditText and watchers do not
     * pile up on one field.
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;
        private final String[] productName = new String[]{"产品一", "产品二", "产品三"};

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // mContext has to be set before the ViewHolder is built, because its constructor
            // creates the image strip's layout manager with it.
            mContext = parent.getContext();
            final ModelData tm = list.get(position);

            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_order_item, parent, false);
            final MyAdapter.ViewHolder holder = new MyAdapter.ViewHolder(view);
            holder.tv_productName.setText("产品" + (position + 1));
            holder.custNameSTV.setLeftString(Html.fromHtml("产品类别" + "<font color=\"red\"> *</font>"));
            holder.custNameSTV.setRightString(Utils.isNull(tm.getProductTypeName()) ? "请选择" : tm.getProductTypeName());
            holder.custNameSTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row position is the request code, which onActivityResult handles in its
                    // below-10 branch.
                    openActivityForResult(ChooseProductTypeActivity.class, position, false);
                }
            });
            holder.et_detail.setText(tm.getProductDetail());

            holder.et_content.setText(tm.getContent());

            MyImageRvAdapter myImageRvAdapter;
            // New local picks take precedence; otherwise the row shows the images stored on the
            // server.
            if (tm.getListProductImg() == null || tm.getListProductImg().size() == 0)
                myImageRvAdapter = new MyImageRvAdapter(tm.getListInternetImg());
            else {
                myImageRvAdapter = new MyImageRvAdapter(tm.getListProductImg());
            }
            holder.productImagesRV.setAdapter(myImageRvAdapter);

            // Edits are written back into the ModelData straight away, so they survive the view
            // being rebuilt by notifyDataSetChanged.
            holder.et_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tm.setContent(holder.et_content.getText().toString());
                }
            });

            holder.et_detail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tm.setProductDetail(holder.et_detail.getText().toString());
                }
            });

            holder.addProductImageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage(tm.getListProductImg(), position);
                }
            });

            // The add button shows only on the last row and never on the row at index 2, which
            // caps the list at three rows through this button. With two rows, the second row shows
            // it; with three rows, none does.
            if (position != getCount() - 1 || position == 2) {//最后的添加品种不显示，3品种不显示
                holder.tv_add.setEnabled(false);
                holder.tv_add.setVisibility(View.INVISIBLE);
            }
            // The first row can never be deleted, so at least one product always remains.
            if (position == 0) {//第一个删除品种不显示
                holder.tv_del.setEnabled(false);
                holder.tv_del.setVisibility(View.INVISIBLE);
            }
            holder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addData();
                }
            });
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeData(position);
                }
            });
            return view;
        }

        /**
         * A new row has content_type 0, so saveOrder requires it to have at least one image.
         */
        private void addData() {
            list.add(new ModelData());
            notifyDataSetChanged();
        }

        /**
         * Rows with a server content id go to listDelete as content_type 2, while rows added here
         * are just dropped. The calculator group at the same index is removed, then the amount is
         * recomputed from the remaining groups as the sum of unit_price/100 × specification ×
         * quantity, plus the profit. For example, one row with unit_price 250, specification "2"
         * and quantity 3 gives 15.00; with profit "10" this becomes 16.50 when options is 1 and
         * 25.00 otherwise.
         */
        private void removeData(int position) {
            ModelData modelData = list.get(position);
            if (!Utils.isNull(modelData.getContentId())) {
                modelData.setContent_type(2);
                listDelete.add(modelData);
            }
            list.remove(position);
            if (position < dataList.size()) {
                dataList.remove(position);//移除计算器中对应的内容
            }
            double priceAmountD = 0;

            Log.e("TAGsize",""+dataList.size());
            for (int i = 0; i < dataList.size(); i++) {
                List<CalculatorServiceEntify> mLsit = dataList.get(i);
                for (int j = 0; j < mLsit.size(); j++) {

                    // The specification is parsed with Double.parseDouble, so a non-numeric
                    // specification throws NumberFormatException here.
                    priceAmountD += ((((double)mLsit.get(j).getUnit_price())/100)*Double.parseDouble(mLsit.get(j).getSpecification())*mLsit.get(j).getQuantity());
                    Log.e("TAGsize",""+priceAmountD);
                }
            }

            if(options == 1) {
                if(calculatorProfit != null && !"".equals(calculatorProfit)) {
                    priceAmountD = priceAmountD *(1+Double.parseDouble(calculatorProfit)/100);
                    Log.e("TAGsize1",""+priceAmountD);
                }
            } else {
                if(calculatorProfit != null && !"".equals(calculatorProfit)) {
                    priceAmountD = priceAmountD + Double.parseDouble(calculatorProfit);
                    Log.e("TAGsize2",""+priceAmountD);
                }
            }
            DecimalFormat df = new DecimalFormat("0.00");
            Log.e("TAGsize",""+priceAmountD);
            // Setting the text runs the amount watcher, so amountEtStr picks up the recomputed
            // total unless it exceeds 8 integer digits.
            amountET.setText("" + df.format(priceAmountD));

            notifyDataSetChanged();
        }

        /**
         * Horizontal strip of one row's images. It keeps the list passed in, not a copy, so later
         * changes to that list show up on the next bind.
         */
        private class MyImageRvAdapter extends RecyclerView.Adapter<MyImageRvAdapter.ViewHolder> {

            List<String> listImagePath;

            public MyImageRvAdapter(List<String> listImagePath) {
                this.listImagePath = listImagePath;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item, parent, false));
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, final int position) {
                String imageUrl = listImagePath.get(position);
                // Each image is loaded at 500×500 and stretched to fill its view.
                ImageUtil.display(holder.iv, imageUrl, ImageView.ScaleType.FIT_XY, 500, 500);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EditOrderActivity.this, PhotoScanActivity.class);
                        // The lists passed in are the ArrayList fields of ModelData, so the cast
                        // holds; the viewer opens at the tapped position.
                        intent.putStringArrayListExtra("images", (ArrayList<String>) listImagePath);
                        intent.putExtra("current_position", position);
                        intent.putExtra("type", "scan_type");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return listImagePath.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {

                public ImageView iv;

                public ViewHolder(View itemView) {
                    super(itemView);
                    iv = (ImageView) itemView.findViewById(R.id.iv);
                }
            }
        }

        /**
         * Looks up the views of one row and gives the image strip a horizontal
         * LinearLayoutManager.
         */
        private class ViewHolder {
            public TextView tv_productName; //产品1之类的
            public EditText et_detail; //产品规格等
            public EditText et_content; //产品内容等
            public RecyclerView productImagesRV; // 图片
            public LinearLayout tv_add;//添加品种
            public LinearLayout tv_del;//删除品种
            public ImageView addProductImageIV; //增加照片
            public SuperTextView custNameSTV; //产品类别

            public ViewHolder(View convertView) {
                tv_productName = (TextView) convertView.findViewById(R.id.tv_productName);
                productImagesRV = (RecyclerView) convertView.findViewById(R.id.productImagesRV);
                et_detail = (EditText) convertView.findViewById(R.id.et_detail);
                et_content = (EditText) convertView.findViewById(R.id.et_content);
                // This reads the adapter's mContext, which getView assigns just before building
                // the holder.
                LinearLayoutManager layoutManager = new LinearLayoutManager(MyAdapter.this.mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                productImagesRV.setLayoutManager(layoutManager);
                tv_add = (LinearLayout) convertView.findViewById(R.id.ll_addProduct);
                tv_del = (LinearLayout) convertView.findViewById(R.id.ll_delProduct);
                addProductImageIV = (ImageView) convertView.findViewById(R.id.addProductImageIV);
                custNameSTV = (SuperTextView) convertView.findViewById(R.id.custNameSTV);
            }
        }
    }

    /**
     * 回调数
     */
    private int loadedNum = 0;
    /**
     * Index of the next product to encode, advanced by deecideToPost and reset to 0 after the last
     * product or on a failure.
     */
    int startImageNum = 0; //图片开始的地方

    /**
     * 从第 startImageNum 个产品开始依次生成图片的base64集合，全部完成后调service
     *
     * @param map 生成信息
     */
    private void imageToBase64(Map<String, Object> map) {
        // Starts the chain at startImageNum, which is 0 on a fresh save.
        imageToBase64(startImageNum, map);
    }

    /**
     * Called once per product after its images are encoded. When loadedNum reaches the row count
     * the order is posted; otherwise the next product is encoded. With three rows, the third call
     * posts. loadedNum is reset only by the failure paths, because the success and server-error
     * paths finish the activity.
     */
    private void deecideToPost(Map<String, Object> map) {
        // Locks on the activity so the two counters change together.
        synchronized (this) {
            loadedNum++; //已加载相应个数++
            startImageNum++;
            if (loadedNum == list.size()) {
                startImageNum = 0;
                completeToPost(map);
            } else {
                imageToBase64(startImageNum, map);
            }
        }
    }

    /**
     * Hides the keyboard, checks the product rows and then the header fields, stopping at the
     * first failure with a toast. Only a fully valid form builds the request and asks for
     * confirmation.
     */
    private void saveOrder() {

        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘

        // Dates are read from the labels' text, so a value loaded from the order counts as chosen
        // even if no picker was opened.
        String delivery_date = deliveryDateSTV.getRightTextString();
        String sort_time = createDateSTV.getRightTextString();
        String factory_id = mLocalStorage.getString("factory_id", "");
        String contact = et_contact.getText().toString();
        String cust_phone = et_contactPhone.getText().toString();


        int is_rush = 0;
        if (rushSTV.getCbisChecked()) is_rush = 1;
        long total = 0;
        // Amounts come from the watchers' accepted strings converted to fen; an empty string
        // counts as 0.
        if (!Utils.isNull(amountEtStr)) {
            total = Utils.currencyFormatToFen(amountEtStr);
        }

        long quality = 0;
        if (!Utils.isNull(qualityEtStr)) {
            quality = Utils.currencyFormatToFen(qualityEtStr);
        }

        long advance = 0;
        if (!Utils.isNull(advanceEtStr)) {
            advance = Utils.currencyFormatToFen(advanceEtStr);
        }


        // Each row needs a product type and content, and rows added here (content_type 0) need at
        // least one picked image, while loaded rows are exempt. The first bad row is named by
        // position, for example "请选择第2个产品类别".
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ModelData modelData = list.get(i);
                if (Utils.isNull(modelData.getProductTypeName())) {
                    toastShort("请选择第" + (i + 1) + "个产品类别");
                    return;
                }
                if (Utils.isNull(modelData.getContent())) {
                    toastShort("请输入第" + (i + 1) + "个产品字的内容");
                    return;
                }

                if (modelData.getContent_type() == 0) {
                    if (modelData.getListProductImg().size() == 0) {
                        toastShort("您至少要选取一张图片");
                        return;
                    }
                }
            }
        }

        // Checks run in this order and only the first failure is shown. The amount rule needs
        // total to be at least quality plus advance: a total of 10000 fen with quality 3000 and
        // advance 8000 sums to 11000 and is rejected.
        if (!Utils.checkNull(new String[]{delivery_date})) {
            toast("请选择交货时间");
        } else if (isTimeout(delivery_date,sort_time)) { //都字符串

            toast("超时订单的交货日期应大于等于订单新建的日期");
        } else if (!Utils.checkNull(new String[]{amountEtStr})) {
            toast("订单金额为空，请重新输入");
        } else if (total < 0) {
            toast("订单金额不能小于0");
        } else if (total > maxVal) {
            toast("订单金额超出范围");
        }  else if ((quality < 0 || quality > maxVal)) {
            toast("质保金额超出范围");
        } else if (advance < 0 || advance > maxVal) {
            toast("预付款金额超出范围");
        }else if (total<(quality+advance)){
            toast("订单金额应大于等于预付款与质保金之和，请重新输入");
        }
        else if (!Utils.checkNull(new String[]{cust_id})) {
            toast("请选择客户");
        } else if (!Utils.checkNull(new String[]{contact})) {
            toast("请输入联系人姓名");
        }else if (!ValidateUtils.ChineseOrLetter(contact)) {

            toast("姓名只能输入汉字和字母且不能大于16位");
        } else if (!Utils.checkNull(new String[]{cust_phone})) {
            toast("请输入联系人电话");
        } else { //上传
            final String remarks = et_remark.getText().toString().trim();

            // Header fields for editOrder; order_content is added later by completeToPost once the
            // images are encoded.
            final Map<String, Object> params = new HashMap<>();
            params.put("dataList", JSON.toJSON(dataList));
            params.put("role_id", role_id);
            params.put("cust_id", cust_id);
            params.put("order_id", order_id);
            params.put("notes", remarks);
            params.put("is_rush", is_rush);
            params.put("delivery_date", delivery_date);
            params.put("factory_id", factory_id);

            params.put("options", options);
            params.put("options_value", calculatorProfit);


            // The creation time is sent as epoch milliseconds from createDate, which loadOrder or
            // the picker sets whenever this label has text.
            if(!Utils.isNull(sort_time)){
                params.put("sort_time",""+createDate.getTime());
            }

            // The same fen value as total above, converted again from amountEtStr.
            params.put("total_amount", Utils.currencyFormatToFen(amountEtStr));

            // Address fields are sent only after an address was picked through request 999;
            // otherwise they are left out of the request.
            if(changeAddressFlag) {
                params.put("detailed_address", adrsDtls);
                params.put("distribut_address", address);
                params.put("location", name);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("province", province);
                params.put("city", city);
                params.put("county", county);
            }

            params.put("quality", quality);
            params.put("quality_time", qualityTime);
            params.put("advance", advance);
            if (!Utils.isNull(cust_phone))
                params.put("cust_phone", cust_phone);
            if (!Utils.isNull(contact))
                params.put("contacts", contact);

            // The first button cancels and does nothing; the second shows the loading view and
            // starts encoding images, which ends in completeToPost.
            AlertDialog.showDialog(mContext, "确认提示", "您确认修改订单吗？", "取消", "确定", new AlertDialogListener() {
                @Override
                public void onSecond(DialogInterface dialog) {
                    showDialogLoadView("正在修改");
                    imageToBase64(params);
                }

                @Override
                public void onFirst(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Set only by the address picker result; gates sending the address in saveOrder.
     */
    private boolean changeAddressFlag = false;

    /**
     * 所有的图片生成base64集合之后，组装产品内容并提交service
     */
    private void completeToPost(Map<String, Object> params) {
        // Current rows are sent in display order with their index as data_content_type, followed
        // by the deleted rows.
        List<Map<String, Object>> listContent = new LinkedList<>(); //传递给服务器的数据集合
        for (int i = 0; i < list.size(); i++) {
            ModelData modelData = list.get(i);
            Map<String, Object> mapData = new HashMap<>();

            mapData.put("product_type", modelData.getProductTypeId());
            mapData.put("details", modelData.getProductDetail());
            mapData.put("content", modelData.getContent());
            mapData.put("content_type", modelData.getContent_type());
            mapData.put("content_id", modelData.getContentId());
            mapData.put("data_content_type", ""+i);
            // order_images is sent only for rows with new local images, and holds one entry per
            // base64 string; rows keeping their server images send no image list.
            if (modelData.getListProductImg().size() != 0) {
                List<Map<String, Object>> imageList = new LinkedList<>();
                for (int j = 0; j < modelData.listProductImgCode.size(); j++) {
                    Map<String, Object> imageData = new HashMap<>();
                    imageData.put("image_data", modelData.listProductImgCode.get(j));
                    imageList.add(imageData);
                }
                mapData.put("order_images", imageList);
            }
            listContent.add(mapData);
        }
        Log.e("deleteSize", ""+listDelete.size());
        // Deleted rows carry only type, details, content_type 2 and content_id, enough to identify
        // the stored line.
        for(int j = 0; j < listDelete.size(); j++) { //已删除的放到最后
            ModelData modelData = listDelete.get(j);
            Map<String, Object> mapData = new HashMap<>();

            mapData.put("product_type", modelData.getProductTypeId());
            mapData.put("details", modelData.getProductDetail());
            mapData.put("content_type", modelData.getContent_type());
            mapData.put("content_id", modelData.getContentId());
            Log.e("content_id", modelData.getContentId());
            listContent.add(mapData);
        }
        params.put("order_content", listContent);
        String paramsJson = JSON.toJSONString(params);
        Log.e("paramsJson", paramsJson);

        // OkHttp calls these callbacks off the main thread, so both outcomes are passed to handler
        // as messages rather than touching views here.
        HttpUtil.callServiceMutipart(mContext, "editOrder", paramsJson, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread and stored before message 100 is sent,
                // so the handler always finds it set.
                resultString = response.body().string();
                handler.sendEmptyMessage(100);
            }
        });
    }

    private String resultString;
    /**
     * Created on the main thread, so messages run there. Message 100 parses retCode: 0 toasts
     * success and finishes with RESULT_OK; any other code toasts retMsg and finishes with
     * RESULT_OK and an extra "success" of 0. Message 200 resets the counters and keeps the screen
     * open for another try.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeLoadView();
            switch (msg.what) {
                case 100:
                    JSONObject object = JSON.parseObject(resultString);
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    if (retCode == 0) {

                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        toastShort(retMsg);
                        Intent intent = getIntent();
                        intent.putExtra("success", 0);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;

                case 200:
                    startImageNum = 0;
                    loadedNum = 0;
                    toastShort("网络异常，请稍后操作");
                    break;

            }
        }
    };
    /**
     * Last accepted text of each amount field, written by the watchers and seeded by loadOrder;
     * saveOrder converts these, not the view text.
     */
    private String amountEtStr="";
    private String qualityEtStr="";
    private String advanceEtStr="";

    /**
     * Parses both strings with DateFormat.StrToDate, using the current time when the creation
     * string is empty. Identical strings are never overdue; otherwise the result is true only when
     * delivery falls strictly before creation.
     */
    private boolean isTimeout(String deliveryString,String createString){
        boolean flag = false;
        Date deliveryDate = DateFormat.StrToDate(deliveryString);
        Date createDate;
        if (Utils.isNull(createString)){
            createDate = new Date();
        }else {
            createDate = DateFormat.StrToDate(createString);
        }

        Calendar deliveryCal = Calendar.getInstance();
        deliveryCal.setTime(deliveryDate);


        Calendar deliveryCa2 = Calendar.getInstance();
        deliveryCa2.setTime(createDate);

        if (!deliveryString.equals(createString)) {
            if (deliveryCal.before(deliveryCa2)) { //如果交货日期在新建时间之前，则是超时
                flag = true;
            }
        }
        return flag;
    }
    /**
     * Same test on Date values: equal dates give false, and a delivery before creation gives true.
     * The creation date is the first parameter.
     */
    private boolean isTimeout(Date createDate,Date deliveryDate){
        boolean flag = false;


        Calendar deliveryCal = Calendar.getInstance();
        deliveryCal.setTime(deliveryDate);


        Calendar deliveryCa2 = Calendar.getInstance();
        deliveryCa2.setTime(createDate);

        if (!deliveryDate.equals(createDate)) {
            if (deliveryCal.before(deliveryCa2)) { //如果交货日期在新建时间之前，则是超时
                flag = true;
            }
        }
        return flag;
    }

    /**
     * options_value kept as text; removeData parses it as a double, and an empty value adds no
     * markup.
     */
    private String calculatorProfit = "";
    /**
     * One group of calculator rows per product; removeData drops the group at the removed row's
     * index, and saveOrder sends the whole structure as "dataList".
     */
    private List<List<CalculatorServiceEntify>> dataList = new ArrayList<>();

    /**
     * Most pictures one product can pick in a single selection.
     */
    private static final int IMAGE_MAX_COUNT = 6;
    /**
     * Labels indexed by qualityTime, in the same order as the warranty dialog's items.
     */
    String[] qualityTimes = new String[]{"无质保", "1年", "2年", "3年", "4年", "5年"};
    /**
     * No-op TextWatcher, so the amount watchers only need to override afterTextChanged.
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
