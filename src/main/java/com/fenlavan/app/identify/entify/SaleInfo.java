/*
 * Holds a total order count, a yearMonth string and a list of SaleType entries, with plain
 * accessors only.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

public class SaleInfo {

    /**
     * Reads as 0 until setOrderAll is called; the setter's lowercase parameter reaches this field
     * without this.
     */
    private int OrderAll;



    private List<SaleType> typeList;
    private String yearMonth;

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public List<SaleType> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<SaleType> typeList) {
        this.typeList = typeList;
    }

    public int getOrderAll() {
        return OrderAll;
    }

    public void setOrderAll(int orderAll) {
        OrderAll = orderAll;
    }
}
