// Stand-in for the Razorpay payment gateway's Checkout (a billing service, not rebuilt here).
// It never takes a payment: open() reports a failed payment to the activity at once.
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {

    public void setKeyID(String keyId) {
    }

    public void open(Activity activity, JSONObject options) {
        ((PaymentResultListener) activity).onPaymentError(0, "Payment not taken: the gateway is a stand-in");
    }
}
