/*
 * Pairs a province code with its name; the code is kept as a String, so any leading zeros survive,
 * and comparisons must use equals rather than numeric checks.
 */
package com.fenlavan.app.identify.entify;

/**
 * A province from "getProvince".
 */
public class Province {
    private String province_code;
    private String province_name;

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }
}
