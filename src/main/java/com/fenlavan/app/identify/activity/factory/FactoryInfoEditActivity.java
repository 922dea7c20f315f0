/*
 * Lets the user edit the current factory's name, slogan, address, region and promotional image,
 * submits them to the "editFactory" service, and mirrors the accepted result into LocalStorage and
 * the local Factory table. onCreate picks the stored Factory whose id equals the saved factory_id,
 * and initData fills the form from it and preloads provinces. Tapping the region label runs a
 * province, then city, then county chain, each step a network call followed by a bottom picker,
 * with choices held in selectProvince, selectCity and selectCounty; cancelling any step calls
 * reset. The image goes through a permission check, a selector and a crop screen, and the cropped
 * Base64 waits in LocalStorage until cfm sends it. The save callbacks post message 100 or 200 to
 * handler, which reads resultString on the thread that created it.
 */
package com.fenlavan.app.identify.activity.factory;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.user.ClipImageActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.City;
import com.fenlavan.app.identify.entify.County;
import com.fenlavan.app.identify.entify.Factory;
import com.fenlavan.app.identify.entify.Province;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.EditTextDel;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_factoryinfo)
public class FactoryInfoEditActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.factorySloganET)
    private EditTextDel factorySloganET;

    @ViewInject(R.id.factoryNameET)
    private EditTextDel factoryNameET;

    @ViewInject(R.id.addressET)
    private EditTextDel addressET;

    @ViewInject(R.id.factoryPosTV)
    private TextView factoryPosTV;

    @ViewInject(R.id.cfmBtn)
    private FancyButton cfmBtn;

    /**
     * Paths from the last selector result; passed back through origin so the selector opens with
     * that image preselected, and replaced on every selector result.
     */
    private ArrayList<String> mSelectPath;

    @ViewInject(R.id.factoryIconIV)
    private ImageView factoryIconIV;

    @ViewInject(R.id.factoryIconLayout)
    private RelativeLayout factoryIconLayout;

    /**
     * Base64 of the latest crop; the copy cfm actually reads and sends is the one written to
     * LocalStorage under the same key.
     */
    private String avatarBase64;

    /**
     * Each list is replaced whenever its service call succeeds; picker positions index straight
     * into it because the name lists are built in the same order.
     */
    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;

    private Province selectProvince; // 选中的省份
    private City selectCity; // 选中的城市
    private County selectCounty; // 选中的县

    /**
     * Hold the values read from the form at save time; the handler reuses them after the response
     * to update storage and the database row.
     */
    private String factorySlogan = "";
    private String factoryName = "";
    /**
     * Read from LocalStorage in onCreate and used both to find the Factory row to edit and to
     * match it again when the table is rewritten.
     */
    private String factory_id = "";

    private DBUtil dbUtil;
    private Factory mFactory;

    /**
     * The region names and codes come from the stored Factory in initData; reset uses the names to
     * restore the label and the save falls back to all six when no full new region was picked.
     * They stay null when no Factory matched.
     */
    private String address;
    private String province_code;
    private String province_name;
    private String city_code;
    private String city_name;
    private String county_name;
    private String county_code;

    /**
     * factoryPos is the label text read in cfm; resultString is written by the HTTP callback and
     * read by handler only after message 100 arrives.
     */
    private String factoryPos;
    private String resultString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("完善工厂信息", false);

        dbUtil = new DBUtil();

        factory_id = mLocalStorage.getString("factory_id", "");
        // Every row is checked and the last one with a matching id is kept, so duplicates resolve
        // to the final match.
        List<Factory> factories = dbUtil.findAll(Factory.class);
        if (factories != null) {
            for (Factory factory : factories) {
                if (factory.getFactory_id().equals(factory_id)) {
                    mFactory = factory;
                }
            }
        }

        // Listeners are attached before initData so the label and buttons respond even when no
        // Factory is found.
        initView();
        initData();
    }

    private void initView() {
        factoryPosTV.setOnClickListener(this);
        factoryIconLayout.setOnClickListener(this);
        cfmBtn.setOnClickListener(this);
    }

    private void initData() {
        mLocalStorage = new LocalStorage(this);
        // With no matching Factory the form starts empty and provinces are not preloaded, so the
        // first tap on the region label fetches them with flag 1.
        if (mFactory != null) {

            String factory_icon = mFactory.getSpread_image();
            Log.e("factory_icon", "初始化" + factory_icon);
            ImageUtil.display(factoryIconIV, factory_icon, false, R.drawable.image_default_rect);
            // The name is taken from the LocalStorage key factory_name rather than from mFactory,
            // which the save keeps in step.
            factoryName = mLocalStorage.getString("factory_name", "");
            factoryNameET.setText(factoryName);

            addressET.setText(mFactory.getAddress());

            // Nulls become "" so reset and the save fallback can test and join these names without
            // printing "null".
            province_name = mFactory.getProvince_name() == null ? "" : mFactory.getProvince_name();
            city_name = mFactory.getCity_name() == null ? "" : mFactory.getCity_name();
            county_name = mFactory.getCounty_name() == null ? "" : mFactory.getCounty_name();

            province_code = mFactory.getProvince_code() == null ? "" : mFactory.getProvince_code();
            city_code = mFactory.getCity_code() == null ? "" : mFactory.getCity_code();
            county_code = mFactory.getCounty_code() == null ? "" : mFactory.getCounty_code();

            // The label is set only when all three names are non-empty; for example a stored
            // province with an empty county leaves the layout's default text.
            if (!Utils.isNull(province_name) && !Utils.isNull(city_name) && !Utils.isNull(county_name)) {
                factoryPosTV.setText(province_name + " " + city_name + " " + county_name);
            }
            String factorySlogan = mFactory.getCatchword();
            if (!Utils.isNull(factorySlogan)) {
                factorySloganET.setText(factorySlogan);
            }
            // Flag 0 only caches provinceList, so the later tap can open the picker at once
            // without waiting on the network.
            initProvinceData(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cfmBtn:
                cfm();
                break;

            case R.id.factoryPosTV:
                // Clearing first means a pick left half-done earlier cannot combine with this one;
                // cfm sends region codes only when all three end up set by this chain.
                selectProvince = null;
                selectCounty = null;
                selectCity = null;
                // A cached list opens the picker immediately; otherwise the fetch with flag 1
                // opens the same picker once the data arrives.
                if (provinceList != null && provinceList.size() > 0) {
                    List<String> provinceArr = new ArrayList<>();
                    for (int i = 0; i < provinceList.size(); i++) {
                        Province province = provinceList.get(i);
                        provinceArr.add(province.getProvince_name());
                    }

                    AlertDialog.showBottomItemDialog(mContext, provinceArr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            selectProvince = provinceList.get(position);
                            initCityData(selectProvince.getProvince_code());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
                } else {
                    initProvinceData(1);
                }
                break;

            case R.id.factoryIconLayout:
                pickImage();
                break;
        }
    }

    private void pickImage() {
        // READ_EXTERNAL_STORAGE is only checked from API 16, where that permission exists; older
        // devices go straight to the selector.
        if (Build.VERSION.SDK_INT >= 16) {
            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 101 is answered in onRequestPermissionsResult, which calls
                // pickImage again once the permission is granted.
                requestPermission(permission, getString(R.string.mis_permission_rationale), 101);
            } else {
                MultiImageSelector selector = MultiImageSelector.create();
                selector.showCamera(true); // 是否显示照相机
                // count(1) together with single() limits the selector to one image, whose result
                // returns under request code 102.
                selector.count(1);
                selector.single();
                selector.origin(mSelectPath); // 默认已选择图片
                selector.start(this, 102);
            }
        } else {
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true); // 是否显示照相机
            selector.count(1);
            selector.single();
            selector.origin(mSelectPath); // 默认已选择图片
            selector.start(this, 102);
        }
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The explanatory dialog is shown only when the system says a rationale is due; its second
        // button does nothing, so the permission is not requested and the selector stays closed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.showDialog(mContext, getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    getText(R.string.mis_permission_dialog_ok).toString(),
                    getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(FactoryInfoEditActivity.this, new String[]{permission},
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested; a denial
        // ends silently with no selector.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            // Codes other than 101 are passed to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector returns its paths under "select_result"; the first path is forwarded to
        // ClipImageActivity as request 103 with the type and scale extras that screen reads.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // 获取返回的图片列表
            mSelectPath = data.getStringArrayListExtra("select_result");
            // A null or empty list leaves the current icon and stored Base64 untouched.
            if (mSelectPath != null && mSelectPath.size() > 0) {
                Log.i("onActivityResult", "mSelectPath.get(0)-----" + mSelectPath.get(0));
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", mSelectPath.get(0));
                bundle.putInt("type", 2);
                bundle.putFloat("scale", 1.9f);
                openActivityForResult(ClipImageActivity.class, 103, bundle, false);
            }
        }

        // The crop result is kept in LocalStorage, not just the field, because cfm reads the image
        // from storage; a successful save clears that key. An empty result falls back to showing
        // the stored factory_icon.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            avatarBase64 = data.getStringExtra("avatarBase64");
            mLocalStorage.putString("avatarBase64", avatarBase64);

            // factory_icon is read only as the fallback picture when the crop comes back empty.
            String factory_icon = mLocalStorage.getString("factory_icon", "");
            if (Utils.isNull(avatarBase64)) {
                Log.e("factory_icon", "截图返回base64空" + factory_icon);
                ImageUtil.display(factoryIconIV, factory_icon, false, R.drawable.image_default_rect);
            } else {
                Log.e("factory_icon", "截图返回base64不为空" + factory_icon);
                factoryIconIV.setImageBitmap(ImageUtil.Base64toBitmap(avatarBase64));
            }
        }
    }

    /**
     * Checks run in order name, address, slogan, image, and the first failure shows its toast and
     * stops. The image check passes when a crop is pending in LocalStorage or mFactory already has
     * a non-empty spread_image; with neither, the save is blocked. Nothing is sent until the
     * confirmation dialog's second button is pressed.
     */
    private void cfm() {
        factoryName = factoryNameET.getText().toString().trim();
        factorySlogan = factorySloganET.getText().toString().trim();
        address = addressET.getText().toString().trim();
        factoryPos = factoryPosTV.getText().toString();

        if (Utils.isNull(factoryName)) {
            toast("工厂名称不能为空");
        } else if (!Utils.checkNull(new String[]{address})) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_LONG).show();
        } else if ("".equals(factorySlogan)) {
            Toast.makeText(this, "标语不能为空", Toast.LENGTH_LONG).show();
        } else if ("".equals(mLocalStorage.getString("avatarBase64", "")) && (mFactory == null || "".equals(mFactory.getSpread_image()))) {
            Toast.makeText(this, "宣传图片不能为空", Toast.LENGTH_LONG).show();
        } else {
            // Buttons are given as cancel then confirm, so onFirst is the cancel path and only
            // onSecond builds and sends the request.
            AlertDialog.showDialog(mContext, "提示", "确认修改工厂信息？", "取消", "确定", new AlertDialogListener() {
                @Override
                public void onFirst(DialogInterface dialog) {
                }

                @Override
                public void onSecond(DialogInterface dialog) {
                    // The loading view shown here is removed by handler for both message codes.
                    showDialogLoadView();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("factory_name", factoryName);
                    paramMap.put("catchword", factorySlogan);

                    // Region codes are added only when the picker chain reached a county;
                    // otherwise the request carries no region codes at all.
                    if (!Utils.isNull(factoryPos) && selectProvince != null && selectCity != null && selectCounty != null) {
                        paramMap.put("province_code", selectProvince.getProvince_code());
                        paramMap.put("city_code", selectCity.getCity_code());
                        paramMap.put("county_code", selectCounty.getCounty_code());
                    }
                    paramMap.put("address", address);

                    // image_data is included only while a crop is pending; without it the request
                    // has no image field.
                    if (!"".equals(mLocalStorage.getString("avatarBase64", ""))) {
                        paramMap.put("image_data", mLocalStorage.getString("avatarBase64", ""));
                    }
                    // The id is read again from LocalStorage at send time rather than taken from
                    // the factory_id field.
                    paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));

                    String paramsJson = JSON.toJSONString(paramMap);
                    Log.e("paramsJson", "begin");
                    Log.e("paramsJson", paramsJson);
                    // Both callbacks avoid touching views and instead post a code to handler: 200
                    // for a transport failure, 100 after the body is saved in resultString.
                    HttpUtil.callServiceMutipart(mContext, "editFactory", paramsJson, true, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.sendEmptyMessage(200);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body can be read as a string only once, so it is kept in the
                            // field for handler to parse.
                            resultString = response.body().string();
                            Log.e("response", "--" + resultString);
                            handler.sendEmptyMessage(100);
                        }
                    });
                }
            });
        }
    }

    /**
     * Created without a Looper argument, this Handler binds to the Looper of the thread running
     * field initialisation, the one constructing the activity, so handleMessage runs there.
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
                    // A success needs retCode 0 and HttpUtil.checkResultToast to return true; if
                    // the latter is false nothing more happens here and the activity stays open.
                    // Any non-zero retCode shows retMsg and closes the screen.
                    if (retCode == 0) {
                        if (HttpUtil.checkResultToast(FactoryInfoEditActivity.this, resultString)) {
                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();

                            // The server's stored image address is taken from the "out" object of
                            // the same response.
                            String spread_image = JSON.parseObject(resultString).getJSONObject("out")
                                    .getString("spread_image");
                            mLocalStorage.putString("catchword", factorySlogan);
                            mLocalStorage.putString("factory_slogan", factorySlogan);
                            // Clearing the pending Base64 stops the next save from resending the
                            // same image; later image checks rely on spread_image instead.
                            mLocalStorage.putString("avatarBase64", "");
                            if (!factoryName.equals(mLocalStorage.getString("factory_name", ""))) {
                                mLocalStorage.putString("factory_name", factoryName);
                            }
                            // An empty spread_image leaves both stored image keys as they were,
                            // although factoryEdit below still receives the empty value.
                            if (Utils.isNull(spread_image)) {
                                Log.e("factory_icon", "添加成功返回图片为空");
                            } else {
                                Log.e("factory_icon", "添加成功返回图片不为空" + spread_image);
                                mLocalStorage.putString("spread_image", spread_image);
                                mLocalStorage.putString("factory_icon", spread_image);
                            }
                            // factoryEdit is a new object, not a copy of mFactory, so the setters
                            // below alone decide what the saved row holds.
                            Factory factoryEdit = new Factory();
                            factoryEdit.setFactory_id(factory_id);
                            factoryEdit.setFactory_name(factoryName);
                            factoryEdit.setCatchword(factorySlogan);
                            factoryEdit.setSpread_image(spread_image);
                            // Same condition as in the request, so the local row gets new region
                            // values exactly when the server was sent new codes; otherwise the
                            // names and codes loaded in initData are kept.
                            if (!Utils.isNull(factoryPos)
                                    && selectProvince != null && selectCity != null && selectCounty != null) {
                                factoryEdit.setProvince_code(selectProvince.getProvince_code());
                                factoryEdit.setProvince_name(selectProvince.getProvince_name());
                                factoryEdit.setCity_code(selectCity.getCity_code());
                                factoryEdit.setCity_name(selectCity.getCity_name());
                                factoryEdit.setCounty_code(selectCounty.getCounty_code());
                                factoryEdit.setCounty_name(selectCounty.getCounty_name());

                            } else {
                                factoryEdit.setProvince_name(province_name);
                                factoryEdit.setProvince_code(province_code);
                                factoryEdit.setCity_name(city_name);
                                factoryEdit.setCity_code(city_code);
                                factoryEdit.setCounty_name(county_name);
                                factoryEdit.setCounty_code(county_code);
                            }
                            factoryEdit.setAddress(address);

                            // The matching row is swapped in memory and the whole table is then
                            // deleted and saved back; if no row matched the id, the table is
                            // rewritten unchanged and the edit is not stored locally.
                            List<Factory> factories = dbUtil.findAll(Factory.class);
                            if (factories != null) {
                                for (int i = 0; i < factories.size(); i++) {
                                    if (factories.get(i).getFactory_id().equals(factory_id)) {
                                        factories.set(i, factoryEdit);
                                    }
                                }
                            }
                            dbUtil.deleteAll(Factory.class);
                            dbUtil.saveAllObj(factories);
                            // This read-back only logs the saved row and changes nothing.
                            List<Factory> factories2 = dbUtil.findAll(Factory.class);
                            if (factories2 != null) {
                                for (Factory factory : factories2) {
                                    if (factory.getFactory_id().equals(factory_id)) {
                                        Log.e("factory_info", "factory" + factory.getFactory_name());
                                        Log.e("factory_info", "factory" + factory.getProvince_name());
                                        Log.e("factory_info", "factory" + factory.getCity_name());
                                        Log.e("factory_info", "factory" + factory.getCounty_name());
                                        Log.e("factory_info", "factory" + factory.getCatchword());
                                    }
                                }
                            }
                            finish();
                        }
                    } else {
                        toastShort(retMsg);
                        finish();
                    }
                    break;

                case 200:
                    // On a transport failure the screen stays open with the form intact, so the
                    // user can confirm again.
                    toastShort("网络异常，请稍后操作");
                    break;
            }
        }
    };

    /**
     * flag 0 only caches the provinces; flag 1 also opens the province picker, which starts the
     * same city and county chain as onClick. onFinished removes the loading view shown at the
     * start.
     */
    private void initProvinceData(final int flag) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        HttpUtil.callService(this, "getProvince", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The list is parsed from the "out" field of the response; a null result leaves
                // provinceList null and no picker opens.
                String outStr = JSON.parseObject(result).getString("out");
                provinceList = JSON.parseArray(outStr, Province.class);
                if (flag == 1 && provinceList != null && provinceList.size() > 0) {
                    List<String> provinceArr = new ArrayList<>();
                    for (int i = 0; i < provinceList.size(); i++) {
                        Province province = provinceList.get(i);
                        provinceArr.add(province.getProvince_name());
                    }

                    AlertDialog.showBottomItemDialog(mContext, provinceArr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            selectProvince = provinceList.get(position);
                            initCityData(selectProvince.getProvince_code());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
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
     * Second step of the chain: fetches the cities of the chosen province and always opens the
     * city picker when the list is non-empty. An empty list stops the chain with only
     * selectProvince set, so cfm sends no region codes.
     */
    private void initCityData(String province_code) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("province_code", province_code);
        HttpUtil.callService(this, "getCity", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outStr = JSON.parseObject(result).getString("out");
                cityList = JSON.parseArray(outStr, City.class);
                if (cityList != null && cityList.size() > 0) {
                    List<String> arr = new ArrayList<>();
                    for (int i = 0; i < cityList.size(); i++) {
                        City city = cityList.get(i);
                        arr.add(city.getCity_name());
                    }

                    AlertDialog.showBottomItemDialog(mContext, arr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            // The chosen city's code starts the county fetch; the label is still
                            // unchanged at this point.
                            selectCity = cityList.get(position);
                            initCountyData(selectCity.getCity_code());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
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
     * Last step of the chain: fetches the counties of the chosen city, and only a county choice
     * here updates the label with all three names.
     */
    private void initCountyData(String city_code) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("city_code", city_code);
        HttpUtil.callService(this, "getCounty", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outStr = JSON.parseObject(result).getString("out");
                countyList = JSON.parseArray(outStr, County.class);
                if (countyList != null && countyList.size() > 0) {
                    List<String> arr = new ArrayList<>();
                    for (int i = 0; i < countyList.size(); i++) {
                        County county = countyList.get(i);
                        arr.add(county.getCounty_name());
                    }

                    AlertDialog.showBottomItemDialog(mContext, arr, "取消", new AlertDialogItemListener() {
                        @Override
                        public void onItemClick(String text, int position) {
                            selectCounty = countyList.get(position);
                            // selectProvince and selectCity were both set by the earlier steps of
                            // this chain, so the label can join all three names.
                            if (selectCounty != null)
                                factoryPosTV.setText(selectProvince.getProvince_name() + " "
                                        + selectCity.getCity_name() + " " + selectCounty.getCounty_name());
                        }

                        @Override
                        public void onBottomBtnClick() {
                            super.onBottomBtnClick();
                            reset();
                        }
                    });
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
     * Clears all three choices and restores the label from the loaded names when all are present.
     * For example, after a full pick shows new names, reopening and cancelling with no stored
     * names leaves that text shown while the cleared choices mean cfm sends no region codes.
     */
    private void reset() {
        selectProvince = null;
        selectCounty = null;
        selectCity = null;
        if (!Utils.isNull(province_name) && !Utils.isNull(city_name) && !Utils.isNull(county_name)) {
            factoryPosTV.setText(province_name + " " + city_name + " " + county_name);
        }
    }
}
