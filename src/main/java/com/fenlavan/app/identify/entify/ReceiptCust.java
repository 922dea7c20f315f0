/*
 * Holds one customer's billing summary: id, name, phone, a bill date string, two integer flags, a
 * summed amount and an order count. It has only getters and setters; bill_date stays text with no
 * date parsing, and both counters are longs.
 */
package com.fenlavan.app.identify.entify;

public class ReceiptCust {
    private String cust_id;
    private String cust_name;
    private String cust_phone;
    private String bill_date;
    /**
     * Stored as given; this class gives no meaning to any value.
     */
    private int is_overtime;
    private int is_billdate;
    /**
     * Explicitly starts at 0, the same as Java's default for an unset long, so a customer with
     * nothing summed reads as zero.
     */
    private long proceedsSum=0;
    private long proceeds_order_cnt;

    public long getProceeds_order_cnt() {
        return proceeds_order_cnt;
    }

    public void setProceeds_order_cnt(long proceeds_order_cnt) {
        this.proceeds_order_cnt = proceeds_order_cnt;
    }

    public long getProceedsSum() {
        return proceedsSum;
    }

    public void setProceedsSum(long proceedsSum) {
        this.proceedsSum = proceedsSum;
    }

    public int getIs_billdate() {
        return is_billdate;
    }

    public void setIs_billdate(int is_billdate) {
        this.is_billdate = is_billdate;
    }

    public int getIs_overtime() {
        return is_overtime;
    }

    public void setIs_overtime(int is_overtime) {
        this.is_overtime = is_overtime;
    }

    public String getCust_phone() {
        return cust_phone;
    }

    public void setCust_phone(String cust_phone) {
        this.cust_phone = cust_phone;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }
}
