/*
 * Gson target for one design row of the vendor's list. Its six values are kept as strings, filled
 * by JSON key name, and there are no setters.
 */
package com.galvedex.mshop.beans;

/** A vendor's design, an item of data of api_manage_product.php. */
public class ManageProduct {

    private String image;
    private String name;
    private String date;
    private String product_id;
    private String status_name;
    private String comment;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getComment() {
        return comment;
    }
}
