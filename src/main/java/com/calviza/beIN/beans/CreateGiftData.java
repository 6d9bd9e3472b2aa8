package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gift chosen and its recipient as the friend's details screen collects them: validate_gift
 * checks them, create_gift posts them. The phone code is the recipient country's ("+974"; the
 * request drops the plus). It goes back to the details screen when the gift is changed from the
 * summary, to fill the form again.
 */
public class CreateGiftData implements Parcelable {
    private String giftId, firstName, lastName, mobile, phoneCode, email, confirmEmail;

    public static final Creator<CreateGiftData> CREATOR = new Creator<CreateGiftData>() {
        @Override
        public CreateGiftData createFromParcel(Parcel in) {
            return new CreateGiftData(in);
        }

        @Override
        public CreateGiftData[] newArray(int size) {
            return new CreateGiftData[size];
        }
    };

    public CreateGiftData() {
    }

    protected CreateGiftData(Parcel in) {
        giftId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        mobile = in.readString();
        phoneCode = in.readString();
        email = in.readString();
        confirmEmail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(mobile);
        dest.writeString(phoneCode);
        dest.writeString(email);
        dest.writeString(confirmEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getConfirmEmail() {
        return confirmEmail;
    }

    public void setConfirmEmail(String confirmEmail) {
        this.confirmEmail = confirmEmail;
    }
}
