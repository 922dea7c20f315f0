package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK's MapView: a plain view that draws its AMap (markers as icons or
 * dots, lines as paths) on a flat background. It follows the host's lifecycle calls: the camera is
 * saved and restored through the state bundle, nothing is drawn while paused, and onDestroy clears
 * the map.
 */
public class MapView extends FrameLayout {

    private static final String KEY_LAT = "amap.camera.lat";
    private static final String KEY_LNG = "amap.camera.lng";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    private final AMap map;
    private boolean paused;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng center = savedInstanceState.containsKey(KEY_LAT)
                    ? new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG)) : null;
            map.restoreCamera(center, savedInstanceState.getFloat(KEY_ZOOM));
        }
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng center = map.center();
        if (center != null) {
            outState.putDouble(KEY_LAT, center.latitude);
            outState.putDouble(KEY_LNG, center.longitude);
        }
        outState.putFloat(KEY_ZOOM, map.zoom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!paused) {
            map.draw(canvas, getWidth(), getHeight());
        }
    }
}
