/*
 * Carries a phone number, three int flags and a date string, all starting at 0 or empty, so unset
 * fields never read as null.
 */
package com.fenlavan.app.identify.entify;

public class UdenEntify {
    private String tel_no = "";
    private int ud_ycbf_flag = 0;
    private int ud_status = 0;
    private int ud_sybs_flag = 0;
    private String NowDate = "";

    public String getNowDate() {
        return NowDate;
    }

    public void setNowDate(String nowDate) {
        // The field name starts with a capital letter, so the assignment needs no this prefix to
        // stay apart from the parameter nowDate.
        NowDate = nowDate;
    }

    public String getTel_no() {
        return tel_no;
    }

    public void setTel_no(String tel_no) {
        this.tel_no = tel_no;
    }

    public int getUd_ycbf_flag() {
        return ud_ycbf_flag;
    }

    public void setUd_ycbf_flag(int ud_ycbf_flag) {
        this.ud_ycbf_flag = ud_ycbf_flag;
    }

    public int getUd_status() {
        return ud_status;
    }

    public void setUd_status(int ud_status) {
        this.ud_status = ud_status;
    }

    public int getUd_sybs_flag() {
        return ud_sybs_flag;
    }

    public void setUd_sybs_flag(int ud_sybs_flag) {
        this.ud_sybs_flag = ud_sybs_flag;
    }
}
