/*
 * Gson target for the product detail object. price is parsed as a float, while product_id stays a
 * string.
 */
package com.galvedex.mshop.beans;

/** A product's detail, data[0] of api_product_detail.php. */
public class ProductDetail {

    private String name;
    private float price;
    private String product_id;

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }
}
