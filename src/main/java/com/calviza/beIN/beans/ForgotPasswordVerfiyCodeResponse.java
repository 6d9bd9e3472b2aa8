package com.calviza.beIN.beans;

/**
 * Reply of the password-reset code check: the account's username and the enk and enkm values for
 * the reset step.
 */
public class ForgotPasswordVerfiyCodeResponse {
    private String username, enk, enkm;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    @Override
    public String toString() {
        return "ForgotPasswordVerfiyCodeResponse{" +
                "username='" + username + '\'' +
                ", enk='" + enk + '\'' +
                ", enkm='" + enkm + '\'' +
                '}';
    }
}
