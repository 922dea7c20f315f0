/*
 * Holds one driver's id, name and phone. The Java id field is named userId while name and phone
 * keep the underscore style, so fastjson writes mixed key styles when it serializes this object
 * from its getters.
 */
package com.fenlavan.app.identify.entify;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A driver (role 5) from "getEmployeeByRole".
 */
public class DriverInformaition {
    // the server may name the id "userId" or "user_id"
    @JSONField(alternateNames = {"user_id"})
    private String userId;
    private String user_name;
    private String user_phone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }
}
