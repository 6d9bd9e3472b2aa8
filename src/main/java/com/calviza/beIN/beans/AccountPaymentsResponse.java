package com.calviza.beIN.beans;

/**
 * One payment of the account's payment history (get_account_payments): its date (dd-MM-yyyy),
 * product, payment method, smartcard number and amount, all as the server's text.
 */
public class AccountPaymentsResponse {
    private String date;
    private String product;
    private String paymentMethod;
    private String smartCardNumber;
    private String amount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getSmartCardNumber() {
        return smartCardNumber;
    }

    public void setSmartCardNumber(String smartCardNumber) {
        this.smartCardNumber = smartCardNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
