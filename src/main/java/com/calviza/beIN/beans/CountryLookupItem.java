package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country as the lookups return it: id, name, dial code, ISO2 code, whether direct sale is
 * allowed ("true"/"false" as text) and whether a post code is required. Travels between screens
 * as a Parcelable; selected is the list pickers' check mark.
 */
public class CountryLookupItem implements Parcelable {
    private String id, name, isDirectSaleAllowed, phoneCode, ISO2;
    private boolean postCodeRequired;
    private boolean selected;

    public static final Parcelable.Creator<CountryLookupItem> CREATOR = new Parcelable.Creator<CountryLookupItem>() {
        @Override
        public CountryLookupItem createFromParcel(Parcel in) {
            return new CountryLookupItem(in);
        }

        @Override
        public CountryLookupItem[] newArray(int size) {
            return new CountryLookupItem[size];
        }
    };

    public CountryLookupItem() {
    }

    /**
     * Reads the values in the order writeToParcel writes them.
     */
    protected CountryLookupItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        isDirectSaleAllowed = in.readString();
        phoneCode = in.readString();
        ISO2 = in.readString();
        postCodeRequired = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    /**
     * Fills this item from one country object of a reply. ID, Name, IsDirectSaleAllowed, PhoneCode
     * and ISO2 are required; PostCodeReqired (spelled as the server sends it) is optional and
     * defaults to false.
     */
    public void fromJson(JSONObject json) throws JSONException {
        setId(json.getString("ID"));
        setName(json.getString("Name"));
        setIsDirectSaleAllowed(json.getString("IsDirectSaleAllowed"));
        setPhoneCode(json.getString("PhoneCode"));
        setISO2(json.getString("ISO2"));
        setPostCodeRequired(json.has("PostCodeReqired") && json.getBoolean("PostCodeReqired"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsDirectSaleAllowed() {
        return isDirectSaleAllowed;
    }

    public void setIsDirectSaleAllowed(String isDirectSaleAllowed) {
        this.isDirectSaleAllowed = isDirectSaleAllowed;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getISO2() {
        return ISO2;
    }

    public void setISO2(String ISO2) {
        this.ISO2 = ISO2;
    }

    public boolean isPostCodeRequired() {
        return postCodeRequired;
    }

    public void setPostCodeRequired(boolean postCodeRequired) {
        this.postCodeRequired = postCodeRequired;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "CountryLookupItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isDirectSaleAllowed='" + isDirectSaleAllowed + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", ISO2='" + ISO2 + '\'' +
                ", postCodeRequired=" + postCodeRequired +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(isDirectSaleAllowed);
        dest.writeString(phoneCode);
        dest.writeString(ISO2);
        dest.writeByte((byte) (postCodeRequired ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
