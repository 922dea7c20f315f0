package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's Polyline: the line AMap.addPolyline put on the map, made from its
 * options.
 */
public class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
