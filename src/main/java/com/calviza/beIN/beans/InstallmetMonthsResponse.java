/*
 * Holds one installment month as text values, a wallet amount as a number and a picked flag. An
 * item is built empty and filled through its setters, then carried between screens in a Parcel
 * that keeps the order of the six values.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installment month that can be paid: its id, the text shown for it, its amount and the plan
 * it belongs to, the wallet amount that can go towards it, and whether it is the one picked.
 */
public class InstallmetMonthsResponse implements Parcelable {
    private String ID;
    private String displayText;
    private String amount;
    private String plan;
    /**
     * Kept as a double, unlike amount, which stays the server's text; it is 0.0 until set.
     */
    private double walletAmount;
    /**
     * Neither the no-arg constructor nor any setter but setSelected sets this, so a new item
     * starts unpicked.
     */
    private boolean isSelected;

    public static final Creator<InstallmetMonthsResponse> CREATOR = new Creator<InstallmetMonthsResponse>() {
        @Override
        public InstallmetMonthsResponse createFromParcel(Parcel in) {
            return new InstallmetMonthsResponse(in);
        }

        @Override
        public InstallmetMonthsResponse[] newArray(int size) {
            return new InstallmetMonthsResponse[size];
        }
    };

    /**
     * Builds an item with every text value null, ready to be filled field by field.
     */
    public InstallmetMonthsResponse() {
    }

    protected InstallmetMonthsResponse(Parcel in) {
        ID = in.readString();
        displayText = in.readString();
        amount = in.readString();
        plan = in.readString();
        // The wallet amount is read as a double and then the flag as one byte, at the same
        // positions where writeToParcel wrote them; reading them in another order would misread
        // both.
        walletAmount = in.readDouble();
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(displayText);
        dest.writeString(amount);
        dest.writeString(plan);
        dest.writeDouble(walletAmount);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(double walletAmount) {
        this.walletAmount = walletAmount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
