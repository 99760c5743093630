package com.galvedex.mshop.beans;

/** A vendor's withdrawal, an item of data of api_withdrawal_history.php. */
public class Withdrawals {

    private String date;
    private String comment;
    private String amount;

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getAmount() {
        return amount;
    }
}
