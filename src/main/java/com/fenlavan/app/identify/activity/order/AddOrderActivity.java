/*
 * Collects a new order on one screen and submits it to the "createOrder" service. On creation it
 * loads product types and unit dictionary items from two services and preselects the first of
 * each. Clicks pass through onClick to pickers for type, unit, warranty years, delivery date,
 * customer (CustActivity, request 105) and image (MultiImageSelector, request 102, behind the
 * storage permission request 101). A picked image is Base64-encoded on a background task, and the
 * isSelectImage and isloadImage flags tell saveOrder whether it may submit. saveOrder validates
 * the fields in a fixed order, shows the first failing message, and after confirmation posts the
 * JSON parameters, finishing with RESULT_OK on success.
 */
package com.fenlavan.app.identify.activity.order;

import android.Manifest;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.cust.CustActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.DictItem;
import com.fenlavan.app.identify.entify.ProductType;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.FancyButton;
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
 * 新订单
 */
@ContentView(R.layout.activity_addorder)
public class AddOrderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rushSTV)
    SuperTextView rushSTV;
    @ViewInject(R.id.productTypeSTV)
    SuperTextView productTypeSTV;
    @ViewInject(R.id.unitSTV)
    SuperTextView unitSTV;
    @ViewInject(R.id.custNameSTV)
    SuperTextView custNameSTV;
    @ViewInject(R.id.deliveryDateSTV)
    SuperTextView deliveryDateSTV;
    @ViewInject(R.id.orderImageIV)
    ImageView orderImageIV;
    @ViewInject(R.id.addOrderBtn)
    FancyButton addOrderBtn;
    @ViewInject(R.id.productDescEdit)
    EditText productDescEdit;
    @ViewInject(R.id.orderWordEdit)
    EditText orderWordEdit;
    @ViewInject(R.id.qualityTimeSTV)
    SuperTextView qualityTimeSTV;
    @ViewInject(R.id.quantityET)
    EditText quantityET;
    @ViewInject(R.id.amountET)
    EditText amountET;
    @ViewInject(R.id.qualityET)
    EditText qualityET;
    @ViewInject(R.id.advanceET)
    EditText advanceET;

    /**
     * Passed to the selector as its count; together with single() the selector is set up to return
     * one path.
     */
    private static final int IMAGE_MAX_COUNT = 1;
    /**
     * Built by imageToBase64 as one map per path, each holding the key "image_data", and sent
     * unchanged as order_images.
     */
    private List<Map<String, String>> imageList;
    /**
     * Holds the last non-empty pick. It is passed back to the selector through origin, and
     * imageToBase64 compares it by reference to detect runs that have been superseded.
     */
    private ArrayList<String> mSelectPath;// 选择图片的路径
    private List<ProductType> prodTypeList;
    private List<DictItem> unitList;
    /**
     * Stays null until the product-type response arrives with at least one entry, or until the
     * user picks one; its type_id is sent as product_type.
     */
    private ProductType selectProductType;
    /**
     * Set from the first unit or from a pick; its item_name is shown, while its item_value is sent
     * as unit.
     */
    private DictItem selectDictItem;
    /**
     * Filled from the cust_id extra returned for request 105; saveOrder checks it before
     * submitting.
     */
    private String cust_id = "";
    /**
     * Equals the picked position in the warranty list, which is also the number of years: picking
     * "3年" at position 3 stores 3, and 0 means no warranty.
     */
    private int qualityTime = 0;
    /**
     * True only after the encoding run for the current selection succeeds; it is reset at the
     * start of every run.
     */
    private boolean isloadImage = false;
    /**
     * Set when an image is picked and cleared when that image fails to encode.
     */
    private boolean isSelectImage = false;
    /**
     * Time of the last confirmed submission; any confirmation within 2000 ms after it is refused.
     */
    private long lockTime = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        initHeader("新订单", false);
        // Listeners are wired before initData starts the requests, so taps are handled as soon as
        // the screen shows.
        initView();
        initData();
    }

    private void initView() {
        productTypeSTV.setOnClickListener(this);
        unitSTV.setOnClickListener(this);
        orderImageIV.setOnClickListener(this);
        deliveryDateSTV.setOnClickListener(this);
        custNameSTV.setOnClickListener(this);
        addOrderBtn.setOnClickListener(this);
        qualityTimeSTV.setOnClickListener(this);
    }

    private void initData() {
        // Both lists start empty so the pickers have a list to iterate before the responses
        // arrive; selectDictItem iterates unitList without a null check.
        unitList = new ArrayList<>();
        prodTypeList = new ArrayList<>();
        // 获取产品的类别

        HttpUtil.callService(this, "getProductType", "", new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The result is parsed only when checkResult accepts it; the list itself sits
                // under the "out" key as a JSON array.
                if (HttpUtil.checkResult(mContext, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    // The list is replaced by the response. An empty list keeps selectProductType
                    // null, which saveOrder turns into an empty product_type.
                    prodTypeList = JSON.parseArray(obj.getString("out"), ProductType.class);
                    if (prodTypeList != null && prodTypeList.size() > 0) {
                        selectProductType = prodTypeList.get(0);
                        productTypeSTV.setRightString(selectProductType.getType_name());
                    }
                }
            }
        });

        // Unit options come from a dictionary lookup identified by the fixed dict_id; the first
        // item becomes the default.
        HttpUtil.callService(this, "getDictItem", "{\"dict_id\":\"bb96850fbac711e689fd0894ef02dbe0\"}", new
                RequestCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (HttpUtil.checkResult(mContext, result)) {
                            JSONObject obj = JSON.parseObject(result);
                            unitList = JSON.parseArray(obj.getString("out"), DictItem.class);
                            if (unitList != null && unitList.size() > 0) {
                                selectDictItem = unitList.get(0);
                                unitSTV.setRightString(selectDictItem.getItem_name());
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.productTypeSTV:
                selectProductType();
                break;
            case R.id.unitSTV:
                selectDictItem();
                break;
            case R.id.orderImageIV:
                selectImage();
                break;
            case R.id.deliveryDateSTV:
                pickDate();
                break;
            case R.id.custNameSTV:
                selectCust();
                break;
            case R.id.qualityTimeSTV:
                // The labels are listed in the same order as their position numbers, so the
                // clicked position can be stored directly as years.
                final List<String> list = new ArrayList<String>();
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
                        if (position == 0) {
                            qualityTimeSTV.setRightString("无质保");
                        } else {
                            // Positions 1 to 5 are shown as the number followed by "年", rebuilding
                            // the same label that was clicked.
                            qualityTimeSTV.setRightString(position + "年");
                        }
                    }
                });
                break;
            case R.id.addOrderBtn:
                saveOrder();
                break;
        }
    }

    private void selectCust() {
        Bundle bundle = new Bundle();
        // The isSel flag opens CustActivity to pick a customer; the result comes back to
        // onActivityResult under request 105.
        bundle.putBoolean("isSel", true);
        openActivityForResult(CustActivity.class, 105, bundle, false);
    }

    private void pickDate() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                        // The picker's month is zero-based, so it is shifted by one, and both
                        // parts are padded to two digits: month index 2 and day 5 give "03" and
                        // "05", which makes a yyyy-MM-dd string.
                        String monthStr = "" + (month + 1);
                        if (month + 1 < 10) {
                            monthStr = "0" + (month + 1);
                        }
                        String dayStr = "" + day;
                        if (day < 10) {
                            dayStr = "0" + day;
                        }
                        deliveryDateSTV.setRightString(year + "-" + monthStr + "-" + dayStr);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVibrate(true);
        // Only the year range is limited. Earlier days of the current year can still be picked,
        // and saveOrder catches them through isTimeout.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2050);
        datePickerDialog.show(getSupportFragmentManager(), "AddOrderActivity");
    }

    private void selectImage() {
        // Permission is checked only on JELLY_BEAN and later. Without it the method asks for
        // permission and returns; onRequestPermissionsResult calls it again once permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 申请READ_EXTERNAL_STORAGE权限
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.mis_permission_rationale),
                        101);
                return;
            }
        }
        // The camera is offered next to the gallery in single mode, and origin pre-marks the
        // previously picked path.
        final boolean showCamera = true;
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(showCamera);
        selector.count(IMAGE_MAX_COUNT);
        selector.single();
        selector.origin(mSelectPath);
        // 选择照相/选择图库
        selector.start(this, 102);
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system reports that a rationale should be shown, the request is made only from
        // the first dialog button; the second button leaves the permission ungranted and the
        // picker closed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(this, getText(R.string.mis_permission_dialog_title).toString(),
                    rationale, getText(R.string.mis_permission_dialog_ok).toString(),
                    getText(R.string.mis_permission_dialog_cancel).toString(), new AlertDialogListener() {
                        @Override
                        public void onSecond(DialogInterface dialog) {

                        }

                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(AddOrderActivity.this, new String[]{permission},
                                    requestCode);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request 101 is handled here. A denial does nothing, and other codes go to the
        // superclass.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void selectProductType() {
        // The names are built in list order, so the dialog position indexes prodTypeList directly.
        if (prodTypeList != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < prodTypeList.size(); i++) {
                ProductType productType = prodTypeList.get(i);
                list.add(productType.getType_name());
            }
            AlertDialog.showBottomItemDialog(this, list, "取消", new AlertDialogItemListener() {
                @Override
                public void onItemClick(String text, int position) {
                    selectProductType = prodTypeList.get(position);
                    productTypeSTV.setRightString(selectProductType.getType_name());
                }
            });
        }

    }

    private void selectDictItem() {
        // Dialog positions map one-to-one onto unitList because the names are added in the same
        // order.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < unitList.size(); i++) {
            DictItem dictItem = unitList.get(i);
            list.add(dictItem.getItem_name());
        }
        AlertDialog.showBottomItemDialog(this, list, "取消", new AlertDialogItemListener() {
            @Override
            public void onItemClick(String text, int position) {
                selectDictItem = unitList.get(position);
                unitSTV.setRightString(selectDictItem.getItem_name());
            }
        });
    }

    private void saveOrder() {
        final int maxVal = 999999999;

        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so the toasts and the confirmation dialog that follow are
        // not covered by it.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // 产品类别
        String product_type = selectProductType == null ? "" : selectProductType.getType_id();

        // 订单内容
        final String content = orderWordEdit.getText().toString();

        // 交货日期
        String delivery_date = deliveryDateSTV.getRightTextString();
        final String productDesc = productDescEdit.getText().toString();
        Log.e("date", "截止日期" + delivery_date);
        // 订单金额
        final String total_amount = amountET.getText().toString();

        mLocalStorage.getString("factory_id", "");
        // 是否加急
        int is_rush = 0;
        if (rushSTV.getCbisChecked()) {
            is_rush = 1;
        }
        // Empty amount fields count as 0 instead of being converted; the converted values are
        // compared against maxVal below.
        long total = 0;
        if (!Utils.isNull(amountET.getText().toString())) {
            total = Utils.currencyFormatToFen(amountET.getText().toString());
        }
        long quality = 0;
        if (!Utils.isNull(qualityET.getText().toString())) {
            quality = Utils.currencyFormatToFen(qualityET.getText().toString());
        }
        long advance = 0;
        if (!Utils.isNull(advanceET.getText().toString())) {
            advance = Utils.currencyFormatToFen(advanceET.getText().toString());
        }
        // Quantity defaults to 0 when empty; no range check is applied to it below.
        int quantity = 0;
        if (!Utils.isNull(quantityET.getText().toString())) {
            quantity = Integer.parseInt(quantityET.getText().toString());
        }
        // The checks run in a fixed order, and only the first failure is reported. Example: total
        // 100, quality 30 and advance 80 pass their own range checks but fail the sum check,
        // because 100 < 110.
        if (!Utils.checkNull(product_type)) {
            toast("请选择产品类型");
        } else if (!Utils.checkNull(content)) { // 订单内容
            toast("请输入字的内容");
        } else if (content.length() > 1000) { // 订单内容
            toast("字的内容最多输入1000位，请重新输入");
        } else if (productDesc.length() > 200) { // 产品详情
            toast("产品详情最多可以输入200位,请重新输入");
        } else if (!Utils.checkNull(delivery_date)) {
            toast("请选择交货日期");
        } else if (isTimeout(delivery_date)) {
            toast("交货日期不能在当前日期之前");
        } else if (!Utils.checkNull(total_amount)) {
            toast("订单金额为空，请重新输入");
        } else if (total <= 0) {
            toast("订单金额不能小于0");
        } else if (total > maxVal) {
            toast("订单金额超出范围");
        } else if (quality < 0 || quality > maxVal) {
            toast("质保金额超出范围");
        } else if (advance < 0 || advance > maxVal) {
            toast("预付款金额超出范围");
        } else if (total < (quality + advance)) {
            toast("订单金额应大于等于预付款与质保金之和，请重新输入");
        } else if (!Utils.checkNull(cust_id)) {
            toast("请选择客户");
        } else if (!isSelectImage) {
            Toast.makeText(mContext, "请选择产品图纸", Toast.LENGTH_LONG).show();
        } else if (!isloadImage) {
            Toast.makeText(mContext, "产品图片压缩中，请稍后", Toast.LENGTH_LONG).show();
        } else {
            // Parameters are assembled only after every check passes; params is final so the
            // confirmation callback can reach it.
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("cust_id", cust_id);
            params.put("product_type", selectProductType.getType_id());
            params.put("is_rush", is_rush);
            params.put("quantity", quantity);
            // The unit's item_value is sent, not the item_name shown on screen.
            params.put("unit", selectDictItem.getItem_value());
            params.put("content", orderWordEdit.getText().toString());
            params.put("details", productDesc);
            params.put("delivery_date", delivery_date);
            params.put("total_amount", Utils.currencyFormatToFen(total_amount));
            params.put("quality", quality);
            params.put("quality_time", qualityTime);
            params.put("advance", advance);
            // The list captured here is the one produced by the latest successful encoding run.
            params.put("order_images", imageList);
            // The buttons are labelled "取消" and "确定"; only onSecond, the "确定" button, submits.
            AlertDialog.showDialog(mContext, "确认提示", "您确认创建新订单吗？", "取消", "确定",
                    new AlertDialogListener() {
                        @Override
                        public void onSecond(DialogInterface dialog) {
                            // Repeated confirmations are blocked by time only. lockTime is set
                            // when a submission starts and is not cleared on failure, so a retry
                            // becomes possible 2000 ms later.
                            if (System.currentTimeMillis() - lockTime > 2000) {
                                showDialogLoadView("正在添加");
                                lockTime = System.currentTimeMillis();
                                String paramsJson = JSON.toJSONString(params);
                                HttpUtil.callService(mContext, "createOrder", paramsJson, true, new
                                        RequestCallBack() {

                                            @Override
                                            public void onSuccess(String result) {
                                                super.onSuccess(result);
                                                // checkResultToast decides success; on success the
                                                // screen returns RESULT_OK to its caller and closes.
                                                if (HttpUtil.checkResultToast(mContext, result)) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onFinished() {
                                                super.onFinished();
                                                // The loading view opened before the call is removed
                                                // here, because this callback is not limited to the
                                                // success path.
                                                removeLoadView();
                                            }
                                        });
                            } else {
                                toast("正在提交中，请勿重复操作");
                            }
                        }

                        @Override
                        public void onFirst(DialogInterface dialog) {

                        }
                    });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only on RESULT_OK. An empty or missing list is ignored, so the earlier
        // selection and its encoded images stay in place.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // 获取返回的图片列表
                ArrayList<String> picked = data.getStringArrayListExtra("select_result");
                if (picked != null && picked.size() > 0) {
                    // The new list is assigned before encoding starts, so a run still working on
                    // the old list sees that it has been superseded.
                    mSelectPath = picked;
                    Log.i("onActivityResult", "mSelectPath.get(0)-----" + mSelectPath.get(0));
                    // The first path is displayed as a 500 by 500 FIT_XY preview, which matches
                    // the single-image mode.
                    ImageUtil.display(orderImageIV, mSelectPath.get(0), ImageView.ScaleType.FIT_XY, 500, 500);
                    isSelectImage = true;
                    // Starting the encoding clears isloadImage, so saveOrder waits until this run
                    // ends.
                    imageToBase64();
                }
            }
        } else if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                // Both extras come from CustActivity's result; only the name is shown, and the id
                // is checked and sent by saveOrder.
                cust_id = data.getStringExtra("cust_id");
                String cust_name = data.getStringExtra("cust_name");
                custNameSTV.setRightString(cust_name);
            }
        }
    }

    /**
     * Runs the Base64 encoding on an xUtils background task. isloadImage is reset first and only
     * set back to true in onSuccess, so saveOrder refuses to submit while encoding is in progress.
     * If encoding fails, onError reports it and clears isSelectImage so that another image must be
     * picked.
     */
    private void imageToBase64() {
        isloadImage = false;
        // The list reference is captured so onSuccess and onError can tell whether mSelectPath has
        // been replaced since this run started.
        final ArrayList<String> paths = mSelectPath;
        // Results collect in a local list and are published to imageList only in onSuccess, never
        // partially.
        final List<Map<String, String>> images = new ArrayList<>();
        x.task().start(new AbsTask<String>() {
            @Override
            protected String doBackground() throws Throwable {
                mLocalStorage.getString("user_id", "");
                // imageList is replaced only by the run for the latest selection, so only the most
                // recent selection is sent as order_images.
                if (paths != null && paths.size() > 0) {
                    for (int i = 0; i < paths.size(); i++) {
                        String imagePath = paths.get(i);
                        Map<String, String> imageDataMap = new HashMap<>();
                        String imageData = ImageUtil.imageToBase64(imagePath);
                        imageDataMap.put("image_data", imageData);
                        images.add(imageDataMap);
                    }
                }
                // The returned string is not used; the encoded data reaches onSuccess through the
                // captured images list.
                return "";
            }

            @Override
            protected void onSuccess(String result) {
                // This is a reference comparison, not equals: a later pick of the same file still
                // makes this run stale.
                if (paths == mSelectPath) {
                    imageList = images;
                    isloadImage = true;
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                // A failure from a superseded run leaves the newer selection's flags and preview
                // untouched.
                if (paths == mSelectPath) {
                    isSelectImage = false;
                    toast("产品图片处理失败，请重新选择");
                }
            }
        });
    }

    // 判断交货日期是否在今日之前
    private boolean isTimeout(String deliveryString) {
        // Returns true only when the delivery date differs from today's formatted string and its
        // parsed instant is before the current moment.
        boolean flag = false;
        Date deliveryDate = DateFormat.StrToDate(deliveryString);
        Date finishDate = null;
        // 获取交货日期
        Calendar deliveryCal = Calendar.getInstance();
        deliveryCal.setTime(deliveryDate);

        // 获取今日日期
        Calendar finishCal = Calendar.getInstance();
        // finishDate is null at this point, so the Calendar is set to the current time.
        if (finishDate == null) {
            finishDate = new Date();
            finishCal.setTime(finishDate);
        } else {
            finishCal.setTime(finishDate);
        }
        Log.e("date", "今日日期" + DateFormat.formatDateByType(finishDate, 5));
        // A delivery date equal to today's formatted string is accepted, even though its parsed
        // instant may be earlier than the current moment.
        if (!deliveryString.equals(DateFormat.formatDateByType(finishDate, 5))) {
            // 交货日期早于今日,则表示超时
            if (deliveryCal.before(finishCal)) {
                flag = true;
            }
        }
        return flag;
    }

}
