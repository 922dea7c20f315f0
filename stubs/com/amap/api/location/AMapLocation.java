/*
 * Holds one location fix: the position comes from the constructor and, when withAddress is set,
 * the address fields are read from system properties named amap.<field> (empty when unset). In
 * this stub the other values are fixed, whereas the AMap SDK reports them from the actual fix.
 */
package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocation: one fix. Fixes made by AMapLocationClient carry
 * error code 0, the position from settings and, when the option asks for the address, the address
 * fields from settings (empty when unset).
 */
public class AMapLocation {

    private final double latitude;
    private final double longitude;
    private final String country;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String district;
    private final String adCode;
    private final String street;
    private final String streetNum;
    private final String address;
    private final String poiName;
    private final String aoiName;

    AMapLocation(double latitude, double longitude, boolean withAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = withAddress ? setting("country") : "";
        this.province = withAddress ? setting("province") : "";
        this.city = withAddress ? setting("city") : "";
        this.cityCode = withAddress ? setting("cityCode") : "";
        this.district = withAddress ? setting("district") : "";
        this.adCode = withAddress ? setting("adCode") : "";
        this.street = withAddress ? setting("street") : "";
        this.streetNum = withAddress ? setting("streetNum") : "";
        this.address = withAddress ? setting("address") : "";
        this.poiName = withAddress ? setting("poiName") : "";
        this.aoiName = withAddress ? setting("aoiName") : "";
    }

    private static String setting(String name) {
        return System.getProperty("amap." + name, "");
    }

    /** 0 为定位成功 */
    public int getErrorCode() {
        // Always 0 in this stub, so a failed fix is never reported, unlike the AMap SDK, which
        // gives a nonzero code on failure.
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public String getLocationDetail() {
        return "";
    }

    /** 定位结果来源：这里总是设置给出的位置 */
    public int getLocationType() {
        return 1;
    }

    /** 提供者，不是 GPS */
    public String getProvider() {
        return "lbs";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 精度，米 */
    public float getAccuracy() {
        return 10f;
    }

    public float getSpeed() {
        return 0f;
    }

    public float getBearing() {
        return 0f;
    }

    public int getSatellites() {
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getBuildingId() {
        return "";
    }
}
