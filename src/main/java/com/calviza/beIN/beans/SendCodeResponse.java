package com.calviza.beIN.beans;

/**
 * The enk value returned when a password-reset code is sent; the code check sends it back.
 */
public class SendCodeResponse {
    private String enk;

    public String getEnk() {
        return enk;
    }

    public void setEnk(String enk) {
        this.enk = enk;
    }

    @Override
    public String toString() {
        return "SendCodeResponse{" +
                "enk='" + enk + '\'' +
                '}';
    }
}
