package com.galvedex.mshop.beans;

/** One specification row of a product: a heading and its value. */
public class ProductDetailFilter {

    private String keys;
    private String values;

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
