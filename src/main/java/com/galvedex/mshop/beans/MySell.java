/*
 * Gson target for one sale row. All seven fields are strings set from the matching JSON keys, so
 * price and earn are shown exactly as received.
 */
package com.galvedex.mshop.beans;

/** A vendor's sale, an item of data of api_my_sell.php. */
public class MySell {

    private String image;
    private String name;
    private String date;
    private String order_id;
    private String design_id;
    private String price;
    private String earn;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getDesign_id() {
        return design_id;
    }

    public String getPrice() {
        return price;
    }

    public String getEarn() {
        return earn;
    }
}
