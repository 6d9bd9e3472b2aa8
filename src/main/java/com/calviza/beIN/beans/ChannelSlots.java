/*
 * Keeps a slot's date and times as two final text values, with no setters, so a slot cannot change
 * once built; the slot crosses a Parcel as those two strings in order.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When a box office event is shown on its channel: a date and the times on it.
 */
public class ChannelSlots implements Parcelable {
    private final String slotDate, slotTimes;

    public static final Creator<ChannelSlots> CREATOR = new Creator<ChannelSlots>() {
        @Override
        public ChannelSlots createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes slotDate
            // and the second slotTimes, which matches writeToParcel's order; swapping the two
            // writes would swap the fields.
            return new ChannelSlots(in.readString(), in.readString());
        }

        @Override
        public ChannelSlots[] newArray(int size) {
            return new ChannelSlots[size];
        }
    };

    public ChannelSlots(String slotDate, String slotTimes) {
        this.slotDate = slotDate;
        this.slotTimes = slotTimes;
    }

    public String getSlotDate() {
        return slotDate;
    }

    public String getSlotTimes() {
        return slotTimes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotDate);
        dest.writeString(slotTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
