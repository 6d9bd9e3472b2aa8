/*
 * Holds a flexi product's id and display name, fixed when it is built, plus a selected flag that a
 * list can flip; all three cross a Parcel, the flag as one byte after the two strings.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product of a smartcard that is paid in parts (flexi): its id and the name shown, and whether
 * it is the one picked in the list.
 */
public class FlexiProduct implements Parcelable {
    private String productID;
    private String displayName;
    /**
     * The public constructor does not set this, so a new product starts unselected; only
     * setSelected or a Parcel read changes it.
     */
    private boolean isSelected;

    public static final Creator<FlexiProduct> CREATOR = new Creator<FlexiProduct>() {
        @Override
        public FlexiProduct createFromParcel(Parcel in) {
            return new FlexiProduct(in);
        }

        @Override
        public FlexiProduct[] newArray(int size) {
            return new FlexiProduct[size];
        }
    };

    public FlexiProduct(String productID, String displayName) {
        this.productID = productID;
        this.displayName = displayName;
    }

    /**
     * Reads in writeToParcel's order: the id, then the name, then the flag byte, where any
     * non-zero byte counts as selected.
     */
    protected FlexiProduct(Parcel in) {
        productID = in.readString();
        displayName = in.readString();
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productID);
        dest.writeString(displayName);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductID() {
        return productID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
