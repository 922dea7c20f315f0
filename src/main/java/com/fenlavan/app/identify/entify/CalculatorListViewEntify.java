/*
 * Holds one editable material row of the price calculator, with plain getters and setters and no
 * logic. The stored price is never derived here from count, unitPrice or specifications, so
 * whoever edits those must set price again. checkFlag marks the rows picked for deletion.
 */
package com.fenlavan.app.identify.entify;

/**
 * One material row of the price calculator, as shown and edited on screen.
 * unitPrice is in yuan as typed; price = count × unitPrice × specifications.
 */
public class CalculatorListViewEntify {
    // 材料名称
    private String name;
    // 数量
    private double count;
    // 单价（元）
    private double unitPrice;
    // 金额
    private double price;
    // 规格数量
    private double specifications;
    // 单位名称
    private String unit;
    // 所属产品
    private String content_id;
    // 是否选中（删除用）
    private boolean checkFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Stored as given; for example, after setCount(3) the old price remains until this is called.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public double getSpecifications() {
        return specifications;
    }

    public void setSpecifications(double specifications) {
        this.specifications = specifications;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
