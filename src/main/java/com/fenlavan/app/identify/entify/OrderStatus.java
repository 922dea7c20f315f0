/*
 * Pairs a status name with a count and an integer color.
 */
package com.fenlavan.app.identify.entify;

//订单状态
public class OrderStatus {

    private String status_name;
    private int order_num;
    private int color;

    /**
     * With only this constructor declared, Java supplies no no-arg one, so every instance needs a
     * name and count; color is not set here and stays 0 until setColor.
     */
    public OrderStatus(String name,int order_num){
        this.status_name=name;
        this.order_num=order_num;
    }

   public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
