package com.calviza.beIN.beans;

/**
 * What save_customer answers: the id of the saved customer, and the keys (enk, enkm) that name
 * this save in the calls that follow.
 */
public class CustomerResponse {
    private String id, enk, enkm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnk() {
        return enk;
    }

    public void setEnk(String enk) {
        this.enk = enk;
    }

    public String getEnkm() {
        return enkm;
    }

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }
}
