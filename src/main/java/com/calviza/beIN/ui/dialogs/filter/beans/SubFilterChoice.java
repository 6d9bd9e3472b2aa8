package com.calviza.beIN.ui.dialogs.filter.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option under a FilterChoice: a title to show and whether it is picked. The kinds
 * (FilterDateChoice, FilterRangChoice, FilterStringChoice) add the value the lists filter by; each
 * writes its kind first, so CREATOR reads a parcel back as the kind that wrote it.
 */
public abstract class SubFilterChoice implements Parcelable {
    static final String DATE = "date";
    static final String RANGE = "range";
    static final String STRING = "string";

    private String title;
    private boolean isSelected;

    public static final Creator<SubFilterChoice> CREATOR = new Creator<SubFilterChoice>() {
        @Override
        public SubFilterChoice createFromParcel(Parcel in) {
            String kind = in.readString();
            if (DATE.equals(kind))
                return new FilterDateChoice(in);
            if (RANGE.equals(kind))
                return new FilterRangChoice(in);
            return new FilterStringChoice(in);
        }

        @Override
        public SubFilterChoice[] newArray(int size) {
            return new SubFilterChoice[size];
        }
    };

    SubFilterChoice() {
    }

    /**
     * Reads what writeToParcel writes after the kind: the title, then the selected flag.
     */
    SubFilterChoice(Parcel in) {
        title = in.readString();
        isSelected = in.readByte() != 0;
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

    /**
     * A kind writes its kind name before calling this, and its own value after.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
