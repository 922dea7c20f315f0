/*
 * Carries one customer row as plain fields, each with a getter and setter, so a JSON mapper or
 * caller can fill it and screens can read it. Status and coordinates are primitives, so a row that
 * omits them keeps 0 and 0.0 rather than null. The address is split across several text fields,
 * and the bill date stays an unparsed string.
 */
package com.fenlavan.app.identify.entify;

/**
 * A customer row of "getCustList".
 * cust_status is 1 for an active customer and 0 once deleted; rank is "1" to "3".
 */
public class Cust {
    private String cust_id;
    private String cust_name;
    private String contacts;
    private String cust_phone;
    /**
     * Because this is a primitive int, an unset status defaults to 0, which by the class note
     * reads as a deleted customer rather than as missing data.
     */
    private int cust_status;
    /**
     * Stored as the text it arrives in; nothing here parses it, unlike the Date fields of the bill
     * classes.
     */
    private String bill_date;
    /**
     * Kept as text, so any comparison must use string values such as "1", not numbers.
     */
    private String rank;
    private String province;
    private String city;
    private String county;
    private String location;
    private String distribut_address;
    private String detailed_address;
    /**
     * Both coordinates are primitive doubles, so a customer without a position yields 0.0 for
     * each; that is a valid point, so a caller cannot tell "absent" from "set" by the value alone.
     */
    private double longitude;
    private double latitude;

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

    public int getCust_status() {
        return cust_status;
    }

    public void setCust_status(int cust_status) {
        this.cust_status = cust_status;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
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

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
