/*
 * Formats AMap location results as display text and converts them to map coordinates.
 * getLocationStr builds a multi-line Chinese report whose fields depend on whether the fix
 * succeeded and on which provider produced it. getLocationLatLng copies latitude and longitude
 * into a LatLng. Both methods are static synchronized, so they share the class lock and never run
 * at the same time.
 */
package com.fenlavan.app.identify.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

public class LocationUtils {
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;


    public static synchronized String getLocationStr(AMapLocation location) {
        // A null location yields null rather than an empty string.
        if (null == location) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //错误码等于0表示定位成功
        if (location.getErrorCode() == 0) {
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            // Only the GPS provider adds speed, bearing and satellite count; any other provider
            // adds the country-to-POI address fields instead.
            if (location.getProvider().equalsIgnoreCase(
                    android.location.LocationManager.GPS_PROVIDER)) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + location.getSatellites() + "\n");
            } else {
                // 提供者是GPS时是没有以下信息的
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("城市编码 : " + location.getCityCode() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("区域 码   : " + location.getAdCode() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
                sb.append("兴趣点    : " + location.getPoiName() + "\n");
            }
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            // On failure, the report shows the error code, error info and location detail text
            // instead of coordinates.
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        return sb.toString();
    }

    /**
     * location must be non-null here. The values are passed as latitude first, then longitude, the
     * order the LatLng constructor takes.
     */
    public static synchronized LatLng getLocationLatLng(AMapLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

}
