/*
 * Carries one employee's identity, role and account flags; fastjson fills it, and other code reads
 * it through the getters, with the id accepting either key spelling. The three int flags default
 * to 0 when absent, so a missing user_status reads as not active, and a missing is_join or
 * is_login reads as not joined or never logged in.
 */
package com.fenlavan.app.identify.entify;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An employee from "getEmployee" / "getEmployeeByRole".
 * user_status 1 is active; is_join / is_login 0 mean not yet joined / never logged in.
 */
public class Employee {
    // the server may name the id "userId" or "user_id"
    @JSONField(alternateNames = {"user_id"})
    private String userId;
    /**
     * u_name and user_name are separate strings; nothing here copies one into the other.
     */
    private String u_name;
    private String user_name;
    private String user_phone;
    /**
     * Kept as text, such as "5" for the driver role named in the driver class note, so it is
     * compared as a string rather than as a number.
     */
    private String role_id;
    private String role_name;
    private int user_status;
    private int is_join;
    private int is_login;
    // 列表中是否勾选（本地状态）
    public boolean isSelcet;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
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

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public int getIs_join() {
        return is_join;
    }

    public void setIs_join(int is_join) {
        this.is_join = is_join;
    }

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }
}
