/*
 * Holds one reminder item's id, name, time and on/off flag, with plain accessors and no
 * validation.
 */
package com.fenlavan.app.identify.entify;

/**
 * A reminder setting ("getRemindProject"): is_open 1 means on, remind_time is "HH:mm".
 */
public class RemindInfo {
    private String item_id;
    private String item_name;
    /**
     * remind_time stays a String; nothing here checks that it follows the "HH:mm" form, so parsing
     * code must handle bad input.
     */
    private String remind_time;
    /**
     * When unset, is_open reads 0 and so counts as off.
     */
    private int is_open;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }
}
