package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city from a city lookup: its id and name. Parcelable, so lists of cities can be passed in
 * fragment arguments.
 */
public class City implements Parcelable {
    private String ID, name;

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public City() {
    }

    /**
     * Reads the values in the order writeToParcel writes them.
     */
    protected City(Parcel in) {
        ID = in.readString();
        name = in.readString();
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "City{" +
                "ID='" + ID + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(name);
    }
}
