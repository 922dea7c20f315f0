/*
 * Groups a set of repayments: a list of LvPartReturnPriceEntify parts, the receivable, paid and
 * discount amounts, the time, the creator, an invoice flag, the order number, the total tonnage
 * and a boolean showListFlag. No total is computed from the list; each value is stored exactly as
 * set.
 */
package com.fenlavan.app.identify.entify;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 所有回款方式的实体类
 */

public class AllReturnPriceEntify {
    /**
     * The instance owns this list and never replaces it. A reference obtained from getOrderList
     * stays valid after later setOrderList calls and sees their contents.
     */
    private List<LvPartReturnPriceEntify> orderList = new ArrayList<>();
    private boolean showListFlag = false;
    private double actual_amount = 0; //实际回款
    private double all_amount = 0; //应收金额
    /**
     * Null until set.
     */
    private Date amount_time = null; //回款时间

    private  String create_user = ""; //创建人
    private String create_username = "";//创建人名字
    private double discounts = 0; //优惠
    /**
     * An int, not a boolean. It defaults to 0 and is not range-checked.
     */
    private int is_invoice = 0;//是否需要发票
    private String pay_bind_order_no = "";//订单编号
    private double all_quality = 0 ;//所有合计吨数。
    public List<LvPartReturnPriceEntify> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<LvPartReturnPriceEntify> orderList) {

        // Copies the argument in, so later changes to the caller's list do not reach this one.
        // Passing null makes addAll throw. Passing the list from getOrderList leaves it empty,
        // because clear runs first and addAll then has nothing to copy.
        this.orderList.clear();
        this.orderList.addAll(orderList);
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

    public String getCreate_username() {
        return create_username;
    }

    public void setCreate_username(String create_username) {
        this.create_username = create_username;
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

    public double getAll_quality() {
        return all_quality;
    }

    public void setAll_quality(double all_quality) {
        this.all_quality = all_quality;
    }
}
