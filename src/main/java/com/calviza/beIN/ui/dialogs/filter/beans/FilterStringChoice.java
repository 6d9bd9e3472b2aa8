package com.calviza.beIN.ui.dialogs.filter.beans;

import android.os.Parcel;

/**
 * A text option (a product, a payment method, a smartcard number): items whose field holds this
 * text match. It is shown under its own text.
 */
public class FilterStringChoice extends SubFilterChoice {
    private final String value;

    public FilterStringChoice(String value) {
        this.value = value;
        setTitle(value);
    }

    FilterStringChoice(Parcel in) {
        super(in);
        value = in.readString();
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(STRING);
        super.writeToParcel(dest, flags);
        dest.writeString(value);
    }
}
