/*
 * Holds one sales category for display: a color as an int, a name, a percentage kept as text and
 * an ordering number, each read and written through plain getters and setters with no checks.
 */
package com.fenlavan.app.identify.entify;

public class SaleType {
    private int color;
    private String type_name;
    /**
     * Kept as a String, so any parsing or formatting of the percentage is left to the caller.
     */
    private String typePercent;
    private int typeOrder;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getTypePercent() {
        return typePercent;
    }

    public void setTypePercent(String typePercent) {
        this.typePercent = typePercent;
    }

    public int getTypeOrder() {
        return typeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        this.typeOrder = typeOrder;
    }
}
