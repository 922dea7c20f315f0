/*
 * Mirrors one calculator row using the server's field names, with getters and setters only and no
 * conversion logic. Code that moves rows between this class and CalculatorListViewEntify must
 * convert the price unit and the type of specification itself.
 */
package com.fenlavan.app.identify.entify;

/**
 * One calculator row as the server stores it ("getOrderCalculator" reply, "dataList" of createOrder).
 * unit_price is in fen (yuan × 100); specification is a number kept as text.
 * options (1 rate, 2 amount) and options_value (the profit) come with the rows of a saved order.
 */
public class CalculatorServiceEntify {
    private String content_id;
    private String order_id;
    private String data_content_type;
    private String material;
    private double quantity;
    /**
     * Held as text here but as a double in CalculatorListViewEntify, so converting needs parsing,
     * for example "10" to 10.0.
     */
    private String specification;
    private String unit;
    /**
     * In fen: a row priced at 3.5 yuan is stored as 350.0.
     */
    private double unit_price;
    private int type;
    /**
     * An int left unset keeps 0, which is neither of the two documented options.
     */
    private int options;
    /**
     * Kept as text; its meaning depends on options.
     */
    private String options_value;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getData_content_type() {
        return data_content_type;
    }

    public void setData_content_type(String data_content_type) {
        this.data_content_type = data_content_type;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(double unit_price) {
        this.unit_price = unit_price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public String getOptions_value() {
        return options_value;
    }

    public void setOptions_value(String options_value) {
        this.options_value = options_value;
    }
}
