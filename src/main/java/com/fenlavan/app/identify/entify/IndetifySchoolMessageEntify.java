package com.fenlavan.app.identify.entify;

/**
 * One line of the live-room chat: the sender part ("name : ", or "" for a notice)
 * and the message text.
 */
public class IndetifySchoolMessageEntify {
    private String nickName = "";
    private String message;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
