/*
 * Holds one order of a dispatch with its customer, split address, coordinates and two times, in a
 * form fastjson can fill either from a dispatch detail list or from the JSON of a selected
 * Delivery row. Because the field names match those of Delivery, the id, order, customer, address
 * and coordinate values carry over by name, and the alternate name routes Delivery's
 * distribut_time into putTime. Delivery fields with no counterpart here, such as status or
 * order_content, have nowhere to land.
 */
package com.fenlavan.app.identify.entify;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.Date;

/**
 * An order of a dispatch: from "getDispatchOrder" distribut_List, or built from the selected
 * Delivery rows. putTime is the delivery time, sent back as distribut_time.
 */
public class LogisticsInformationEntify {
    // 配送单 id
    private String id;
    private String order_id;
    private String order_num;
    private String cust_id;
    private String cust_name;
    private String contacts;
    private String cust_phone;
    /**
     * The address arrives in parts, from province down to the detailed line; nothing here joins
     * them, so display code must concatenate them itself.
     */
    private String province;
    private String city;
    private String county;
    private String location;
    private String distribut_address;
    private String detailed_address;
    /**
     * Both coordinates are primitive doubles, so an order without a position keeps 0.0 for each,
     * which mapping code cannot tell apart from a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Carries over by name from Delivery's delivery_time, and holds a different value from putTime
     * below.
     */
    private Date delivery_time;
    // the server (and a Delivery row) may name it "distribut_time"
    @JSONField(alternateNames = {"distribut_time"})
    private Date putTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDistribut_address() {
        return distribut_address;
    }

    public void setDistribut_address(String distribut_address) {
        this.distribut_address = distribut_address;
    }

    public String getDetailed_address() {
        return detailed_address;
    }

    public void setDetailed_address(String detailed_address) {
        this.detailed_address = detailed_address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(Date delivery_time) {
        this.delivery_time = delivery_time;
    }

    public Date getPutTime() {
        return putTime;
    }

    /**
     * The alternate name applies only when parsing, so fastjson writes this value under the key
     * putTime when it serializes the object.
     */
    public void setPutTime(Date putTime) {
        this.putTime = putTime;
    }
}
