/*
 * Parcelable holder for the three delivery fields: full address, city name and postcode. It is
 * filled through setters and passed to the payment step. writeToParcel and the Parcel constructor
 * must handle the fields in the same order.
 */
package com.calviza.beIN.ui.subscribe.delivery;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryAddress implements Parcelable {

    private String fullAddress;
    private String cityName;
    private String postcode;

    public DeliveryAddress() {
    }

    /**
     * Reads in the order writeToParcel writes (fullAddress, cityName, postcode); changing only one
     * side would shift values into the wrong fields.
     */
    protected DeliveryAddress(Parcel in) {
        fullAddress = in.readString();
        cityName = in.readString();
        postcode = in.readString();
    }

    public static final Creator<DeliveryAddress> CREATOR = new Creator<DeliveryAddress>() {
        @Override
        public DeliveryAddress createFromParcel(Parcel in) {
            return new DeliveryAddress(in);
        }

        @Override
        public DeliveryAddress[] newArray(int size) {
            return new DeliveryAddress[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullAddress);
        dest.writeString(cityName);
        dest.writeString(postcode);
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    @Override
    public String toString() {
        // Prints all three fields on one line, with a null field shown as "null".
        return "DeliveryAddress{" +
                "fullAddress='" + fullAddress + '\'' +
                ", cityName='" + cityName + '\'' +
                ", postcode='" + postcode + '\'' +
                '}';
    }
}
