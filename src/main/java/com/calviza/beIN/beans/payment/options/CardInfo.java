package com.calviza.beIN.beans.payment.options;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved card that can pay: its id, type, caption (e.g. the masked number), expiry, payment type
 * and whether it is the default one.
 */
public class CardInfo implements Parcelable {
    private String cardID, cardType, caption, expiry, paymentType;
    private boolean isDefault;

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    public CardInfo() {
    }

    protected CardInfo(Parcel in) {
        cardID = in.readString();
        cardType = in.readString();
        caption = in.readString();
        expiry = in.readString();
        paymentType = in.readString();
        isDefault = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardID);
        dest.writeString(cardType);
        dest.writeString(caption);
        dest.writeString(expiry);
        dest.writeString(paymentType);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setIsDefult(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
