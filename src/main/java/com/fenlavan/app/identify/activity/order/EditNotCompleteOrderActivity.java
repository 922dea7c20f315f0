/*
 * Edits an existing order: it loads the order by the id passed in the intent extras, fills the
 * form, lets the user change fields through pickers and child screens, then validates and posts
 * the changes. onCreate reads order_id, initView wires the input rules and click handlers, and two
 * requests run: getOrderCalculator fills dataList, and getOrder fills the order fields, the
 * product rows and the list of ModelData. Child screens report back through onActivityResult,
 * keyed by request code: 105 for the customer, 999 for the address, 111 for the calculator, 1000
 * and above for images, below 10 for product type. Each of these changes shared fields that
 * saveOrder later reads. saveOrder checks the form, asks for confirmation and hands a parameter
 * map to editOrder, which finishes the activity.
 */
package com.fenlavan.app.identify.activity.order;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_not_complete_order)
public class EditNotCompleteOrderActivity extends BaseActivity {

    @ViewInject(R.id.custNameSTV)
    SuperTextView custNameSTV;//客户姓名
    @ViewInject(R.id.deliveryDateSTV)
    SuperTextView deliveryDateSTV;//交货日期
    @ViewInject(R.id.createDateSTV)
    SuperTextView createDateSTV;//新建日期
    @ViewInject(R.id.qualityTimeSTV)
    SuperTextView qualityTimeSTV;//质保期
    @ViewInject(R.id.rushSTV)
    SuperTextView rushSTV;//是否加急
    @ViewInject(R.id.receiveAddressSTV)
    TextView receiveAddressSTV;//收货地址
    @ViewInject(R.id.addOrderBtn)
    private FancyButton addOrderBtn;//保存订单
    @ViewInject(R.id.amountET)
    EditText amountET;//订单金额
    @ViewInject(R.id.qualityET)
    EditText qualityET;//质保金额
    @ViewInject(R.id.advanceET)
    EditText advanceET;//预付款
    @ViewInject(R.id.calculatorIV)
    ImageView calculatorIV;//计算器
    @ViewInject(R.id.ll_remark)
    LinearLayout ll_remark;//备注
    @ViewInject(R.id.et_remark)
    EditText et_remark;//备注
    @ViewInject(R.id.rl_contact)
    private RelativeLayout rl_contact;
    @ViewInject(R.id.rl_contactPhone)
    private RelativeLayout rl_contactPhone;
    @ViewInject(R.id.v_contact)
    private View v_contact;
    @ViewInject(R.id.v_contactPhone)
    private View v_contactPhone;
    @ViewInject(R.id.et_contact)
    private EditText et_contact;
    @ViewInject(R.id.et_contactPhone)
    private EditText et_contactPhone;
    /**
     * Taken from the intent extras in onCreate. It is sent with getOrderCalculator, getOrder and
     * editOrder.
     */
    private String order_id = "";
    /**
     * Upper limit for total, quality and advance after Utils.currencyFormatToFen. An amount capped
     * at 8 integer digits and 2 decimals, 99999999.99, converts to 9999999999, which is exactly
     * this limit.
     */
    private long maxVal = 9999999999L;
    /**
     * Index 0..5 into qualityTimes, where 0 means no warranty. It is set from the loaded order or
     * the bottom dialog and sent as quality_time.
     */
    private int qualityTime = 0;
    /**
     * Comes first from the loaded order and is replaced by the customer picker (request 105).
     * saveOrder refuses to submit while it is empty.
     */
    private String cust_id = "";
    /**
     * Last accepted text of each amount field. The text watchers roll a field back to this value
     * when input breaks a rule, and saveOrder reads these strings, not the EditTexts.
     */
    private String amountEtStr = "";
    private String qualityEtStr = "";
    private String advanceEtStr = "";
    private String role_id;//角色id
    private String sortTime;//新建日期
    /**
     * Set only when the address picker (request 999) returns OK. saveOrder sends the address
     * fields only when it is true.
     */
    private boolean changeAddressFlag = false;
    @ViewInject(R.id.addressRL)
    RelativeLayout addressRL;
    /**
     * Address parts from the customer or address picker. A non-empty name makes the address click
     * pass these values to the picker instead of the order's stored address.
     */
    private String province, city, county, name, address, adrsDtls;
    private double longitude, latitude;
    /**
     * The same list instance is handed to MyAdapter, so rows appended in loadOrder appear after
     * notifyDataSetChanged.
     */
    private List<OrderDetailEntity.OrderContentBean> order_content = new ArrayList<>();//订单详情数据
    private NoScrollListView no_scroll;
    private MyAdapter adapter;
    /**
     * One ModelData per order_content entry, at the same index. Request codes for images (1000 +
     * index) and product type (index) select an entry from it.
     */
    private List<ModelData> list;
    /**
     * One inner list per non-empty group from getOrderCalculator, or per group returned by the
     * calculator screen. It is serialized into the editOrder request as dataList.
     */
    private List<List<CalculatorServiceEntify>> dataList = new ArrayList<>();
    /**
     * calculatorProfit and options start from the first item of the first non-empty calculator
     * group. After that, only the calculator result (request 111) changes them.
     */
    private String calculatorProfit = "";
    private OrderDetailEntity order;
    private int options = 0;
    /**
     * Cleared once the first non-empty group has supplied options, so later groups cannot
     * overwrite them.
     */
    private boolean optionsFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        // getExtras() must not be null, so callers have to start this screen with extras. A
        // missing order_id falls back to "".
        order_id = getIntent().getExtras().getString("order_id", "");
        initHeader("编辑订单", false);
        initView();
        // Both requests run at the same time. The order field stays null until getOrder succeeds;
        // the focus and address handlers skip it while it is null.
        loadCalculator();
        loadOrder();

    }

    /**
     * Posts factory_id from local storage and order_id. The response's "out" is an array whose
     * elements are JSON strings, and each string parses to one group of calculator items.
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
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("out");
                    List<List<CalculatorServiceEntify>> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        String str = jsonArray.getString(i);
                        // Empty elements are skipped, so a group's position in dataList can differ
                        // from its position in "out". For example, "out" = ["", "[...]"] gives a
                        // dataList of size 1.
                        if (str != null && !"".equals(str)) {
                            List<CalculatorServiceEntify> list_small = JSON.parseArray(str, CalculatorServiceEntify.class);
                            if (list_small.size() > 0 && optionsFlag) {
                                options = list_small.get(0).getOptions();
                                calculatorProfit = list_small.get(0).getOptions_value() + "";
                                optionsFlag = false;
                            }
                            list.add(list_small);
                        }
                    }
                    // Builds the full result first, then replaces dataList, so a failed response
                    // leaves the earlier contents untouched.
                    dataList.clear();
                    dataList.addAll(list);
                } else {
                    // Reached when HttpUtil.checkResultToast rejects the result. dataList keeps
                    // whatever it held before.
                    Toast.makeText(mContext, "获取计算器信息失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    private void initView() {
        addOrderBtn.setText("保　存");
        // Html.fromHtml renders a red asterisk after the label to mark the field as required. The
        // customer label is set twice with the same markup.
        Spanned text1 = Html.fromHtml("客户名称<font color=\"#ff0000\"> *</font>");
        custNameSTV.setLeftString(text1);
        Spanned text2 = Html.fromHtml("交货时间<font color=\"#ff0000\"> *</font>");
        Spanned text3 = Html.fromHtml("客户名称<font color=\"#ff0000\"> *</font>");
        custNameSTV.setLeftString(text3);
        deliveryDateSTV.setLeftString(text2);
        // The contact name and phone rows, and their dividers, start hidden in the layout. Here
        // they are always shown because saveOrder requires both values.
        rl_contact.setVisibility(View.VISIBLE);
        rl_contactPhone.setVisibility(View.VISIBLE);
        v_contact.setVisibility(View.VISIBLE);
        v_contactPhone.setVisibility(View.VISIBLE);

        // Filled by loadOrder. The calculator click uses its size as the number of products.
        list = new LinkedList<>();
        no_scroll = (NoScrollListView) findViewById(R.id.no_scroll);
        // The adapter starts empty and grows when loadOrder appends to order_content.
        adapter = new MyAdapter(order_content);
        no_scroll.setAdapter(adapter);

        role_id = mLocalStorage.getString("role_id", "");
        // Only role "1" sees the remark row. For other roles saveOrder still sends et_remark's
        // text, which loadOrder fills from the order's notes.
        if ("1".equals(role_id)) ll_remark.setVisibility(View.VISIBLE);
        // Keeps the amount to at most 8 integer digits and 2 decimals. Each setText here re-enters
        // this watcher synchronously, and the inner call updates amountEtStr before the outer call
        // resumes and re-reads the field.
        amountET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String price = amountET.getText().toString().trim();
                // A lone "." is cleared. Through the re-entered call, the stored string becomes ""
                // as well.
                if (price.equals(".")) {
                    amountET.setText("");
                    amountEtStr = "";
                } else {
                    // Java's split drops trailing empty strings, so "12." gives ["12"] and ".5"
                    // gives ["", "5"].
                    String[] strs = price.split("\\.");

                    Log.e("TAG", "" + strs[0].length());
                    if (strs.length > 0) {
                        if (strs[0].length() > 1) {
                            // An integer part of two or more digits starting with 0 resets the
                            // whole field to "0". For example, "05.5" becomes "0" and the fraction
                            // is lost.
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

                        // More than 8 integer digits restores the last accepted value and puts the
                        // cursor at its end. Typing a ninth digit after "12345678" returns the
                        // field to "12345678".
                        if (strs[0].length() > 8) {
                            amountET.setText(amountEtStr);
                            amountET.setSelection(amountEtStr.length());
                        }

                    }
                    // More than 2 decimals also rolls back. For example, "12.345" returns to
                    // "12.34" if that was the last accepted text.
                    if (strs.length > 1 && strs[1].length() > 2) {
                        amountET.setText(amountEtStr);
                        amountET.setSelection(amountEtStr.length());
                    }
                    // Records the text that survived the checks, so that it becomes the target of
                    // the next rollback.
                    amountEtStr = amountET.getText().toString().trim();
                }
            }
        });
        // On focus, a zero quality amount swaps the "0.00" hint for a descriptive hint. This reads
        // order, so it does nothing until getOrder has succeeded.
        qualityET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View single, boolean b) {
                // Only the hint changes and the text stays empty. qualityEtStr keeps the loaded
                // "0.00", so saveOrder still sends zero.
                if (b && order != null){
                    if ("0.00".equals(Utils.currencyFormatToYuan(order.getQuality()) + "")){
                        qualityET.setHint("请输入质保金（选填,元）");
                    }
                }
            }
        });
        advanceET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View single, boolean b) {
                if (b && order != null){
                    if ("0.00".equals(Utils.currencyFormatToYuan(order.getAdvance()) + "")){
                        advanceET.setHint("请输入预付款（选填,元）");
                    }
                }
            }
        });
        // Applies the same rules as the amount watcher, but with a 7-digit cap on the integer
        // part, so quality money can reach 9999999.99 at most.
        qualityET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.beforeTextChanged(charSequence, i, i1, i2);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String price = qualityET.getText().toString().trim();
                // Unlike the amount branch, qualityEtStr is not cleared here directly. The
                // re-entered afterTextChanged call stores "" from the now-empty field.
                if (price.equals(".")) {
                    qualityET.setText("");
                } else {
                    String[] strs = price.split("\\.");

                    Log.e("TAG", "" + strs[0].length());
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
                                    qualityET.setText("0");
                                    break;
                            }
                        }
                        // For example, typing "12345678" rolls the field back to the previous
                        // value, such as "1234567".
                        if (strs[0].length() > 7) {
                            qualityET.setText(qualityEtStr);
                            qualityET.setSelection(qualityEtStr.length());
                        }

                    }
                    if (strs.length > 1 && strs[1].length() > 2) {
                        qualityET.setText(qualityEtStr);
                        qualityET.setSelection(qualityEtStr.length());
                    }
                    qualityEtStr = qualityET.getText().toString().trim();
                }
            }
        });
        // Applies the same rules as the quality watcher, with a 7-digit integer cap, for the
        // advance payment.
        advanceET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String price = advanceET.getText().toString().trim();
                if (price.equals(".")) {
                    advanceET.setText("");
                } else {
                    String[] strs = price.split("\\.");

                    Log.e("TAG", "" + strs[0].length());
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
                                    advanceET.setText("0");
                                    break;
                            }
                        }
                        // The advance is capped at 7 integer digits, the same limit as the quality
                        // amount.
                        if (strs[0].length() > 7) {
                            advanceET.setText(advanceEtStr);
                            advanceET.setSelection(advanceEtStr.length());
                        }

                    }
                    if (strs.length > 1 && strs[1].length() > 2) {
                        advanceET.setText(advanceEtStr);
                        advanceET.setSelection(advanceEtStr.length());
                    }
                    advanceEtStr = advanceET.getText().toString().trim();
                }
            }
        });
        // Opens the address search screen with request code 999. It prefills values from the last
        // picker result when name is set, otherwise from the loaded order if it has a location,
        // and otherwise sends type 0 without an address.
        addressRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditNotCompleteOrderActivity.this, SearchAddressActivity.class);
                Log.e("selectAddress", "-------------------1--------province--------" + province);
                Log.e("selectAddress", "-------------------1--------city--------" + city);
                Log.e("selectAddress", "-------------------1--------county--------" + county);
                Log.e("selectAddress", "-------------------1--------name--------" + name);
                Log.e("selectAddress", "-------------------1--------address--------" + address);
                Log.e("selectAddress", "-------------------1--------adrsDtls--------" + adrsDtls);
                Log.e("selectAddress", "-------------------1--------longitude--------" + longitude);
                Log.e("selectAddress", "-------------------1--------latitude--------" + latitude);

                // A non-empty name means the customer or address picker has already supplied an
                // address, so those values take priority over the order's.
                if (name!=null&&!"".equals(name)) {
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("county", county);
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("adrsDtls", adrsDtls);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("type", 1);
                    Log.e("selectAddress", "-------------------1--------province--------" + province);
                }else if (order != null && order.getLocation()!=null&&!"".equals(order.getLocation())) {
                    intent.putExtra("province", order.getProvince());
                    intent.putExtra("city", order.getCity());
                    intent.putExtra("county", order.getCounty());
                    intent.putExtra("name", order.getLocation());
                    intent.putExtra("address", order.getDistribut_address());
                    intent.putExtra("adrsDtls", order.getDetailed_address());
                    intent.putExtra("longitude", order.getLongitude());
                    intent.putExtra("latitude", order.getLatitude());
                    intent.putExtra("type", 1);
                    Log.e("selectAddress", "-------------------2----------------" + order.getProvince());
                }else {
                    // Type 0 tells the search screen that no starting address is passed.
                    intent.putExtra("type", 0);
                }

                startActivityForResult(intent, 999);

            }
        });
        // Does nothing until loadOrder has produced at least one product. It passes the product
        // count, the current calculator groups, the profit settings and the joined content ids,
        // and the result comes back under request code 111.
        calculatorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = list.size();
                if (count != 0) {
                    Intent intent = new Intent(EditNotCompleteOrderActivity.this, CalculatorActivity.class);
                    intent.putExtra("count", count);
                    intent.putExtra("calculator", JSON.toJSONString(dataList));
                    intent.putExtra("calculatorProfit", calculatorProfit);
                    intent.putExtra("options", options);
                    String contentIdStr = "";
                    // Joins the non-empty content ids with "@_@". For example, ids "a", null, "c"
                    // give "a@_@c". A missing first id followed by "b" gives "@_@b", because index
                    // 1 always prefixes the separator.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            if (list.get(i).getContentId() != null && !"".equals(list.get(i).getContentId())) {
                                contentIdStr = list.get(i).getContentId();
                            }
                        } else {
                            if (list.get(i).getContentId() != null && !"".equals(list.get(i).getContentId())) {
                                contentIdStr = contentIdStr + "@_@" + list.get(i).getContentId();
                            }
                        }

                    }

                    intent.putExtra("contentIdStr", contentIdStr);


                    startActivityForResult(intent, 111);
                }
            }
        });
    }

    private void loadOrder() {

        // The loading view is removed in onFinished.
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);

        HttpUtil.callService(mContext, "getOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGresult", result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // "out" holds the order as a JSON object string, which fastjson maps onto
                    // OrderDetailEntity.
                    String string = jsonObject.getString("out");

                    order = JSON.parseObject(string, OrderDetailEntity.class);
                    if (order != null) {
                        List<OrderDetailEntity.OrderContentBean> listOrderContent = order.getOrder_content();
                        // Appends to the list MyAdapter already holds, so each content entry
                        // becomes a row once notifyDataSetChanged runs.
                        order_content.addAll(listOrderContent);
                        sortTime = DateFormat.formatDateByType(order.getSort_time(), 5);
                        // Builds the ModelData that belongs to each product row. The row index i
                        // serves as content_type and, as a string, as data_content_type, the same
                        // index form that addCalculatorDataToList writes.
                        for (int i = 0; i < order_content.size(); i++) {
                            ModelData modelData = new ModelData();
                            // The local variable shadows the field, so the field is reached
                            // through the qualified this reference.
                            OrderDetailEntity.OrderContentBean order_content = EditNotCompleteOrderActivity.this.order_content.get(i);
                            modelData.setProductTypeName(order_content.getType_name());
                            modelData.setProductTypeId(order_content.getProduct_type());
                            modelData.setProductDetail(order_content.getDetails());
                            modelData.setContentId(order_content.getContent_id());

                            modelData.setContent_type(i);
                            modelData.setData_content_type(i + "");
                            ArrayList<String> listImg = new ArrayList<String>();
                            // Server images are stored as one ";"-separated string and kept as the
                            // product's list of internet images.
                            listImg.addAll(Arrays.asList(order_content.getOrder_images().split(";")));
                            modelData.setListInternetImg(listImg);

                            list.add(modelData);
                        }
                        adapter.notifyDataSetChanged();
                        et_remark.setText(order.getNotes());

                        cust_id = order.getCust_id();
                        deliveryDateSTV.setRightString(DateFormat.formatDateByType(order.getDelivery_date(), 5));
                        // Storing the loaded creation time lets saveOrder send sort_time even if
                        // the user never opens the creation date picker.
                        createDate = order.getSort_time();
                        createDateSTV.setRightString(DateFormat.formatDateByType(order.getSort_time(), 12));

                        Log.e("delivery_date", DateFormat.formatDateByType(order.getDelivery_date(), 5) + "");
                        custNameSTV.setRightString(order.getCust_name());
                        // The tracked strings are set before setText, so the watcher, which runs
                        // inside setText, checks against and rolls back to the loaded values.
                        amountEtStr = Utils.currencyFormatToYuan(order.getTotal_amount().longValue()) + "";
                        qualityEtStr = Utils.currencyFormatToYuan(order.getQuality()) + "";
                        advanceEtStr = Utils.currencyFormatToYuan(order.getAdvance()) + "";
                        amountET.setText(Utils.currencyFormatToYuan(order.getTotal_amount().longValue()) + "");


                        // A zero advance is shown as the hint "0.00" and the text is left empty.
                        // advanceEtStr already holds "0.00", so a save without edits still sends
                        // 0.
                        if ("0.00".equals(Utils.currencyFormatToYuan(order.getAdvance()) + "")){
                            advanceET.setHint("0.00");
                        }else {
                            advanceET.setText(Utils.currencyFormatToYuan(order.getAdvance()) + "");
                        }
                        if ("0.00".equals(Utils.currencyFormatToYuan(order.getQuality()) + "")){
                            qualityET.setHint("0.00");
                        }else {
                            qualityET.setText(Utils.currencyFormatToYuan(order.getQuality()) + "");
                        }
                        // An is_rush of 0 leaves the box unchecked. Any other value checks it.
                        rushSTV.setCbChecked(0 == order.getIs_rush() ? false : true);
                        et_contact.setText(order.getContacts());
                        et_contactPhone.setText(order.getCust_phone());
                        // The location and distribution address are included only when the order
                        // has a location. Otherwise only province, city, county and the detailed
                        // address are joined.
                        if (order.getLocation()!=null&&!"".equals(order.getLocation())) {
                            receiveAddressSTV.setText(order.getProvince() + order.getCity() + order.getCounty() + order.getLocation()  + order.getDistribut_address() + order.getDetailed_address());
                        }else {
                            receiveAddressSTV.setText(order.getProvince() + order.getCity() + order.getCounty()  + order.getDetailed_address());
                        }
                        // A quality_time outside 0..5 is shown and stored as 0 (no warranty). For
                        // example, 7 gives qualityTimes[0].
                        qualityTimeSTV.setRightString(qualityTimes[order.getQuality_time()<6 && order.getQuality_time()>=0? order.getQuality_time() : 0]);
                        qualityTime = order.getQuality_time()<6 && order.getQuality_time()>=0? order.getQuality_time() : 0;



                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after the request ends, so the loading view shown at the start of loadOrder
                // is dismissed.
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * xUtils routes clicks on these five views here. The creation date and the delivery date share
     * selectTime and differ only in the type argument.
     */
    @Event({R.id.deliveryDateSTV, R.id.custNameSTV, R.id.qualityTimeSTV, R.id.addOrderBtn, R.id.createDateSTV})
    private void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.deliveryDateSTV:
                selectTime(1);
                break;
            case R.id.custNameSTV:
                selectCust();
                break;
            case R.id.qualityTimeSTV:
                // The labels match qualityTimes, so the chosen position can be stored directly as
                // qualityTime.
                List<String> list = new ArrayList<>();
                list.add("无质保");
                list.add("1年");
                list.add("2年");
                list.add("3年");
                list.add("4年");
                list.add("5年");
                AlertDialog.showBottomItemDialog(this, list, "取消", new AlertDialogItemListener() {
                    @Override
                    public void onItemClick(String content, final int position) {
                        qualityTime = position;
                        // Position 0 shows the no-warranty label. Position n shows "n年", the same
                        // text as qualityTimes[n].
                        if (position == 0){
                            qualityTimeSTV.setRightString("无质保");
                        }else {
                            qualityTimeSTV.setRightString(position + "年");
                        }
                    }
                });
                break;
            case R.id.addOrderBtn:
                saveOrder();
                break;
            case R.id.createDateSTV:
                selectTime(0);
                break;
            default:
                break;
        }
    }

    private void selectCust() {
        Bundle bundle = new Bundle();
        // isSel asks the customer screen to return a selection. The chosen customer arrives in
        // onActivityResult under request code 105.
        bundle.putBoolean("isSel", true);
        this.openActivityForResult(CustActivity.class, 105, bundle, false);
    }

    private DatePickerDialog datePickerDialog;
    private TimePickerView timePickerView;
    /**
     * Tells the shared listener which row the picker belongs to: 0 for the creation date, anything
     * else for the delivery date.
     */
    private int selectTimeType = -1;
    private Date createDate;
    private Date deliverDate;
    /**
     * A creation pick updates createDate, which saveOrder sends as milliseconds, and shows format
     * 12. A delivery pick shows format 5, and saveOrder reads that displayed text rather than
     * deliverDate.
     */
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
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
     * Indexed by quality_time from the order. It must keep the same six labels, in the same order,
     * as the bottom dialog.
     */
    String[] qualityTimes = {"无质保", "1年", "2年", "3年", "4年", "5年"};

    /**
     * A new picker is built on every call. Type 0 uses TimePickerView.Type.ALL and other types use
     * YEAR_MONTH_DAY. The choice is applied through timeSelectListener.
     */
    public void selectTime(int type) {
        selectTimeType = type;
        if (type == 0) {
            timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        } else {
            timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        }
        //时间选择后回调
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    //选择日历
    private void pickDate(final int type) {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                // The picker's month is 0-based, so month < 9 means month + 1 is a single digit.
                // For example, month 2 and day 5 give "-03-05".
                String s1 = month < 9 ? "0" + (month + 1) : (month + 1) + "";
                String s2 = day < 10 ? "0" + day : day + "";
                if (type == 0) {
                    createDateSTV.setRightString(year + "-" + s1 + "-" + s2);
                } else {
                    deliveryDateSTV.setRightString(year + "-" + s1 + "-" + s2);
                }

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVibrate(true);
        // Years earlier than the current year cannot be chosen.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2050);
        datePickerDialog.show(getSupportFragmentManager(), "AddOrderActivity");


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes from 1000 up come from selectImage, which adds the row index to 1000. For example,
        // 1002 updates list index 2, and its newly picked local images replace its server images.
        if (requestCode >= 1000) {
            if (resultCode == RESULT_OK) {
                ModelData modelData = list.get(requestCode - 1000);
                modelData.setListProductImg(data.getStringArrayListExtra("select_result"));
                modelData.getListInternetImg().clear();
                // The list is refreshed only when the selection is non-empty. The server image
                // list has already been cleared either way.
                if (modelData.getListProductImg() != null && modelData.getListProductImg().size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 105 && resultCode == RESULT_OK) {
            cust_id = data.getStringExtra("cust_id");
            Log.e("cust_id", "传过来cust_id----" + cust_id);
            String cust_name = data.getStringExtra("cust_name");
            String cust_phone = data.getStringExtra("cust_phone");
            String contacts = data.getStringExtra("contacts");
            province = data.getStringExtra("province");
            city =  data.getStringExtra("city");
            county =  data.getStringExtra("county");
            name =  data.getStringExtra("name");
            address =  data.getStringExtra("address");
            adrsDtls =  data.getStringExtra("adrsDtls");
            longitude =  data.getDoubleExtra("longitude", 0.0);
            latitude =  data.getDoubleExtra("latitude", 0.0);
            Log.e("address", "province----" + province);
            Log.e("address", "city----" + city);
            Log.e("address", "county----" + county);
            Log.e("address", "name----" + name);
            Log.e("address", "address----" + address);
            Log.e("address", "adrsDtls----" + adrsDtls);
            Log.e("address", "longitude----" + longitude);
            Log.e("address", "latitude----" + latitude);
            // With a location name, the text also includes name and address. Without one, it is
            // province, city, county and details.
            if (!Utils.isNull(name)) {
                receiveAddressSTV.setText(province + city + county + name + address + adrsDtls );
            } else {
                receiveAddressSTV.setText(province + city + county + adrsDtls );
            }
            custNameSTV.setRightString(cust_name);
            et_contact.setText(contacts);
            et_contactPhone.setText(cust_phone);

        }
        // Codes below 10 come back from a product-type choice for that row index. The other codes
        // used here are 105, 111, 999 and 1000 or more, so they never fall in this range.
        if (requestCode < 10 && resultCode == RESULT_OK) {
            ModelData modelData = list.get(requestCode);
            modelData.setProductTypeName(data.getStringExtra("type_name"));
            modelData.setProductTypeId(data.getStringExtra("type_id"));
            adapter.notifyDataSetChanged();
        }
        // The address result sets changeAddressFlag, so saveOrder will include every address field
        // it stores here.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            changeAddressFlag = true;
            province = data.getStringExtra("province");
            city =  data.getStringExtra("city");
            county =  data.getStringExtra("county");
            name =  data.getStringExtra("name");
            address =  data.getStringExtra("address");
            adrsDtls =  data.getStringExtra("adrsDtls");
            longitude =  data.getDoubleExtra("longitude", 0.0);
            latitude =  data.getDoubleExtra("latitude", 0.0);
            Log.e("address", "province----" + province);
            Log.e("address", "city----" + city);
            Log.e("address", "county----" + county);
            Log.e("address", "name----" + name);
            Log.e("address", "address----" + address);
            Log.e("address", "adrsDtls----" + adrsDtls);
            Log.e("address", "longitude----" + longitude);
            Log.e("address", "latitude----" + latitude);
            if (!Utils.isNull(name)) {
                receiveAddressSTV.setText(province + city + county + name + address + adrsDtls );
            } else {
                receiveAddressSTV.setText(province + city + county + adrsDtls );
            }

        }
        // The calculator result replaces dataList and the profit settings, then writes the price
        // with two decimals. For example, 1234.5 becomes "1234.50". The amount watcher runs on
        // that text and updates amountEtStr.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            dataList.clear();
            calculatorProfit = data.getStringExtra("calculatorProfit");
            options = data.getIntExtra("options",0);
            String calculatorListStr = data.getStringExtra("calculator");
            addCalculatorDataToList(calculatorListStr);
            double orderPrice = data.getDoubleExtra("orderPrice", 0.0);
            DecimalFormat df = new DecimalFormat("0.00");
            amountET.setText(df.format(orderPrice) + "");



        }

    }

    /**
     * Converts the calculator screen's JSON, an array of objects that each have a "list" array,
     * into one group per object, appended to dataList. A null or empty string adds nothing, so
     * after request 111 dataList stays empty.
     */
    private void addCalculatorDataToList(String calculatorListStr) {
        if (calculatorListStr != null && !"".equals(calculatorListStr)) {
            JSONArray jsonArray = JSON.parseArray(calculatorListStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                List<CalculatorListViewEntify> list = JSON.parseArray(jsonArray.getJSONObject(i).getString("list"), CalculatorListViewEntify.class);
                List<CalculatorServiceEntify> dataListItem = new ArrayList<>();
                for (int j = 0; j < list.size(); j++) {
                    CalculatorServiceEntify calculatorServiceEntify = new CalculatorServiceEntify();
                    calculatorServiceEntify.setContent_id(list.get(j).getContent_id());
                    // The outer index as a string ties each item to its product, in the same form
                    // ModelData uses for data_content_type.
                    calculatorServiceEntify.setData_content_type(i + "");
                    calculatorServiceEntify.setMaterial(list.get(j).getName());
                    calculatorServiceEntify.setOrder_id("");
                    calculatorServiceEntify.setQuantity(list.get(j).getCount());
                    calculatorServiceEntify.setSpecification(list.get(j).getSpecifications() + "");
                    calculatorServiceEntify.setType(1);
                    calculatorServiceEntify.setUnit(list.get(j).getUnit());
                    // The unit price is multiplied by 100. For example, 12.5 is sent as 1250.
                    calculatorServiceEntify.setUnit_price(list.get(j).getUnitPrice() * 100);
                    dataListItem.add(calculatorServiceEntify);
                }

                dataList.add(dataListItem);
                Log.e("TAG", JSON.toJSONString(dataList));

            }
        }
    }

    /**
     * 选择图片
     *
     * @param mSelectPath
     */
    private void selectImage(ArrayList<String> mSelectPath, int type) {
        //如果当前Android版本不低于4.1(api=16),且没有读取sd卡的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without read access to storage, it asks for the permission (request code 101) and
            // does not open the selector.
            requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale),
                    101);
        } else {
            // Opens the multi-image selector with the camera shown, at most 6 images, and the
            // earlier selection preselected. The request code type + 1000 lets onActivityResult
            // find the row by subtracting 1000.
            final int count = 6;

            // Start image selector
            final boolean showCamera = true;

            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(showCamera);
            selector.count(count);
            selector.multi();
            selector.origin(mSelectPath);
            selector.start(EditNotCompleteOrderActivity.this, type + 1000);
        }
    }

    /**
     * 权限申请
     */
    private void requestPermission(
            final String permission,
            String rationale,
            final int requestCode) {
        // When the system suggests explaining the permission, it shows the rationale dialog first.
        // Only its first button triggers the request, and the second button does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(),
                    rationale, getText(R.string.mis_permission_dialog_ok).toString(),
                    getText(R.string.mis_permission_dialog_cancel).toString(), new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(EditNotCompleteOrderActivity.this,
                                    new String[]{permission},
                                    requestCode);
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
     * Hides the keyboard, reads the form and converts the tracked amount strings. It checks the
     * rules in a fixed order and shows a toast for the first failure only. When all checks pass,
     * it builds the request and waits for confirmation before calling editOrder.
     */
    private void saveOrder() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The delivery date is taken from the displayed text in format 5. This covers both the
        // loaded value and a picked value.
        String delivery_date = deliveryDateSTV.getRightTextString();//计划交货日期
        String sort_time = createDateSTV.getRightTextString();
        String factory_id = mLocalStorage.getString("factory_id", "");
        String contact = et_contact.getText().toString();
        String cust_phone = et_contactPhone.getText().toString();
        int is_rush = 0;  //0 非加急订单     1 加急
        if (rushSTV.getCbisChecked()) {
            is_rush = 1;
        }
        // An empty amount string counts as 0 before the range checks.
        long total = 0L;
        if (!Utils.isNull(amountEtStr)) {
            total = Utils.currencyFormatToFen(amountEtStr);
        }
        long quality = 0L;
        if (!Utils.isNull(qualityEtStr)) {
            quality = Utils.currencyFormatToFen(qualityEtStr);
        }
        long advance = 0L;
        if (!Utils.isNull(advanceEtStr)) {
            advance = Utils.currencyFormatToFen(advanceEtStr);
        }
        // Utils.checkNull returns false for a missing value, which triggers the toast in the same
        // branch.
        if (!Utils.checkNull(delivery_date)) {
            toast("请选择交货时间");
        } else if (isTimeout(delivery_date,sort_time)){
            toast("超时订单的交货日期应大于等于订单新建的日期");
        } else if (!Utils.checkNull(amountEtStr)) {
            toast("订单金额为空，请重新输入");
        } else if (total < 0L) {
            toast("订单金额不能小于0");
        } else if (total > maxVal) {
            toast("订单金额超出范围");
        } else if ((quality < 0L) || (quality > maxVal)) {
            toast("质保金额超出范围");
        } else if ((advance < 0L) || (advance > maxVal)) {
            toast("预付款金额超出范围");
        } else if (total < quality + advance) {
            toast("订单金额应大于等于预付款与质保金之和，请重新输入");
        } else if (!Utils.checkNull(cust_id)) {
            toast("请选择客户");
        } else if (!Utils.checkNull(contact)) {
            toast("请输入联系人姓名");
        } else if (!ValidateUtils.ChineseOrLetter(contact)) {
            toast("姓名只能输入汉字和字母且不能大于16位");
        } else if (!Utils.checkNull(cust_phone)) {
            toast("请输入联系人电话");
        } else {
            String remarks = et_remark.getText().toString().trim();
            final Map<String, Object> params = new HashMap<>();
            params.put("cust_id", cust_id);
            params.put("role_id", this.role_id);
            params.put("order_id", this.order_id);
            params.put("notes", remarks);
            params.put("is_rush", is_rush);
            params.put("delivery_date", delivery_date);
            params.put("factory_id", factory_id);
            params.put("options",options);
            params.put("options_value", calculatorProfit);
            params.put("dataList", JSON.toJSON(dataList));
            // The displayed creation text only decides whether the value is sent. The value sent
            // is createDate, from the order or the picker, in milliseconds.
            if (!Utils.isNull(sort_time)) {
                params.put("sort_time", String.valueOf(createDate.getTime()));
            }

            // This equals total, computed from the same amountEtStr.
            params.put("total_amount", Utils.currencyFormatToFen(amountEtStr));
            // Without a picked address, no address fields are sent.
            if (changeAddressFlag){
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
            if (!Utils.isNull(cust_phone)) {
                params.put("cust_phone", cust_phone);
            }
            if (!Utils.isNull(contact)) {
                params.put("contacts", contact);
            }
            // The second button confirms and sends the map. The first button closes the dialog
            // without sending.
            AlertDialog.showDialog(mContext, "确认提示", "您确认修改订单吗？", "取消", "确定", new AlertDialogListener() {
                @Override
                public void onSecond(DialogInterface dialog) {
                    showDialogLoadView("正在修改");
                    editOrder(params);
                }

                @Override
                public void onFirst(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Posts the parameters as one JSON string. The activity finishes with RESULT_OK either way. On
     * failure it adds "success" = 0 to the returned intent, so the caller can tell the two
     * outcomes apart.
     */
    private void editOrder(Map<String, Object> params) {
        String paramsJson = JSON.toJSONString(params);
        Log.e("paramsJson", paramsJson);
        HttpUtil.callService(mContext, "editOrder", paramsJson, false, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent intent = getIntent();
                    intent.putExtra("success", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    /**
     * 超时订单的交货日期应大于等于订单新建的日期
     * @param deliveryString
     * @param createString
     * @return
     */
    private boolean isTimeout(String deliveryString,String createString) {
        // Returns true only when the delivery date is strictly earlier than the creation date.
        // Identical strings return false at once, and an empty creation string is compared against
        // the current time.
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
        if (!deliveryString.equals(createString)){
            if (deliveryCal.before(deliveryCa2)){
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Shows each product of the loaded order as a read-only row, with its images in a horizontal
     * strip. Each getView call inflates a new row and does not reuse convertView.
     */
    private class MyAdapter extends BaseAdapter {

        private Context mContext;

        private final String[] productName = new String[]{"产品一", "产品二", "产品三"};
        private List<OrderDetailEntity.OrderContentBean> list;

        /**
         * Shares the caller's list, so changes made by the activity show after
         * notifyDataSetChanged. A null argument gives an empty list.
         */
        public MyAdapter(List<OrderDetailEntity.OrderContentBean> order_content) {
            if (order_content != null) {
                list = order_content;
            } else {
                list = new LinkedList<>();
            }
        }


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
            // mContext must be set before the ViewHolder is built, because its constructor uses
            // mContext for the image strip's layout manager.
            mContext = parent.getContext();
            OrderDetailEntity.OrderContentBean orderContentBean = list.get(position);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_order_detail_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.v_unitPric.setVisibility(View.VISIBLE);
            holder.sumOfMoneyRL.setVisibility(View.VISIBLE);
            holder.unitPriceRL.setVisibility(View.VISIBLE);
            // Rows are numbered from 1, so position 0 is labeled "产品1".
            holder.tv_productName.setText("产品" + (position + 1));
            // An empty type name is shown as "- -".
            holder.custNameSTV.setRightString(Utils.isNull(orderContentBean.getType_name())?"- -" :orderContentBean.getType_name());
            MyImageRvAdapter adapter = new MyImageRvAdapter(orderContentBean.getOrder_images());
            holder.productImagesRV.setAdapter(adapter);
            holder.tv_detail.setText(orderContentBean.getDetails());
            holder.tv_content.setText(orderContentBean.getContent());
            holder.et_standard.setText(orderContentBean.getStandard());
            String unit;
            // A null unit shows nothing. Other values go through getUnit.
            if (orderContentBean.getUnit() == null) {
                unit = "";
            } else {
                unit = getUnit(orderContentBean.getUnit());
            }
            holder.unitSTV.setRightString(unit);
            holder.et_amount.setText(orderContentBean.getAmount());
            holder.et_productCycle.setText(orderContentBean.getProductCycle());
            holder.et_unitPrice.setText(orderContentBean.getUnitPrice());
            holder.sumOfMoneyTV.setText(orderContentBean.getSumOfMoney());
            return view;
        }

        /**
         * Maps the codes "1" to "4" to unit names. Any other code gives "".
         */
        private String getUnit(String unit) {
            String unitString = "";
            switch (unit) {
                case "1":
                    unitString = "厘米";
                    break;
                case "2":
                    unitString = "米";
                    break;
                case "3":
                    unitString = "个";
                    break;
                case "4":
                    unitString = "平米";
                    break;
                default:
                    break;
            }
            return unitString;
        }

        /**
         * Holds the row's views. The constructor also gives the image strip a horizontal
         * LinearLayoutManager built from the adapter's mContext.
         */
        private class ViewHolder {

            public TextView tv_content;
            public RecyclerView productImagesRV;
            public TextView tv_productName;
            public TextView tv_detail;
            public ImageView addProductImageIV;
            public SuperTextView custNameSTV;
            public SuperTextView unitSTV;
            public TextView et_standard;
            public TextView et_amount;
            public TextView et_productCycle;
            public TextView et_unitPrice;
            public TextView sumOfMoneyTV;
            public RelativeLayout sumOfMoneyRL;
            public RelativeLayout unitPriceRL;
            public View v_unitPric;

            public ViewHolder(View convertView) {
                tv_productName = (TextView) convertView.findViewById(R.id.tv_productName);
                productImagesRV = (RecyclerView) convertView.findViewById(R.id.productImagesRV);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                productImagesRV.setLayoutManager(layoutManager);
                addProductImageIV = (ImageView) convertView.findViewById(R.id.addProductImageIV);
                custNameSTV = (SuperTextView) convertView.findViewById(R.id.custNameSTV);
                tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
                tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                unitSTV = (SuperTextView) convertView.findViewById(R.id.unitSTV);
                et_standard = (TextView) convertView.findViewById(R.id.et_standard);
                et_amount = (TextView) convertView.findViewById(R.id.et_amount);
                et_productCycle = (TextView) convertView.findViewById(R.id.et_productCycle);
                et_unitPrice = (TextView) convertView.findViewById(R.id.et_unitPrice);
                sumOfMoneyTV = (TextView) convertView.findViewById(R.id.sumOfMoneyTV);
                sumOfMoneyRL = (RelativeLayout) convertView.findViewById(R.id.sumOfMoneyRL);
                unitPriceRL = (RelativeLayout) convertView.findViewById(R.id.unitPriceRL);
                v_unitPric = convertView.findViewById(R.id.v_unitPric);

            }

        }

        /**
         * Shows one product's images from a ";"-separated string. A null string gives an empty
         * strip.
         */
        private class MyImageRvAdapter extends RecyclerView.Adapter<MyImageRvAdapter.ViewHolder> {

            List<String> listImagePath;

            public MyImageRvAdapter(String path) {
                if (path != null) {
                    String[] split = path.split(";");
                    listImagePath = new ArrayList<>();
                    for (String s : split) {
                        if (s != null) {
                            listImagePath.add(s);
                        }
                    }
                } else {
                    listImagePath = new ArrayList<>();
                }
            }

            @Override
            public MyImageRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item, parent, false));
            }

            @Override
            public void onBindViewHolder(MyImageRvAdapter.ViewHolder holder, final int position) {
                // Loads each image at 500 by 500 with FIT_XY scaling.
                ImageUtil.display(holder.iv, listImagePath.get(position), ImageView.ScaleType.FIT_XY, 500, 500);
                holder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View single) {
                        Intent intent = new Intent(EditNotCompleteOrderActivity.this, PhotoScanActivity.class);
                        // The cast holds because both constructor branches create an ArrayList.
                        // The viewer opens with every image of the row, starting at the one
                        // tapped.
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

    }

    /**
     * Per-product edit state, stored at the same index as the product in order_content. Image and
     * product-type results are written into it.
     */
    private class ModelData {
        private String data_content_type;
        private String contentId;
        private String productTypeName = "";
        private String productDetail = "";
        private String productTypeId = "";
        private int content_type = 0;

        public String getData_content_type() {
            return data_content_type;
        }

        public void setData_content_type(String data_content_type) {
            this.data_content_type = data_content_type;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        /**
         * listInternetImg holds the server images and is cleared when local images are picked.
         * listProductImg holds the local paths returned by the selector.
         */
        private ArrayList<String> listInternetImg = new ArrayList<>();
        public ArrayList<String> listProductImgCode = new ArrayList<>();
        private ArrayList<String> listProductImg = new ArrayList<>();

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
     * Empty TextWatcher, so each anonymous watcher above overrides only the callbacks it needs.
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
