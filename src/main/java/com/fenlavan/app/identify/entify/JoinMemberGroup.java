/*
 * Groups a list of JoinMember entries under a group name and id, with two booleans that both start
 * false for the group's select-all state.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

public class JoinMemberGroup {
    private  String group_name;
    private  String group_id;
    /**
     * Starts null until setUser_list is called. The getter returns this same list object, so
     * adding or removing entries through it changes the group's own list.
     */
    private  List<JoinMember> user_list;
    private boolean checkAll=false;
    /**
     * Neither flag is kept in step with the members' checked values or with each other; callers
     * must update them whenever member selections change.
     */
    private  boolean checkAllGray=false;

    public boolean isCheckAllGray() {
        return checkAllGray;
    }

    public void setCheckAllGray(boolean checkAllGray) {
        this.checkAllGray = checkAllGray;
    }

    public boolean isCheckAll() {
        return checkAll;
    }

    public void setCheckAll(boolean checkAll) {
        this.checkAll = checkAll;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public List<JoinMember> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<JoinMember> user_list) {
        this.user_list = user_list;
    }
}
