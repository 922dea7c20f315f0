/*
 * Runs a background Android service that starts an AMap location client when created and sends
 * each successful fix to the server along with the current delivery list. onCreate builds
 * LocalStorage, then calls initLocation, which configures the client and starts it. The listener
 * writes each fix into every entry of the shared static IdentifyApplication.myList, then calls
 * uploadLatitudeLongitude. That method reads factory_id and user_name from storage and posts them,
 * with the coordinates and every list id, to the acquireCoordinate service. onDestroy stops the
 * client and then releases it.
 */
package com.fenlavan.app.identify.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationService extends Service {
    /**
     * Created in initLocation during onCreate. onDestroy uses it without a null check, so it
     * relies on onCreate having run.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Built in onCreate before initLocation starts the client, so it already exists when the first
     * fix triggers an upload.
     */
    public LocalStorage mLocalStorage;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        mLocalStorage = new LocalStorage(getApplicationContext());
        Log.e("TAG","onCreate");
        initLocation();
    }

    //声明AMapLocationListener回调接口
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Log.e("TAG","onCreate3");
            // A null location is ignored. A non-zero error code only logs the code and message, so
            // neither the list nor the server is updated for that fix.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // Every entry gets the same coordinates, so the upload can read entry 0 as the
                    // current fix.
                    if(IdentifyApplication.myList!=null && IdentifyApplication.myList.size()>0){
                        for (int i = 0; i < IdentifyApplication.myList.size(); i++) {
                            IdentifyApplication.myList.get(i).setLatitude(aMapLocation.getLatitude());
                            IdentifyApplication.myList.get(i).setLongitude(aMapLocation.getLongitude());
                            Log.e("TAG","4");
                        }
                    }
                    // An upload is attempted after every successful fix, about once per 10-second
                    // interval. The method itself returns early when the list is empty.
                    uploadLatitudeLongitude();
                } else {
                    Log.e("AmapError","location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    private void initLocation(){
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //关闭WiFi主动扫描
        mLocationOption.setWifiActiveScan(false);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        Log.e("TAG","onCreate2");
        startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopLocation needs a live client, so it runs before mLocationClient.onDestroy releases
        // it.
        finishLocation();
        mLocationClient.onDestroy();
    }

    //开始定位
    public void startLocation() {
        Log.e("TAG","3");
        mLocationClient.startLocation();
    }
    //停止定位
    public void finishLocation() {
        mLocationClient.stopLocation();
    }

    private void uploadLatitudeLongitude(){
        Log.e("TAG","5");
        // 没有配送单时无坐标可上传
        if (IdentifyApplication.myList == null || IdentifyApplication.myList.isEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id",mLocalStorage.getString("factory_id",""));
        // A key that was never stored is sent as an empty string.
        map.put("user_name",mLocalStorage.getString("user_name",""));
        // Builds one single-key map per list entry, holding its id under distribut_id, in list
        // order. For a three-entry list, JSON.toJSON produces a three-element array of these
        // objects.
        List<Map<String,Object>> distributList = new ArrayList<>();
        for(int i=0;i<IdentifyApplication.myList.size();i++){
            Map<String,Object> distributMap = new HashMap<>();
            distributMap.put("distribut_id",IdentifyApplication.myList.get(i).getId());
            distributList.add(distributMap);
        }
        // Coordinates come from entry 0 only. The listener gave every entry the same values, and
        // entry 0 is guaranteed to exist after the empty check above.
        map.put("longitude",IdentifyApplication.myList.get(0).getLongitude());
        map.put("latitude",IdentifyApplication.myList.get(0).getLatitude());
        map.put("distributList", JSON.toJSON(distributList));
        Log.e("TAG",JSON.toJSON(distributList)+"");

        // Only success is handled here, by logging the result. Errors fall through to the
        // RequestCallBack default, which shows a toast. Nothing retries; the next fix simply sends
        // a new upload.
        HttpUtil.callService(getApplicationContext(), "acquireCoordinate", map, new RequestCallBack(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("TAGsuccess",result);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
}
