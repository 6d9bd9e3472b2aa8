package com.calviza.beIN.api;

/**
 * Reply of a send-code request: the identifier of the code session, which the verify and resend
 * calls send back, and the country id the server matched to the number (blank when the reply
 * carries none).
 */
public class SendVerifyResponse {
    private String countryId, identifier;

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "SendVerifyResponse{" +
                "countryId='" + countryId + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
