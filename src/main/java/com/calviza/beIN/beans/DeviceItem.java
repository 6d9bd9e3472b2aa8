package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A receiver the customer can take with a package: its id (sent on to the service and plan
 * lookups), name, price and the features listed under it.
 */
public class DeviceItem extends GeneralItem implements Parcelable {
    private String id;
    private ArrayList<String> features = new ArrayList<>();

    public static final Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel in) {
            return new DeviceItem(in);
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };

    public DeviceItem() {
    }

    protected DeviceItem(Parcel in) {
        super(in);
        id = in.readString();
        features = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeStringList(features);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills this device from one device object of a reply: ID, DisplayName, Description, Price,
     * Unit and the Features texts, each optional.
     */
    public void fromJson(JSONObject json) {
        setId(json.optString("ID", null));
        setDisplayName(json.optString("DisplayName", null));
        setDescription(json.optString("Description", null));
        setUnit(json.optString("Unit", null));
        setPrice(json.optString("Price", ""));
        ArrayList<String> list = new ArrayList<>();
        JSONArray featuresJson = json.optJSONArray("Features");
        for (int i = 0; featuresJson != null && i < featuresJson.length(); i++) {
            list.add(featuresJson.optString(i));
        }
        features = list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getFeatures() {
        return features;
    }
}
