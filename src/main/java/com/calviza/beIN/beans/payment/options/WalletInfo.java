/*
 * Holds the wallet's balance text and an availability flag, set through setters and copied between
 * screens as a Parcelable. It is nested in PaymentOptions, whose hasOptions counts the wallet only
 * when the flag is true.
 */
package com.calviza.beIN.beans.payment.options;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the wallet can pay for a purchase, and its balance.
 */
public class WalletInfo implements Parcelable {
    /**
     * Kept as text and never parsed here; a caller that needs a number must parse it and handle
     * null.
     */
    private String actualBalance;
    private boolean isWalletAvailable;

    public static final Creator<WalletInfo> CREATOR = new Creator<WalletInfo>() {
        @Override
        public WalletInfo createFromParcel(Parcel in) {
            return new WalletInfo(in);
        }

        @Override
        public WalletInfo[] newArray(int size) {
            return new WalletInfo[size];
        }
    };

    public WalletInfo() {
    }

    protected WalletInfo(Parcel in) {
        // The balance comes first, then the flag as one byte, matching writeToParcel; a non-zero
        // byte reads as true.
        actualBalance = in.readString();
        isWalletAvailable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actualBalance);
        dest.writeByte((byte) (isWalletAvailable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActualBalance() {
        return actualBalance;
    }

    public void setActualBalance(String actualBalance) {
        this.actualBalance = actualBalance;
    }

    public boolean isWalletAvailable() {
        return isWalletAvailable;
    }

    public void setIsWalletAvailable(boolean isWalletAvailable) {
        this.isWalletAvailable = isWalletAvailable;
    }
}
