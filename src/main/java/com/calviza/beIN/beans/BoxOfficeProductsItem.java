/*
 * Represents a box-office product that carries a list of ChannelSlots and a channel logo on top of
 * Product's fields, and can be passed through a Parcel. Asking it for its product ID returns
 * whatever Product's getId gives.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BoxOfficeProductsItem extends Product implements Parcelable
{

    /**
     * Starts empty, but the Parcel constructor replaces it with the list read from the Parcel.
     */
    private ArrayList<ChannelSlots> channelSlots = new ArrayList<>();

    public BoxOfficeProductsItem() {

    }


    /**
     * Reads Product's data, then the slot list, then the logo, the same order in which
     * writeToParcel writes them; changing one side alone misreads the Parcel.
     */
    protected BoxOfficeProductsItem(Parcel in) {
        super(in);
        channelSlots = in.createTypedArrayList(ChannelSlots.CREATOR);
        channelLogo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(channelSlots);
        dest.writeString(channelLogo);
    }

    public static final Creator<BoxOfficeProductsItem> CREATOR = new Creator<BoxOfficeProductsItem>() {
        @Override
        public BoxOfficeProductsItem createFromParcel(Parcel in) {
            return new BoxOfficeProductsItem(in);
        }

        @Override
        public BoxOfficeProductsItem[] newArray(int size) {
            return new BoxOfficeProductsItem[size];
        }
    };

    /**
     * Answers with getId() instead of Product's own product ID, so code that asks any Product for
     * its ID gets this item's id.
     */
    @Override
    public String getProductID() {
        return getId();
    }

    public ArrayList<ChannelSlots> getChannelSlots() {
        return channelSlots;
    }

    public void setChannelSlots(ArrayList<ChannelSlots> channelSlots) {
        this.channelSlots = channelSlots;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String channelLogo;

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    @Override
    public String toString() {
        return "BoxOfficeProductsItem{" +
                ", channelSlots=" + channelSlots +
                ", channelLogo='" + channelLogo + '\'' +
                "} " + super.toString();
    }
}
