/*
 * Gson target for one wallet history row, mapped from JSON keys of the same names. The amount is
 * kept as the string amt.
 */
package com.galvedex.mshop.beans;

/** A wallet history row, an item of data of api_wallet_history.php. */
public class PaymentHistory {

    private String notes;
    private String date;
    private String pay_id;
    private String amt;
    private String status_name;

    public String getNotes() {
        return notes;
    }

    public String getDate() {
        return date;
    }

    public String getPay_id() {
        return pay_id;
    }

    public String getAmt() {
        return amt;
    }

    public String getStatus_name() {
        return status_name;
    }
}
