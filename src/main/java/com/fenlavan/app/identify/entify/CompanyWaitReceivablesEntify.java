/*
 * Holds one order row awaiting payment: ids and text, unit price, quantity, amount already
 * received, total, two date strings and a checkFlag. Every field is stored exactly as set; strings
 * default to empty and numbers to 0.
 */
package com.fenlavan.app.identify.entify;

/**
 * 待收款列表实体类
 */

public class CompanyWaitReceivablesEntify {

    private String order_num = "";
    private String type_name = "";
    private String content = "";
    private String order_id = "";
    /**
     * total_amount is not computed from advance and quality. An order of quality 2.5 at advance
     * 400 keeps whatever total was set, not 1000 unless 1000 is set.
     */
    private double advance = 0.0;//单价
    private double quality = 0.0;//数量即重量
    /**
     * Nothing keeps proceedsSum at or below total_amount; any value is accepted.
     */
    private double proceedsSum = 0.0;//已回款
    private double total_amount = 0.0;//总款
    /**
     * Both dates stay strings and are never parsed here, so sorting or comparing them works on the
     * text.
     */
    private String sort_time = "";//下单时间
    private String bill_date = "";//回款时间
    /**
     * False on a new instance. The class keeps no count of checked rows.
     */
    private boolean checkFlag = false;

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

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

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public double getAdvance() {
        return advance;
    }

    public void setAdvance(double advance) {
        this.advance = advance;
    }

    public double getQuality() {
        return quality;
    }

    public void setQuality(double quality) {
        this.quality = quality;
    }

    public double getProceedsSum() {
        return proceedsSum;
    }

    public void setProceedsSum(double proceedsSum) {
        this.proceedsSum = proceedsSum;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public String getSort_time() {
        return sort_time;
    }

    public void setSort_time(String sort_time) {
        this.sort_time = sort_time;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
