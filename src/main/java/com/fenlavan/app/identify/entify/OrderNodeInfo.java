/*
 * Carries the data of one node: item id and name, assigned user, node id, an integer status, a
 * sequence number, a completion time and a list of OrderNodeWorker entries. It has only paired
 * getters and setters with no checks, so reference fields start null and the two ints start at
 * zero until set.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;
import java.util.List;

public class OrderNodeInfo {
    private String item_id;
    private String assign_user;
    private String item_name;
    private String node_id;
    /**
     * Stored as given; no value is checked or interpreted in this class.
     */
    private int node_status;
    private int seq_no;
    private Date complete_time;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show up
     * here.
     */
    private List<OrderNodeWorker> work_userlist;


    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public List<OrderNodeWorker> getWork_userlist() {
        return work_userlist;
    }

    public void setWork_userlist(List<OrderNodeWorker> work_userlist) {
        this.work_userlist = work_userlist;
    }

    public String getAssign_user() {
        return assign_user;
    }

    public void setAssign_user(String assign_user) {
        this.assign_user = assign_user;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public Date getComplete_time() {
        return complete_time;
    }

    public void setComplete_time(Date complete_time) {
        this.complete_time = complete_time;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public int getNode_status() {
        return node_status;
    }

    public void setNode_status(int node_status) {
        this.node_status = node_status;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }
}
