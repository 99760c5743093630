package com.galvedex.mshop.beans;

/** A cart row, an item of data of api_list_cart.php and api_del_cart.php. */
public class Cart {

    private String cart_id;
    private String product_id;
    private String name;
    private String price;
    private String image;

    public String getCart_id() {
        return cart_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
