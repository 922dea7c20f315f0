/*
 * Holds a worker's name, id and image string as three independent fields with plain getters and
 * setters; nothing checks or links them, and each starts null.
 */
package com.fenlavan.app.identify.entify;

public class OrderNodeWorker {
    private String work_userName;
    private String work_userId;
    /**
     * Kept as an opaque string; no loading or decoding happens here.
     */
    private String work_userImage;


    public String getWork_userName() {
        return work_userName;
    }

    public void setWork_userName(String work_userName) {
        this.work_userName = work_userName;
    }

    public String getWork_userId() {
        return work_userId;
    }

    public void setWork_userId(String work_userId) {
        this.work_userId = work_userId;
    }

    public String getWork_userImage() {
        return work_userImage;
    }

    public void setWork_userImage(String work_userImage) {
        this.work_userImage = work_userImage;
    }
}
