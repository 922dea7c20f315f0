/*
 * Holds a group member's user id, name and role id, with plain accessors.
 */
package com.fenlavan.app.identify.entify;

/**
 * A member of a work group ("getGroup" user_list).
 */
public class UserInfo {
    private String user_id;
    private String user_name;
    /**
     * role_id is only an id string; nothing here resolves it, so finding the role name means
     * searching the Role list with String.equals.
     */
    private String role_id;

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

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }
}
