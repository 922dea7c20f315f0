/*
 * Holds one ranked staff member: id, name, order count and order total, each with a plain getter
 * and setter.
 */
package com.fenlavan.app.identify.entify;

/**
 * A row of the monthly performance ranking; order_sum is in fen.
 */
public class StaffRank {
    private String user_id;
    private String user_name;
    private int order_num;
    /**
     * order_sum is a long in fen, so 1234567 is 12345.67 yuan. order_num here is an int count,
     * unlike the String order_num in WorkerRank.
     */
    private long order_sum;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public long getOrder_sum() {
        return order_sum;
    }

    public void setOrder_sum(long order_sum) {
        this.order_sum = order_sum;
    }
}
