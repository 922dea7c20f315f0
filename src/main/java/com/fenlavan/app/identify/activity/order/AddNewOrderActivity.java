/*
 * Collects a new order on one screen and posts it to the server: customer, contact, creation and
 * delivery dates, money fields, receiving address, and up to three product rows with type, text,
 * drawings and pricing inputs. Child screens (customer, product type, address search, calculator,
 * image selector) report back through onActivityResult, told apart by request code. Selected
 * images are Base64-encoded on a single-thread executor, and productNum records per row whether
 * encoding is pending. saveOrder validates and fills params, and the confirm dialog calls
 * decideToPost. Only once encoding has finished does completeToPost send the order, with the reply
 * passed to the main thread through handler.
 */
package com.fenlavan.app.identify.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.cust.CustActivity;
import com.fenlavan.app.identify.activity.logistics.SearchAddressActivity;
import com.fenlavan.app.identify.adapter.MyImageRvAdapter;
import com.fenlavan.app.identify.entify.CalculatorListViewEntify;
import com.fenlavan.app.identify.entify.CalculatorServiceEntify;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.NoScrollListView;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.datetimepicker.date.DatePickerDialog;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_new_order)
public class AddNewOrderActivity extends BaseActivity {
    /**
     * Holds the order total as typed. Its watcher in initView keeps amountEtStr equal to the last
     * accepted text, and saveOrder reads amountEtStr rather than this field. The calculator result
     * and removeData also write here, so their values pass through the same input limits.
     */
    @ViewInject(R.id.amountET)
    EditText amountET;
    /**
     * The checkbox state of this row becomes is_rush in saveOrder: 1 when checked, otherwise 0.
     */
    @ViewInject(R.id.rushSTV)
    SuperTextView rushSTV;//是否加急
    /**
     * Tapping opens the customer picker via onItemClick. The right-hand text is set from cust_name
     * when request 105 returns.
     */
    @ViewInject(R.id.custNameSTV)
    SuperTextView custNameSTV;//客户名称
    /**
     * Prefilled with "contacts" from the customer result. saveOrder requires it to be non-empty
     * and to pass ValidateUtils.ChineseOrLetter.
     */
    @ViewInject(R.id.et_contact)
    private EditText et_contact;//联系人
    @ViewInject(R.id.et_contactPhone)
    private EditText et_contactPhone;//联系人电话
    /**
     * saveOrder sends the right-hand text of this row unchanged as delivery_date, so whatever
     * timeSelectListener wrote there is the value posted.
     */
    @ViewInject(R.id.deliveryDateSTV)
    SuperTextView deliveryDateSTV;//交货日期
    /**
     * The right-hand text only decides whether sort_time is sent and which isTimeout overload
     * runs. The posted time itself comes from the createDate field.
     */
    @ViewInject(R.id.createDateSTV)
    SuperTextView createDateSTV;//创建日期
    @ViewInject(R.id.calculatorIV)
    ImageView calculatorIV;//计算器
    /**
     * Same input limits as amountET. The accepted text is kept in qualityEtStr and checked against
     * maxVal and the total in saveOrder.
     */
    @ViewInject(R.id.qualityET)
    EditText qualityET;//质保金
    @ViewInject(R.id.qualityTimeSTV)
    SuperTextView qualityTimeSTV;//质保时间
    /**
     * Same input limits as amountET. The accepted text is kept in advanceEtStr, and together with
     * the warranty money it may not exceed the total.
     */
    @ViewInject(R.id.advanceET)
    EditText advanceET;//预付款
    @ViewInject(R.id.addressRL)
    RelativeLayout addressRL;//地址
    /**
     * Shows the address parts joined without separators, rebuilt whenever a customer or address
     * result arrives.
     */
    @ViewInject(R.id.receiveAddressSTV)
    TextView receiveAddressSTV;//收货地址
    @ViewInject(R.id.ll_remark)
    private LinearLayout ll_remark;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    MyAdapter adapter;
    /**
     * Product rows shown by MyAdapter. Every add or remove also changes productNum at the same
     * index, under the activity's monitor, because the encoding thread reads both. The adapter's
     * three labels and add-button rule keep the row count between one and three.
     */
    private List<ModelData> list;
    /**
     * Set only by timeSelectListener when selectTimeType is 0, together with the creation-date
     * text. saveOrder relies on that pairing when it reads getTime().
     */
    private Date createDate;
    private Date deliverDate;
    private TimePickerView timePickerView;
    private String cust_name;
    private String cust_id = "";
    private String role_id;
    /**
     * Last text the amount watcher accepted. It is restored whenever a new entry breaks the digit
     * limits, for example typing an eighth integer digit after "1234567" restores "1234567".
     */
    private String amountEtStr = "";
    private String qualityEtStr = "";
    private String advanceEtStr = "";
    /**
     * Index picked in the warranty dialog, 0 to 5. Since option n is labelled n years (0 meaning
     * none), the index is posted directly as quality_time.
     */
    private int qualityTime = 0;
    /**
     * The address fields come either from the customer result (105) or the address search result
     * (999), whichever arrived last. They are posted in saveOrder and handed back to
     * SearchAddressActivity when name is non-empty.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String name = "";
    private String address = "";
    private String adrsDtls = "";
    /**
     * Both coordinates stay 0 until a result supplies them, since getDoubleExtra defaults to 0.
     */
    private double longitude;
    private double latitude;
    //计算器
    private List<List<CalculatorServiceEntify>> dataList = new ArrayList<>();
    /**
     * Markup returned by the calculator. removeData treats it as a percentage when options is 1
     * and as a flat addition otherwise. It is posted as options_value, with "0" sent when it is
     * empty.
     */
    private String calculatorProfit = "";
    private int options = 0;

    /**
     * 当前所点击的时间种类
     * 如果是创建日期，其值为：0；如果是交货日期，其值为：1；
     */
    private int selectTimeType = -1;
    /**
     * One listener serves both pickers, so selectTime must store selectTimeType before showing a
     * picker. Value 0 updates the creation date; every other value, including the initial -1,
     * updates the delivery date.
     */
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            if (selectTimeType == 0) { // 创建日期
                createDate = date;
                createDateSTV.setRightString(DateFormat.formatDateByType(date, 12));
            } else { // 交货日期
                deliverDate = date;
                deliveryDateSTV.setRightString(DateFormat.formatDateByType(date, 5));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // role_id is read from local storage before the views are set up and is only used later as
        // the posted "role_id".
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("新建订单", false);
        role_id = mLocalStorage.getString("role_id", "");
        initView();
    }

    /**
     * 初始化数据
     */
    private void initView() {
        // Html.fromHtml renders the trailing asterisk in red to mark the field as required. The
        // same pattern is used for delivery time and for the row labels.
        Spanned textCustName = Html.fromHtml("客户名称<font color=\"#ff0000\"> *</font>");
        custNameSTV.setLeftString(textCustName);

        Spanned textDeliveryDate = Html.fromHtml("交货时间<font color=\"#ff0000\"> *</font>");
        deliveryDateSTV.setLeftString(textDeliveryDate);

        NoScrollListView no_scroll = (NoScrollListView) findViewById(R.id.no_scroll);
        // list and productNum are seeded together with one empty entry each. That gives the first
        // row index 0 in both, which zipImageWithThread needs when it sets productNum at that
        // index.
        list = new LinkedList<ModelData>();
        list.add(new ModelData());
        productNum.add(new String());
        adapter = new MyAdapter();
        no_scroll.setAdapter(adapter);

        // 金额
        amountET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String price = amountET.getText().toString().trim();

                // "." alone would later be parsed as an amount, so it is removed and the stored
                // value emptied.
                if (price.equals(".")) {
                    amountET.setText("");
                    amountEtStr = "";
                } else {
                    final String strs[] = price.split("\\.");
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
                                    amountET.setText("0");
                                    break;
                                default:
                                    break;
                            }
                        }

                        // For "1234567.5".split("\\."), strs is ["1234567", "5"]. Seven integer
                        // digits are still allowed; an eighth triggers the restore.
                        if (strs[0].length() > 7) {
                            amountET.setText(amountEtStr);//给一个默认值
                            amountET.setSelection(amountEtStr.length());
                        }
                    }

                    if (strs.length > 1) {
                        if ((strs[1].length() > 2)) {
                            amountET.setText(amountEtStr);//给一个默认值
                            amountET.setSelection(amountEtStr.length());
                        }
                    }

                    amountEtStr = amountET.getText().toString().trim();
                }
            }
        });

        // 质保金
        qualityET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);

                String price = qualityET.getText().toString().trim();

                if (price.equals(".")) {
                    qualityET.setText("");
                } else {
                    final String strs[] = price.split("\\.");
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
                                    qualityET.setText("0");
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (strs[0].length() > 7) {
                            qualityET.setText(qualityEtStr);//给一个默认值
                            qualityET.setSelection(qualityEtStr.length());
                        }
                    }

                    if (strs.length > 1) {
                        if ((strs[1].length() > 2)) {
                            qualityET.setText(qualityEtStr);//给一个默认值
                            qualityET.setSelection(qualityEtStr.length());
                        }
                    }

                    qualityEtStr = qualityET.getText().toString().trim();

                }
            }
        });

        // 预付款
        advanceET.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);

                @SuppressLint("SetTextI18n") String price = advanceET.getText().toString().trim();

                if (price.equals(".")) {
                    advanceET.setText("");
                } else {
                    final String strs[] = price.split("\\.");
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
                                    advanceET.setText("0");
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (strs[0].length() > 7) {
                            advanceET.setText(advanceEtStr);//给一个默认值
                            advanceET.setSelection(advanceEtStr.length());
                        }
                    }

                    if (strs.length > 1) {
                        if ((strs[1].length() > 2)) {
                            advanceET.setText(advanceEtStr);//给一个默认值
                            advanceET.setSelection(advanceEtStr.length());
                        }
                    }

                    advanceEtStr = advanceET.getText().toString().trim();

                }
            }
        });

        // When a named place is already chosen, the current address parts are sent with type 1 so
        // the search screen can start from them. With no name, only type 0 is sent. The result
        // comes back under request 999.
        addressRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddNewOrderActivity.this, SearchAddressActivity.class);
                if (name != null && !"".equals(name)) {
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("county", county);
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("adrsDtls", adrsDtls);
                    intent.putExtra("longitude", 0);
                    intent.putExtra("latitude", 0);
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 0);
                }
                startActivityForResult(intent, 999);
            }
        });

        // Opens the calculator only when at least one product row exists. It passes the row count,
        // the current dataList as JSON, the markup and its mode, so earlier calculator entries can
        // be shown again. The result returns under request 111.
        calculatorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = list.size();
                if (size != 0) {
                    Intent intent = new Intent(AddNewOrderActivity.this, CalculatorActivity.class);
                    intent.putExtra("count", size);
                    intent.putExtra("calculator", JSON.toJSONString(dataList));
                    intent.putExtra("calculatorProfit", calculatorProfit);
                    intent.putExtra("options", options);
                    intent.putExtra("contentIdStr", "");
                    startActivityForResult(intent, 111);
                }
            }
        });
    }

    /**
     * 行内监听事件
     *
     * @param view view
     */
    @Event(value = {R.id.deliveryDateSTV, R.id.custNameSTV, R.id.createDateSTV,
            R.id.qualityTimeSTV, R.id.addOrderBtn})
    private void onItemClick(View view) {
        // xUtils' @Event annotation routes clicks on the five listed views here, and the view id
        // selects the action.
        switch (view.getId()) {
            case R.id.deliveryDateSTV: // 交货日期
                selectTime(1); // 交货日期
                break;
            case R.id.custNameSTV: // 客户名称
                selectCust();
                break;
            case R.id.createDateSTV: // 创建日期
                selectTime(0); // 创建日期
                break;
            case R.id.qualityTimeSTV: // 质保期
                // Position n in this list is labelled n years, with 0 meaning no warranty, so the
                // chosen index is both the displayed value and the posted quality_time.
                List<String> list = new ArrayList<>();
                list.add("无质保");
                list.add("1年");
                list.add("2年");
                list.add("3年");
                list.add("4年");
                list.add("5年");

                AlertDialog.showBottomItemDialog(AddNewOrderActivity.this, list, "取消", new AlertDialogItemListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        qualityTime = position;
                        if (position == 0) {
                            qualityTimeSTV.setRightString("无质保");
                        } else {
                            qualityTimeSTV.setRightString(position + "年");
                        }
                    }
                });
                break;
            case R.id.addOrderBtn: // 新建订单
                saveOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 选择客户信息
     */
    private void selectCust() {
        // isSel set to true asks CustActivity to return a chosen customer. The reply arrives in
        // onActivityResult under request 105.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSel", true);
        openActivityForResult(CustActivity.class, 105, bundle, false);
    }

    /**
     * 弹出日期选择
     *
     * @param type
     */
    @SuppressLint("SetTextI18n")
    private void pickDate(final int type) {
        // 初始化日历
        Calendar calendar = Calendar.getInstance();
        // The picker starts at today. The callback builds a year-month-day string with zero
        // padding: month is zero-based, so month < 9 covers displayed months 1 to 9 (month 2
        // becomes "03"), and day 7 becomes "07". type 0 writes the creation row, any other value
        // the delivery row.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog,
                                          int year, int month, int day) {
                        String monthStr = "" + (month + 1);
                        if (month < 9) {
                            monthStr = "0" + (month + 1);
                        }

                        String dayStr = "" + day;

                        if (day < 10) {
                            dayStr = "0" + day;
                        }

                        if (type == 0) { // 创建时间
                            createDateSTV.setRightString(year + "-" + monthStr + "-" + dayStr);
                        } else { // 交货时间
                            deliveryDateSTV.setRightString(year + "-" + monthStr + "-" + dayStr);
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVibrate(true);
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2050);
        datePickerDialog.show(getSupportFragmentManager(), "AddOrderActivity");
    }

    /**
     * 获取时间
     *
     * @param type 当前的时间类型
     */
    public void selectTime(int type) {
        // The type must be stored before the picker is shown, because the shared
        // timeSelectListener reads it when a date is chosen. The creation picker uses Type.ALL and
        // the delivery picker YEAR_MONTH_DAY, and a new picker is built on every call.
        this.selectTimeType = type;

        if (type == 0) { // 创建日期
            timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        } else { // 交货日期
            timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        }

        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are told apart by range. 1000 and up are image selections for row
        // requestCode - 1000 (selectImage adds 1000, so row 2 returns 1002). 105 is the customer,
        // below 10 is a product type for that row index, 999 is the address and 111 is the
        // calculator. These ranges do not overlap, so at most one branch acts.
        if (requestCode >= 1000) {
            if (resultCode == RESULT_OK) {
                ModelData modelData = list.get(requestCode - 1000);
                // The selector's result replaces the row's whole path list. Encoding then starts
                // for the new list, and its productNum entry turns "0" before this method returns.
                modelData.setListProductImg(data.getStringArrayListExtra("select_result"));
                // 压缩照片
                zipImageWithThread(modelData, (requestCode - 1000));
                if (modelData.getListProductImg() != null && modelData.getListProductImg().size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                Log.e("new_order", "------" + requestCode);
            }
        } else if (requestCode == 105) { // 客户
            if (resultCode == RESULT_OK) {
                // A customer result also overwrites every address field and the coordinates, so it
                // replaces any address picked earlier through the search screen.
                cust_id = data.getStringExtra("cust_id");
                Log.e("cust_id", "传过来cust_id----" + cust_id);
                cust_name = data.getStringExtra("cust_name");
                String cust_phone = data.getStringExtra("cust_phone");
                String contacts = data.getStringExtra("contacts");
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");
                adrsDtls = data.getStringExtra("adrsDtls");
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);

                Log.e("address", "province----" + province);
                Log.e("address", "city----" + city);
                Log.e("address", "county----" + county);
                Log.e("address", "name----" + name);
                Log.e("address", "address----" + address);
                Log.e("address", "adrsDtls----" + adrsDtls);
                Log.e("address", "longitude----" + longitude);
                Log.e("address", "latitude----" + latitude);
                // The place name and street address are shown only when a name is present;
                // otherwise only province, city, county and details are joined.
                if (!Utils.isNull(name)) {
                    receiveAddressSTV.setText(province + city + county + name + address + adrsDtls);
                } else {
                    receiveAddressSTV.setText(province + city + county + adrsDtls);
                }

                custNameSTV.setRightString(cust_name);
                et_contact.setText(contacts);
                et_contactPhone.setText(cust_phone);
            }
        }

        // The product type screen was opened with the row position as request code, so requestCode
        // indexes list directly.
        if (requestCode < 10) { // 产品类别
            if (resultCode == RESULT_OK) {
                ModelData modelData = list.get(requestCode);
                modelData.setProductTypeName(data.getStringExtra("type_name"));
                modelData.setProductTypeId(data.getStringExtra("type_id"));
                adapter.notifyDataSetChanged();
            }
        }

        // Replaces the same address fields as the customer result, but leaves the customer and
        // contact untouched.
        if (requestCode == 999) { // 收货地址
            if (resultCode == RESULT_OK) {
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                county = data.getStringExtra("county");
                name = data.getStringExtra("name");
                address = data.getStringExtra("address");
                adrsDtls = data.getStringExtra("adrsDtls");
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);

                Log.e("address", "province----" + province);
                Log.e("address", "city----" + city);
                Log.e("address", "county----" + county);
                Log.e("address", "name----" + name);
                Log.e("address", "address----" + address);
                Log.e("address", "adrsDtls----" + adrsDtls);
                Log.e("address", "longitude----" + longitude);
                Log.e("address", "latitude----" + latitude);

                if (!Utils.isNull(name)) {
                    receiveAddressSTV.setText(province + city + county + name + address + adrsDtls);
                } else {
                    receiveAddressSTV.setText(province + city + county + adrsDtls);
                }
            }
        }

        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                // dataList is cleared before it is rebuilt from the calculator's JSON, so the
                // calculator's output always replaces earlier rows instead of adding to them.
                dataList.clear();
                calculatorProfit = data.getStringExtra("calculatorProfit");
                options = data.getIntExtra("options", 0);
                String calculatorListStr = data.getStringExtra("calculator");

                addCalculatorDataToList(calculatorListStr);

                double orderPrice = data.getDoubleExtra("orderPrice", 0);
                DecimalFormat df = new DecimalFormat("0.00");
                // DecimalFormat "0.00" gives two decimals, for example 1234.5 becomes "1234.50".
                // The amount watcher then accepts it and updates amountEtStr; a value with more
                // than seven integer digits is refused and the previous text stays.
                amountET.setText(df.format(orderPrice) + "");
            }
        }
    }

    /**
     * Parses the calculator JSON: each array element has a "list" string parsed as
     * CalculatorListViewEntify rows. Each row is converted to a CalculatorServiceEntify tagged
     * with the element's index as data_content_type, type 1 and empty ids. A null or empty string
     * adds nothing, leaving dataList as the caller left it.
     */
    private void addCalculatorDataToList(String calculatorListStr) {
        if (calculatorListStr != null && !"".equals(calculatorListStr)) {
            JSONArray jsonArray = JSON.parseArray(calculatorListStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                List<CalculatorListViewEntify> list = JSON.parseArray(jsonArray.getJSONObject(i).getString("list"), CalculatorListViewEntify.class);
                List<CalculatorServiceEntify> dataListItem = new ArrayList<>();
                for (int j = 0; j < list.size(); j++) {
                    CalculatorServiceEntify calculatorServiceEntify = new CalculatorServiceEntify();
                    calculatorServiceEntify.setContent_id("");
                    calculatorServiceEntify.setData_content_type(i + "");
                    calculatorServiceEntify.setMaterial(list.get(j).getName());
                    calculatorServiceEntify.setOrder_id("");
                    calculatorServiceEntify.setQuantity(list.get(j).getCount());
                    calculatorServiceEntify.setSpecification(list.get(j).getSpecifications() + "");
                    calculatorServiceEntify.setType(1);
                    calculatorServiceEntify.setUnit(list.get(j).getUnit());
                    // The unit price is stored multiplied by 100, so 12.5 becomes 1250. removeData
                    // divides by 100.00 again when it recomputes the total.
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
     */
    private void selectImage(ArrayList<String> mSelectPath, int position) {
        // 检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(AddNewOrderActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale),
                    101);
        } else {
            boolean showCamera = false;//是否显示相机
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(showCamera);//是否显示相机
            selector.count(IMAGE_MAX_COUNT);//最大照片数
            selector.multi();//模式
            selector.origin(mSelectPath);//原始数据
            selector.start(AddNewOrderActivity.this, position + 1000);//跳转
        }
    }

    /**
     * Upper limit of images selectable per product row, passed to the selector's count.
     */
    private static final int IMAGE_MAX_COUNT = 6;

    /**
     * When the platform says a rationale should be shown, a dialog explains it first and only its
     * confirm button requests the permission; cancel does nothing. Otherwise the request goes out
     * directly with the given code.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(AddNewOrderActivity.this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(),
                    getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(AddNewOrderActivity.this,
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
     * Validates the whole form, stopping at the first failure with a toast. Only when everything
     * passes does it fill params and ask for confirmation. Sending happens later through
     * decideToPost, so a cancelled dialog leaves nothing sent.
     */
    private void saveOrder() {
        final int maxVal = 999999999; // 最大的数值

        // Hides the soft keyboard of whichever view has focus before any toast or the confirm
        // dialog is shown.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().
                getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Both dates are read back from the displayed text, so only what the pickers wrote can be
        // submitted.
        String delivery_date = deliveryDateSTV.getRightTextString(); //获取交货日期
        String sort_time = createDateSTV.getRightTextString(); //获取创建日期

        String contact = et_contact.getText().toString();
        String remark = et_remark.getText().toString();
        String contactPhone = et_contactPhone.getText().toString();

        String factory_id = mLocalStorage.getString("factory_id", "");

        int is_rush = 0; //当前是否为加急订单
        if (rushSTV.getCbisChecked()) { // 当前是加急订单
            is_rush = 1;
        }

        // An empty stored amount skips every other check and only shows the enter-amount toast.
        if (!Utils.isNull(amountEtStr)) {
            final long total = Utils.currencyFormatToFen(amountEtStr); // 总金额
            long quality = 0; // 质保金
            if (!Utils.isNull(qualityEtStr)) {
                quality = Utils.currencyFormatToFen(qualityEtStr); // 质保金
            }
            long advance = 0; // 预付款
            if (!Utils.isNull(advanceEtStr)) {
                advance = Utils.currencyFormatToFen(advanceEtStr); // 预付款
            }

            // Checks each product row in order: type, content, at least one drawing, then a
            // non-zero standard. The label str exists only for the first three rows, which matches
            // the adapter's limit.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String str = "";
                    switch (i) {
                        case 0:
                            str = "产品一";
                            break;
                        case 1:
                            str = "产品二";
                            break;
                        case 2:
                            str = "产品三";
                            break;
                        default:
                            break;
                    }

                    ModelData modelData = list.get(i);

                    if (Utils.isNull(modelData.getProductTypeName())) {
                        toastShort("请选择" + str + "的类别");
                        return;
                    }

                    if (Utils.isNull(modelData.getProductContent())) {
                        toastShort("请输入" + str + "字的内容");
                        return;
                    }

                    if (modelData.getListProductImg().size() == 0) {
                        toastShort("请选择" + str + "的图纸");
                        return;
                    }

                    // Zero written as "0", "0.", "0.0", "0.00" or "0.000" is treated like an empty
                    // standard, matching the spellings the standard watcher maps to "0".
                    if (Utils.isNull(modelData.getStandard()) || "0".equals(modelData.getStandard()) || "0.0".equals(modelData.getStandard()) || "0.00".equals(modelData.getStandard()) ||
                            "0.".equals(modelData.getStandard()) || "0.000".equals(modelData.getStandard())) {
                        toastShort("请输入" + str + "的规格");
                        return;
                    }
                    Log.e("getStandard", "------------" + modelData.getStandard());
                }
            }

            if (!Utils.checkNull(new String[]{delivery_date})) {
                toast("请选择交货时间");
            } else if (Utils.isNull(sort_time) ? isTimeout(delivery_date) : isTimeout(delivery_date, sort_time)) { // 时间错误
                toast("交货日期不能在创建日期之前");
            } else if (!Utils.checkNull(total)) {
                toast("订单金额为空，请重新输入");
            } else if (total < 0) {
                toast("请输入订单金额");
            } else if (total > maxVal) {
                toast("订单金额超出范围");
            } else if (quality < 0 || quality > maxVal) {
                toast("质保金额超出范围");
            } else if (advance < 0 || advance > maxVal) {
                toast("预付款金额超出范围");
            } else if (total < (quality + advance)) {
                toast("订单金额应大于等于预付款与质保金之和，请重新输入");
            } else if (!Utils.checkNull(new String[]{cust_id})) {
                toast("请选择客户");
            } else if (!Utils.checkNull(new String[]{contact})) {
                toast("请输入联系人姓名");
            } else if (!ValidateUtils.ChineseOrLetter(contact)) {
                toast("姓名只能输入汉字和字母且不能大于16位");
            } else if (!Utils.checkNull(new String[]{contactPhone})) {
                toast("请输入联系人电话");
            } else if (!Utils.checkNull(new String[]{cust_name})) {
                toast("客户名称不能为空");
            } else {
                // params is a field, so these entries stay in place until completeToPost adds
                // order_content and the calculator data and serializes the whole map.
                params.put("cust_id", cust_id);
                params.put("is_rush", is_rush);
                params.put("delivery_date", delivery_date);
                //如果创建日期为空则后台自动添加时间
                if (!Utils.isNull(sort_time)) {
                    // The creation time is posted as epoch milliseconds from createDate, which the
                    // time picker set together with the text checked here.
                    params.put("sort_time", String.valueOf(createDate.getTime()));
                }

                params.put("total_amount", total);
                params.put("cust_name", cust_name);
                params.put("cust_phone", contactPhone);
                params.put("contacts", contact);
                params.put("company_id", mLocalStorage.getString("company_id", ""));
                params.put("factory_id", factory_id);
                params.put("location", name); //获取点名称
                params.put("detailed_address", adrsDtls); //获取地址详细名称
                params.put("distribut_address", address); //获取地址详细名称
                params.put("longitude", longitude); //经度
                params.put("latitude", latitude); //纬度
                params.put("province", province); //获取地址详细名称
                params.put("city", city); //获取地址详细名称
                params.put("county", county); //获取地址详细名称
                params.put("quality", quality); //质保金
                params.put("quality_time", qualityTime); // 质保期
                params.put("advance", advance); // 预付款
                params.put("notes", remark); //备注

                // The first button cancels and the second confirms. Confirm shows the loading
                // view, raises the flag and calls decideToPost. If images are still being encoded,
                // the encoding task's own decideToPost call sends the order once it finishes.
                AlertDialog.showDialog(mContext,
                        "确认提示",
                        "您确认创建新订单吗？",
                        "取消",
                        "确定",
                        new AlertDialogListener() {
                            @Override
                            public void onSecond(DialogInterface dialog) { // 确定
                                showDialogLoadView("正在添加");
                                isUploadButtonClicked = true;
                                decideToPost();
                            }

                            @Override
                            public void onFirst(DialogInterface dialog) { // 取消
                                isUploadButtonClicked = false;
                            }
                        });
            }
        } else {
            toast("请输入订单金额");
        }
    }

    /**
     * Adds one map per product row to params. Each map uses the row index as data_content_type,
     * the row's Base64 images as order_images, and "1" or "0" for any empty pricing field.
     * Together with the calculator rows, markup, mode and role, params is serialized by fastjson
     * and posted as multipart "createOrder".
     */
    private void completeToPost() {
        List<Map<String, Object>> listContent = new LinkedList<Map<String, Object>>();

        for (int i = 0; i < list.size(); i++) {
            ModelData modelData = list.get(i);
            Map<String, Object> mapData = new HashMap<String, Object>();
            mapData.put("product_type", modelData.getProductTypeId());
            mapData.put("details", modelData.getProductDetail());
            mapData.put("content", modelData.getProductContent());
            List<Map<String, Object>> imageList = new LinkedList<Map<String, Object>>();
            for (int j = 0; j < modelData.listProductImgCode.size(); j++) {
                Map<String, Object> image = new HashMap<String, Object>();
                image.put("image_data", modelData.listProductImgCode.get(j));
                imageList.add(image);
            }
            mapData.put("order_images", imageList);

            mapData.put("data_content_type", i + "");
            mapData.put("standard", Utils.isNull(modelData.getStandard()) ? "1" : modelData.getStandard());
            mapData.put("unit", Utils.isNull(modelData.getUnit()) ? "1" : modelData.getUnit());
            mapData.put("unitPrice", Utils.isNull(modelData.getUnitPrice()) ? "0" : modelData.getUnitPrice());
            mapData.put("amount", Utils.isNull(modelData.getAmount()) ? "1" : modelData.getAmount());
            mapData.put("productCycle", Utils.isNull(modelData.getProductCycle()) ? "1" : modelData.getProductCycle());
            mapData.put("sumOfMoney", Utils.isNull(modelData.getSumOfMoney()) ? "0" : modelData.getSumOfMoney());

            listContent.add(mapData);
        }

        params.put("order_content", listContent);
        params.put("dataList", dataList);

        if (calculatorProfit != null && !"".equals(calculatorProfit)) {
            params.put("options_value", calculatorProfit);
        } else {
            params.put("options_value", "0");
        }

        params.put("options", options);
        params.put("role_id", role_id);
        String paramsJson = JSON.toJSONString(params);
        Log.e("paramsJson", "begin");
        Log.e("paramsJson", paramsJson);
        HttpUtil.callServiceMutipart(mContext, "createOrder", paramsJson, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(200);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // resultString is written before the message is sent, so the handler always sees
                // the body of this response when it reads the field.
                resultString = response.body().string();
                Log.e("response", "--" + resultString);
                handler.sendEmptyMessage(100);
            }
        });
    }

    private String resultString;

    /**
     * @see 通知主线程，完成HTTP请求
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeLoadView();
            isUploadButtonClicked = false;

            switch (msg.what) {
                case 100: {
                    // A null parse result keeps the screen open with a network toast. Code 0
                    // returns RESULT_OK to the caller and finishes; any other code shows retMsg
                    // and finishes without setting a result.
                    JSONObject object = HttpUtil.parseReply(resultString);
                    if (object == null) {
                        toastShort("网络异常，请稍后操作");
                        break;
                    }
                    int retCode = object.getIntValue("retCode");
                    String retMsg = object.getString("retMsg");

                    if (retCode == 0) {
                        toastShort(retMsg);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        toastShort(retMsg);
                        finish();
                    }
                }
                break;

                case 200:
                    toastShort("网络异常，请稍后操作");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so the handler does not touch a destroyed screen. shutdown
        // stops new encoding tasks but lets a running one finish.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
    }

    /**
     * 判断是否超时
     *
     * @param deliveryString 交货日期
     */
    private boolean isTimeout(String deliveryString) {
        boolean flag = false;
        Date deliveryDate = DateFormat.StrToDate(deliveryString); // 交货时间
        Date createDate = null; // 创建时间
        Calendar deliveryCal = Calendar.getInstance();  // 记录交货时间的日历
        deliveryCal.setTime(deliveryDate);
        Calendar createCal = Calendar.getInstance();

        // 创建日期为空，默认为今天
        if (createDate == null) {
            createDate = new Date();
            createCal.setTime(createDate);
        } else {
            createCal.setTime(createDate);
        }

        // 如果交货日期与创建日期为同一天，则不限制订单的交货时间；不是同一天，则交货日期早于创建日期则返回true
        if (!deliveryString.equals(DateFormat.formatDateByType(createDate, 5))
                && deliveryCal.before(createCal)) {
            flag = true;
        }

        return flag;
    }

    /**
     * 判断是否超时
     *
     * @param deliveryString 交货日期
     * @param createString   创建日期
     * @return true: 交货时间早于创建时间
     */
    private boolean isTimeout(String deliveryString, String createString) {
        boolean flag = false;
        Date deliveryDate = DateFormat.StrToDate(deliveryString); // 交货时间
        Date createDate; // 创建时间

        // 创建日期为空，默认为今天;不为空，则取所选定的创建日期
        if (Utils.isNull(createString)) {
            createDate = new Date();
        } else {
            createDate = DateFormat.StrToDate(createString);
        }

        Calendar deliveryCal = Calendar.getInstance();  // 记录交货时间的日历
        deliveryCal.setTime(deliveryDate);
        Calendar deliveryCa2 = Calendar.getInstance();
        deliveryCa2.setTime(createDate);

        // 如果交货日期与创建日期相同，则不限制订单的交货时间；不相同，则交货日期早于创建日期则返回true
        if (!deliveryString.equals(createString)
                && deliveryCal.before(deliveryCa2)) {
            flag = true;
        }

        return flag;
    }

    /**
     * Request body shared by saveOrder and completeToPost; its keys become the posted JSON fields.
     */
    Map<String, Object> params = new HashMap<>();
    /**
     * Raised by the confirm button. It is cleared when decideToPost sends, when the dialog is
     * cancelled, when the handler gets a reply, or when encoding fails.
     */
    private boolean isUploadButtonClicked = false;
    /**
     * Created on the first image selection. A single thread encodes one row's images at a time, in
     * the order they were queued.
     */
    private ExecutorService mExecutorService;

    /*
     * 已点击提交且所有图片都压缩完成时，提交订单.
     */
    private synchronized void decideToPost() {
        // Reached from two threads: the confirm button on the main thread and the compression
        // executor after each product finishes. It is synchronized so the flag and the zip check
        // are read together, and the first caller to find both true clears the flag and sends the
        // order, so it is sent only once.
        if (isUploadButtonClicked && isImageZipped()) {
            isUploadButtonClicked = false;
            completeToPost();
        }
    }

    /**
     * @see 判断所有图片是否压缩完毕.productNum是专门为此准备的，如果productNum里面没有"0"，则表示图片压缩完毕
     */
    private ArrayList<String> productNum = new ArrayList<String>();

    /**
     * Returns false only while some entry is exactly "0". Entries begin as empty strings, are "0"
     * while that product's images are being encoded and become "1" once they are, so an empty
     * list or a list without "0"
     * counts as finished.
     */
    private boolean isImageZipped() {
        boolean flag = true;
        for (int i = 0; i < productNum.size(); i++) {
            Log.e("new_order", "第" + i + "个产品是否压缩完" + productNum.get(i));
            if ("0".equals(productNum.get(i))) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    /**
     * @param modelData
     * @param positon
     * @see void 单独的线程压缩照片
     */
    private void zipImageWithThread(final ModelData modelData, final int positon) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        synchronized (this) {
            productNum.set(positon, "0");
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> codes = null;
                    // An empty selection leaves codes null, so the row keeps its earlier encodings
                    // while its entry still becomes "1".
                    if (modelData.getListProductImg() != null && modelData.getListProductImg().size() > 0) {
                        codes = new ArrayList<String>();

                        for (int i = 0; i < modelData.getListProductImg().size(); i++) {
                            String codePath = modelData.getListProductImg().get(i);
                            Log.e("new_order", "正在压缩第" + i + "张图片-----------");
                            String imageData = ImageUtil.imageToBase64(codePath);
                            codes.add(imageData);
                        }
                    }

                    synchronized (AddNewOrderActivity.this) {
                        // Example: rows 0 to 2 exist, row 2 is encoding, and row 1 is deleted.
                        // indexOf then returns 1, and productNum entry 1, the one now belonging to
                        // this row, is set.
                        int index = list.indexOf(modelData);
                        if (index < 0) {
                            return;
                        }
                        // A new selection replaces the previous encodings instead of appending to
                        // them.
                        if (codes != null) {
                            modelData.listProductImgCode.clear();
                            modelData.listProductImgCode.addAll(codes);
                        }
                        productNum.set(index, "1");
                        Log.e("new_order", "positon---" + index + "----" + productNum.get(index));
                    }
                    decideToPost();
                } catch (Exception e) {
                    if (isUploadButtonClicked) {
                    }
                    // After a failure the entry is reset to "" instead of "0", so the row no
                    // longer blocks isImageZipped. The flag is cleared, so the user must confirm
                    // again.
                    toastShort("上传失败");
                    synchronized (AddNewOrderActivity.this) {
                        int index = list.indexOf(modelData);
                        if (index >= 0) {
                            productNum.set(index, "");
                        }
                    }
                    isUploadButtonClicked = false;
                }
            }
        });
    }

    /**
     * 产品模型数据结构
     */
    private class ModelData {
        private String productTypeName = ""; // 产品类别
        private String productDetail = ""; // 产品字形
        private String productTypeId = "";
        private String standard; // 产品规格
        /**
         * Set only by the unit dialog, to "1", "2" or "4" for its three options; unitName keeps
         * the label shown. completeToPost sends "1" while it is still empty.
         */
        private String unit; // 规格单位
        private String unitName; // 规格单位
        private String unitPrice; // 规格单价
        private String amount; // 数量
        private String productCycle; // 产品周期
        private String sumOfMoney; // 总金额
        public ArrayList<String> listProductImgCode = new ArrayList<String>(); // 产品图片编码集合
        private String productContent; // 产品内容
        /**
         * Starts empty and is replaced by each selector result. The same list object is shown by
         * MyImageRvAdapter and passed back to the selector as its preselection.
         */
        private ArrayList<String> listProductImg = new ArrayList<>(); // 产品图集集合

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getProductCycle() {
            return productCycle;
        }

        public void setProductCycle(String productCycle) {
            this.productCycle = productCycle;
        }

        public String getSumOfMoney() {
            return sumOfMoney;
        }

        public void setSumOfMoney(String sumOfMoney) {
            this.sumOfMoney = sumOfMoney;
        }

        public String getProductContent() {
            return productContent;
        }

        public void setProductContent(String productContent) {
            this.productContent = productContent;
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
                    ", listProductImgCode=" + listProductImgCode +
                    ", productDetail='" + productDetail + '\'' +
                    ", productContent='" + productContent + '\'' +
                    ", standard='" + standard + '\'' +
                    ", unit='" + unit + '\'' +
                    ", unitName='" + unitName + '\'' +
                    ", unitPrice='" + unitPrice + '\'' +
                    ", amount='" + amount + '\'' +
                    ", productCycle='" + productCycle + '\'' +
                    ", sumOfMoney='" + sumOfMoney + '\'' +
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
     * Inflates a fresh row view on every getView call and binds new listeners to that row's
     * ModelData. Any notifyDataSetChanged therefore rebuilds all rows from the model. index
     * remembers the row whose text box was last touched, so focus can be restored after a rebuild.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Indexed by position in getView, so the add-button rule that caps the list at three rows
         * also keeps this lookup in range.
         */
        private final String[] productName = {"产品一", "产品二", "产品三"};
        private int index = -1;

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

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // mContext must be set before ViewHolder is built, because its constructor uses
            // mContext for the image strip's layout manager.
            mContext = parent.getContext();
            final ModelData modelData = list.get(position);

            @SuppressLint("ViewHolder") View view = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_add_order_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.tv_productName.setText(productName[position]);

            Spanned text = Html.fromHtml("产品类别<font color=\"red\"> *</font>");
            holder.productNameSTV.setLeftString(text);
            holder.productNameSTV.setRightString(Utils.isNull(modelData.getProductTypeName()) ? "请选择" : modelData.getProductTypeName());
            holder.productNameSTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is the request code, which the below-10 branch of
                    // onActivityResult uses to find the row.
                    openActivityForResult(ChooseProductTypeActivity.class, position, false);
                }
            });

            holder.et_detail.setText(modelData.getProductDetail());
            holder.et_content.setText(modelData.getProductContent());
            holder.productImagesRV.setAdapter(new MyImageRvAdapter(modelData.getListProductImg(), AddNewOrderActivity.this));
            // Records the touched row on finger-up and returns false, so the EditText still
            // handles the touch normally.
            holder.et_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });

            holder.et_detail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });
            // Writes every change straight into the model, because rebuilt views take their text
            // from the model.
            holder.et_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    modelData.setProductContent(holder.et_content.getText().toString());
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
                    modelData.setProductDetail(holder.et_detail.getText().toString());
                }
            });
            // Runs on each rebuild. Only the touched row asks for focus, and because et_content
            // asks after et_detail, et_content is the one left focused.
            holder.et_detail.clearFocus();
            if (index != -1 && index == position) {
                holder.et_detail.requestFocus();
            }
            holder.et_content.clearFocus();
            if (index != -1 && index == position) {
                holder.et_content.requestFocus();
            }

            holder.addProductImageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage(modelData.getListProductImg(), position);
                }
            });

            // The add button shows only on the last row and never on the third. With two rows, row
            // 0 hides it and row 1 shows it; with three rows, none show it.
            if (position != getCount() - 1 || position == 2) {
                holder.tv_add.setEnabled(false);
                holder.tv_add.setVisibility(View.INVISIBLE);
            }

            // The first row never offers delete, so the list cannot become empty through this
            // screen.
            if (position == 0) {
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

            // A one-element array lets the anonymous watcher update the last accepted standard. It
            // starts as "", so an over-limit first edit restores an empty field.
            final String[] et_standard = {""};
            holder.et_standard.setText(Utils.isNull(modelData.getStandard()) ? "1" : modelData.getStandard());
            // Writes the displayed default back into the model, so the later total and the posted
            // "standard" use the same value the user sees.
            modelData.setStandard(Utils.isNull(modelData.getStandard()) ? "1" : modelData.getStandard());
            // Allows at most four integer digits and three decimals, with the same leading-zero
            // and lone-dot rules as the amount field. Zero spellings set the standard and row sum
            // to "0"; any other value recomputes the sum. For example "12.5" is accepted, while
            // "12345" restores the previous text.
            holder.et_standard.addTextChangedListener(new EditTextChangeListener() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    String price = holder.et_standard.getText().toString().trim();

                    if (price.equals(".")) {
                        holder.et_standard.setText("");
                    } else {
                        final String strs[] = price.split("\\.");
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
                                        holder.et_standard.setText("0");
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (strs[0].length() > 4) {
                                holder.et_standard.setText(et_standard[0]);//给一个默认值
                                holder.et_standard.setSelection(et_standard[0].length());
                            }
                        }

                        if (strs.length > 1) {
                            if ((strs[1].length() > 3)) {
                                holder.et_standard.setText(et_standard[0]);//给一个默认值
                                holder.et_standard.setSelection(et_standard[0].length());
                            }
                        }

                        et_standard[0] = holder.et_standard.getText().toString().trim();

                        if (Utils.isNull(et_standard[0]) || "0".equals(et_standard[0]) || "0.".equals(et_standard[0]) || "0.0".equals(et_standard[0]) || "0.00".equals(et_standard[0])
                                || "0.000".equals(et_standard[0])) {
                            modelData.setStandard("0");
                            modelData.setSumOfMoney("0");
                            holder.sumOfMoneyTV.setText("0");
                        } else {
                            modelData.setStandard(et_standard[0]);
                            setSumMoney(holder.et_standard, holder.et_productCycle, holder.et_amount, holder.et_unitPrice, holder.sumOfMoneyTV, modelData);
                        }
                    }
                }
            });

            Spanned unitText = Html.fromHtml("规格单位<font color=\"red\"> *</font>");
            holder.unitSTV.setLeftString(unitText);
            // Shows the first option's label while no unit has been picked; unit itself stays
            // empty until the dialog sets it.
            holder.unitSTV.setRightString(Utils.isNull(modelData.getUnitName()) ? "厘米" : modelData.getUnitName());
            holder.unitSTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This local list hides the activity's product list inside the listener, so
                    // list.get(position) here reads the unit labels.
                    List<String> list = new ArrayList<>();
                    list.add("厘米");
                    list.add("米");
                    list.add("平米");

                    AlertDialog.showBottomItemDialog(AddNewOrderActivity.this, list, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            holder.unitSTV.setRightString(list.get(position));
                            modelData.setUnitName(list.get(position));

                            if (position == 0) {
                                modelData.setUnit("1");
                            } else if (position == 1) {
                                modelData.setUnit("2");
                            } else if (position == 2) {
                                modelData.setUnit("4");
                            }
                        }
                    });
                }
            });

            // Same limits as the order amount: seven integer digits and two decimals. An empty or
            // zero price sets the price and row sum to "0"; anything else recomputes the sum.
            final String[] et_unitPrice = {""};
            holder.et_unitPrice.setText(Utils.isNull(modelData.getUnitPrice()) ? "0" : modelData.getUnitPrice());
            modelData.setUnitPrice(Utils.isNull(modelData.getUnitPrice()) ? "0" : modelData.getUnitPrice());
            holder.et_unitPrice.addTextChangedListener(new EditTextChangeListener() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    String price = holder.et_unitPrice.getText().toString().trim();

                    if (price.equals(".")) {
                        holder.et_unitPrice.setText("");
                    } else {
                        final String strs[] = price.split("\\.");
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
                                        holder.et_unitPrice.setText("0");
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (strs[0].length() > 7) {
                                holder.et_unitPrice.setText(et_unitPrice[0]);//给一个默认值
                                holder.et_unitPrice.setSelection(et_unitPrice[0].length());
                            }
                        }

                        if (strs.length > 1) {
                            if ((strs[1].length() > 2)) {
                                holder.et_unitPrice.setText(et_unitPrice[0]);//给一个默认值
                                holder.et_unitPrice.setSelection(et_unitPrice[0].length());
                            }
                        }

                        et_unitPrice[0] = holder.et_unitPrice.getText().toString().trim();
                        if (Utils.isNull(et_unitPrice[0]) || "0".equals(et_unitPrice[0]) || "0.".equals(et_unitPrice[0]) || "0.0".equals(et_unitPrice[0]) || "0.00".equals(et_unitPrice[0])) {
                            modelData.setUnitPrice("0");
                            modelData.setSumOfMoney("0");
                            holder.sumOfMoneyTV.setText("0");
                        } else {
                            modelData.setUnitPrice(et_unitPrice[0]);
                            setSumMoney(holder.et_standard, holder.et_productCycle, holder.et_amount, holder.et_unitPrice, holder.sumOfMoneyTV, modelData);
                        }
                    }
                }
            });

            holder.et_amount.setText(Utils.isNull(modelData.getAmount()) ? "1" : modelData.getAmount());
            modelData.setAmount(Utils.isNull(modelData.getAmount()) ? "1" : modelData.getAmount());
            // Any text starting with 0 becomes "1", for example "05" turns into "1". An empty
            // field leaves the model as it was and does not recompute the sum.
            holder.et_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amount = holder.et_amount.getText().toString();
                    if (amount.startsWith("0")) {
                        holder.et_amount.setText("1");
                        amount = "1";
                    }

                    if (!Utils.isNull(amount)) {
                        modelData.setAmount(amount);
                        setSumMoney(holder.et_standard, holder.et_productCycle, holder.et_amount, holder.et_unitPrice, holder.sumOfMoneyTV, modelData);
                    }
                }
            });

            holder.et_productCycle.setText(Utils.isNull(modelData.getProductCycle()) ? "1" : modelData.getProductCycle());
            modelData.setProductCycle(Utils.isNull(modelData.getProductCycle()) ? "1" : modelData.getProductCycle());
            // Same rules as the amount field: a leading 0 becomes "1", and the sum is recomputed
            // only for non-empty text.
            holder.et_productCycle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String productCycle = holder.et_productCycle.getText().toString();
                    if (productCycle.startsWith("0")) {
                        productCycle = "1";
                        holder.et_productCycle.setText("1");
                    }

                    if (!Utils.isNull(productCycle)) {
                        modelData.setProductCycle(productCycle);
                        setSumMoney(holder.et_standard, holder.et_productCycle, holder.et_amount, holder.et_unitPrice, holder.sumOfMoneyTV, modelData);
                    }
                }
            });

            holder.sumOfMoneyTV.setText(Utils.isNull(modelData.getSumOfMoney()) ? "0" : modelData.getSumOfMoney());

            return view;
        }

        /**
         * @param standardET    规格
         * @param productCycleET      生产周期
         * @param amountET 数量
         * @param unitPriceET  规格单价
         * @see 计算总金额
         */
        private void setSumMoney(EditText standardET, EditText productCycleET, EditText amountET, EditText unitPriceET,
                                 TextView sumOfMoneyTV, ModelData modelData) {
            int productCycle = 0; // 生产周期
            String productCycleString = productCycleET.getText().toString();
            if (!Utils.isNull(productCycleString)) {
                productCycle = Integer.parseInt(productCycleString);
            }

            int amount = 0; // 数量
            String amountString = amountET.getText().toString();
            if (!Utils.isNull(amountString)) {
                amount = Integer.parseInt(amountString);
            }

            String unitPriceStr = unitPriceET.getText().toString().trim(); // 规格单价
            String standardStr = standardET.getText().toString().trim(); // 规格

            if (productCycle != 0 && amount != 0
                    && !(Utils.isNull(unitPriceStr))
                    && !(Utils.isNull(standardStr))) {

                if (unitPriceStr.endsWith(".")) {
                    unitPriceStr = unitPriceStr.replace(".", "");
                }

                if (standardStr.endsWith(".")) {
                    standardStr = standardStr.replace(".", "");
                }

                BigDecimal productCycleB = new BigDecimal(productCycle);
                BigDecimal amountB = new BigDecimal(amount);
                BigDecimal unitPriceStrB = new BigDecimal(unitPriceStr);
                BigDecimal standardStrB = new BigDecimal(standardStr);

                // 总金额 = 生产周期 * 数量 * 规格单价 * 规格
                BigDecimal res = productCycleB.multiply(amountB).multiply(unitPriceStrB).multiply(standardStrB);
                sumOfMoneyTV.setText(String.valueOf(res));
                modelData.setSumOfMoney(String.valueOf(res));
            } else {
                Log.e("sumOfMoney", "--------setSumMoney---0----");
            }
        }

        /**
         * @see 添加产品
         */
        private void addData() {
            // Appends to both lists under the activity lock that the encoding thread also holds.
            // The new "" entry counts as finished for isImageZipped.
            synchronized (AddNewOrderActivity.this) {
                list.add(new ModelData());
                productNum.add(new String());
            }
            notifyDataSetChanged();
        }

        /**
         * 删除产品
         */
        private void removeData(int position) {
            // Removes the row and its productNum entry together, and the calculator group at that
            // position if there is one. It then recomputes the order amount from the remaining
            // groups as quantity × unit_price/100 × specification. For one row with 1250, "2" and
            // 3 that is 75; markup "10" gives 82.50 with options 1 and 85.00 otherwise.
            synchronized (AddNewOrderActivity.this) {
                list.remove(position);
                productNum.remove(position);
            }

            if (position < dataList.size()) {
                dataList.remove(position);
            }

            // 计算并设置计算所剩的产品的金额
            double priceAmountD = 0;
            for (int i = 0; i < dataList.size(); i++) {
                List<CalculatorServiceEntify> mLsit = dataList.get(i);
                for (int j = 0; j < mLsit.size(); j++) {
                    // Rows are renumbered to their product's new position.
                    mLsit.get(j).setData_content_type(i + "");
                    double d = (mLsit.get(j).getUnit_price() / 100.00) * Double.parseDouble(mLsit.get(j).getSpecification());
                    priceAmountD += mLsit.get(j).getQuantity() * d;
                }
            }

            if (options == 1) {
                if (calculatorProfit != null && !"".equals(calculatorProfit)) {
                    priceAmountD = priceAmountD * (1 + (Double.parseDouble(calculatorProfit) / 100));
                }
            } else {
                if (calculatorProfit != null && !"".equals(calculatorProfit)) {
                    priceAmountD = priceAmountD + Double.parseDouble(calculatorProfit);
                }
            }

            DecimalFormat df = new DecimalFormat("0.00");
            // Setting the text runs the amount watcher, so amountEtStr follows the recomputed
            // total.
            amountET.setText(df.format(priceAmountD) + "");

            notifyDataSetChanged();
        }

        /**
         * Built fresh for each getView call. Besides finding the views it attaches a horizontal
         * layout manager, so a row's images lie side by side.
         */
        private class ViewHolder {
            public TextView tv_productName;
            public RecyclerView productImagesRV;
            public EditText et_detail;
            public EditText et_content;
            public EditText et_standard;
            public EditText et_amount;
            public EditText et_productCycle;
            public EditText et_unitPrice;
            public LinearLayout tv_add;
            public LinearLayout tv_del;
            public ImageView addProductImageIV;
            public SuperTextView productNameSTV;
            public SuperTextView unitSTV;
            public TextView sumOfMoneyTV;

            public ViewHolder(View convertView) {
                this.tv_productName = (TextView) convertView
                        .findViewById(R.id.tv_productName);
                this.productImagesRV = (RecyclerView) convertView.findViewById(R.id.productImagesRV);
                this.et_detail = (EditText) convertView.findViewById(R.id.et_detail);
                this.et_content = (EditText) convertView.findViewById(R.id.et_content);
                this.et_standard = (EditText) convertView.findViewById(R.id.et_standard);
                this.et_amount = (EditText) convertView.findViewById(R.id.et_amount);
                this.et_productCycle = (EditText) convertView.findViewById(R.id.et_productCycle);
                this.et_unitPrice = (EditText) convertView.findViewById(R.id.et_unitPrice);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                productImagesRV.setLayoutManager(layoutManager);
                this.tv_add = (LinearLayout) convertView.findViewById(R.id.ll_addProduct);
                this.tv_del = (LinearLayout) convertView.findViewById(R.id.ll_delProduct);
                this.addProductImageIV = (ImageView) convertView.findViewById(R.id.addProductImageIV);
                this.productNameSTV = (SuperTextView) convertView.findViewById(R.id.productNameSTV);
                this.unitSTV = (SuperTextView) convertView.findViewById(R.id.unitSTV);
                this.sumOfMoneyTV = (TextView) convertView.findViewById(R.id.sumOfMoneyTV);
            }
        }
    }

    /**
     * 判断输入框内容，格式化输入价格内容
     */
    class EditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
