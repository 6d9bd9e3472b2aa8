package com.calviza.beIN.ui.dialogs.filter.beans;

import android.os.Parcel;

/**
 * A date option: items dated after this cutoff (milliseconds since the epoch) match.
 */
public class FilterDateChoice extends SubFilterChoice {
    private final long date;

    public FilterDateChoice(long date) {
        this.date = date;
    }

    FilterDateChoice(Parcel in) {
        super(in);
        date = in.readLong();
    }

    public long getDate() {
        return date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DATE);
        super.writeToParcel(dest, flags);
        dest.writeLong(date);
    }
}
