/*
 * Holds one customer's outstanding amount: an id, a name, a sum as a double and a rank kept as
 * text. Fields start as null or 0.0.
 */
package com.fenlavan.app.identify.entify;

public class WaitReceivablesEntify {
    private String cust_id;
    private String cust_name;
    /**
     * A double, so summed amounts can show binary rounding digits when printed without formatting.
     */
    private double proceedsSum;
    private String rank;

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public double getProceedsSum() {
        return proceedsSum;
    }

    public void setProceedsSum(double proceedsSum) {
        this.proceedsSum = proceedsSum;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
