/*
 * Keeps the added markers and polylines plus the camera centre and zoom, and draw() paints them in
 * a Mercator projection centred on the camera, over a flat colour. In this stub no map tiles are
 * loaded and setTrafficEnabled does nothing, whereas the AMap SDK shows tiles and, when enabled,
 * traffic.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's AMap: the map of a MapView. It keeps the markers and lines added
 * and the camera (centre, zoom), and draws them on a plain background: no tiles and no traffic are
 * loaded from anywhere.
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private final UiSettings uiSettings;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng center;
    private float zoom = 10f;

    AMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
    }

    public void setTrafficEnabled(boolean enabled) {
        // 这里没有路况数据，开关不影响绘制
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Returns nothing in this stub, unlike the AMap SDK, whose addMarker returns the Marker it
     * adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        mapView.invalidate();
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(3f, Math.min(20f, update.zoom));
        }
        mapView.invalidate();
    }

    LatLng center() {
        return center;
    }

    float zoom() {
        return zoom;
    }

    /** 恢复保存的镜头 */
    void restoreCamera(LatLng center, float zoom) {
        this.center = center;
        this.zoom = zoom;
    }

    void clear() {
        markers.clear();
        polylines.clear();
    }

    /** 以墨卡托投影画出线和点标记，镜头中心在视图中央 */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(mapType == MAP_TYPE_NORMAL ? Color.rgb(242, 239, 233) : Color.rgb(40, 60, 40));
        LatLng c = center;
        if (c == null) {
            c = markers.isEmpty() || markers.get(0).getPosition() == null ? new LatLng(0, 0) : markers.get(0).getPosition();
        }
        double scale = 256 * Math.pow(2, zoom);
        double cx = mercatorX(c, scale);
        double cy = mercatorY(c, scale);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : polylines) {
            PolylineOptions o = polyline.getOptions();
            if (o.getPoints().size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < o.getPoints().size(); i++) {
                LatLng p = o.getPoints().get(i);
                float x = (float) (mercatorX(p, scale) - cx + width / 2.0);
                float y = (float) (mercatorY(p, scale) - cy + height / 2.0);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(o.getColor());
            paint.setStrokeWidth(o.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions m : markers) {
            if (m.getPosition() == null) {
                continue;
            }
            float x = (float) (mercatorX(m.getPosition(), scale) - cx + width / 2.0);
            float y = (float) (mercatorY(m.getPosition(), scale) - cy + height / 2.0);
            Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
            if (icon != null) {
                // 图标底边中点对准位置
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 12f, paint);
            }
        }

        // The zoom buttons are only painted here; nothing zooms when they are tapped, unlike the
        // AMap SDK's zoom controls.
        if (uiSettings.zoomControlsEnabled()) {
            int size = 48;
            Rect plus = new Rect(width - size - 16, height - 2 * size - 24, width - 16, height - size - 24);
            Rect minus = new Rect(width - size - 16, height - size - 16, width - 16, height - 16);
            paint.setColor(Color.WHITE);
            canvas.drawRect(plus, paint);
            canvas.drawRect(minus, paint);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(4f);
            canvas.drawLine(plus.left + 12, plus.centerY(), plus.right - 12, plus.centerY(), paint);
            canvas.drawLine(plus.centerX(), plus.top + 12, plus.centerX(), plus.bottom - 12, paint);
            canvas.drawLine(minus.left + 12, minus.centerY(), minus.right - 12, minus.centerY(), paint);
        }
    }

    private static double mercatorX(LatLng p, double scale) {
        return (p.longitude + 180) / 360 * scale;
    }

    private static double mercatorY(LatLng p, double scale) {
        double lat = Math.max(-85, Math.min(85, p.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }
}
