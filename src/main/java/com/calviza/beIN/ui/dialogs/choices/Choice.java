/*
 * Holds one selectable option, a title plus a selected flag, and makes it Parcelable so lists of
 * options can be put into a Bundle and rebuilt from it.
 */
package com.calviza.beIN.ui.dialogs.choices;

import android.os.Parcel;
import android.os.Parcelable;

public class Choice implements Parcelable {

    private String title;
    private boolean isSelected;

    public Choice(String title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // The flag goes into the parcel as one byte, 1 for true and 0 for false, after the title;
        // the Parcel constructor reads the two fields back in this same order.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public Choice() {
    }

    protected Choice(Parcel in) {
        this.title = in.readString();
        // Any nonzero byte reads back as selected.
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Choice objects and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
