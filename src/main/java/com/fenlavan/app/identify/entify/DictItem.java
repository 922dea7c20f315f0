package com.fenlavan.app.identify.entify;

/**
 * One entry of a dictionary ("getDictItem"), e.g. a unit: shown name and stored value.
 */
public class DictItem {
    private String item_name;
    private String item_value;

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_value() {
        return item_value;
    }

    public void setItem_value(String item_value) {
        this.item_value = item_value;
    }
}
