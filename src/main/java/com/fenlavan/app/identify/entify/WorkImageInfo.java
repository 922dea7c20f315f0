/*
 * Pairs an image string with a user name; both fields start as null, unlike WorkImages, whose same
 * two fields start as empty strings.
 */
package com.fenlavan.app.identify.entify;

public class WorkImageInfo {
    private String work_image;
    private String work_username;

    public String getWork_image() {
        return work_image;
    }

    public void setWork_image(String work_image) {
        this.work_image = work_image;
    }

    public String getWork_username() {
        return work_username;
    }

    public void setWork_username(String work_username) {
        this.work_username = work_username;
    }
}
