package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's UiSettings: whether the map shows its zoom buttons.
 */
public class UiSettings {

    private final MapView mapView;
    private boolean zoomControlsEnabled = true;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        mapView.invalidate();
    }

    boolean zoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
