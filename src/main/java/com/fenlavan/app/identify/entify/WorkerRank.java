/*
 * Holds one worker ranking row: user id, name and order count.
 */
package com.fenlavan.app.identify.entify;

/**
 * A row of the worker ranking on the dashboard ("getRemindEmployee" RankingList).
 */
public class WorkerRank {
    private String user_id;
    private String user_name;
    /**
     * order_num is a String here, unlike StaffRank's int, so it must be parsed before any
     * arithmetic or numeric sort; sorting the raw Strings puts "10" before "9".
     */
    private String order_num;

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

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }
}
