/*
 * Reports one employee's workload as a name plus three counters, each with a getter and setter.
 * The counters are primitive ints, so a count missing from the data reads as 0, and sums across
 * employees need no null checks.
 */
package com.fenlavan.app.identify.entify;

/**
 * Work status of one employee ("getfactoryStatusByRole").
 */
public class EmployeeStatus {
    private String user_name;
    // 订单数
    private int orderNum;
    // 流水线数
    private int opipelineNum;
    // 完成步骤数
    private int opNoteNum;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getOpipelineNum() {
        return opipelineNum;
    }

    public void setOpipelineNum(int opipelineNum) {
        this.opipelineNum = opipelineNum;
    }

    public int getOpNoteNum() {
        return opNoteNum;
    }

    public void setOpNoteNum(int opNoteNum) {
        this.opNoteNum = opNoteNum;
    }
}
