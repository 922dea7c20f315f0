/*
 * Describes one sub-account entry in a member list: its account or phone, display name, user id,
 * work name, a selection flag and two int type codes. checked starts false and both type codes
 * start at 0, while the four String fields start null. The setters only store values.
 */
package com.fenlavan.app.identify.entify;

public class JoinMember {
    //子账号
    private  String num_pipeline;//账号 /手机号
    private  String user_name;//账号昵称
    private  String user_id;
    private  String work_name;
    /**
     * Starts false, so a newly built entry is unselected until setChecked(true) is called.
     */
    private  boolean checked=false;
    //技师或司机
    private int employee_type=0;
    /**
     * Defaults to 0 like employee_type. No code here gives meaning to its values or checks their
     * range.
     */
    private int pipeline_type=0;

    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNum_pipeline() {
        return num_pipeline;
    }

    public void setNum_pipeline(String num_pipeline) {
        this.num_pipeline = num_pipeline;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getEmployee_type() {
        return employee_type;
    }

    public void setEmployee_type(int employee_type) {
        this.employee_type = employee_type;
    }

    public int getPipeline_type() {
        return pipeline_type;
    }

    public void setPipeline_type(int pipeline_type) {
        this.pipeline_type = pipeline_type;
    }
}
