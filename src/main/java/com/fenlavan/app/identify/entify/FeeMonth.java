package com.fenlavan.app.identify.entify;

/**
 * One month of the sales trend: label, trend (1 up, 2 down, other flat) and amount in fen.
 */
public class FeeMonth {
    private String month;
    private int monthTrend;
    private String monthAmount;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getMonthTrend() {
        return monthTrend;
    }

    public void setMonthTrend(int monthTrend) {
        this.monthTrend = monthTrend;
    }

    public String getMonthAmount() {
        return monthAmount;
    }

    public void setMonthAmount(String monthAmount) {
        this.monthAmount = monthAmount;
    }
}
