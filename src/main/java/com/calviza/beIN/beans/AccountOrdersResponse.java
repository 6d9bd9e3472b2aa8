package com.calviza.beIN.beans;

/**
 * One order of the account's order history (get_account_orders): its date (dd-MM-yyyy), product,
 * title, smartcard number and amount, all as the server's text.
 */
public class AccountOrdersResponse {
    private String date;
    private String product;
    private String title;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
