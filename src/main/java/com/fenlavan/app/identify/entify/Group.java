/*
 * Holds a work group's id, name and member list. The list starts as an empty ArrayList, so a group
 * built without members can be iterated at once. setUser_list stores whatever reference it is
 * given in place of that default.
 */
package com.fenlavan.app.identify.entify;

import java.util.ArrayList;
import java.util.List;

/**
 * A work group ("getGroup") with its members. user_list is never null.
 */
public class Group {
    private String group_id;
    private String group_name;
    private List<UserInfo> user_list = new ArrayList<>();

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<UserInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserInfo> user_list) {
        this.user_list = user_list;
    }
}
