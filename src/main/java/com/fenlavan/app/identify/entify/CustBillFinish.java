/*
 * Describes one settled bill as plain fields with paired accessors: order id, product types,
 * amount paid, payment time, quality-deposit flag and the creator's name.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * A settled bill of a customer ("getOrderPayAll" payAll_list). total_amount is in fen;
 * is_quality is 0 while the quality deposit is still open.
 */
public class CustBillFinish {
    private String order_id;
    private String type_name;
    /**
     * Whole fen held in a long, so 12345 means 123.45; display code divides by 100, and no
     * floating-point rounding enters the stored amount.
     */
    private long total_amount;
    private Date pay_time;
    /**
     * A primitive int, so a bill whose data omits the flag reads 0, which by the class note means
     * a deposit that is still open.
     */
    private int is_quality;
    private String createUserName;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }

    public Date getPay_time() {
        return pay_time;
    }

    public void setPay_time(Date pay_time) {
        this.pay_time = pay_time;
    }

    public int getIs_quality() {
        return is_quality;
    }

    public void setIs_quality(int is_quality) {
        this.is_quality = is_quality;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
}
