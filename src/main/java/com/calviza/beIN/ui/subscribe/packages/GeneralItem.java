/*
 * Holds the display values shared by sellable items and carries them through a Parcel. Values are
 * read back by position, so the Parcel constructor and writeToParcel must keep the same field
 * order. CREATOR builds plain GeneralItem objects from that data.
 */
package com.calviza.beIN.ui.subscribe.packages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every sellable item shows in a list, a details dialog or a summary row: name, description,
 * price with its unit, the discount (amount and percent, "0" when there is none) and whether the
 * user has selected it.
 */
public class GeneralItem implements Parcelable {
    private String displayName, description, unit;
    /**
     * Defaults are an empty price and "0" for both discounts, meaning none; the details dialog
     * treats a non-numeric discount amount as no discount.
     */
    private String price = "";
    private String discountAmount = "0", discountP = "0";
    /**
     * Selection flag set by the lists; it is parcelled along with the display values.
     */
    private boolean selected;

    public static final Creator<GeneralItem> CREATOR = new Creator<GeneralItem>() {
        @Override
        public GeneralItem createFromParcel(Parcel in) {
            return new GeneralItem(in);
        }

        @Override
        public GeneralItem[] newArray(int size) {
            return new GeneralItem[size];
        }
    };

    public GeneralItem() {
    }

    /**
     * Reads the values in the order writeToParcel writes them; subclasses read theirs after these.
     */
    protected GeneralItem(Parcel in) {
        displayName = in.readString();
        description = in.readString();
        unit = in.readString();
        price = in.readString();
        discountAmount = in.readString();
        discountP = in.readString();
        // The flag travels as one byte, 1 for selected, and any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(description);
        dest.writeString(unit);
        dest.writeString(price);
        dest.writeString(discountAmount);
        dest.writeString(discountP);
        // Must stay last and in step with the constructor's reads; a new field goes into both at
        // the same position.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the parcelled values is a file descriptor, so no content flags are reported.
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountP() {
        return discountP;
    }

    public void setDiscountP(String discountP) {
        this.discountP = discountP;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Lists every value except the description.
        return "GeneralItem{" +
                "displayName='" + displayName + '\'' +
                ", price='" + price + '\'' +
                ", unit='" + unit + '\'' +
                ", discountAmount='" + discountAmount + '\'' +
                ", discountP='" + discountP + '\'' +
                ", selected=" + selected +
                '}';
    }
}
