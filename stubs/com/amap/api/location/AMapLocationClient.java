package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient: a location device that reports the
 * position given by the system properties amap.latitude / amap.longitude (default 30.2741,
 * 120.1551) to the listener on the main looper: once when the option says setOnceLocation(true),
 * otherwise at once and then every setInterval ms until stopLocation() or onDestroy().
 */
public class AMapLocationClient {

    private static final double DEFAULT_LATITUDE = 30.2741;
    private static final double DEFAULT_LONGITUDE = 120.1551;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationClientOption current = option;
            if (current.onceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000, current.interval()));
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(setting("latitude", DEFAULT_LATITUDE),
                        setting("longitude", DEFAULT_LONGITUDE), current.needAddress()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        // 位置来自设置，不需要 context
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** 开始定位；已在定位时重新开始（不会重复回调） */
    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static double setting(String name, double def) {
        String value = System.getProperty("amap." + name);
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
