/*
 * Carries one amount range through a Parcel. writeToParcel writes the RANGE tag, then the shared
 * title and selected flag, then min and max. The Parcel constructor reads min and max in that same
 * order, after the base has read its part.
 */
package com.calviza.beIN.ui.dialogs.filter.beans;

import android.os.Parcel;

/**
 * An amount option: amounts from min (included) up to max (left out) match.
 */
public class FilterRangChoice extends SubFilterChoice {
    private final double min;
    private final double max;

    /**
     * The int bounds are widened to double, so 5 and 10 are stored as 5.0 and 10.0.
     */
    public FilterRangChoice(int min, int max) {
        this.min = min;
        this.max = max;
    }

    FilterRangChoice(Parcel in) {
        super(in);
        // CREATOR has already read the tag, so this read starts right after the flag.
        min = in.readDouble();
        max = in.readDouble();
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(RANGE);
        super.writeToParcel(dest, flags);
        dest.writeDouble(min);
        dest.writeDouble(max);
    }
}
