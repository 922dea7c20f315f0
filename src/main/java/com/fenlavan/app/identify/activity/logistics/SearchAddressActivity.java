/*
 * Lets the user choose a province, city and county plus a concrete place, and returns that choice
 * to the calling screen. onCreate builds the views, reads the caller's extras, preloads provinces
 * from the server and wires listeners. Region choice runs as a chain of bottom dialogs (province,
 * then city, then county), each filled by an HttpUtil.callService request. Typing, a region pick,
 * a location fix or incoming extras each send an AMap Inputtips request limited to cityStr, and
 * onGetInputtips refills the list the adapter shows. The place row opens
 * SearchAddressLocationActivity with request 101, whose result supplies name, address and
 * coordinates for the confirm button to send back.
 */
package com.fenlavan.app.identify.activity.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.LocAdrsListRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.City;
import com.fenlavan.app.identify.entify.County;
import com.fenlavan.app.identify.entify.LocAdrsEntify;
import com.fenlavan.app.identify.entify.Province;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the back button, confirm button and region row, and
 * InputtipsListener so that every tip request built in this class reports to onGetInputtips.
 */
public class SearchAddressActivity extends BaseActivity implements View.OnClickListener, Inputtips.InputtipsListener {

    //省列表
    private List<Province> provinceList;
    //市列表
    private List<City> cityList;
    //县级列表
    private List<County> countyList;
    //选择的省
    private Province selectProvince;
    //选择的市
    private City selectCity;
    //选择的县级
    private County selectCounty;

    private ImageButton ibBackSrhAds;//返回按钮
    private TextView tvConfirmSerhAdrs;//确定搜索地址
    private EditText etSearch;//输入搜索的地址
    private LinearLayout llPcc;//省市
    private TextView tvProvince;//省
    private TextView tvCity;//市
    private TextView tvCounty;//县
    private TextView tvLocAdrs;//搜索的地址
    private EditText etAdrsDetails;//详细地址

    /**
     * name, address, longitude and latitude describe the chosen place. They are set from the
     * caller's extras or from the request-101 result, cleared when a new county is picked, and
     * sent back on confirm.
     */
    private String name;//地址名字
    private String address;//地址
    private double longitude;//经度
    private double latitude;//纬度

    /**
     * Read from the "positions" extra and echoed back only on the confirm path where insert_type
     * is nonzero.
     */
    private int positions;//进入的位置
    /**
     * 0 lets confirm return at once; any other value shows remindTV and requires a place to be
     * chosen before confirm returns.
     */
    private int insert_type;
    private TextView remindTV;

    private XRecyclerView xrvAdsList;
    private LocAdrsListRecyclerViewAdapter adapter;
    /**
     * City limit shared by the tip queries from typing and from region picks. It starts empty and
     * is set by a location fix, a county pick, or the branches for a province with no cities and a
     * city with no counties.
     */
    private String cityStr = "";

    /**
     * Created and configured only inside locAdrs, with mAMapLocationListener as its callback.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The same list instance is handed to the adapter in initView and is only cleared and
     * refilled, never reassigned, so notifyDataSetChanged sees the new rows.
     */
    private List<LocAdrsEntify> locAdrsList = new ArrayList<>();
    /**
     * Last keyword sent from the search box or from a county pick; set just before each such
     * query.
     */
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must create the views and the adapter before initDate writes to
        // those views and can send a tip request whose answer calls adapter.notifyDataSetChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        initView();
        initDate();
        setListener();
    }

    /*
     *  定位的监听
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only a fix with error code 0 changes state: the reverse-geocoded province, city and
            // district fill the three labels, and the city becomes cityStr.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    amapLocation.getLocationType();//获取当前定位结果来源
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    amapLocation.getAddress();//地址
                    amapLocation.getCountry();//国家信息
                    amapLocation.getProvince();//省信息

                    amapLocation.getCity();//城市信息
                    amapLocation.getDistrict();//城区信息
                    amapLocation.getStreet();//街道信息
                    amapLocation.getStreetNum();//街道门牌号信息
                    amapLocation.getCityCode();//城市编码
                    amapLocation.getAdCode();//地区编码
                    amapLocation.getAoiName();//获取当前定位点的AOI信息
                    amapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                    tvProvince.setText(amapLocation.getProvince());
                    tvCity.setText(amapLocation.getCity());
                    cityStr = amapLocation.getCity();
                    tvCounty.setText(amapLocation.getDistrict());
                    Log.e("TAG", "111");
                    // The keyword is the city followed by the district, so city "杭州市" and district
                    // "西湖区" give "杭州市西湖区", searched only within "杭州市".
                    InputtipsQuery inputquery = new InputtipsQuery(cityStr + amapLocation.getDistrict(), cityStr);
                    // Restricts suggestions to the city passed as the second query argument
                    // instead of letting them come from other cities.
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener(SearchAddressActivity.this);
                    inputTips.requestInputtipsAsyn();
                } else {
                    //定位失败，记录错误码和错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Runs after initView, because it attaches listeners to views found there.
     */
    private void setListener() {
        ibBackSrhAds.setOnClickListener(this);
        tvConfirmSerhAdrs.setOnClickListener(this);
        // EditTextChangeListener leaves the other two TextWatcher methods empty, so only
        // afterTextChanged needs overriding. Each edit sends a new async request; each answer
        // clears and refills the list, so the last answer to arrive decides what is shown.
        etSearch.addTextChangedListener(new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                keyword = etSearch.getText().toString().trim();
                // An empty box falls back to cityStr, so clearing the text lists places in the
                // current city. If cityStr is still empty, the query keyword is empty too.
                if ("".equals(keyword)) {
                    keyword = cityStr;
                }
                InputtipsQuery inputquery = new InputtipsQuery(keyword, cityStr);
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
                inputTips.setInputtipsListener(SearchAddressActivity.this);
                inputTips.requestInputtipsAsyn();
            }
        });
        llPcc.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        // The lists start non-null. initProvinceData(0) fetches provinces in the background
        // without showing a dialog, so a later tap on the region row can open the province dialog
        // at once.
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        countyList = new ArrayList<>();
        initProvinceData(0);

        Intent intent = getIntent();
        // A nonzero type means the caller is handing in an existing address to edit. Missing
        // extras default to 0.
        int type = intent.getIntExtra("type", 0);//进入的类型
        positions = intent.getIntExtra("positions", 0);//所在的位置
        insert_type = intent.getIntExtra("insert_type", 0);
        // remindTV is shown only when insert_type is nonzero, which is also the mode where confirm
        // demands a chosen place.
        if (insert_type == 0) {
            remindTV.setVisibility(View.GONE);
        } else {
            remindTV.setVisibility(View.VISIBLE);
        }
        if (type != 0) {
            tvProvince.setText(intent.getStringExtra("province"));
            tvCity.setText(intent.getStringExtra("city"));
            tvCounty.setText(intent.getStringExtra("county"));
            name = intent.getStringExtra("name");
            // Address and coordinates are restored only when the name passes Utils.isNull.
            // Otherwise they keep their defaults of null and 0.
            if (!Utils.isNull(name)) {
                address = intent.getStringExtra("address");
                longitude = intent.getDoubleExtra("longitude", 0);
                latitude = intent.getDoubleExtra("latitude", 0);
                tvLocAdrs.setText(name + "   " + address);
            }
            etAdrsDetails.setText(intent.getStringExtra("adrsDtls"));
            // Suggests places for the passed name within the passed city. cityStr is not updated
            // here, so later typing still uses whatever cityStr holds at that point.
            InputtipsQuery inputquery = new InputtipsQuery(intent.getStringExtra("name"), intent.getStringExtra("city"));
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
            inputTips.setInputtipsListener(SearchAddressActivity.this);
            inputTips.requestInputtipsAsyn();
        }
    }

    /**
     * 定位
     */
    private void locAdrs() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // A single fix with reverse geocoding, so the listener receives province, city and
        // district once.
        mLocationOption.setOnceLocation(true);//设置单次定位
        mLocationOption.setNeedAddress(true);//设置返回逆地址信息
        mLocationOption.setWifiActiveScan(false);//关闭wifi主动扫描
        // Timeout in milliseconds: 50000 ms is 50 seconds.
        mLocationOption.setHttpTimeOut(50000);//设置网络请求超时时间
        mLocationOption.setMockEnable(false);//不允许模拟位置
        mLocationOption.setLocationCacheEnable(false);//不使用缓存定位

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        Log.e("TAG", "定位");
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // The list is cleared before the null and size check, so a null or empty tip list leaves
        // it empty. rCode is not inspected, so a failed request also leaves an empty list.
        locAdrsList.clear();
        if (tipList != null && tipList.size() > 0) {
            Log.e("TAG", "" + tipList.size());
            for (int i = 0; i < tipList.size(); i++) {
                LocAdrsEntify locAdrsEntify = new LocAdrsEntify();
                locAdrsEntify.setAdcode(tipList.get(i).getAdcode());
                locAdrsEntify.setAddress(tipList.get(i).getAddress());
                locAdrsEntify.setDistrict(tipList.get(i).getDistrict());
                locAdrsEntify.setLatLonPoint(tipList.get(i).getPoint());
                locAdrsEntify.setName(tipList.get(i).getName());
                locAdrsList.add(locAdrsEntify);
            }
        }
        // Runs in every case, so the view also refreshes when the list has just been emptied.
        adapter.notifyDataSetChanged();
        Log.e("TAG", "" + locAdrsList.size());
    }


    /**
     * 初始化输入view
     */
    private void initView() {
        // Finds every view field. The adapter is created here over locAdrsList before any tip
        // answer can arrive.
        tvConfirmSerhAdrs = (TextView) findViewById(R.id.tvConfirmSerhAdrs);
        ibBackSrhAds = (ImageButton) findViewById(R.id.ibBackSrhAds);
        etSearch = (EditText) findViewById(R.id.etSearch);
        llPcc = (LinearLayout) findViewById(R.id.llPcc);
        tvProvince = (TextView) findViewById(R.id.tvProvince);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvCounty = (TextView) findViewById(R.id.tvCounty);
        remindTV = (TextView) findViewById(R.id.remindTV);
        tvLocAdrs = (TextView) findViewById(R.id.tvLocAdrs);
        etAdrsDetails = (EditText) findViewById(R.id.etAdrsDetails);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvAdsList = (XRecyclerView) findViewById(R.id.xrvAdsList);
        xrvAdsList.setLayoutManager(layoutManager);
        xrvAdsList.setRefreshProgressStyle(22);
        xrvAdsList.setLoadingMoreProgressStyle(7);
        xrvAdsList.setArrowImageView(R.drawable.arrow_downgrey);
        // Pull-to-refresh sends no new query. loadData only redraws the current list and ends the
        // refresh animation.
        xrvAdsList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter = new LocAdrsListRecyclerViewAdapter(this, locAdrsList);
        xrvAdsList.setAdapter(adapter);
        // Loading more is disabled, which matches the empty onLoadMore body.
        xrvAdsList.setLoadingMoreEnabled(false);
        xrvAdsList.setRefreshing(false);

        // Sends type 1 when the province label holds text and 0 when it is blank, along with the
        // current region labels. Request code 101 is the one onActivityResult accepts.
        tvLocAdrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchAddressActivity.this, SearchAddressLocationActivity.class);
                String trim = tvProvince.getText().toString().trim();
                if (Utils.isNull(trim)) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 1);
                }
                intent.putExtra("province", tvProvince.getText().toString());
                intent.putExtra("city", tvCity.getText().toString());
                intent.putExtra("county", tvCounty.getText().toString());
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * Called from onRefresh. refreshComplete ends the pull-to-refresh state started by the
     * gesture.
     */
    private void loadData() {
        adapter.notifyDataSetChanged();
        xrvAdsList.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        // One result intent is built per click and is filled only on the confirm path.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ibBackSrhAds:
                finish();
                break;
            case R.id.tvConfirmSerhAdrs:
                // With insert_type 0 the result is sent even if no place was chosen, in which case
                // name and address may be null and the coordinates 0.
                if (insert_type == 0) {
                    intent.putExtra("province", tvProvince.getText().toString().trim());
                    intent.putExtra("city", tvCity.getText().toString().trim());
                    intent.putExtra("county", tvCounty.getText().toString().trim());
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("adrsDtls", etAdrsDetails.getText().toString().trim());
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // In the other mode a blank place row blocks the result. The toast means
                    // "please search and locate a specific position".
                    if ("".equals(tvLocAdrs.getText().toString().trim())) {
                        toast("请搜索定位具体位置");
                    } else {
                        intent.putExtra("province", tvProvince.getText().toString().trim());
                        intent.putExtra("city", tvCity.getText().toString().trim());
                        intent.putExtra("county", tvCounty.getText().toString().trim());
                        intent.putExtra("name", name);
                        intent.putExtra("address", address);
                        intent.putExtra("adrsDtls", etAdrsDetails.getText().toString().trim());
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("latitude", latitude);
                        // positions is added only in this mode, so the caller can tell which of
                        // its entries the address belongs to.
                        intent.putExtra("positions", positions);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case R.id.llPcc:
                // Clears the previous chain first, so a chain cancelled partway leaves the
                // selections null instead of mixing old and new ones.
                selectProvince = null;
                selectCounty = null;
                selectCity = null;
                // The list is empty when the preload has not finished or returned nothing, and
                // null when parsing yields null. Both cases go to initProvinceData(1), which
                // fetches provinces and then shows the dialog.
                if (provinceList != null && provinceList.size() > 0) {
                    final List<String> provinceArr = new ArrayList<String>();
                    Province province;
                    for (int i = 0; i < provinceList.size(); i++) {
                        province = provinceList.get(i);
                        provinceArr.add(province.getProvince_name());
                    }

                    AlertDialog.showBottomItemDialog(this, provinceArr, "取消",
                            new AlertDialogItemListener() {
                                @Override
                                public void onItemClick(String text, int position) {
                                    // position indexes provinceList directly, which is valid
                                    // because provinceArr was built from provinceList in the same
                                    // order.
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
        }
    }

    /**
     * Each dialog's cancel button ("取消") calls this, dropping the partial province, city and
     * county selection.
     */
    private void reset() {
        selectProvince = null;
        selectCounty = null;
        selectCity = null;
    }

    // 初始化省数据
    private void initProvinceData(final int flag) {
        // The loading view shown here is removed in onFinished of the same callback.
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        HttpUtil.callService(this, "getProvince", "", new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The province list is the JSON array string held under the response's "out" key.
                // It replaces provinceList on every successful call.
                String outStr = JSON.parseObject(result).getString("out");
                provinceList = JSON.parseArray(outStr, Province.class);
                Province province;
                // flag 1 means a tap is waiting for the dialog; flag 0, used by the preload in
                // initDate, only stores the list.
                if (flag == 1 && provinceList != null && provinceList.size() > 0) {
                    final List<String> provinceArr = new ArrayList<String>();
                    for (int i = 0; i < provinceList.size(); i++) {
                        province = provinceList.get(i);
                        provinceArr.add(province.getProvince_name());
                    }
                    AlertDialog.showBottomItemDialog(SearchAddressActivity.this, provinceArr, "取消",
                            new AlertDialogItemListener() {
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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Prints the stack trace and then defers to the base callback's error handling.
                ex.printStackTrace();
                super.onError(ex, isOnCallback);
            }
        });
    }

    // 初始化市数据
    private void initCityData(final String province_code) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The server filters cities by the code of the province chosen in the previous dialog.
        paramMap.put("province_code", province_code);
        HttpUtil.callService(this, "getCity", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outStr = JSON.parseObject(result).getString("out");
                cityList = JSON.parseArray(outStr, City.class);
                City city;
                // A non-empty list opens the city dialog, whose pick starts the county request for
                // that city.
                if (cityList != null && cityList.size() > 0) {
                    final List<String> arr = new ArrayList<String>();
                    for (int i = 0; i < cityList.size(); i++) {
                        city = cityList.get(i);
                        arr.add(city.getCity_name());
                    }

                    AlertDialog.showBottomItemDialog(SearchAddressActivity.this, arr, "取消",
                            new AlertDialogItemListener() {
                                @Override
                                public void onItemClick(String text, int position) {
                                    selectCity = cityList.get(position);
                                    initCountyData(selectCity.getCity_code());
                                }

                                @Override
                                public void onBottomBtnClick() {
                                    super.onBottomBtnClick();
                                    reset();
                                }
                            });
                } else if (cityList != null && cityList.size() == 0) {
                    // A province with no cities uses its own name as province, city and county
                    // label and as cityStr, then queries that name within itself. This relies on
                    // selectProvince having been set by the province pick that started this
                    // request.
                    tvProvince.setText(selectProvince.getProvince_name());
                    tvCity.setText(tvProvince.getText().toString().trim());
                    tvCounty.setText(tvProvince.getText().toString().trim());
                    cityStr = tvProvince.getText().toString().trim();
                    InputtipsQuery inputquery = new InputtipsQuery(tvProvince.getText().toString().trim(), tvProvince.getText().toString().trim());
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener(SearchAddressActivity.this);
                    inputTips.requestInputtipsAsyn();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    // 初始化县级数据
    private void initCountyData(final String city_code) {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Counties are requested for the city chosen in the previous dialog.
        paramMap.put("city_code", city_code);
        HttpUtil.callService(this, "getCounty", paramMap, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String outStr = JSON.parseObject(result).getString("out");
                countyList = JSON.parseArray(outStr, County.class);
                County county;
                if (countyList != null && countyList.size() > 0) {
                    final List<String> arr = new ArrayList<String>();
                    for (int i = 0; i < countyList.size(); i++) {
                        county = countyList.get(i);
                        arr.add(county.getCounty_name());
                    }

                    AlertDialog.showBottomItemDialog(SearchAddressActivity.this, arr, "取消",
                            new AlertDialogItemListener() {
                                @Override
                                public void onItemClick(String text, int position) {
                                    // Completes the chain. Until this pick, the province and city
                                    // labels still show their earlier values.
                                    selectCounty = countyList.get(position);
                                    // 先显示新选的市，下面的提示搜索限定在该市
                                    if (selectCity != null) tvCity.setText(selectCity.getCity_name());

                                    // The previous place belongs to the old region, so the place
                                    // row, name, address and coordinates are cleared. The query
                                    // uses the search text, or the city name when the box is
                                    // empty, and is limited to the selected city.
                                    if (selectCounty != null) {
                                        tvCounty.setText(selectCounty.getCounty_name());
                                        tvLocAdrs.setText("");
                                        name = null;
                                        address = null;
                                        longitude = 0;
                                        latitude = 0;
                                        keyword = etSearch.getText().toString().trim();
                                        if ("".equals(keyword)) {
                                            keyword = tvCity.getText().toString().trim();
                                        }
                                        cityStr = tvCity.getText().toString().trim();
                                        InputtipsQuery inputquery = new InputtipsQuery(keyword, cityStr);
                                        inputquery.setCityLimit(true);
                                        Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
                                        inputTips.setInputtipsListener(SearchAddressActivity.this);
                                        inputTips.requestInputtipsAsyn();
                                    }
                                    // The labels are set again after the request is sent. Because
                                    // the request is async, this does not change the query already
                                    // built.
                                    if (selectProvince != null) {
                                        tvProvince.setText(selectProvince.getProvince_name());
                                    }
                                    if (selectCity != null) {
                                        tvCity.setText(selectCity.getCity_name());
                                    }
                                    if (selectCounty != null) {
                                        tvCounty.setText(selectCounty.getCounty_name());
                                    }
                                }

                                @Override
                                public void onBottomBtnClick() {
                                    super.onBottomBtnClick();
                                    reset();
                                }
                            });
                } else if (countyList != null && countyList.size() == 0 && selectCity != null) {
                    // A city with no counties uses the city name for both the city and county
                    // labels and as cityStr, then queries that name within the city. Unlike a
                    // county pick, this branch keeps any earlier place fields.
                    if (selectProvince != null) {
                        tvProvince.setText(selectProvince.getProvince_name());
                    }
                    tvCity.setText(selectCity.getCity_name());
                    tvCounty.setText(selectCity.getCity_name());
                    cityStr = tvCity.getText().toString().trim();
                    InputtipsQuery inputquery = new InputtipsQuery(cityStr, cityStr);
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(SearchAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener(SearchAddressActivity.this);
                    inputTips.requestInputtipsAsyn();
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
     * A TextWatcher whose three methods do nothing, so a listener can override only the method it
     * needs.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 101 is used. A cancelled pick leaves the current place
        // fields unchanged.
        if (resultCode == RESULT_OK && requestCode == 101) {
            name = data.getStringExtra("name");
            address = data.getStringExtra("address");
            // Logs the coordinates held before they are replaced by the values below.
            Log.e("paramsJson", "" + longitude);
            Log.e("paramsJson", "" + latitude);
            // Coordinates missing from the result default to 0.
            longitude = data.getDoubleExtra("longitude", 0);
            latitude = data.getDoubleExtra("latitude", 0);
            // Shows name and address separated by three spaces. Java string concatenation prints
            // "null" for either value if it is missing.
            tvLocAdrs.setText(name + "   " + address);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
