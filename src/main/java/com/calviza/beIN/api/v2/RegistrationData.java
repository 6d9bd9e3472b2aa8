package com.calviza.beIN.api.v2;

/**
 * The personal details of a new account that VerifyRegistrationData posts: names, address, city
 * id, date of birth (as JSON text), the enkm of the email step and the mobile and email
 * identifiers of the verified code sessions.
 */
public class RegistrationData {
    private String firstName, middleName, lastName, address, cityId, dobAsAJson, enkm,
            mobileIdentifier, emailIdentifier;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDobAsAJson() {
        return dobAsAJson;
    }

    public void setDobAsAJson(String dobAsAJson) {
        this.dobAsAJson = dobAsAJson;
    }

    public String getEnkm() {
        return enkm;
    }

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }

    public String getMobileIdentifier() {
        return mobileIdentifier;
    }

    public void setMobileIdentifier(String mobileIdentifier) {
        this.mobileIdentifier = mobileIdentifier;
    }

    public String getEmailIdentifier() {
        return emailIdentifier;
    }

    public void setEmailIdentifier(String emailIdentifier) {
        this.emailIdentifier = emailIdentifier;
    }
}
