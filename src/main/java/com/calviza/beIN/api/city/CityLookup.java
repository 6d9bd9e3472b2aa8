/*
 * Holds a city list and a postal-code flag, and flattens both into a Parcel so a lookup result can
 * pass between Android components.
 */
package com.calviza.beIN.api.city;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.beans.City;

import java.util.ArrayList;

/**
 * What delivery_city_lookup answers: the cities a service delivers to, and whether an address
 * there needs a postal code.
 */
public class CityLookup implements Parcelable {
    /**
     * Starts empty, so a new lookup has a non-null list; a list read from a Parcel replaces it.
     */
    private ArrayList<City> cityList = new ArrayList<>();
    private boolean postalCodeRequired;

    /**
     * Parcel and Bundle use this to rebuild instances, so it has to stay public, static and named
     * CREATOR.
     */
    public static final Creator<CityLookup> CREATOR = new Creator<CityLookup>() {
        @Override
        public CityLookup createFromParcel(Parcel in) {
            return new CityLookup(in);
        }

        @Override
        public CityLookup[] newArray(int size) {
            return new CityLookup[size];
        }
    };

    public CityLookup() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: first the list, then one byte for
     * the flag, where any non-zero byte means true.
     */
    protected CityLookup(Parcel in) {
        cityList = in.createTypedArrayList(City.CREATOR);
        postalCodeRequired = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker, and createTypedArrayList reads that marker back as
        // null.
        dest.writeTypedList(cityList);
        dest.writeByte((byte) (postalCodeRequired ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero, since nothing here holds a file descriptor.
        return 0;
    }

    public ArrayList<City> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<City> cityList) {
        this.cityList = cityList;
    }

    public boolean isPostalCodeRequired() {
        return postalCodeRequired;
    }

    public void setPostalCodeRequired(boolean postalCodeRequired) {
        this.postalCodeRequired = postalCodeRequired;
    }
}
