package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A daily pass: an add-on bought for a day at a time, shown with its description header.
 */
public class DailyPassProduct extends AddonItem implements Parcelable {

    public static final Creator<DailyPassProduct> CREATOR = new Creator<DailyPassProduct>() {
        @Override
        public DailyPassProduct createFromParcel(Parcel in) {
            return new DailyPassProduct(in);
        }

        @Override
        public DailyPassProduct[] newArray(int size) {
            return new DailyPassProduct[size];
        }
    };

    public DailyPassProduct() {
    }

    protected DailyPassProduct(Parcel in) {
        super(in);
    }

    /**
     * Fills this pass from one product of the daily pass reply, with the keys an add-on has.
     */
    public void fromJSON(JSONObject jsonObject) {
        fromJson(jsonObject);
    }
}
