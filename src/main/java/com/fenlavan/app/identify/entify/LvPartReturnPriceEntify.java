/*
 * Pairs an order id and an order number with a removeFlag; removeFlag starts true and both Strings
 * start as "".
 */
package com.fenlavan.app.identify.entify;

public class LvPartReturnPriceEntify {
    /**
     * Defaults to true, so each new instance is flagged until setRemoveFlag(false) is called.
     */
    private boolean removeFlag = true;

    private String order_id = "";

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    /**
     * Declared after its accessors, which is allowed in Java. Like order_id, it defaults to "".
     */
    private String order_num = "";

    public boolean isRemoveFlag() {
        return removeFlag;
    }

    public void setRemoveFlag(boolean removeFlag) {
        this.removeFlag = removeFlag;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
