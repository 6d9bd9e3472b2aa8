/*
 * Holds a sign-in reply for callers to read: setters fill the token, customer id and VAT info, and
 * getters return them as set, null until then.
 */
package com.calviza.beIN.beans;

/**
 * Reply of a sign-in: the access token, the customer id and the VAT info of the account's country.
 */
public class LoginResponse {
    private String access_token, customer_id;
    private VatInfo vatInfo;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public VatInfo getVatInfo() {
        return vatInfo;
    }

    public void setVatInfo(VatInfo vatInfo) {
        this.vatInfo = vatInfo;
    }

    @Override
    public String toString() {
        // Prints the token and customer id verbatim, and vatInfo through its own toString, or
        // "null" when unset.
        return "LoginResponse{" +
                "access_token='" + access_token + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", vatInfo=" + vatInfo +
                '}';
    }
}
