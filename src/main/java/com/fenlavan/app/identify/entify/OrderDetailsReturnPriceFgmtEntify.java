/*
 * Holds order data for display, with most values kept as Strings that default to "". The
 * exceptions are quality_time and is_rush, which are ints defaulting to 0, and delivery_date and
 * sort_time, which are Dates defaulting to null. total_amount, advance, quality, quantity and
 * discard are Strings here but numeric in OrderDetail. Copying between the two classes therefore
 * needs explicit parsing or formatting. Accessors store and return values unchanged.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

public class OrderDetailsReturnPriceFgmtEntify {
/**
 * total_amount is text, so arithmetic needs parsing first. Long.parseLong("") on the default value
 * throws NumberFormatException, so an unset amount must be checked for emptiness before parsing.
 */
private  String total_amount="";
private  String distribut_address="";
private  String location="";
    private  String order_id="";
    private  String order_num="";
    public  String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    /**
     * This discard is a String defaulting to "", whereas OrderDetail stores discard as an int.
     */
    private  String discard="";
    private  String cust_id="";
    private  String city="";
    private  String contacts="";
    private  String cust_phone="";
    private  String cust_name="";
    private  String county="";
    private  String quality="";
    /**
     * create_time is kept as text, while delivery_date and sort_time are Date objects. The two
     * forms are not converted into each other here.
     */
    private  String create_time="";
    /**
     * quality_time is an int defaulting to 0, matching its type in OrderDetail. This lets it be
     * copied across directly, unlike the String amounts.
     */
    private  int quality_time=0;
    private  String province="";
    private  Date delivery_date=null;
    /**
     * Starts null, and no code here sets it from the other dates, so any sorting on it must handle
     * null entries.
     */
    private  Date sort_time=null;
    private  String create_user="";
    private  String quantity="";
    private  String advance="";
    /**
     * Defaults to 0; any non-zero value is stored unchanged.
     */
    private  int is_rush = 0;
    private  String notes = "";

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getDistribut_address() {
        return distribut_address;
    }

    public void setDistribut_address(String distribut_address) {
        this.distribut_address = distribut_address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getDiscard() {
        return discard;
    }

    public void setDiscard(String discard) {
        this.discard = discard;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getQuality_time() {
        return quality_time;
    }

    public void setQuality_time(int quality_time) {
        this.quality_time = quality_time;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns the stored mutable Date object itself, which may be null.
     */
    public Date getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(Date delivery_date) {
        this.delivery_date = delivery_date;
    }

    public Date getSort_time() {
        return sort_time;
    }

    public void setSort_time(Date sort_time) {
        this.sort_time = sort_time;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAdvance() {
        return advance;
    }

    public void setAdvance(String advance) {
        this.advance = advance;
    }

    public int getIs_rush() {
        return is_rush;
    }

    public void setIs_rush(int is_rush) {
        this.is_rush = is_rush;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDetailed_address() {
        return detailed_address;
    }

    public void setDetailed_address(String detailed_address) {
        this.detailed_address = detailed_address;
    }

    /**
     * Declared after its accessors, which Java allows. It defaults to "", like the other address
     * fields.
     */
    private  String detailed_address = "";
}
