package com.galvedex.mshop.beans;

/** One image of a product, an item of images of api_product_detail.php. */
public class ProductImages {

    private String main;

    public String getMain() {
        return main;
    }
}
