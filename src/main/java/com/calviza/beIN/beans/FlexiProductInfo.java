package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is paid and what is left of a flexi product: its whole amount, the amount paid so far, the
 * amount still due and the least amount a payment may have, as the server writes them. The *Value
 * getters give the limits as whole amounts for the checks of an amount to pay.
 */
public class FlexiProductInfo implements Parcelable {
    private String productAmount;
    private String paidAmount;
    private String remainingAmount;
    private String minimumPaymentAmount;

    public static final Creator<FlexiProductInfo> CREATOR = new Creator<FlexiProductInfo>() {
        @Override
        public FlexiProductInfo createFromParcel(Parcel in) {
            return new FlexiProductInfo(in);
        }

        @Override
        public FlexiProductInfo[] newArray(int size) {
            return new FlexiProductInfo[size];
        }
    };

    public FlexiProductInfo(String productAmount, String paidAmount, String remainingAmount, String minimumPaymentAmount) {
        this.productAmount = productAmount;
        this.paidAmount = paidAmount;
        this.remainingAmount = remainingAmount;
        this.minimumPaymentAmount = minimumPaymentAmount;
    }

    protected FlexiProductInfo(Parcel in) {
        productAmount = in.readString();
        paidAmount = in.readString();
        remainingAmount = in.readString();
        minimumPaymentAmount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productAmount);
        dest.writeString(paidAmount);
        dest.writeString(remainingAmount);
        dest.writeString(minimumPaymentAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductAmount() {
        return productAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getRemainingAmount() {
        return remainingAmount;
    }

    public String getMinimumPaymentAmount() {
        return minimumPaymentAmount;
    }

    /**
     * The whole amount, rounded down (so an amount up to it never passes it); 0 when not a number.
     */
    public int getProductAmountValue() {
        return (int) Math.floor(number(productAmount));
    }

    /**
     * The least payment, rounded up (so an amount of at least it never falls below it); 0 when not
     * a number.
     */
    public int getMinimumPaymentAmountValue() {
        return (int) Math.ceil(number(minimumPaymentAmount));
    }

    private static double number(String amount) {
        try {
            return Double.parseDouble(amount.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
