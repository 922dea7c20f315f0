/*
 * Shows and edits a delivery sheet for a group of orders, with either an internal driver picked
 * from a server list or an outside driver typed in by hand. The intent extra type, read in
 * initDate, picks the mode: 0 starts from orders passed in as JSON, while 1, 2 and 3 load an
 * existing sheet through getLogisticsInformation, and 2 and 3 lock the driver controls. The shared
 * logisticsInformationList is what the adapter renders. selectTime, selectAddress and
 * onActivityResult edit it row by row, and sendDistribution validates it and posts it as
 * orderAllocation. For a loaded sheet with an internal driver in modes 2 and 3, orders are marked
 * on an AMap view and getCoordinate adds the start point, delivered stops and route. The MapView
 * gets onCreate, onResume, onPause, onDestroy and onSaveInstanceState forwarded from this
 * activity.
 */
package com.fenlavan.app.identify.activity.logistics;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.LogisticsInformationRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.DistributUserEntify;
import com.fenlavan.app.identify.entify.DriverInformaition;
import com.fenlavan.app.identify.entify.LatLogEntify;
import com.fenlavan.app.identify.entify.LogisticsInformationEntify;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.view.pickerview.TimePickerView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, so setListener registers it for all six clickable views
 * and onClick dispatches on the view id.
 */
public class LogisticsInformationActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivCallOutDriver;
    private TextView tvConfirmLogistics;
    private EditText etOutDriverPhone;
    private EditText etOutDriverName;
    private LinearLayout llOutDriver;
    private LinearLayout llDriverPhone;
    private TextView tvDriverPhone;
    private ImageView ivCallDriver;
    private TextView tvDriver;
    private LinearLayout llDriver;
    private XRecyclerView xrvAdsList;
    //数据集合
    private List<LogisticsInformationEntify> logisticsInformationList = new ArrayList<>();
    /**
     * Built in initView over the same list object, so rows change by filling or editing
     * logisticsInformationList and then calling notifyDataSetChanged; the list field is only
     * filled and edited here, never reassigned.
     */
    private LogisticsInformationRecyclerViewAdapter adapter;
    private ImageButton ibBackLogisticsInformation;
    private FancyButton fbSendDistribution;
    /**
     * Screen mode from the intent: 0 for a new sheet, 1 for an editable existing sheet, 2 and 3
     * for read-only views; it stays -1 without the extra, and then nothing is loaded. It also
     * decides whether getDispatchOrder gets delivery_type (below 3) or distribut_id with status 3.
     */
    public int type = -1;

    /**
     * Internal drivers from the last getEmployeeByRole reply; entry i is shown as dialog item i+1
     * because item 0 is the outside-driver choice.
     */
    public List<DriverInformaition> driversList = new ArrayList<>();
    //是否为内部司机 false 表示外来司机
    private boolean driverStatus =true;
    /**
     * Id of the chosen internal driver, sent as distribut_user; taken from the intent for types 1
     * to 3, replaced by changeDriver, and emptied when the outside driver is chosen.
     */
    private String  distribut_user = "";

    /**
     * Driver name as loaded from the server, compared with the current name in sendDistribution to
     * decide is_change for type 1.
     */
    private String oldDriverName= "";
    private int is_change = 2;
    /**
     * Internal/outside flag as loaded; if it differs from driverStatus at submit time, that also
     * counts as a change.
     */
    private boolean oldDriverStatus = true;
    //获取坐标集合
    private List<Map<String,Object>> getCoordinateList = null;

    /**
     * The out object of getDispatchOrder; a null or empty distribut_user in it means the sheet has
     * an outside driver.
     */
    private DistributUserEntify distributUserEntify = null;
    /**
     * Set true when a loaded sheet has an outside driver and false when it has an internal one.
     */
    public boolean outDriverFlag = true;

    //线程开关
    private boolean thredFlag = true;

    /**
     * Running number for order markers; it starts at 1 and is never reset, so markers read 订单1,
     * 订单2 and so on in list order.
     */
    private int orderIndex = 1;

    /**
     * Set only for type 3, from the id extra, and sent with status 3 in getDispatchOrder.
     */
    private String distribut_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_information);
        // The map view is bound and given onCreate before initView and initDate, because initDate
        // already changes its visibility.
        mvLogistics = (MapView)findViewById(R.id.mvLogistics);

        // 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        mvLogistics.onCreate(savedInstanceState);
        // initView creates the adapter that initDate uses for type 0, so it has to run first.
        initView();
        initDate();
        setListener();
    }

    /**
     * Loads an existing sheet. It fills the list from getDispatchOrder and sets up the driver
     * panel; for internal drivers outside types 0 and 1 it also draws order markers and requests
     * the route. The id argument is used only when distribut_user is null or empty.
     */
    private void getLogisticsInformation(String distribut_user,String factory_id,String id) {
        // The loader is removed in onFinished, on success or failure.
        showDialogLoadView();
        Map<String,Object> map = new HashMap<>();
        map.put("factory_id",factory_id);
        // The driver id is preferred as the key; with an empty distribut_user the sheet is looked
        // up by distribut_id instead.
        if (distribut_user!=null&&!"".equals(distribut_user)){
            map.put("distribut_user",distribut_user);
        }else{
            map.put("distribut_id",id);
        }
        // Types below 3 filter by delivery_type. Type 3 instead sends the stored distribut_id and
        // status 3, and that distribut_id overwrites any put above.
        if (type<3){
            map.put("delivery_type",type);
        }else{
            Log.e("TAGdistribut_id",""+distribut_id);
            map.put("distribut_id",distribut_id);
            map.put("status",3);
        }
        HttpUtil.callService(this, "getDispatchOrder", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGhaiyoushui",result);
                // The body is parsed only after checkResult accepts it; its out object holds both
                // the driver fields and the distribut_List array.
                if (HttpUtil.checkResult(LogisticsInformationActivity.this,result)){
                    JSONObject obj = JSON.parseObject(result);
                    String outStr = obj.getString("out");
                    distributUserEntify = JSON.parseObject(outStr,DistributUserEntify.class);
                    int cust_show = distributUserEntify.getCust_show();
                    // cust_show from the reply tells the adapter how to show customer data for
                    // this sheet.
                    adapter.setCustShow(cust_show);
                    Log.e("TAG",""+distributUserEntify.getDistribut_user());
                    String distributListStr = obj.getJSONObject("out").getString("distribut_List");
                    List<LogisticsInformationEntify> list = JSON.parseArray(distributListStr,LogisticsInformationEntify.class);
                    // Rows are appended, not replaced; a missing or empty array leaves the list as
                    // it was.
                    if (list!=null&&list.size()>0){
                        logisticsInformationList.addAll(list);
                    }
                    // No driver id means an outside driver: the editable name and phone fields are
                    // shown. Both driverStatus and oldDriverStatus are set, so an untouched submit
                    // counts as no change of driver kind.
                    if (distributUserEntify.getDistribut_user()==null||"".equals(distributUserEntify.getDistribut_user())){
                        driverStatus = false;
                        oldDriverStatus = false;
                        etOutDriverName.setText(distributUserEntify.getDistribut_user_name());
                        oldDriverName  =distributUserEntify.getDistribut_user_name();
                        etOutDriverPhone.setText(distributUserEntify.getDistribut_user_phone());
                        tvDriver.setText("外来司机");
                        llOutDriver.setVisibility(View.VISIBLE);
                        llDriverPhone.setVisibility(View.GONE);
                        outDriverFlag = true;
                    }else{
                        // Internal driver: its name and phone are shown read-only, and the same
                        // loaded state is recorded in both flags.
                        outDriverFlag = false;
                        driverStatus = true;
                        oldDriverStatus = true;
                        tvDriver.setText(distributUserEntify.getDistribut_user_name());
                        oldDriverName =distributUserEntify.getDistribut_user_name();
                        tvDriverPhone.setText(distributUserEntify.getDistribut_user_phone());
                        llOutDriver.setVisibility(View.GONE);
                        llDriverPhone.setVisibility(View.VISIBLE);
                        // The map is made visible and built only here, which in practice means
                        // types 2 and 3, the other modes that call this method.
                        if (type!=0&&type!=1){
                            //地图显示
                            mvLogistics.setVisibility(View.VISIBLE);

                            // getMap is called once and kept in aMap so getCoordinate can draw on
                            // the same map.
                            if (aMap==null){
                                aMap = mvLogistics.getMap();
                            }
                            //关闭交通开关
                            aMap.setTrafficEnabled(false);
                            //标准地图
                            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                            mUiSettings= aMap.getUiSettings();
                            //不显示地图上控件
                            mUiSettings.setZoomControlsEnabled(false);
                            // One entry per order holding order_id and distribut_id; this is the
                            // request body getCoordinate sends to fetch the sheet's track.
                            getCoordinateList = new ArrayList<>();
                            //添加点标记
                            for (int i = 0; i < logisticsInformationList.size(); i++) {
                                Map<String,Object> getCoordinateMap = new HashMap<>();
                                double latitude = logisticsInformationList.get(i).getLatitude();
                                double longitude = logisticsInformationList.get(i).getLongitude();
                                String addressName = logisticsInformationList.get(i).getLocation();
                                // Each order gets a red marker numbered by orderIndex with its
                                // location as snippet; three orders give 订单1, 订单2 and 订单3.
                                aMap.addMarker(createMarkerOptions(new LatLng(latitude, longitude), 2, orderIndex,addressName));
                                orderIndex++;
                                getCoordinateMap.put("order_id",logisticsInformationList.get(i).getOrder_id());
                                getCoordinateMap.put("distribut_id",logisticsInformationList.get(i).getId());
                                getCoordinateList.add(getCoordinateMap);
                            }
                            // Both branches make the same getCoordinate call with the sheet's
                            // driver id.
                            if (type==2){
                                getCoordinate(distributUserEntify.getDistribut_user(),getCoordinateList);
                            }else{
                                getCoordinate(distributUserEntify.getDistribut_user(),getCoordinateList);
                            }
                        }

                    }
                    // Runs for both driver kinds so the list shows the appended rows.
                    adapter.notifyDataSetChanged();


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
     * Fetches the driver's recorded points for these orders and draws them. The first point
     * becomes the start marker, with the camera centred on it at zoom 15; delivered points become
     * numbered red markers, and all others are joined into one polyline. It draws on aMap as set
     * by getLogisticsInformation.
     */
    private void getCoordinate(String distribut_user,List<Map<String,Object>> getCoordinateList){
        Map<String,Object> map = new HashMap<>();
        map.put("factory_id", mLocalStorage.getString("factory_id",""));
        map.put("distribut_user",distribut_user);
        map.put("distributOrderList", JSON.toJSON(getCoordinateList));
        HttpUtil.callService(LogisticsInformationActivity.this, "getCoordinate", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(LogisticsInformationActivity.this,result)) {
                    Log.e("TAGwobuxin", result);
                    String outStr = JSON.parseObject(result).getString("out");
                    List<LatLogEntify> latlngList = JSON.parseArray(outStr, LatLogEntify.class);
                    // A missing or empty point list draws nothing, leaving only the order markers.
                    if (latlngList != null && latlngList.size() > 0) {
                        //绘制线条的集合
                        List<LatLng> latLngs = new ArrayList<>();
                        for (int i = 0; i < latlngList.size(); i++) {
                            // Point 0 also goes through the status check below, so it can be a
                            // route vertex or a delivered marker as well as the start.
                            if (i == 0) {
                                aMap.addMarker(createMarkerOptions(new LatLng(latlngList.get(i).getLatitude(), latlngList.get(i).getLongitude()), 1,0,""));
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latlngList.get(i).getLatitude(), latlngList.get(i).getLongitude())));
                                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                            }
                            // Status 1 marks a point where an order was delivered.
                            if (latlngList.get(i).getDistribut_status() == 1) {
                                // 送达点用它所属订单在列表中的序号
                                int num = 0;
                                // The whole list is scanned, so the last matching order wins; with
                                // no match num stays 0 and the title reads 订单0. A point for the
                                // order at index 1 is titled 订单2.
                                for (int j = 0; j < logisticsInformationList.size(); j++) {
                                    if (logisticsInformationList.get(j).getOrder_id().equals(latlngList.get(i).getOrder_id())) num = j + 1;
                                }
                                aMap.addMarker(createMarkerOptions(new LatLng(latlngList.get(i).getLatitude(), latlngList.get(i).getLongitude()), 2,num,latlngList.get(i).getLocation()));
                            } else {
                                // Every other point becomes a route vertex in server order;
                                // statuses 0, 0, 1, 0 give a three-vertex line and one delivered
                                // marker.
                                latLngs.add(new LatLng(latlngList.get(i).getLatitude(), latlngList.get(i).getLongitude()));
                            }
                        }
                        // One line of width 10, coloured opaque argb(255, 48, 63, 159), kept in
                        // polyline.
                        polyline = aMap.addPolyline(new PolylineOptions().
                                addAll(latLngs).width(10).color(Color.argb(255, 48, 63, 159)));
                    }
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * 根据坐标、状态、订单序号和地址创建Marker
     */
    public MarkerOptions createMarkerOptions(LatLng latLng,int status, int orderNum,String addressName) {
        //创建MarkerOptions对象
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        // Status 1 gives the blue start marker, status 2 a red marker titled with the order number
        // and showing the address as snippet; any other status yields a marker with a position
        // only.
        if (status==1){
            //设置Marker的标题
            markerOption.title("起点");
            // The drawable is decoded from resources on every call.
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_blue)));
        }else if (status==2){
            markerOption.title("订单"+orderNum);
            markerOption.snippet(addressName);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_red)));
        }
        return markerOption;
    }

    /**
     * All six registered views report to onClick, which tells them apart by id.
     */
    private void setListener() {
        ivCallOutDriver.setOnClickListener(this);
        ibBackLogisticsInformation.setOnClickListener(this);
        llDriver.setOnClickListener(this);
        ivCallDriver.setOnClickListener(this);
        fbSendDistribution.setOnClickListener(this);
        tvConfirmLogistics.setOnClickListener(this);
    }

    /**
     * Reads type from the intent and configures the screen for it. The checks are separate ifs, so
     * a value outside 0 to 3 leaves the list empty and the views as the layout defines them.
     */
    private void initDate() {
        Intent intent = getIntent();
         type = intent.getIntExtra("type",-1);
        //说明点击的是 发配物流 新增物流
        if (type ==0){
            //获取之前选择好的集合数据
            List<LogisticsInformationEntify> selectList = JSON.parseArray(intent.getStringExtra("selectList"),LogisticsInformationEntify.class);
            Log.e("TAGrec", JSON.toJSONString(selectList));
            // Type 0 makes no server call here; its rows come only from the caller's selection.
            logisticsInformationList. addAll(selectList);
            //地图隐藏
            mvLogistics.setVisibility(View.GONE);
            //选择物流提示按钮隐藏
            tvConfirmLogistics.setVisibility(View.GONE);
            // cust_show comes from local storage because this mode has no getDispatchOrder reply
            // to supply it.
            adapter.setCustShow(mLocalStorage.getInt("cust_show",0));
        }
        //说明点击的是 物流通知 修改物流
        if (type ==1){
            //记录配送人ID
            distribut_user = intent.getStringExtra("distribut_user");
            // Type 1 does not disable the driver controls and shows tvConfirmLogistics, whose
            // click also goes to sendDistribution.
            getLogisticsInformation(intent.getStringExtra("distribut_user"),intent.getStringExtra("factory_id"),intent.getStringExtra("id"));
            //地图隐藏
            mvLogistics.setVisibility(View.GONE);
            //发配送按钮隐藏
            fbSendDistribution.setVisibility(View.GONE);
            tvConfirmLogistics.setVisibility(View.VISIBLE);

        }
        // Type 2 loads the sheet but turns off driver choice and editing. It also strips the
        // compound drawables from the three text views, leaving a read-only view.
        if (type ==2){
            distribut_user = intent.getStringExtra("distribut_user");
            //获取物流数据
            getLogisticsInformation(intent.getStringExtra("distribut_user"),intent.getStringExtra("factory_id"),intent.getStringExtra("id"));
            //地图隐藏
            mvLogistics.setVisibility(View.GONE);
            //发配送按钮隐藏
            fbSendDistribution.setVisibility(View.GONE);
            tvConfirmLogistics.setVisibility(View.GONE);
            // With llDriver disabled, selectDriver cannot be reached from the screen.
            llDriver.setEnabled(false);
            etOutDriverName.setEnabled(false);
            etOutDriverPhone.setEnabled(false);
            tvDriver.setCompoundDrawables(null,null,null,null);
            etOutDriverName.setCompoundDrawables(null,null,null,null);
            etOutDriverPhone.setCompoundDrawables(null,null,null,null);

        }
        // Type 3 uses the same read-only layout, but distribut_id is stored first because
        // getLogisticsInformation reads it while building its request.
        if (type ==3){
            distribut_id = intent.getStringExtra("id");
            distribut_user = intent.getStringExtra("distribut_user");
            //获取物流数据
            getLogisticsInformation(intent.getStringExtra("distribut_user"),intent.getStringExtra("factory_id"),intent.getStringExtra("id"));
            //地图隐藏
            mvLogistics.setVisibility(View.GONE);
            //发配送按钮隐藏
            fbSendDistribution.setVisibility(View.GONE);
            tvConfirmLogistics.setVisibility(View.GONE);
            llDriver.setEnabled(false);
            etOutDriverName.setEnabled(false);
            etOutDriverPhone.setEnabled(false);
            tvDriver.setCompoundDrawables(null,null,null,null);
            etOutDriverName.setCompoundDrawables(null,null,null,null);
            etOutDriverPhone.setCompoundDrawables(null,null,null,null);

        }
    }

    /**
     * Binds the views and builds the list. The adapter receives this activity and the shared list,
     * so later edits to the list appear after notifyDataSetChanged.
     */
    private void initView() {
        ivCallOutDriver = (ImageView) findViewById(R.id.ivCallOutDriver);
        tvConfirmLogistics = (TextView) findViewById(R.id.tvConfirmLogistics);
        etOutDriverPhone = (EditText) findViewById(R.id.etOutDriverPhone);
        etOutDriverName = (EditText) findViewById(R.id.etOutDriverName);
        llOutDriver = (LinearLayout) findViewById(R.id.llOutDriver);
        llDriverPhone = (LinearLayout) findViewById(R.id.llDriverPhone);
        fbSendDistribution = (FancyButton)findViewById(R.id.fbSendDistribution);
        ibBackLogisticsInformation = (ImageButton)findViewById(R.id.ibBackLogisticsInformation);
        llDriver = (LinearLayout)findViewById(R.id.llDriver);
        tvDriver = (TextView) findViewById(R.id.tvDriver);
        ivCallDriver = (ImageView)findViewById(R.id.ivCallDriver);
        tvDriverPhone = (TextView)findViewById(R.id.tvDriverPhone);
        xrvAdsList = (XRecyclerView) findViewById(R.id.xrvAdsList);
        //创建布局管理，默认是垂直列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xrvAdsList = (XRecyclerView) findViewById(R.id.xrvAdsList);
        xrvAdsList.setLayoutManager(layoutManager);
        xrvAdsList.setRefreshProgressStyle(22);
        xrvAdsList.setLoadingMoreProgressStyle(7);
        xrvAdsList.setArrowImageView(R.drawable.arrow_downgrey);
        //下拉刷新
        xrvAdsList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh makes no server call; loadData only redraws the current rows and
                // stops the refresh indicator.
                loadData();
            }
            @Override
            public void onLoadMore() {

            }
        });

        adapter = new LogisticsInformationRecyclerViewAdapter(LogisticsInformationActivity.this,logisticsInformationList);
        xrvAdsList.setAdapter(adapter);
        // Loading more is turned off, which is why onLoadMore has no body.
        xrvAdsList.setLoadingMoreEnabled(false);
        xrvAdsList.setRefreshing(false);
    }

    private void loadData() {
        adapter.notifyDataSetChanged();
        xrvAdsList.refreshComplete();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibBackLogisticsInformation:
                finish();
                break;
            // In type 1 this is the submit button, since fbSendDistribution is hidden in that
            // mode.
            case R.id.tvConfirmLogistics:
                //将选择的司机信息更换成发配物流存储数据
                sendDistribution();
                break;
            case R.id.llDriver:
                selectDriver();
                break;
            case R.id.ivCallDriver: {
                // The phone is trimmed; an empty value shows a toast instead of opening the
                // dialer. ACTION_DIAL only fills in the dialer and does not place the call.
                String phone = tvDriverPhone.getText().toString().trim();
                if (phone==null||"".equals(phone)){
                    toast("电话号码为空");
                }else{
                    //跳转到拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:"+phone ));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            }
            case R.id.ivCallOutDriver: {
                // Same as the internal-driver case, but reads the editable outside-driver phone
                // field.
                String outPhone = etOutDriverPhone.getText().toString().trim();
                if (outPhone==null||"".equals(outPhone)){
                    toast("电话号码为空");
                }else{
                    //跳转到拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:"+outPhone ));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            }
            // Submit button for type 0; the other modes hide it.
            case R.id.fbSendDistribution:
                sendDistribution();
                break;
        }
    }

    /**
     * 选择司机
     */
    private void selectDriver() {
        // Fetches employees with role_id "5" from getEmployeeByRole and offers them in a list
        // dialog; the loader is removed in onFinished whatever the outcome.
        showDialogLoadView();
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id",""));
        paramMap.put("role_id","5");
        HttpUtil.callService(LogisticsInformationActivity.this, "getEmployeeByRole", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The reply is parsed without checkResult. If parsing yields null, the previous
                // drivers are kept and offered again.
                String outStr = JSON.parseObject(result).getString("out");
                List<DriverInformaition> drivers = JSON.parseArray(outStr,DriverInformaition.class);
                if (drivers!=null){
                    driversList.clear();
                    driversList.addAll(drivers);
                }
                if (driversList!=null){
                    // One extra slot: item 0 is 外来司机 and item i+1 is driversList entry i, so two
                    // drivers give three items.
                    String[] driver= new String[driversList.size()+1];
                    driver[0] = "外来司机";
                    for (int i = 0; i <driversList.size() ; i++) {
                        driver[i+1] =driversList.get(i).getUser_name();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(LogisticsInformationActivity.this);
                    builder1.setItems(driver, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeDriver(which);
                        }
                    });
                    // The dialog cannot be cancelled, so the user has to pick an entry to close
                    // it.
                    builder1.setCancelable(false);
                    builder1.show();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Applies the picked dialog item. Item 0 switches to the outside-driver form and clears
     * distribut_user; any other item n loads the id, name and phone of driversList entry n-1. When
     * type is not 0, the switch waits for confirmation naming the order count, e.g.
     * 确定更改以下3个订单的司机吗？ for three rows; for type 0 it applies at once.
     */
    private void changeDriver(final int which) {
        if (type !=0){
            String messageStr = "确定更改以下"+logisticsInformationList.size()+"个订单的司机吗？";
            com.fenlavan.app.library.dialog.AlertDialog.showDialog(LogisticsInformationActivity.this, "提示", messageStr, "取消",
                    "确定", new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {
                            if (which == 0) {
                                //外来司机
                                driverStatus = false;
                                tvDriver.setText("外来司机");
                                llDriverPhone.setVisibility(View.GONE);
                                llOutDriver.setVisibility(View.VISIBLE);
                                distribut_user="";
                            } else {
                                driverStatus = true;
                                //内部司机
                                if (driversList.get(which-1).getUser_phone()!=null&&!"".equals(driversList.get(which-1).getUser_phone())){
                                    tvDriverPhone.setText(driversList.get(which-1).getUser_phone());
                                }else{
                                    tvDriverPhone.setText("");
                                }
                                tvDriver.setText(driversList.get(which-1).getUser_name());
                                distribut_user= driversList.get(which-1).getUserId();
                                llDriverPhone.setVisibility(View.VISIBLE);
                                llOutDriver.setVisibility(View.GONE);
                            }
                        }
                    });
        }else{
            if (which==0){
                //外来司机
                driverStatus = false;
                tvDriver.setText("外来司机");
                llDriverPhone.setVisibility(View.GONE);
                llOutDriver.setVisibility(View.VISIBLE);
                distribut_user="";
            }else{
                driverStatus = true;
                //内部司机
                if (driversList.get(which-1).getUser_phone()!=null&&!"".equals(driversList.get(which-1).getUser_phone())){
                    tvDriverPhone.setText(driversList.get(which-1).getUser_phone());
                }else{
                    tvDriverPhone.setText("");
                }
                tvDriver.setText(driversList.get(which-1).getUser_name());
                distribut_user= driversList.get(which-1).getUserId();
                llDriverPhone.setVisibility(View.VISIBLE);
                llOutDriver.setVisibility(View.GONE);
            }
        }

    }

    //按钮点击发送配送单
    private void sendDistribution() {
        // Checks the driver and then every order, and posts the whole sheet as orderAllocation.
        // Each failed check returns with a toast before showDialogLoadView, so a rejected submit
        // never leaves the loader on screen.
        Map<String,Object> paramMap = new HashMap<>();
        if (driverStatus){
            // An internal driver is accepted only if tvDriverPhone is non-empty.
            if ("".equals(tvDriverPhone.getText().toString().trim())){
                toast("司机不能为空");
                return;
            }else{
                paramMap.put("distribut_user",distribut_user);
                paramMap.put("distribut_user_phone",tvDriverPhone.getText().toString().trim());
                // Any ">" characters are removed from the displayed name before it is sent.
                paramMap.put("distribut_user_name",tvDriver.getText().toString().trim().replace(">",""));
                //比较用哪个状态进行提交
                if (type ==1){
                    if (oldDriverName!=null&&!"".equals(oldDriverName)
                            &&!oldDriverName.equals(tvDriver.getText().toString().trim())){
                        //修改司机名
                        paramMap.put("is_change",2);
                    }else{
                        if (oldDriverStatus!=driverStatus){
                            //是否是修改以前的外来司机单 第一次是修改
                            paramMap.put("is_change",2);
                        }else{
                            paramMap.put("is_change",1);
                        }
                    }
                }
            }
        }else{
            // An outside driver needs a name and then a phone, checked in that order.
            if ("".equals(etOutDriverName.getText().toString().trim())){
                toast("司机姓名不能为空");
                return;
            }else if ("".equals(etOutDriverPhone.getText().toString().trim())){
                toast("司机电话不能为空");
                return;
            }else{
                paramMap.put("distribut_user_phone",etOutDriverPhone.getText().toString().trim());
                paramMap.put("distribut_user_name",etOutDriverName.getText().toString().trim().replace(">",""));
                Log.e("TAGoldDriverName",""+oldDriverName);
                Log.e("TAGoldDriverNameee",""+etOutDriverName.getText().toString().trim().equals(oldDriverName));

                // Same rule as the internal branch; a renamed outside driver also sends the old
                // name as before_changeUsername.
                if (type ==1) {
                    if (oldDriverName != null && !"".equals(oldDriverName)
                            && !oldDriverName.equals(etOutDriverName.getText().toString().trim())) {
                        //修改司机名
                        paramMap.put("is_change", 2);
                        //把之前的名字传过去
                        paramMap.put("before_changeUsername",oldDriverName);
                    } else {
                        if (oldDriverStatus != driverStatus) {
                            //是否是修改以前的外来司机单 第一次是修改
                            paramMap.put("is_change", 2);
                        } else {
                            paramMap.put("is_change", 1);
                        }
                    }
                }
            }

        }

        // Stops at the first incomplete order, checking contact name, contact phone, delivery time
        // and location in that order. Messages number rows from 1, so index 0 is reported as 订单1.
        for (int i = 0; i < logisticsInformationList.size(); i++) {
            String toastStr = "订单"+(i+1);
            if (logisticsInformationList.get(i).getContacts()==null||"".equals(logisticsInformationList.get(i).getContacts())){
                toast(toastStr+"的联系人姓名不能为空");
                return;
            }else if (logisticsInformationList.get(i).getCust_phone()==null||"".equals(logisticsInformationList.get(i).getCust_phone())){
                toast(toastStr+"的联系人电话不能为空");
                return;
            }else if (logisticsInformationList.get(i).getPutTime()==null){
                toast(toastStr+"的送货时间不能为空");
                return;
            }else if (logisticsInformationList.get(i).getLocation()==null||"".equals(logisticsInformationList.get(i).getLocation())){
                toast(toastStr+"的送货地址不能为空");
                return;
            }
        }
        showDialogLoadView();
        // Account fields come from local storage, each defaulting to an empty string.
        paramMap.put("role_id",mLocalStorage.getString("role_id",""));
        paramMap.put("company_id",mLocalStorage.getString("company_id",""));
        paramMap.put("factory_id",mLocalStorage.getString("factory_id",""));
        paramMap.put("create_user_name",mLocalStorage.getString("user_name",""));
        List<Map<String,Object>> list = new ArrayList<>();
        for (int i = 0; i < logisticsInformationList.size(); i++) {
            LogisticsInformationEntify logisticsInformationEntify = logisticsInformationList.get(i);
            Map<String,Object> map = new HashMap<>();
            map.put("id",logisticsInformationEntify.getId());
            map.put("order_id",logisticsInformationEntify.getOrder_id());
            map.put("distribut_address",logisticsInformationEntify.getDistribut_address());
            map.put("cust_id",logisticsInformationEntify.getCust_id());
            map.put("contacts",logisticsInformationEntify.getContacts());
            map.put("cust_phone",logisticsInformationEntify.getCust_phone());
            // The check above ensures putTime is not null; it is formatted with the pattern
            // yyyy-MM-dd HH:mm in the device's default time zone.
            map.put("distribut_time",new SimpleDateFormat("yyyy-MM-dd HH:mm").format(logisticsInformationEntify.getPutTime()));
            map.put("longitude",logisticsInformationEntify.getLongitude());
            map.put("latitude",logisticsInformationEntify.getLatitude());
            map.put("province",logisticsInformationEntify.getProvince());
            map.put("city",logisticsInformationEntify.getCity());
            map.put("county",logisticsInformationEntify.getCounty());
            map.put("location",logisticsInformationEntify.getLocation());
            map.put("detailed_address",logisticsInformationEntify.getDetailed_address());
            list.add(map);
        }
        // Type 0 always sends is_change 0; types 2 and 3 send none.
        if (type ==0){
            paramMap.put("is_change",0);
        }
        // The order maps are converted to a JSON array before being added to the request.
        paramMap.put("orderList",JSON.toJSON(list));
        Log.e("orderAllocation",JSON.toJSONString(paramMap));
        HttpUtil.callService(this, "orderAllocation", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The result code is set before the response is checked, so the caller gets
                // RESULT_OK even when checkResult rejects the reply.
                setResult(RESULT_OK);
                HttpUtil.checkResultToast(LogisticsInformationActivity.this,result);
                // On success the loader is removed early so the follow-up prompt can be seen.
                // Cancel closes the screen; confirm opens the dialer with the current driver's
                // phone and then closes it.
                if (HttpUtil.checkResult(LogisticsInformationActivity.this,result)){
                    removeLoadView();
                    com.fenlavan.app.library.dialog.AlertDialog.showDialog(mContext, "提示", "是否联系配送司机，予以确认？", "取消",
                            "确定", new AlertDialogListener() {
                                @Override
                                public void onFirst(DialogInterface dialog) {
                                    //点击取消
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                @Override
                                public void onSecond(DialogInterface dialog) {
                                    //跳转到拨号界面
                                    Intent intent ;
                                    // driverStatus picks which phone field to dial: the internal
                                    // driver's label or the outside driver's input.
                                    if (driverStatus){
                                         intent =new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:"+tvDriverPhone.getText().toString().trim() ));
                                    }else{
                                         intent =new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:"+etOutDriverPhone.getText().toString().trim() ));
                                    }

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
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
     * 地图生命周期 开始
     *
     * **/
    //地图组件
    private MapView mvLogistics;
    /**
     * Set in getLogisticsInformation; it stays null for sheets that never show the map.
     */
    private AMap aMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    /**
     * Route line drawn by getCoordinate.
     */
    private Polyline polyline;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mvLogistics.onDestroy()，销毁地图
        mvLogistics.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Permissions are checked on every resume until a request is denied once; isNeedCheck then
        // stays false for this activity instance.
        if (isNeedCheck){
            checkPermissions(needPermissions);
        }
        // 在activity执行onResume时执行mvLogistics.onResume ()，重新绘制加载地图
        mvLogistics.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mvLogistics.onPause ()，暂停地图的绘制
        mvLogistics.onPause();

    }
    /**
     * 地图生命周期结束
     *
     **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mvLogistics.onSaveInstanceState (outState)，保存地图当前的状态
        mvLogistics.onSaveInstanceState(outState);

    }

    /**
     * Row index recorded by selectTime and read when the time picker returns.
     */
    private int position;

    //时间选择器监听回调
    TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date) {
            //判断是否时间晚于当前时间
            Date curDate = new Date(System.currentTimeMillis());
            // compareTo is negative only when now is before date, so only strictly future times
            // are stored on the row; any past or current time gets the toast.
            int i = curDate.compareTo(date);
            if (i < 0){
                logisticsInformationList.get(position).setPutTime(date);
                adapter.notifyDataSetChanged();
            } else {
                toast("送货时间不能小于当前时间");
            }
        }
    };

    /**
     * Records the row index before showing the picker, because the shared listener has no other
     * way to know which row the time is for.
     */
    public void selectTime(int positions){
        position = positions;
        TimePickerView timePickerView = new TimePickerView(this,TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(timeSelectListener);
        timePickerView.show();
    }

    /**
     * Opens SearchAddressActivity for one row. type 1 pre-fills it with the row's saved address
     * when its location is non-empty; type 0 starts empty. The row index is sent both as the
     * positions extra and as request code positions+1000.
     */
    public void selectAddress(int positions) {
        Intent intent = new Intent(LogisticsInformationActivity.this, SearchAddressActivity.class);
        intent.putExtra("insert_type", 1);
        intent.putExtra("positions",positions);
        if(logisticsInformationList.get(positions).getLocation()!=null &&
                !"".equals(logisticsInformationList.get(positions).getLocation())){
            intent.putExtra("type",1);
            intent.putExtra("province", logisticsInformationList.get(positions).getProvince());
            intent.putExtra("city", logisticsInformationList.get(positions).getCity());
            intent.putExtra("county", logisticsInformationList.get(positions).getCounty());
            intent.putExtra("name", logisticsInformationList.get(positions).getLocation());
            intent.putExtra("address", logisticsInformationList.get(positions).getDistribut_address());
            intent.putExtra("adrsDtls", logisticsInformationList.get(positions).getDetailed_address());
            intent.putExtra("longitude", logisticsInformationList.get(positions).getLongitude());
            intent.putExtra("latitude", logisticsInformationList.get(positions).getLatitude());
        }else{
            intent.putExtra("type",0);
        }
        Log.e("TAGputput", JSON.toJSONString(logisticsInformationList.get(positions)));
        startActivityForResult(intent, positions + 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data updates the row named by the returned positions extra (0 if
        // absent); the request code is not checked. Missing coordinates default to 0.
        if (resultCode == RESULT_OK) {
            int positions = data.getIntExtra("positions",0);
            logisticsInformationList.get(positions).setProvince(data.getStringExtra("province"));
            logisticsInformationList.get(positions).setCity(data.getStringExtra("city"));
            logisticsInformationList.get(positions).setCounty(data.getStringExtra("county"));
            logisticsInformationList.get(positions).setLocation(data.getStringExtra("name"));
            logisticsInformationList.get(positions).setDistribut_address(data.getStringExtra("address"));
            logisticsInformationList.get(positions).setDetailed_address(data.getStringExtra("adrsDtls"));
            logisticsInformationList.get(positions).setLongitude(data.getDoubleExtra("longitude",0));
            logisticsInformationList.get(positions).setLatitude(data.getDoubleExtra("latitude",0));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消物流
     */
    public void cancelLogistics(int position) {
        // Cancels one row's dispatch with cancelDispatchOrder. onFinished closes the screen
        // whatever the outcome, so a failed cancel still ends the activity after its toast.
        showDialogLoadView();
        Map<String,Object> map = new HashMap<>();
        map.put("factory_id",mLocalStorage.getString("factory_id",""));
        map.put("id",logisticsInformationList.get(position).getId());
        map.put("order_id",logisticsInformationList.get(position).getOrder_id());
        map.put("role_id",mLocalStorage.getString("role_id",""));
        HttpUtil.callService(this, "cancelDispatchOrder", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(LogisticsInformationActivity.this,result)){
                    toast("取消配送单成功");
                    setResult(RESULT_OK);
                    finish();
                }else{
                    toast("取消配送单失败");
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
     *
     *  司机已送货，确认送货
     */
    public void outDriverConfirmSend(String distribut_id,String order_id) {
        // Confirms delivery of a single order with confirmDelivery, sending a one-entry
        // distributList and confirm_type 1. RESULT_OK is set only when checkResultToast accepts
        // the reply; onFinished always closes the screen.
        showDialogLoadView();
        Map<String,Object> map = new HashMap<>();
        map.put("factory_id",mLocalStorage.getString("factory_id",""));
        List<Map<String,Object>> distributList = new ArrayList<>();
        Map<String,Object> distributMap= new HashMap<>();
        distributMap.put("distribut_id",distribut_id);
        distributMap.put("order_id",order_id);
        distributList.add(distributMap);
        map.put("distributList", JSON.toJSON(distributList));
        map.put("confirm_type",1);
        HttpUtil.callService(this, "confirmDelivery", map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(LogisticsInformationActivity.this,result)){
                    setResult(RESULT_OK);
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
    private boolean isNeedCheck = true;

    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Location, storage and phone-state permissions, requested together on resume.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Requests only the permissions returned by findDeniedPermissions, nothing when that list is
     * empty. PERMISSON_REQUESTCODE lets onRequestPermissionsResult match the reply.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is requested again if it is not granted or if the system says a
            // rationale should be shown.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] paramArrayOfInt) {
        // Only this activity's request code is handled; any denial shows the settings prompt and
        // stops further checks.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(paramArrayOfInt)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     *
     */
    private void showMissingPermissionDialog() {
        // Non-cancelable, so the user either leaves the activity or opens this app's system
        // settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.gpsNotifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogisticsInformationActivity.this.finish();
                    }
                });
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     *  启动应用的设置
     *
     */
    private void startAppSettings() {
        // Opens the system details page for this app's own package, where permissions can be
        // granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


}
