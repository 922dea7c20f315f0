/*
 * Holds one named group: a list of CalculatorListViewEntify items, an amount, a check count and a
 * visibility flag. setList copies items into the group's own list, so the reference returned by
 * getList never changes.
 */
package com.fenlavan.app.identify.entify;

import java.util.ArrayList;
import java.util.List;

public class CalculatorXrvEntify {

    private String name = "";
    private List<CalculatorListViewEntify> list = new ArrayList<>();
    private double price = 0.0;//金额
    /**
     * Stored separately from the list. It keeps its last set value even when the list changes.
     */
    private int checkCount = 0;
    private boolean goneOrVisiable = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CalculatorListViewEntify> getList() {
        return list;
    }

    public void setList(List<CalculatorListViewEntify> list) {
        // Because clear runs before addAll, passing the list from getList leaves it empty, and
        // passing null makes addAll throw.
        this.list.clear();
        this.list.addAll(list);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public boolean isGoneOrVisiable() {
        return goneOrVisiable;
    }

    public void setGoneOrVisiable(boolean goneOrVisiable) {
        this.goneOrVisiable = goneOrVisiable;
    }
}
