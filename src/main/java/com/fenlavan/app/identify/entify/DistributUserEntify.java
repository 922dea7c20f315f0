/*
 * Holds a distribut_user id with its name and phone, plus an int cust_show, all read and written
 * through plain accessors.
 */
package com.fenlavan.app.identify.entify;

public class DistributUserEntify {
    /**
     * The strings have no initial value and read as null until set; cust_show starts at 0.
     */
    private String distribut_user;
    private String distribut_user_name;
    private String distribut_user_phone;
    private int cust_show;
    public String getDistribut_user() {
        return distribut_user;
    }

    public void setDistribut_user(String distribut_user) {
        this.distribut_user = distribut_user;
    }

    public String getDistribut_user_name() {
        return distribut_user_name;
    }

    public void setDistribut_user_name(String distribut_user_name) {
        this.distribut_user_name = distribut_user_name;
    }

    public String getDistribut_user_phone() {
        return distribut_user_phone;
    }

    public void setDistribut_user_phone(String distribut_user_phone) {
        this.distribut_user_phone = distribut_user_phone;
    }

    public int getCust_show() {
        return cust_show;
    }

    public void setCust_show(int cust_show) {
        this.cust_show = cust_show;
    }
}
