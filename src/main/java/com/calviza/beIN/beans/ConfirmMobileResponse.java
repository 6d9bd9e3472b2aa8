package com.calviza.beIN.beans;

/**
 * Reply of the confirm-by-smartcard calls (mobile and email): whether the value given is the one
 * on the smartcard's record, "1" when it is.
 */
public class ConfirmMobileResponse {
    private String isMatched;

    public String getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(String isMatched) {
        this.isMatched = isMatched;
    }

    @Override
    public String toString() {
        return "ConfirmMobileResponse{" +
                "isMatched='" + isMatched + '\'' +
                '}';
    }
}
