package com.fenlavan.app.identify.entify;

/**
 * The reply envelope of a service: retCode 0 means success, retMsg is the message to show.
 */
public class ModelBaseEntity {
    private int retCode;
    private String retMsg;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
