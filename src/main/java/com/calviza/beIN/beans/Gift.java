package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

/**
 * A package that can be given to a friend; its total amount (package, receiver and service
 * together) is what a list shows as its price.
 */
public class Gift extends GeneralItem implements Parcelable {
    private String totalAmount;

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    public Gift() {
    }

    protected Gift(Parcel in) {
        super(in);
        totalAmount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(totalAmount);
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
