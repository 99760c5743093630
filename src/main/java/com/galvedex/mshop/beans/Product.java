package com.galvedex.mshop.beans;

/** A product in a list, an item of data of api_products.php and api_products_search.php. */
public class Product {

    private String name;
    private String price;
    private int product_id;
    private String thumb_name;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getThumb_name() {
        return thumb_name;
    }
}
