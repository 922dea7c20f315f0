/*
 * Holds one city as a code and a display name; each setter stores its value, and the matching
 * getter returns it unchanged.
 */
package com.fenlavan.app.identify.entify;

/**
 * A city from "getCity".
 */
public class City {
    private String city_code;
    private String city_name;

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
