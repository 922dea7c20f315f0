/*
 * Carries one operation on a payment record: its type, the amount and old amount, the discount and
 * advance, who made it and when. Every field has a plain getter and setter with no checks or
 * conversion.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * One operation on a payment record ("orderOperationByFinancial").
 * operation_type 1 add, 2 edit, 3 delete, 4 advance; amounts in fen.
 */
public class OperRecordRtnPriceEntify {
    /**
     * When unset, operation_type reads 0, which is none of the listed codes 1 to 4.
     */
    private int operation_type;
    /**
     * These are longs in fen, so 1234 means 12.34 yuan; divide by 100 only for display.
     */
    private long amount;
    private long old_amount;
    private long discounts;
    private long advance;
    private String create_username;
    /**
     * getCreate_time returns the stored Date itself rather than a copy, so changing the returned
     * object changes this record.
     */
    private Date create_time;

    public int getOperation_type() {
        return operation_type;
    }

    public void setOperation_type(int operation_type) {
        this.operation_type = operation_type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getOld_amount() {
        return old_amount;
    }

    public void setOld_amount(long old_amount) {
        this.old_amount = old_amount;
    }

    public long getDiscounts() {
        return discounts;
    }

    public void setDiscounts(long discounts) {
        this.discounts = discounts;
    }

    public long getAdvance() {
        return advance;
    }

    public void setAdvance(long advance) {
        this.advance = advance;
    }

    public String getCreate_username() {
        return create_username;
    }

    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }
}
