package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

import org.json.JSONObject;

/**
 * An installation or delivery service for a device. The list shows it in the order of orderNo;
 * an inactive one can't be chosen; an external one (done by a partner) needs a delivery address.
 * sDesc2 and sDesc3 are the list texts, sDesc4 the summary's.
 */
public class ServiceItem extends GeneralItem implements Parcelable {
    private String id, sDesc2, sDesc3, sDesc4;
    private int orderNo;
    private boolean active, externalService, expanded;

    public static final Creator<ServiceItem> CREATOR = new Creator<ServiceItem>() {
        @Override
        public ServiceItem createFromParcel(Parcel in) {
            return new ServiceItem(in);
        }

        @Override
        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };

    public ServiceItem() {
    }

    protected ServiceItem(Parcel in) {
        super(in);
        id = in.readString();
        sDesc2 = in.readString();
        sDesc3 = in.readString();
        sDesc4 = in.readString();
        orderNo = in.readInt();
        active = in.readByte() != 0;
        externalService = in.readByte() != 0;
        expanded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(sDesc2);
        dest.writeString(sDesc3);
        dest.writeString(sDesc4);
        dest.writeInt(orderNo);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (externalService ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills this service from one service object of a reply. The texts default to "", OrderNo to
     * 0, IsActive to true and IsExternalService to false.
     */
    public void fromJson(JSONObject json) {
        id = json.optString("ID", null);
        setDisplayName(json.optString("DisplayName", null));
        setDescription(json.optString("Description", null));
        setUnit(json.optString("Unit", null));
        setPrice(json.optString("Price", ""));
        sDesc2 = json.optString("SDesc2", "");
        sDesc3 = json.optString("SDesc3", "");
        sDesc4 = json.optString("SDesc4", "");
        orderNo = json.optInt("OrderNo");
        active = json.optBoolean("IsActive", true);
        externalService = json.optBoolean("IsExternalService");
    }

    public String getId() {
        return id;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getsDesc2() {
        return sDesc2;
    }

    public String getsDesc3() {
        return sDesc3;
    }

    public String getsDesc4() {
        return sDesc4;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExternalService() {
        return externalService;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
