// Stand-in for the Razorpay payment gateway's result callback (a billing service, not rebuilt here).
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
