/*
 * Holds the data of a smart card verification step: card fields, mobile and email with their
 * codes, login fields, country data and display placeholders. Fields are plain strings plus one
 * nested CountryLookupItem, set and read through getter and setter pairs. The class moves between
 * Android components as a Parcel: writeToParcel writes seventeen values and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. toString lists every
 * field for logging or inspection.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class VerificationCodeForSmartCardResponse implements Parcelable {
    /**
     * The fifteen String fields below are written and read in declaration order, so a new field
     * has to go in at the same position in both writeToParcel and the Parcel constructor.
     */
    private String Smartcardnumber;
    private String Smartcard;
    private String STBCode;
    private String MobileNumber;
    private String MobileCode;
    private String EmailAddress;
    private String EmailCode;
    private String Username;
    private String Password;
    private String ConfirmPassword;
    private String CountryCode;

    private String MobilePlaceHolder;
    private String EmailPlaceHolder;
    private String PhoneCode;
    private String ValidationType;

    /**
     * Nested Parcelable, written with writeParcelable and restored with CountryLookupItem's class
     * loader; it stays null unless set.
     */
    private CountryLookupItem userCountry;
    private String enkm;

    /**
     * Android uses CREATOR to rebuild instances; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<VerificationCodeForSmartCardResponse> CREATOR = new Parcelable.Creator<VerificationCodeForSmartCardResponse>() {
        @Override
        public VerificationCodeForSmartCardResponse createFromParcel(Parcel in) {
            return new VerificationCodeForSmartCardResponse(in);
        }

        @Override
        public VerificationCodeForSmartCardResponse[] newArray(int size) {
            return new VerificationCodeForSmartCardResponse[size];
        }
    };

    /**
     * Reads the values exactly in writeToParcel's order: fifteen strings, then userCountry, then
     * enkm. A mismatch shifts every later field, so both methods must change together.
     */
    protected VerificationCodeForSmartCardResponse(Parcel in) {
        Smartcardnumber = in.readString();
        Smartcard = in.readString();
        STBCode = in.readString();
        MobileNumber = in.readString();
        MobileCode = in.readString();
        EmailAddress = in.readString();
        EmailCode = in.readString();
        Username = in.readString();
        Password = in.readString();
        ConfirmPassword = in.readString();
        CountryCode = in.readString();
        MobilePlaceHolder = in.readString();
        EmailPlaceHolder = in.readString();
        PhoneCode = in.readString();
        ValidationType = in.readString();
        // The class loader lets the Parcel instantiate the CountryLookupItem class it finds named
        // in the data.
        userCountry = in.readParcelable(CountryLookupItem.class.getClassLoader());
        // Read last because writeToParcel writes it after userCountry.
        enkm = in.readString();
    }

    public CountryLookupItem getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(CountryLookupItem userCountry) {
        this.userCountry = userCountry;
    }

    public String getSmartcardnumber() {
        return Smartcardnumber;
    }

    public void setSmartcardnumber(String smartcardnumber) {
        Smartcardnumber = smartcardnumber;
    }

    public String getSmartcard() {
        return Smartcard;
    }

    public void setSmartcard(String smartcard) {
        Smartcard = smartcard;
    }

    public String getSTBCode() {
        return STBCode;
    }

    /**
     * Uses this. because the parameter has the same name as the field; the other setters take
     * lowercase parameters, so their plain assignment already reaches the capitalized field.
     */
    public void setSTBCode(String STBCode) {
        this.STBCode = STBCode;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getMobileCode() {
        return MobileCode;
    }

    public void setMobileCode(String mobileCode) {
        MobileCode = mobileCode;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public String getEmailCode() {
        return EmailCode;
    }

    public void setEmailCode(String emailCode) {
        EmailCode = emailCode;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getConfirmPassword() {
        return ConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getMobilePlaceHolder() {
        return MobilePlaceHolder;
    }

    public void setMobilePlaceHolder(String mobilePlaceHolder) {
        MobilePlaceHolder = mobilePlaceHolder;
    }

    public String getEmailPlaceHolder() {
        return EmailPlaceHolder;
    }

    public void setEmailPlaceHolder(String emailPlaceHolder) {
        EmailPlaceHolder = emailPlaceHolder;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        PhoneCode = phoneCode;
    }

    public String getValidationType() {
        return ValidationType;
    }

    public void setValidationType(String validationType) {
        ValidationType = validationType;
    }

    /**
     * Leaves every field null, for callers that fill the object through setters.
     */
    public VerificationCodeForSmartCardResponse() {}

    public void setEnkm(String enkm) {
        this.enkm = enkm;
    }

    public String getEnkm() {
        return enkm;
    }

    @Override
    public String toString() {
        // Wraps each string value in single quotes and prints null as the text null, so an unset
        // Username appears as Username='null'; userCountry is printed unquoted, through its own
        // toString when set.
        return "VerificationCodeForSmartCardResponse{" +
                "Smartcardnumber='" + Smartcardnumber + '\'' +
                ", Smartcard='" + Smartcard + '\'' +
                ", STBCode='" + STBCode + '\'' +
                ", MobileNumber='" + MobileNumber + '\'' +
                ", MobileCode='" + MobileCode + '\'' +
                ", EmailAddress='" + EmailAddress + '\'' +
                ", EmailCode='" + EmailCode + '\'' +
                ", Username='" + Username + '\'' +
                ", Password='" + Password + '\'' +
                ", ConfirmPassword='" + ConfirmPassword + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", MobilePlaceHolder='" + MobilePlaceHolder + '\'' +
                ", EmailPlaceHolder='" + EmailPlaceHolder + '\'' +
                ", PhoneCode='" + PhoneCode + '\'' +
                ", ValidationType='" + ValidationType + '\'' +
                ", userCountry=" + userCountry +
                ", enkm='" + enkm + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes the seventeen values in the order the Parcel constructor reads them; null strings
        // are allowed and read back as null.
        dest.writeString(this.Smartcardnumber);
        dest.writeString(this.Smartcard);
        dest.writeString(this.STBCode);
        dest.writeString(this.MobileNumber);
        dest.writeString(this.MobileCode);
        dest.writeString(this.EmailAddress);
        dest.writeString(this.EmailCode);
        dest.writeString(this.Username);
        dest.writeString(this.Password);
        dest.writeString(this.ConfirmPassword);
        dest.writeString(this.CountryCode);
        dest.writeString(this.MobilePlaceHolder);
        dest.writeString(this.EmailPlaceHolder);
        dest.writeString(this.PhoneCode);
        dest.writeString(this.ValidationType);
        // Passes the caller's flags on to the nested object; writeParcelable also records the
        // class so the reader can rebuild it.
        dest.writeParcelable(this.userCountry, flags);
        dest.writeString(this.enkm);
    }
}
