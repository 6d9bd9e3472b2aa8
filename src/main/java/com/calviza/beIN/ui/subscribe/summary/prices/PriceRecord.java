/*
 * Holds one line of a price summary: a title, an optional subtitle, a price kept as text, a type,
 * and a flag that decides whether the price counts toward the summed total. It implements
 * Parcelable so records can be passed in a Bundle or Intent and rebuilt from the parcel.
 */
package com.calviza.beIN.ui.subscribe.summary.prices;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceRecord implements Parcelable {
    private String title, SubTitle;
    private String price,type;
    /**
     * Defaults to true, so a record counts toward the total unless told otherwise.
     */
    private boolean canAddedToTotal = true;

    public PriceRecord() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or values land in the
     * wrong fields.
     */
    protected PriceRecord(Parcel in) {
        title = in.readString();
        SubTitle = in.readString();
        price = in.readString();
        type = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false.
        canAddedToTotal = in.readByte() != 0;
    }

    /**
     * Leaves subtitle and type null and canAddedToTotal true.
     */
    public PriceRecord(String title, String price) {
        this.title = title;
        this.price = price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(SubTitle);
        dest.writeString(price);
        dest.writeString(type);
        dest.writeByte((byte) (canAddedToTotal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild records and arrays from a
     * parcel.
     */
    public static final Creator<PriceRecord> CREATOR = new Creator<PriceRecord>() {
        @Override
        public PriceRecord createFromParcel(Parcel in) {
            return new PriceRecord(in);
        }

        @Override
        public PriceRecord[] newArray(int size) {
            return new PriceRecord[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean canAddedToTotal() {
        return canAddedToTotal;
    }

    public void setCanAddedToTotal(boolean canAddedToTotal) {
        this.canAddedToTotal = canAddedToTotal;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    @Override
    public String toString() {
        // The type field is not included in this text.
        return "PriceRecord{" +
                "title='" + title + '\'' +
                ", SubTitle='" + SubTitle + '\'' +
                ", price='" + price + '\'' +
                ", canAddedToTotal=" + canAddedToTotal +
                '}';
    }

}
