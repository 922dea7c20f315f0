/*
 * Holds one delivery row: its order, customer, split address, coordinates, timestamps and product
 * list. Every field has a getter and setter, so a row can be built from server data and serialized
 * again when it is handed on. Status, delivery type and confirm type are ints, so an absent value
 * reads as 0, which matches none of the documented codes. The public isSelect flag is local list
 * state and sits outside the accessor pairs.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;
import java.util.List;

/**
 * A delivery row of "getDispatchOrderList".
 * id is the dispatch id; status 1 waiting, 2 on the way, 3 delivered; delivery_type 1 to pick up,
 * 2 picked up; confirm_type 1 by driver, 2 self-pickup. confirm_image joins photo URLs with ";".
 * Selected rows are handed to LogisticsInformationActivity as JSON, so cust_id and the
 * coordinates are kept too.
 */
public class Delivery {
    /**
     * The dispatch id, kept separate from order_id below, so a dispatch and its order are tracked
     * under different ids.
     */
    private String id;
    private String order_id;
    private String order_num;
    /**
     * Valid codes start at 1, so the default of 0 means no status was set.
     */
    private int status;
    private int delivery_type;
    private int confirm_type;
    private String distribut_user;
    private String cust_id;
    private String cust_name;
    /**
     * An int here, whereas Cust keeps rank as text, so the same rank arrives as 2 here and as "2"
     * there.
     */
    private int rank;
    private String contacts;
    private String cust_phone;
    private String user_name;
    /**
     * Several photo addresses share one string joined by ";". Splitting "p1;p2" on ";" yields two
     * entries, and a single photo has no separator.
     */
    private String confirm_image;
    /**
     * The address comes in parts, from province down to a detailed line; nothing in this class
     * joins them into one string.
     */
    private String province;
    private String city;
    private String county;
    private String location;
    private String distribut_address;
    private String detailed_address;
    /**
     * Latitude comes before longitude here, the reverse of Cust. A row without coordinates keeps
     * 0.0 for both.
     */
    private double latitude;
    private double longitude;
    /**
     * Each Date field below stays null until it is set, unlike the primitive fields, which default
     * to zero.
     */
    private Date delivery_date;
    private Date delivery_time;
    /**
     * The creation, dispatch and arrival times are independent fields; none of them is derived
     * from another in this class.
     */
    private Date distribut_create_time;
    private Date distribut_time;
    private Date arrive_time;
    /**
     * Null until a list is set, so code that iterates the products must check for null first.
     */
    private List<OrderContentBean> order_content;
    // 列表中是否勾选（本地状态）
    public boolean isSelect;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    public int getConfirm_type() {
        return confirm_type;
    }

    public void setConfirm_type(int confirm_type) {
        this.confirm_type = confirm_type;
    }

    public String getDistribut_user() {
        return distribut_user;
    }

    public void setDistribut_user(String distribut_user) {
        this.distribut_user = distribut_user;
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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getConfirm_image() {
        return confirm_image;
    }

    public void setConfirm_image(String confirm_image) {
        this.confirm_image = confirm_image;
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

    public Date getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(Date delivery_date) {
        this.delivery_date = delivery_date;
    }

    public Date getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(Date delivery_time) {
        this.delivery_time = delivery_time;
    }

    public Date getDistribut_create_time() {
        return distribut_create_time;
    }

    public void setDistribut_create_time(Date distribut_create_time) {
        this.distribut_create_time = distribut_create_time;
    }

    public Date getDistribut_time() {
        return distribut_time;
    }

    public void setDistribut_time(Date distribut_time) {
        this.distribut_time = distribut_time;
    }

    public Date getArrive_time() {
        return arrive_time;
    }

    public void setArrive_time(Date arrive_time) {
        this.arrive_time = arrive_time;
    }

    public List<OrderContentBean> getOrder_content() {
        return order_content;
    }

    /**
     * Stores the given list reference as it is, so later changes to that list show through this
     * row.
     */
    public void setOrder_content(List<OrderContentBean> order_content) {
        this.order_content = order_content;
    }

    /**
     * A product of the delivered order.
     */
    public static class OrderContentBean {
        /**
         * Each product pairs a type name with free text; both are plain strings and are never
         * parsed here.
         */
        private String type_name;
        private String content;

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
