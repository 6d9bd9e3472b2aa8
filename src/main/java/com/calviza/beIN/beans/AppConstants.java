/*
 * Holds app-wide settings that the server delivers as JSON: minimum and latest app versions and
 * store links for the android and huawei builds, support contact strings, and a maintenance time.
 * fromJSON fills an instance from a JSON string, and toJSON writes the same eleven keys back out.
 * The Parcel constructor and writeToParcel let the object travel between Android components. Both
 * must keep the fields in the same order, because a Parcel is read by position, not by name.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConstants implements Parcelable {
    /**
     * Every value is kept as the string received; none is turned into a number or link here.
     */
    private String android_min_version,
            android_latest_version,
            android_app_store_link,
            whatsapp_support,
            maintenance_time,
            whatsapp_support_ar,
            whatsapp_support_en,
            whatsapp_support_mobile,

    huawei_min_version,
            huawei_latest_version,
            huawei_app_store_link;


    /**
     * Reads the eleven strings in the order writeToParcel writes them, so a new field has to be
     * added at the same position in both methods.
     */
    protected AppConstants(Parcel in) {
        android_min_version = in.readString();
        android_latest_version = in.readString();
        android_app_store_link = in.readString();
        whatsapp_support = in.readString();
        maintenance_time = in.readString();
        whatsapp_support_ar = in.readString();
        whatsapp_support_en = in.readString();
        whatsapp_support_mobile = in.readString();
        huawei_min_version = in.readString();
        huawei_latest_version = in.readString();
        huawei_app_store_link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(android_min_version);
        dest.writeString(android_latest_version);
        dest.writeString(android_app_store_link);
        dest.writeString(whatsapp_support);
        dest.writeString(maintenance_time);
        dest.writeString(whatsapp_support_ar);
        dest.writeString(whatsapp_support_en);
        dest.writeString(whatsapp_support_mobile);
        dest.writeString(huawei_min_version);
        dest.writeString(huawei_latest_version);
        dest.writeString(huawei_app_store_link);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAndroid_min_version() {
        return android_min_version;
    }

    public void setAndroid_min_version(String android_min_version) {
        this.android_min_version = android_min_version;
    }

    public String getAndroid_latest_version() {
        return android_latest_version;
    }

    public void setAndroid_latest_version(String android_latest_version) {
        this.android_latest_version = android_latest_version;
    }

    public String getAndroid_app_store_link() {
        return android_app_store_link;
    }

    public void setAndroid_app_store_link(String android_app_store_link) {
        this.android_app_store_link = android_app_store_link;
    }

    public String getWhatsapp_support() {
        return whatsapp_support;
    }

    public void setWhatsapp_support(String whatsapp_support) {
        this.whatsapp_support = whatsapp_support;
    }

    public String getMaintenance_time() {
        return maintenance_time;
    }

    public void setMaintenance_time(String maintenance_time) {
        this.maintenance_time = maintenance_time;
    }

    public String getWhatsapp_support_ar() {
        return whatsapp_support_ar;
    }

    public void setWhatsapp_support_ar(String whatsapp_support_ar) {
        this.whatsapp_support_ar = whatsapp_support_ar;
    }

    public String getWhatsapp_support_en() {
        return whatsapp_support_en;
    }

    public void setWhatsapp_support_en(String whatsapp_support_en) {
        this.whatsapp_support_en = whatsapp_support_en;
    }

    public String getWhatsapp_support_mobile() {
        return whatsapp_support_mobile;
    }

    public void setWhatsapp_support_mobile(String whatsapp_support_mobile) {
        this.whatsapp_support_mobile = whatsapp_support_mobile;
    }

    public String getHuawei_min_version() {
        return huawei_min_version;
    }

    public void setHuawei_min_version(String huawei_min_version) {
        this.huawei_min_version = huawei_min_version;
    }

    public String getHuawei_latest_version() {
        return huawei_latest_version;
    }

    public void setHuawei_latest_version(String huawei_latest_version) {
        this.huawei_latest_version = huawei_latest_version;
    }

    public String getHuawei_app_store_link() {
        return huawei_app_store_link;
    }

    public void setHuawei_app_store_link(String huawei_app_store_link) {
        this.huawei_app_store_link = huawei_app_store_link;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<AppConstants> CREATOR = new Creator<AppConstants>() {
        @Override
        public AppConstants createFromParcel(Parcel in) {
            return new AppConstants(in);
        }

        @Override
        public AppConstants[] newArray(int size) {
            return new AppConstants[size];
        }
    };

    /**
     * Leaves every field null until fromJSON or the setters fill it.
     */
    public AppConstants() {

    }


    /**
     * A null jsonString returns this unchanged. On invalid JSON or a missing key, the exception is
     * printed and this is returned with all of its old values, so the method updates either every
     * field or none.
     */
    public AppConstants fromJSON(String jsonString) {
        if (jsonString != null) {

            try {
                JSONObject responseJson = new JSONObject(jsonString);
                // The single chained declaration makes every getString run before the first
                // setter. Reading and setting one key at a time would let a missing later key
                // leave the earlier fields updated.
                String android_min_version = responseJson.getString("android_min_version"),
                        android_latest_version = responseJson.getString("android_latest_version"),
                        android_app_store_link = responseJson.getString("android_app_store_link"),
                        whatsapp_support = responseJson.getString("whatsapp_support"),
                        maintenance_time = responseJson.getString("maintenance_time"),
                        whatsapp_support_ar = responseJson.getString("whatsapp_support_ar"),
                        whatsapp_support_en = responseJson.getString("whatsapp_support_en"),
                        whatsapp_support_mobile = responseJson.getString("whatsapp_support_mobile"),
                        huawei_min_version = responseJson.getString("huawei_min_version"),
                        huawei_latest_version = responseJson.getString("huawei_latest_version"),
                        huawei_app_store_link = responseJson.getString("huawei_app_store_link");
                setAndroid_min_version(android_min_version);
                setAndroid_latest_version(android_latest_version);
                setAndroid_app_store_link(android_app_store_link);
                setWhatsapp_support(whatsapp_support);
                setMaintenance_time(maintenance_time);
                setWhatsapp_support_ar(whatsapp_support_ar);
                setWhatsapp_support_en(whatsapp_support_en);
                setWhatsapp_support_mobile(whatsapp_support_mobile);
                setHuawei_min_version(huawei_min_version);
                setHuawei_latest_version(huawei_latest_version);
                setHuawei_app_store_link(huawei_app_store_link);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * Writes the eleven fields under the same keys that fromJSON reads.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            // org.json's put removes the key when the value is null, so a field that was never set
            // is left out of the output. Passing that output to fromJSON then stops at the missing
            // key and assigns nothing.
            jsonObject.put("android_min_version", getAndroid_min_version());
            jsonObject.put("android_latest_version", getAndroid_latest_version());
            jsonObject.put("android_app_store_link", getAndroid_app_store_link());
            jsonObject.put("whatsapp_support", getWhatsapp_support());
            jsonObject.put("maintenance_time", getMaintenance_time());
            jsonObject.put("whatsapp_support_ar", getWhatsapp_support_ar());
            jsonObject.put("whatsapp_support_en", getWhatsapp_support_en());
            jsonObject.put("whatsapp_support_mobile", getWhatsapp_support_mobile());
            jsonObject.put("huawei_min_version", getHuawei_min_version());
            jsonObject.put("huawei_latest_version", getHuawei_latest_version());
            jsonObject.put("huawei_app_store_link", getHuawei_app_store_link());

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException; the caller then gets an empty string
        // instead of JSON.
        return "";
    }

    @Override
    public String toString() {
        // Prints the eight non-huawei fields; the three huawei values are left out.
        return "AppConstants{" +
                "android_min_version='" + android_min_version + '\'' +
                ", android_latest_version='" + android_latest_version + '\'' +
                ", android_app_store_link='" + android_app_store_link + '\'' +
                ", whatsapp_support='" + whatsapp_support + '\'' +
                ", maintenance_time='" + maintenance_time + '\'' +
                ", whatsapp_support_ar='" + whatsapp_support_ar + '\'' +
                ", whatsapp_support_en='" + whatsapp_support_en + '\'' +
                ", whatsapp_support_mobile='" + whatsapp_support_mobile + '\'' +
                '}';
    }
}
