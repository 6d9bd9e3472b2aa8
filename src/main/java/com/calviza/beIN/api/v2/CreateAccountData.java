/*
 * Holds the fields of a new account as plain strings: each setter stores its value unchanged and
 * each getter returns it, with no checks or conversion in between.
 */
package com.calviza.beIN.api.v2;

/**
 * The sign-in details and consents of a new account that CreateAccount posts. The consent flags
 * are "1" or "0"; enkm is the value of the personal-details step.
 */
public class CreateAccountData {
    /**
     * Every field starts null until its setter runs. Nothing here compares password with
     * confirmPassword or keeps the consent flags to "1" or "0", so those rules rest with whoever
     * fills the object.
     */
    private String username, password, confirmPassword, newsLetter, specialOffers,
            termsConditions, enkm;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getNewsLetter() {
        return newsLetter;
    }

    public void setNewsLetter(String newsLetter) {
        this.newsLetter = newsLetter;
    }

    public String getSpecialOffers() {
        return specialOffers;
    }

    public void setSpecialOffers(String specialOffers) {
        this.specialOffers = specialOffers;
    }

    public String getTermsConditions() {
        return termsConditions;
    }

    public void setTermsConditions(String termsConditions) {
        this.termsConditions = termsConditions;
    }

    public String getEnkm() {
        return enkm;
    }

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }
}
