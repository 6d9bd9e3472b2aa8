/*
 * Holds two strings set only through setters and copies them between screens as a Parcelable,
 * nested in PaymentOptions.
 */
package com.calviza.beIN.beans.payment.options;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The VAT of a purchase's payment options: its percentage, as a number and as shown.
 */
public class VatInfo implements Parcelable {
    private String percentage, percentageDisplay;

    /**
     * Used by the PaymentOptions Parcel constructor, which reads a VatInfo with this class's
     * loader.
     */
    public static final Creator<VatInfo> CREATOR = new Creator<VatInfo>() {
        @Override
        public VatInfo createFromParcel(Parcel in) {
            return new VatInfo(in);
        }

        @Override
        public VatInfo[] newArray(int size) {
            return new VatInfo[size];
        }
    };

    public VatInfo() {
    }

    protected VatInfo(Parcel in) {
        // Read in the order writeToParcel writes them, percentage first; swapping either side
        // would swap the two values.
        percentage = in.readString();
        percentageDisplay = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset value round-trips as null.
        dest.writeString(percentage);
        dest.writeString(percentageDisplay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setPercentageDisplay(String percentageDisplay) {
        this.percentageDisplay = percentageDisplay;
    }
}
