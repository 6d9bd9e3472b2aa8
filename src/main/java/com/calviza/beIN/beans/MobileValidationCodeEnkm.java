package com.calviza.beIN.beans;

/**
 * The enkm value that a successful verification step returns; the next registration step sends
 * it back.
 */
public class MobileValidationCodeEnkm {
    private String enkm;

    public String getEnkm() {
        return enkm;
    }

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }

    @Override
    public String toString() {
        return "MobileValidationCodeEnkm{" +
                "enkm='" + enkm + '\'' +
                '}';
    }
}
