package com.fenlavan.app.identify.entify;

/**
 * An order chosen for a payment, handed from CompanyWaitReceivablesFragment to
 * AddReturnPriceActivity as JSON: order amount and amount still owed (fen).
 */
public class FinanceReturnPriceJsonEntify {
    private String orderId;
    private double orderPrice;
    private double proceedsSum;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getProceedsSum() {
        return proceedsSum;
    }

    public void setProceedsSum(double proceedsSum) {
        this.proceedsSum = proceedsSum;
    }
}
