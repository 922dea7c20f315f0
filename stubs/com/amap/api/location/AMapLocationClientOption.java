package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationClientOption: how an AMapLocationClient reports
 * (once or every interval, with or without the address). Mode, Wi-Fi scan, mock, timeout and cache
 * change nothing, since the position comes from settings, so they are not kept.
 */
public class AMapLocationClientOption {

    /** 定位模式 */
    public enum AMapLocationMode {
        Battery_Saving,
        Hight_Accuracy
    }

    private boolean onceLocation;
    private long interval = 2000;
    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** 连续定位的间隔，毫秒 */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        return this;
    }

    boolean onceLocation() {
        return onceLocation;
    }

    long interval() {
        return interval;
    }

    boolean needAddress() {
        return needAddress;
    }
}
