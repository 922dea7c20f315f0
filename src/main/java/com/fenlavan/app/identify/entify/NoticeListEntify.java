/*
 * Holds one notice row as plain fields, each with a getter and setter; nothing is derived or
 * checked, so values read back exactly as they were set.
 */
package com.fenlavan.app.identify.entify;

/**
 * A row of "getFactoryNoticeList". notice_type 1 is a draft, 2 a company notice, other a system one.
 */
public class NoticeListEntify {
    /**
     * The String fields start null until set; send_time stays a String, so no date parsing happens
     * here.
     */
    private String notice_id;
    private String notice_title;
    private String create_username;
    private String send_time;
    /**
     * notice_type is a primitive int, so an unset value reads as 0, which is neither 1 nor 2 and
     * therefore falls into the "other" case.
     */
    private int notice_type;

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public String getCreate_username() {
        return create_username;
    }

    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }
}
