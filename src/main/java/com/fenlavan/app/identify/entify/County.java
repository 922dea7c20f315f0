/*
 * Holds one county as a code and a display name; each setter stores its value, and the matching
 * getter returns it unchanged.
 */
package com.fenlavan.app.identify.entify;

/**
 * A county from "getCounty".
 */
public class County {
    private String county_code;
    private String county_name;

    public String getCounty_code() {
        return county_code;
    }

    public void setCounty_code(String county_code) {
        this.county_code = county_code;
    }

    public String getCounty_name() {
        return county_name;
    }

    public void setCounty_name(String county_name) {
        this.county_name = county_name;
    }
}
