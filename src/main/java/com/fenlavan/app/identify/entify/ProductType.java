/*
 * Pairs a product type id with its display name; both Strings are null until set and come back
 * unchanged.
 */
package com.fenlavan.app.identify.entify;

/**
 * A product type of the factory ("getProductType").
 */
public class ProductType {
    private String type_id;
    private String type_name;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
