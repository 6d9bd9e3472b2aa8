/*
 * Carries a VAT amount and a country ID, filled from JSON by fromJson, written back by toJson, and
 * passed between Android components as a Parcel of a double followed by an int. fromJson reads
 * each value under either of two key spellings and keeps the current value when neither works, so
 * a partial object still yields a usable instance.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VatInfo implements Parcelable {
    /**
     * Defaults to 0, so a new instance, or one read from JSON lacking both amount keys, reports
     * zero VAT.
     */
    private double varAmount =0;
    private int countryID;

    public static final Parcelable.Creator<VatInfo> CREATOR = new Parcelable.Creator<VatInfo>() {
        @Override
        public VatInfo createFromParcel(Parcel p) {
            return new VatInfo(p);
        }

        @Override
        public VatInfo[] newArray(int size) {
            return new VatInfo[size];
        }
    };

    /**
     * Reads the double and then the int, the order writeToParcel writes them; reordering either
     * side makes both fields read wrong values.
     */
    protected VatInfo(Parcel p) {
        this.varAmount = p.readDouble();
        this.countryID = p.readInt();
    }

    public VatInfo() {
    }

    public double getVATAmount() {
        return varAmount;
    }

    public void setVATAmount(double varAmount) {
        this.varAmount = varAmount;
    }

    public Integer getCountryID() {
        return countryID;
    }

    /**
     * Unboxes into the int field, so passing null throws NullPointerException.
     */
    public void setCountryID(Integer countryID) {
        this.countryID = countryID;
    }

    public void fromJson(JSONObject obj) {
        try {
            // Prefers VATAmount and falls back to varAmount; if neither exists getDouble throws,
            // the exception is only printed and varAmount keeps its prior value. For {"VATAmount":
            // 5.5} this sets 5.5, and the next block leaves countryID unchanged.
            varAmount = obj.getDouble(obj.has("VATAmount") ? "VATAmount" : "varAmount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A separate try keeps a failed amount read from skipping this one.
        try {
            countryID = obj.getInt(obj.has("CountryID") ? "CountryID" : "countryID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "VatInfo{" +
                "varAmount='" + varAmount + '\'' +
                ", countryID=" + countryID +
                '}';
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // These keys differ from the VATAmount and CountryID keys; fromJson accepts both.
        obj.put("varAmount", varAmount);
        obj.put("countryID", countryID);
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeDouble(this.varAmount);
        dest.writeInt(this.countryID);
    }
}
