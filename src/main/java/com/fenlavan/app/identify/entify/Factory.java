/*
 * Describes one factory both as a parsed server item and as a row of the local Factory table;
 * xUtils maps each annotated field to its named column. The int id is the local row key and is
 * separate from the server's factory_id. Location is stored as three code and name pairs plus a
 * free-text address, each written and read through its own accessor.
 */
package com.fenlavan.app.identify.entify;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A factory of the boss ("getFactoryList"), also kept in the local table Factory
 * (MenuLeftFragment refills it, FactoryInfoEditActivity reads and rewrites it).
 */
@Table(name = "Factory")
public class Factory {
    // local row key
    @Column(name = "id", isId = true)
    private int id;
    /**
     * Column names are given explicitly, so renaming a Java field keeps the stored column.
     * Changing a name value, however, points at a column that existing rows do not use.
     */
    @Column(name = "factory_id")
    private String factory_id;
    @Column(name = "factory_name")
    private String factory_name;
    @Column(name = "catchword")
    private String catchword;
    @Column(name = "spread_image")
    private String spread_image;
    /**
     * Province, city and county each keep a code and a name in separate columns. Nothing here
     * derives one from the other, so both must be set together to stay consistent.
     */
    @Column(name = "province_code")
    private String province_code;
    @Column(name = "province_name")
    private String province_name;
    @Column(name = "city_code")
    private String city_code;
    @Column(name = "city_name")
    private String city_name;
    @Column(name = "county_code")
    private String county_code;
    @Column(name = "county_name")
    private String county_name;
    /**
     * A free-text street address, stored alongside the region names but not built from them.
     */
    @Column(name = "address")
    private String address;

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    public String getFactory_name() {
        return factory_name;
    }

    public void setFactory_name(String factory_name) {
        this.factory_name = factory_name;
    }

    public String getCatchword() {
        return catchword;
    }

    public void setCatchword(String catchword) {
        this.catchword = catchword;
    }

    public String getSpread_image() {
        return spread_image;
    }

    public void setSpread_image(String spread_image) {
        this.spread_image = spread_image;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
