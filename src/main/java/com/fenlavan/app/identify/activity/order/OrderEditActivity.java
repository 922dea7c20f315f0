/*
 * Loads one existing order by its id, fills an edit form with it, and sends the edited fields back
 * to the server through "editOrder". onCreate reads the extras, wires the click handlers, then
 * starts the unit-dictionary request (initData) and the order and product-type requests
 * (loadOrder) together, so their callbacks can arrive in either order. Picking an image goes
 * through a permission check, the selector result (request code 102) and a background Base64 task
 * that fills imageList and sets isloadImage, and saveOrder checks both. Saving is blocked for
 * discarded orders, stops at the first failed field check, asks for confirmation and ignores
 * repeat submits within 2000 ms.
 */
package com.fenlavan.app.identify.activity.order;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.DictItem;
import com.fenlavan.app.identify.entify.OrderDetail;
import com.fenlavan.app.identify.entify.ProductType;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.datetimepicker.date.DatePickerDialog;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.task.AbsTask;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotations supply the layout and the view fields below; every use of those fields in
 * this class comes after super.onCreate.
 */
@ContentView(R.layout.activity_orderedit)
public class OrderEditActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.leftButton)
    private ImageButton leftButton;
    @ViewInject(R.id.textButton)
    private Button textButton;

    @ViewInject(R.id.orderIdTV)
    private TextView orderIdTV;
    @ViewInject(R.id.custNameTV)
    private TextView custNameTV;
    @ViewInject(R.id.contactsET)
    private EditText contactsET;
    @ViewInject(R.id.custPhoneET)
    private EditText custPhoneET;

    @ViewInject(R.id.typeNameSTV)
    private SuperTextView typeNameSTV;
    @ViewInject(R.id.contentET)
    private EditText contentET;
    @ViewInject(R.id.deliveryDateSTV)
    private SuperTextView deliveryDateSTV;
    @ViewInject(R.id.quantityET)
    private EditText quantityET;
    @ViewInject(R.id.unitSTV)
    private SuperTextView unitSTV;
    @ViewInject(R.id.rushSTV)
    private SuperTextView rushSTV;
    @ViewInject(R.id.productDescET)
    private EditText productDescET;
    @ViewInject(R.id.notesET)
    private EditText notesET;
    @ViewInject(R.id.totalAmountET)
    private EditText totalAmountET;
    @ViewInject(R.id.qualityET)
    private EditText qualityET;
    @ViewInject(R.id.qualityTimeSTV)
    private SuperTextView qualityTimeSTV;
    @ViewInject(R.id.advanceET)
    private EditText advanceET;
    @ViewInject(R.id.orderImageIV)
    private ImageView orderImageIV;

    @ViewInject(R.id.orderDetailLayout)
    private LinearLayout orderDetailLayout;
    @ViewInject(R.id.res_text)
    private CommonTextView res_text;

    /**
     * Each map holds one "image_data" Base64 string; stays null until an encoding run succeeds,
     * and is sent as order_images even when null.
     */
    private List<Map<String, String>> imageList;

    /**
     * Paths returned by the selector; passed back through origin so the last pick is preselected,
     * and compared by reference in imageToBase64 to spot results from an older pick.
     */
    private ArrayList<String> mSelectPath;      //选中的图片数组

    private DatePickerDialog datePickerDialog;

    /**
     * Null until getOrder succeeds; saveOrder does nothing while it is null, and initData reads it
     * to match the unit.
     */
    private OrderDetail order;
    /**
     * Read from the "order_id" extra and sent with both getOrder and editOrder.
     */
    private String order_id = "";

    /**
     * Warranty years 0 to 5, where 0 means none; seeded from the order and changed by the warranty
     * dialog, whose list position equals the year count.
     */
    private int qualityTime = 0;

    private boolean isloadImage = false;//判断订单图片是否读取完毕

    private boolean isSelectImage = false;

    private static final int	IMAGE_MAX_COUNT		= 1;

    /**
     * Upper bound checked against the amounts produced by Utils.currencyFormatToFen for total,
     * warranty and advance.
     */
    private int maxVal = 999999999;

    /**
     * Only the value "1" makes the back button return discard and type in the result intent.
     */
    private String type = "-1";

    /**
     * Copied from the order; 1 blocks saving with a toast.
     */
    private int discard = 0;

    /**
     * Time of the last submit in milliseconds; a confirm within 2000 ms of it is refused.
     */
    private long lockTime = 0;

    /**
     * Null until getProductType succeeds; the type picker does nothing while it is null.
     */
    private List<ProductType> prodTypeList;

    private List<DictItem> unitList;

    /**
     * Current unit choice; when still null at save time, the order's own unit is sent instead.
     */
    private DictItem selectDictItem;

    /**
     * Set only by the type picker; while null, saveOrder keeps the order's product_type.
     */
    private ProductType selectProductType;

    /*** Called when the activity is first created.*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("编辑订单", false);
        // Both extras are read before initData and loadOrder run, because loadOrder sends order_id
        // straight away.
        order_id = getIntent().getExtras().getString("order_id");
        type = getIntent().getExtras().getString("type");
        initView();
        // The dictionary request and the order request in loadOrder are in flight together, so the
        // unit is matched in whichever callback arrives second.
        initData();

        loadOrder();
    }

    private void initData() {
        Map<String, Object> paramMap = new HashMap<>();
        String paramJson = "";
        paramMap.put("dict_id", "bb96850fbac711e689fd0894ef02dbe0");
        paramJson = JSON.toJSONString(paramMap);
        // The reply is passed through HttpUtil.checkResult before its "out" array is parsed into
        // unitList.
        HttpUtil.callService(this, "getDictItem", paramJson, new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                boolean resultValue = HttpUtil.checkResult(mContext, result);
                if(resultValue){
                    JSONObject obj = JSON.parseObject(result);
                    unitList = JSON.parseArray(obj.getString("out"), DictItem.class);
                    // Defaults the unit to the first dictionary item, or the order's own unit when
                    // the order has already loaded. loadOrder replaces it with the order's own unit
                    // when unitList is already present.
                    if(unitList != null && unitList.size()>0){
                        selectDictItem = unitList.get(0);
                        if(order != null){
                            for(DictItem item : unitList){
                                // String.valueOf turns the order's unit into text for comparison
                                // with item_value, so a unit of 3 matches an item whose value is
                                // "3"; if none matches, the first item stays selected.
                                if(String.valueOf(order.getUnit()).equals(item.getItem_value())){
                                    selectDictItem = item;
                                }
                            }
                        }
                        unitSTV.setRightString(selectDictItem.getItem_name());
                    }
                }
            }
        });
    }

    private void initView(){
        // res_text is the retry view shown when the order cannot be parsed; tapping it reissues
        // both requests in loadOrder.
        res_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrder();
            }
        });
        // The header's text button becomes the save button and is routed through onClick like the
        // other views.
        textButton.setVisibility(View.VISIBLE);
        textButton.setText("保存");
        textButton.setOnClickListener(this);
        typeNameSTV.setOnClickListener(this);
        orderImageIV.setOnClickListener(this);
        deliveryDateSTV.setOnClickListener(this);
        qualityTimeSTV.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        unitSTV.setOnClickListener(this);
    }

    /**
     * 加载详细
     */
    private void loadOrder(){
        // The loading view is removed only in getOrder's onFinished; the product-type request
        // below has no loading view of its own.
        showLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", order_id);
        // Unlike the other requests here, this reply is not passed through checkResult; a missing
        // or empty "out" leaves order null and takes the else branch.
        HttpUtil.callService(this, "getOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                JSONObject obj = JSON.parseObject(result);
                String outString = obj.getString("out");
                order = JSON.parseObject(outString, OrderDetail.class);
                if(order != null) {
                    custNameTV.setText(order.getCust_name());
                    typeNameSTV.setLeftString(order.getType_name());
                    contentET.setText(order.getContent());
                    productDescET.setText(order.getDetails());
                    // Formatted with type 5, the same type isTimeout compares against; saveOrder
                    // later reads this left text back as the delivery date.
                    deliveryDateSTV.setLeftString(DateFormat.formatDateByType(order.getDelivery_date(), 5));
                    orderIdTV.setText(order.getOrder_id());
                    contactsET.setText(order.getContacts());
                    custPhoneET.setText(order.getCust_phone());
                    // Amounts come in through currencyFormatToYuan for display; saveOrder strips
                    // commas from the text before turning it back with currencyFormatToFen.
                    advanceET.setText(Utils.currencyFormatToYuan(order.getAdvance()));
                    totalAmountET.setText(Utils.currencyFormatToYuan(order.getTotal_amount()));
                    qualityET.setText(Utils.currencyFormatToYuan(order.getQuality()));
                    // Seeded from the order so that an untouched warranty setting is sent back
                    // unchanged.
                    qualityTime = order.getQuality_time();
                    if(order.getQuality_time() == 0){
                        qualityTimeSTV.setLeftString("无质保");
                    } else {
                        qualityTimeSTV.setLeftString(order.getQuality_time() + "年");
                    }
                    //是否已经作废  1是 0否
                    discard = order.getDiscard();

                    //订单数量单位
                    if(unitList != null && unitList.size() > 0){
                        // Runs only when the dictionary already arrived; otherwise initData's
                        // callback does this matching once it lands.
                        for(DictItem item : unitList){
                            if(String.valueOf(order.getUnit()).equals(item.getItem_value())){
                                selectDictItem = item;
                                unitSTV.setRightString(selectDictItem.getItem_name());
                            }
                        }
                    }

                    // The quantity is written as text; saveOrder parses it back with
                    // Integer.parseInt when the field is not empty.
                    quantityET.setText(order.getQuantity() + "");

                    //是否为加急订单
                    int is_rush = order.getIs_rush();
                    // Only 1 ticks the rush box; any other value leaves it unticked.
                    if(is_rush == 1) {
                        rushSTV.setCbChecked(true);
                    } else {
                        rushSTV.setCbChecked(false);
                    }
                    notesET.setText(order.getNotes());
                    // Shows the order's stored image; imageList stays null until the user picks a
                    // new one.
                    ImageUtil.display(orderImageIV, order.getOrder_images(), ImageView.ScaleType.CENTER_INSIDE, R.drawable.image_default);
                } else {
                    // No order parsed: the form is hidden and the retry text shown.
                    orderDetailLayout.setVisibility(View.GONE);
                    res_text.setVisibility(View.VISIBLE);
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
                // Errors are only printed; the form keeps whatever it showed before.
                ex.printStackTrace();
            }
        });

        // Sent with empty parameters alongside getOrder; a failed check leaves prodTypeList null.
        HttpUtil.callService(this, "getProductType", "", new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                boolean resultValue = HttpUtil.checkResult(mContext, result);
                if(resultValue){
                    JSONObject obj = JSON.parseObject(result);
                    prodTypeList = JSON.parseArray(obj.getString("out"), ProductType.class);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftButton:
                // Both branches use result code -1 (RESULT_OK); only type "1" adds discard and
                // type to the result.
                if ("1".equals(type)) {
                    Intent intent = new Intent();
                    intent.putExtra("discard", discard);
                    intent.putExtra("type", type);
                    setResult(-1, intent);
                } else {
                    setResult(-1);
                }
                finish();
                break;
            case R.id.textButton:
                // A discarded order (discard 1) never reaches saveOrder.
                if(discard == 1){
                    toast("该订单已作废，不能进行编辑操作");
                } else {
                    saveOrder();
                }
                break;
            case R.id.deliveryDateSTV:
                pickDate();
                break;
            case R.id.orderImageIV:
                selectImage();
                break;
            case R.id.qualityTimeSTV:
                // The list order makes position equal to years: position 2 shows "2年" and sets
                // qualityTime to 2.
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
                        qualityTime = position;
                        if(position == 0) {
                            qualityTimeSTV.setRightString("无质保");
                        } else {
                            qualityTimeSTV.setRightString(position + "年");
                        }
                    }
                });
                break;
            case R.id.typeNameSTV:
                selectProductType();
                break;
            case R.id.unitSTV:
                selectDictItem();
                break;
            default:
                break;
        }
    }

    private void pickDate(){
        // The dialog opens on today's date.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // The picker's month is zero-based, so month index 2 with day 5 becomes "03" and
                // "05" after the +1 and zero padding.
                String month_str = month + 1 + "";
                if(month + 1 < 10){
                    month_str = "0" + (month + 1);
                }
                String day_str = day + "";
                if(day < 10){
                    day_str = "0" + day;
                }
                deliveryDateSTV.setLeftString(year + "-" + month_str + "-" + day_str);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVibrate(true);
        // Only years from the current one onward can be chosen; earlier days in the current year
        // are still possible, and isTimeout catches them at save time.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2050);
        datePickerDialog.show(getSupportFragmentManager(), "AddOrderActivity");
    }

    /**
     * 相册选取
     */
    private void selectImage(){
        // On API 16 and up without READ_EXTERNAL_STORAGE, the permission is requested with code
        // 101 and the picker opens later from onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(OrderEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), 101);
        } else {
            // Single pick with the camera shown; the result comes back to onActivityResult under
            // request code 102.
            MultiImageSelector selector = MultiImageSelector.create();
            boolean showCamera = true;
            selector.showCamera(showCamera);
            selector.count(1);
            selector.single();
            selector.origin(mSelectPath);
            selector.start(this, 102);
        }
    }

    //申请权限
    private void requestPermission(final String permission, String rationale, final int requestCode){
        // When the system wants a rationale, the dialog comes first and only its first button
        // sends the request; its second button does nothing.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
            AlertDialog.showDialog(this,
                    getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(), getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(OrderEditActivity.this, new String[]{permission}, requestCode);
                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {
                        }
                    });
        }else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only the first result is checked because a single permission is requested; on
                // denial nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void selectProductType(){
        // With no product types loaded, the tap does nothing.
        if(prodTypeList != null){
            List<String> list = new ArrayList<>();
            for (int i = 0; i < prodTypeList.size(); i++) {
                ProductType productType = prodTypeList.get(i);
                list.add(productType.getType_name());
            }
            AlertDialog.showBottomItemDialog(this, list, "取消", new AlertDialogItemListener() {
                @Override
                public void onItemClick(String text, int position) {
                    // The position indexes prodTypeList directly because the labels were built in
                    // the same order.
                    selectProductType = prodTypeList.get(position);
                    typeNameSTV.setRightString(selectProductType.getType_name());
                }
            });
        }
    }

    private void selectDictItem(){
        // With no units loaded, the tap does nothing.
        if(unitList != null){
            List<String> list = new ArrayList<>();
            for (int i=0; i<unitList.size(); i++){
                DictItem dictItem = unitList.get(i);
                list.add(dictItem.getItem_name());
            }
            AlertDialog.showBottomItemDialog(this, list, "取消", new AlertDialogItemListener() {
                @Override
                public void onItemClick(String text, int position) {
                    // The position maps straight into unitList, as the labels share its order.
                    selectDictItem = unitList.get(position);
                    unitSTV.setRightString(selectDictItem.getItem_name());
                }
            });
        }
    }

    private void saveOrder() {
        // Nothing happens before the order has loaded or after loading failed.
        if(order == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(this.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any validation toast is shown.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // Keeps the order's own type unless the user picked a new one.
        String product_type = order.getProduct_type();
        if(selectProductType != null){
            product_type = selectProductType.getType_id();
        }
        String content = contentET.getText().toString();
        // The date comes from the left text, which either loadOrder or pickDate set.
        String delivery_date = deliveryDateSTV.getLeftTextString();
        String total_amount = totalAmountET.getText().toString().replace(",", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        int is_rush = 0;
        if(rushSTV.getCbisChecked()){
            is_rush = 1;
        }

        long quality = 0;       //质保金额
        // Empty amount fields count as 0.
        if (!Utils.isNull(qualityET.getText().toString())) {
            quality = Utils.currencyFormatToFen(qualityET.getText().toString().replace(",", ""));
        }
        long advance = 0;      //预付款金额
        if (!Utils.isNull(advanceET.getText().toString())) {
            advance = Utils.currencyFormatToFen(advanceET.getText().toString().replace(",", ""));
        }

        String contacts = contactsET.getText().toString();
        String cust_phone = custPhoneET.getText().toString();
        String productDesc = productDescET.getText().toString();
        long total = 0;     //订单金额
        if(!Utils.isNull(totalAmountET.getText().toString())) {
            total = Utils.currencyFormatToFen(totalAmountET.getText().toString().replace(",", ""));
        }

        int quantity = 0;
        if(!Utils.isNull(quantityET.getText().toString())) {
            quantity = Integer.parseInt(quantityET.getText().toString());
        }

        // The checks run in this order and the first failure shows a toast and returns, so the
        // user sees one message at a time.
        if(!Utils.checkNull(contacts)){
            toast("请输入联系人");
            return;
        }
        if(!Utils.checkNull(cust_phone)){
            toast("请输入联系人电话");
            return;
        }
        if(!Utils.checkNull(product_type)){
            toast("请选择产品类型");
            return;
        }
        if(!Utils.checkNull(content)){
            toast("请输入字的内容");
            return;
        }
        // Limits of 1000 characters for content and 200 for details, measured with String.length.
        if(content.length() > 1000){
            toast("字的内容最多输入1000位，请重新输入");
            return;
        }
        if(productDesc.length() > 200){
            toast("产品详情最多可以输入200位");
            return;
        }
        if(!Utils.checkNull(delivery_date)){
            toast("请选择交货日期");
            return;
        }
        // Rejects a date earlier than the original delivery date, or earlier than today when the
        // order had none.
        if(isTimeout(delivery_date)){
            toast("交货日期不能在" + DateFormat.formatDateByType(order.getDelivery_date(), 5) + "之前");
            return;
        }
        // The phone passes when it fits either the Mobile or the Tel check.
        if (!ValidateUtils.Mobile(cust_phone) && !ValidateUtils.Tel(cust_phone)) {
            toast("请输入正确的电话号码");
            return;
        }
        if (!Utils.checkNull(total_amount)) {
            toast("订单金额为空，请重新输入");
            return;
        }
        // Zero is rejected along with negative totals.
        if (total <= 0) {
            toast("订单金额不能小于0");
            return;
        }
        if (total > maxVal) {
            toast("订单金额超出范围");
            return;
        }
        if (quality < 0 || quality > maxVal) {
            toast("质保金额超出范围");
            return;
        }
        if (advance < 0 || advance > maxVal) {
            toast("预付款金额超出范围");
            return;
        }

        // Total must cover warranty plus advance: a total of 1000 with warranty 300 and advance
        // 800 sums to 1100 and is rejected.
        if (total < quality + advance) {
            toast("订单金额应大于等于预付款与质保金之和，请重新输入");
            return;
        }

        // A picked image whose encoding has not finished blocks saving; after a failed encoding
        // mSelectPath is null, so saving goes on with imageList null.
        if ((mSelectPath != null && mSelectPath.size() > 0) && isloadImage == false) {
            Toast.makeText(mContext, "产品图片压缩中，请稍后", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("product_type", product_type);
        params.put("content", contentET.getText().toString());
        params.put("details", productDesc);
        params.put("delivery_date", delivery_date);
        // Converted again from the comma-stripped text rather than reusing total; both go through
        // the same currencyFormatToFen call.
        params.put("total_amount", Utils.currencyFormatToFen(total_amount));
        params.put("quality", quality);
        params.put("quality_time", qualityTime);
        params.put("advance", advance);
        params.put("order_images", imageList);
        params.put("cust_name", order.getCust_name());
        params.put("contacts", contacts);
        params.put("cust_phone", cust_phone);
        params.put("is_rush", is_rush);
        params.put("quantity", quantity);
        // Falls back to the order's unit as text when no dictionary item was ever selected.
        params.put("unit", selectDictItem != null ? selectDictItem.getItem_value() : String.valueOf(order.getUnit()));
        params.put("notes", notesET.getText().toString().trim());
        // The params map is captured by the dialog; the first button ("取消") does nothing and the
        // second ("确定") submits.
        AlertDialog.showDialog(mContext, "确认提示", "您确认修改订单吗？", "取消", "确定", new AlertDialogListener() {
            @Override
            public void onFirst(DialogInterface dialog) {

            }

            @Override
            public void onSecond(DialogInterface dialog) {
                // lockTime is set before the request is sent, so a second confirm within 2000 ms
                // only shows a toast.
                if(System.currentTimeMillis() - lockTime > 2000){
                    showDialogLoadView("提交中");
                    lockTime = System.currentTimeMillis();
                    String paramsJson = JSON.toJSONString(params);
                    HttpUtil.callService(mContext, "editOrder", paramsJson, true, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // On a reply that passes checkResultToast, the activity closes with
                            // result code -1.
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                Intent intent = new Intent();
                                intent.putExtra("discard", discard);
                                intent.putExtra("type", type);
                                setResult(-1);
                                finish();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            removeLoadView();
                        }
                    });
                } else {
                    toast("正在提交中，请勿重复操作");
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code selectImage gives the selector.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                if(mSelectPath != null && mSelectPath.size()>0){
                    Log.i("onActivityResult", "mSelectPath.get(0)-----" + mSelectPath.get(0));
                    // The preview is shown at 500 by 500 right away, while encoding runs in the
                    // background.
                    ImageUtil.display(orderImageIV, mSelectPath.get(0), ImageView.ScaleType.FIT_XY, 500, 500);
                    isSelectImage = true;
                    //开始后台压缩获取订单产品真图base64
                    imageToBase64();
                }
            }
        }
    }

    /**
     * 后台线程获取base64字符串
     */
    private void imageToBase64(){
        // Encoding runs as an xUtils background task. isloadImage turns true only in onSuccess.
        // Cleared before each encoding run, so a new pick re-blocks saving until this run succeeds.
        isloadImage = false;//正在压缩图片
        // Snapshot of the list reference, so the callbacks can tell whether a newer pick has
        // replaced it in the meantime.
        final ArrayList<String> selectPath = mSelectPath;
        x.task().start(new AbsTask<String>() {
            private List<Map<String, String>> images = new ArrayList<>();

            @Override
            protected String doBackground() throws Throwable {
                // Each run builds its own list, and imageList is replaced, not appended to, so
                // only the latest selection is sent.
                String user_id = mLocalStorage.getString("user_id", "");
                if(selectPath != null && selectPath.size()>0){
                    for (int i=0;i<selectPath.size();i++){
                        String imagePath = selectPath.get(i);
                        Map<String, String> imageDataMap = new HashMap<>();
                        String imageData = ImageUtil.imageToBase64(imagePath);
                        imageDataMap.put("image_data", imageData);
                        images.add(imageDataMap);
                    }
                }
                // The returned string is not used; the encoded data travels in the task's images
                // list.
                return "";
            }

            @Override
            protected void onSuccess(String result) {
                // If the user picked again before this run finished, mSelectPath points to a newer
                // list and this run's images are dropped; only the latest run publishes.
                if(selectPath == mSelectPath){
                    imageList = images;
                    isloadImage = true;//压缩图片完毕
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // A failed run of the current pick clears it, so saveOrder no longer waits on the
                // encoding.
                if(selectPath == mSelectPath){
                    mSelectPath = null;
                    imageList = null;
                    toast("产品图片读取失败，请重新选择");
                }
            }

        });
    }

    /**
     * 交货日期不能早于原交货日期（原交货日期为空时与今天比较）
     */
    private boolean isTimeout(String deliveryString){
        boolean flag = false;
        // The picked text is parsed, and the baseline is the original delivery date, or the
        // current moment when the order has none.
        Date deliveryDate = DateFormat.StrToDate(deliveryString);
        Date finishDate = order.getDelivery_date();
        Calendar deliveryCal = Calendar.getInstance();
        deliveryCal.setTime(deliveryDate);

        Calendar finishCal = Calendar.getInstance();
        if(finishDate == null){
            finishDate = new Date();
            finishCal.setTime(finishDate);
        } else {
            finishCal.setTime(finishDate);
        }
        Log.e("date", "今日日期" + DateFormat.formatDateByType(finishDate, 5));
        // Returns true only when the dates differ as type-5 strings and the picked one is earlier.
        // The string check lets the baseline day itself through: with no original date, today
        // parsed from the text is earlier than the current moment, yet its formatted text equals
        // today's, so it is accepted.
        if (!deliveryString.equals(DateFormat.formatDateByType(finishDate, 5)) && deliveryCal.before(finishCal)) {
            flag = true;
        }
        return flag;
    }
}
