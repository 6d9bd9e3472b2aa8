package com.calviza.beIN.beans;

/**
 * What a call that adds a payment option answers: the address of the page where the card is
 * entered.
 */
public class AddPaymentOptionResponse {
    private String payment_link;

    public String getPayment_link() {
        return payment_link;
    }

    public void setPayment_link(String payment_link) {
        this.payment_link = payment_link;
    }
}
