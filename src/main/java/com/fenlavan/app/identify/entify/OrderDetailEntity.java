/*
 * Holds the full order from the detail reply: customer and contact, status flags, money, warranty,
 * delivery, an address with coordinates and a nested list of products. Every member is a plain
 * getter or setter with no checks or conversion. The only behaviour lies in the field
 * initializers, which give total_amount, order_content and each product's order_images non-null
 * starting values. The nested OrderContentBean is a distinct type from Order.OrderContentBean, so
 * code that handles both needs qualified names.
 */
package com.fenlavan.app.identify.entify;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The order returned by "getOrder". Money (advance, quality, total_amount) is in fen;
 * quality_time is in years; status 1 created, 2 in production, 3 done; discard 1 = discarded.
 * order_content and order_images are empty, not null, when the reply leaves them out.
 */
public class OrderDetailEntity {
    private String order_id;
    private String order_num;
    private String cust_id;
    private String cust_name;
    private String contacts;
    private String cust_phone;
    private String create_user;
    /**
     * status, discard and is_rush are primitive ints; unset, they read 0, which is none of the
     * listed status codes and reads as not discarded.
     */
    private int status;
    private int discard;
    private String discard_note;
    private int is_rush;
    private String notes;
    /**
     * advance and quality are longs in fen, so 50000 means 500.00 yuan; divide by 100 only when
     * showing the value.
     */
    private long advance;
    private long quality;
    /**
     * quality_time is a whole number of years, and an unset value reads as 0.
     */
    private int quality_time;
    /**
     * total_amount is a boxed Double that starts at 0, so a fresh object returns 0.0 rather than
     * null. setTotal_amount(null) still stores null, and unboxing that result would then throw
     * NullPointerException. It is a floating value while advance and quality are longs, so sums
     * that mix them are computed as double.
     */
    private Double total_amount = 0d;
    /**
     * delivery_date and sort_time are null until set, and their getters return the stored Date
     * objects themselves.
     */
    private Date delivery_date;
    private Date sort_time;
    /**
     * The address is kept as separate province, city, county, location, distribution and detailed
     * parts; nothing here joins them into one line.
     */
    private String province;
    private String city;
    private String county;
    private String location;
    private String distribut_address;
    private String detailed_address;
    /**
     * longitude and latitude are primitive doubles, so a missing position reads as 0.0 and cannot
     * be told apart from a real point at 0,0.
     */
    private double longitude;
    private double latitude;
    /**
     * Starting with an empty ArrayList lets a caller iterate without a null check. However,
     * setOrder_content stores whatever it is given, including null, and the getter returns the
     * list itself, so adding to it changes this order.
     */
    private List<OrderContentBean> order_content = new ArrayList<>();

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

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDiscard() {
        return discard;
    }

    public void setDiscard(int discard) {
        this.discard = discard;
    }

    public String getDiscard_note() {
        return discard_note;
    }

    public void setDiscard_note(String discard_note) {
        this.discard_note = discard_note;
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

    public long getAdvance() {
        return advance;
    }

    public void setAdvance(long advance) {
        this.advance = advance;
    }

    public long getQuality() {
        return quality;
    }

    public void setQuality(long quality) {
        this.quality = quality;
    }

    public int getQuality_time() {
        return quality_time;
    }

    public void setQuality_time(int quality_time) {
        this.quality_time = quality_time;
    }

    public Double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(Double total_amount) {
        this.total_amount = total_amount;
    }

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

    public List<OrderContentBean> getOrder_content() {
        return order_content;
    }

    public void setOrder_content(List<OrderContentBean> order_content) {
        this.order_content = order_content;
    }

    /**
     * A product of the order. order_images joins image URLs with ";"; unit is "1" cm, "2" m,
     * "3" piece, "4" m²; amounts are shown as sent.
     */
    public static class OrderContentBean {
        private String content_id;
        private String product_type;
        private String type_name;
        private String details;
        private String content;
        /**
         * Starts as "", so reading images never yields null unless a setter passes null. With
         * String.split(";"), "a.jpg;b.jpg" gives two URLs but "" gives one empty element, so
         * callers should skip empty parts.
         */
        private String order_images = "";
        private String standard;
        /**
         * unit is a String code, so compare it with "1" to "4" using equals rather than as a
         * number.
         */
        private String unit;
        /**
         * amount, unitPrice and sumOfMoney are Strings kept as sent; nothing here multiplies
         * amount by unitPrice or checks sumOfMoney against them.
         */
        private String amount;
        /**
         * productCycle is also a plain String, with no unit or parsing applied here.
         */
        private String productCycle;
        private String unitPrice;
        private String sumOfMoney;

        public String getContent_id() {
            return content_id;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getOrder_images() {
            return order_images;
        }

        public void setOrder_images(String order_images) {
            this.order_images = order_images;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getProductCycle() {
            return productCycle;
        }

        public void setProductCycle(String productCycle) {
            this.productCycle = productCycle;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getSumOfMoney() {
            return sumOfMoney;
        }

        public void setSumOfMoney(String sumOfMoney) {
            this.sumOfMoney = sumOfMoney;
        }
    }
}
