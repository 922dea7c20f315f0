package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationListener: receives each fix on the main looper.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
