/*
 * Describes a person in a sign-in list: an id, a name, a sign-in time as text, a sex code and an
 * image position that is picked at random the first time it is read.
 */
package com.fenlavan.app.identify.entify;

import com.fenlavan.app.identify.util.ToolUtils;

public class SignPersonBean {
    private String user_id;
    private String user_name;
    private String signinTime;
    private int user_sex;
    /**
     * Zero means not yet chosen; the getter replaces it on first use.
     */
    private int user_img_position;

    /**
     * When the stored position is 0, calls ToolUtils.getIntRandomMethod with 8 if user_sex is 0
     * and with 5 for any other sex value, then keeps the result, so a nonzero pick stays the same
     * on later reads. Storing a nonzero value through setUser_img_position skips the random pick.
     */
    public int getUser_img_position() {
        if (user_img_position==0){
            if (user_sex == 0) {
                user_img_position = ToolUtils.getIntRandomMethod(8);
            } else {
                user_img_position = ToolUtils.getIntRandomMethod(5);
            }
        }
        return user_img_position;
    }

    public void setUser_img_position(int user_img_position) {
        this.user_img_position = user_img_position;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }
}
