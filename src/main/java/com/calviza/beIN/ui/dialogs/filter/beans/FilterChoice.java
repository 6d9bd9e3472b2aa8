/*
 * A parcelable filter option holding a title, a selected flag, a filter type and an optional list
 * of sub choices. The CREATOR rebuilds instances from a parcel through the protected constructor,
 * and getSelectedSubChoice scans the sub list for the chosen entry. The two public constructors
 * differ: the no-argument one sets the type to Default, while the title constructor leaves both
 * the type and the sub list null.
 */
package com.calviza.beIN.ui.dialogs.filter.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterChoice implements Parcelable {
    private String title;
    private FilterType filterType;
    private boolean isSelected;
    /**
     * May be null. getSelectedSubChoice treats null as "nothing selected", and a null list written
     * with writeTypedList is read back as null by createTypedArrayList.
     */
    private ArrayList<SubFilterChoice> subChoices;



    public static final Creator<FilterChoice> CREATOR = new Creator<FilterChoice>() {
        @Override
        public FilterChoice createFromParcel(Parcel in) {
            return new FilterChoice(in);
        }

        @Override
        public FilterChoice[] newArray(int size) {
            return new FilterChoice[size];
        }
    };

    /**
     * Unlike the no-argument constructor, this leaves filterType null until setFilterType is
     * called.
     */
    public FilterChoice(String title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }

    /**
     * Reads in the same order writeToParcel writes: title, the selected flag as one byte, the
     * typed sub choice list, then the filter type. Changing one side alone misreads the parcel.
     */
    protected FilterChoice(Parcel in) {
        title = in.readString();
        isSelected = in.readByte() != 0;
        subChoices = in.createTypedArrayList(SubFilterChoice.CREATOR);
        filterType = (FilterType) in.readSerializable();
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


    public FilterChoice() {
        setFilterType(FilterType.Default);
    }

    public ArrayList<SubFilterChoice> getSubChoices() {
        return subChoices;
    }

    /**
     * Returns the first sub choice whose flag is set, so if several are selected the earliest in
     * the list wins. It returns null both when the list is null and when no entry is selected.
     */
    public SubFilterChoice getSelectedSubChoice() {
        if (subChoices == null) return null;
        for (int i = 0; i < subChoices.size(); i++) {
            if (subChoices.get(i).isSelected()) return subChoices.get(i);
        }
        return null;
    }

    public void setSubChoices(ArrayList<SubFilterChoice> subChoices) {
        this.subChoices = subChoices;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    @Override
    public String toString() {
        return "FilterChoice{" +
                "title='" + title + '\'' +
                ", filterType=" + filterType +
                ", isSelected=" + isSelected +
                ", subChoices=" + subChoices +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeTypedList(subChoices);
        // The enum goes through Java serialization, which records the constant by name, so
        // readSerializable can only rebuild a constant that still has the same name.
        dest.writeSerializable(filterType);
    }

    /**
     * Stored through writeSerializable and readSerializable rather than as an ordinal.
     */
    public enum FilterType {
        Date, Rang, Default
    }
}
