package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * An open bill of a customer ("getDetails" bill_list). proceeds is the amount still owed, in fen.
 * type_name lists the product types, e.g. "A、B、".
 */
public class CustBill {
    private String order_id;
    private String type_name;
    private long proceeds;
    private Date finish_time;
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

    public long getProceeds() {
        return proceeds;
    }

    public void setProceeds(long proceeds) {
        this.proceeds = proceeds;
    }

    public Date getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(Date finish_time) {
        this.finish_time = finish_time;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
}
