/*
 * Gson target for one purchased-design row, filled from the JSON keys of the same names and read
 * only through getters. price is parsed as a float, while the other seven values stay strings.
 */
package com.galvedex.mshop.beans;

/** A bought design, an item of data of api_my_download.php. */
public class Download {

    private String name;
    private float price;
    private String date;
    private String order_id;
    private String design_id;
    private String payment_by;
    private String download_link;
    private String image;

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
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

    public String getPayment_by() {
        return payment_by;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getImage() {
        return image;
    }
}
