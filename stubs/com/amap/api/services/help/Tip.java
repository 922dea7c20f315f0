package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's Tip: one input tip (name, district, adcode, address, point).
 */
public class Tip {

    private final String name;
    private final String district;
    private final String adcode;
    private final String address;
    private final LatLonPoint point;

    /**
     * Unlike the SDK Tip, with its public constructor and setters, fields are set only here.
     */
    Tip(String name, String district, String adcode, String address, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.adcode = adcode;
        this.address = address;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
