/*
 * Carries one map input tip: its name, district, address and region code as text, and its position
 * as the AMap LatLonPoint object itself rather than as separate latitude and longitude numbers.
 */
package com.fenlavan.app.identify.entify;

import com.amap.api.services.core.LatLonPoint;

/**
 * An address suggestion from the map input tips. latLonPoint is null for tips without a position.
 */
public class LocAdrsEntify {
    private String adcode;
    private String name;
    private String district;
    private String address;
    private LatLonPoint latLonPoint;

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the point reference as stored, so a caller must check it for null before reading its
     * latitude or longitude.
     */
    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }
}
