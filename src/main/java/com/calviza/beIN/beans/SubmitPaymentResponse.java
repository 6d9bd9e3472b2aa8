package com.calviza.beIN.beans;

/**
 * What a buy or pay call answers: the address of the payment page to open.
 */
public class SubmitPaymentResponse {
    private String payment_link;

    public String getPayment_link() {
        return payment_link;
    }

    public void setPayment_link(String payment_link) {
        this.payment_link = payment_link;
    }
}
