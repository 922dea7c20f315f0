/*
 * Records one change to an order: who made it (two name fields and a role), a note, the time, and
 * three integer codes. Only getters and setters exist, with no validation, so unset strings and
 * the date stay null and unset ints read as zero.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

/**
 * @group: 订单操作（步骤修改记录）
 */

public class OrderOper {
    private String update_username;
    private String update_role;
    private String user_name;
    private String update_notes;
    /**
     * status and update_status are separate fields; no setter copies one into the other, so a
     * caller must set each one it needs.
     */
    private int status;
    private int update_status;
    private int discard;
    /**
     * The Date reference is stored and returned as is, so changing that object after setting it
     * also changes this record.
     */
    private Date update_time;

    public int getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    public String getUpdate_role() {
        return update_role;
    }

    public void setUpdate_role(String update_role) {
        this.update_role = update_role;
    }

    public String getUpdate_notes() {
        return update_notes;
    }

    public void setUpdate_notes(String update_notes) {
        this.update_notes = update_notes;
    }

    public String getUpdate_username() {
        return update_username;
    }

    public void setUpdate_username(String update_username) {
        this.update_username = update_username;
    }

    public int getDiscard() {
        return discard;
    }

    public void setDiscard(int discard) {
        this.discard = discard;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
