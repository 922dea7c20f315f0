/*
 * Holds one notice: its creator's id and name, factory id, notice id, image, text, title, content,
 * an int type, and send time, title and note. Every String starts as "", notice_type starts at 0,
 * and create_time starts as null. The accessors only store and return values.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

/**通知实体
 */
public class NoticeDetailsEntify {
    /**
     * create_time is the only field that is null by default, so code that formats it must check
     * for null. By contrast, send_time is kept as a String.
     */
    private  Date create_time=null;
    private  String create_user = "";

    private  String create_username = "";

    private  String factory_id = "";

    private  String notice_id = "";

    private  String notice_image = "";
    private   String notice_text = "";

    private String notice_title = "";
    /**
     * Defaults to 0. Its values are stored and returned without any interpretation or range check
     * here.
     */
    private int notice_type = 0;
    private String send_time = "";
    private String send_title="";
    private String send_note= "";
    private String notice_content = "";

    /**
     * An explicit public no-argument constructor. Adding another constructor would remove Java's
     * implicit one, but this one remains and keeps all the field defaults.
     */
    public NoticeDetailsEntify() {
    }

    public String getSend_title() {
        return send_title;
    }

    public void setSend_title(String send_title) {
        this.send_title = send_title;
    }

    public String getSend_note() {
        return send_note;
    }

    public void setSend_note(String send_note) {
        this.send_note = send_note;
    }

    /**
     * Returns the stored Date object itself. Date is mutable, so a caller that changes the
     * returned object also changes this notice's value.
     */
    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }


    public String getCreate_user() {
        return create_user;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public String getCreate_username() {
        return create_username;
    }

    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }

    public String getFactory_id() {
        return factory_id;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getNotice_image() {
        return notice_image;
    }

    public void setNotice_image(String notice_image) {
        this.notice_image = notice_image;
    }

    public String getNotice_text() {
        return notice_text;
    }

    public void setNotice_text(String notice_text) {
        this.notice_text = notice_text;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }
}
