/*
 * Holds a price summary together with a list of LvPartReturnPriceEntify rows: amounts, discount,
 * an invoice flag, a bound order number, creator fields, a time, a total quantity and a display
 * flag. Every field starts with an explicit default, so getters return empty strings, zeros, false
 * or an empty list rather than null, except amount_time, which starts null.
 */
package com.fenlavan.app.identify.entify;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartReturnPriceEntify {
    /**
     * Created once and never reassigned; setOrderList refills this same instance, so a list
     * obtained from getOrderList stays current and can be changed by whoever holds it.
     */
    private List<LvPartReturnPriceEntify> orderList = new ArrayList<>();
    /**
     * actual_amount, all_amount and discounts are independent doubles; none is computed from the
     * others here.
     */
    private double actual_amount = 0;
    private double all_amount = 0;
    private Date amount_time=null;
    private String create_user = "";
    private String create_username = "";
    private double discounts = 0;
    private int is_invoice = 0;
    private String pay_bind_order_no = "";
    private boolean  showListFlag = false;
    //总用量
    private double all_quality = 0;


    public List<LvPartReturnPriceEntify> getOrderList() {
        return orderList;
    }

    /**
     * Copies the elements of lv rather than keeping lv itself; passing null throws
     * NullPointerException from addAll after the list has already been cleared.
     */
    public void setOrderList(List<LvPartReturnPriceEntify> lv) {
        orderList.clear();
        orderList.addAll(lv);
    }

    public boolean isShowListFlag() {
        return showListFlag;
    }

    public void setShowListFlag(boolean showListFlag) {
        this.showListFlag = showListFlag;
    }

    public double getActual_amount() {
        return actual_amount;
    }

    public void setActual_amount(double actual_amount) {
        this.actual_amount = actual_amount;
    }

    public double getAll_amount() {
        return all_amount;
    }

    public void setAll_amount(double all_amount) {
        this.all_amount = all_amount;
    }

    public Date getAmount_time() {
        return amount_time;
    }

    public void setAmount_time(Date amount_time) {
        this.amount_time = amount_time;
    }

    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public double getDiscounts() {
        return discounts;
    }

    public void setDiscounts(double discounts) {
        this.discounts = discounts;
    }

    public int getIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(int is_invoice) {
        this.is_invoice = is_invoice;
    }

    public String getPay_bind_order_no() {
        return pay_bind_order_no;
    }

    public void setPay_bind_order_no(String pay_bind_order_no) {
        this.pay_bind_order_no = pay_bind_order_no;
    }

    public String getCreate_username() {
        return create_username;
    }

    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }

    public double getAll_quality() {
        return all_quality;
    }

    public void setAll_quality(double all_quality) {
        this.all_quality = all_quality;
    }
}
