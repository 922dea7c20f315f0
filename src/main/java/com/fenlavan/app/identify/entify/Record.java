package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * A payment record of a customer ("getPayRecord"). money_type 1 回款, 2 预付款, 3 质保金; amount in fen.
 */
public class Record {
    private long amount;
    private int money_type;
    private Date record_time;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getMoney_type() {
        return money_type;
    }

    public void setMoney_type(int money_type) {
        this.money_type = money_type;
    }

    public Date getRecord_time() {
        return record_time;
    }

    public void setRecord_time(Date record_time) {
        this.record_time = record_time;
    }
}
