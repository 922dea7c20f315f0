/*
 * Holds one repayment record as plain fields with getters and setters and no logic. Amounts and
 * the discount are doubles, the ids and order number are strings, the payment time is a Date and
 * the payment type is an int. Strings default to empty and numbers to 0, so on a new instance only
 * bind_record_time can come back null.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * 回款记录实体类
 */

public class AddReturnPriceEntify {
    private double bind_amount = 0;//回款金额
    /**
     * Stored and returned unchanged; nothing in the class ties it to bind_amount.
     */
    private double old_amount = 0;

    private double bind_discounts = 0;//优惠
    private String bind_record_id = "";//记录表id
    /**
     * Null until set, so code that formats the time must check it first.
     */
    private Date bind_record_time = null;//bind_record_time	date	true	回款时间
    private String cust_id = "";//cust_id	string	true	客户id
    private String factory_id = "";
    private String pay_bind_order_no = "";
    /**
     * Not checked by the class; any int is accepted and returned as given.
     */
    private int pay_type = 0;//pay_type	tinyint	true	支付方式

    public double getBind_amount() {
        return bind_amount;
    }

    public void setBind_amount(double bind_amount) {
        this.bind_amount = bind_amount;
    }

    public double getBind_discounts() {
        return bind_discounts;
    }

    public void setBind_discounts(double bind_discounts) {
        this.bind_discounts = bind_discounts;
    }

    public String getBind_record_id() {
        return bind_record_id;
    }

    public void setBind_record_id(String bind_record_id) {
        this.bind_record_id = bind_record_id;
    }

    public Date getBind_record_time() {
        return bind_record_time;
    }

    public void setBind_record_time(Date bind_record_time) {
        this.bind_record_time = bind_record_time;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    public String getPay_bind_order_no() {
        return pay_bind_order_no;
    }

    public void setPay_bind_order_no(String pay_bind_order_no) {
        this.pay_bind_order_no = pay_bind_order_no;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public double getOld_amount() {
        return old_amount;
    }

    public void setOld_amount(double old_amount) {
        this.old_amount = old_amount;
    }
}
