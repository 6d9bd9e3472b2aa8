/*
 * Carries a gift's package, receiver and service values as text, plus a list of channel icons and
 * a row state, so a chosen gift can move between screens inside a Parcel. Values are set one by
 * one through setters after the no-arg constructor. In the Parcel, GeneralItem's values come first
 * and this class's follow in a fixed order. Nothing here computes a value from another, and the
 * price fields stay the server's text.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.channels.ChannelIcon;
import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

import java.util.ArrayList;

/**
 * A package that can be given to a friend, as get_gifts returns it: the package (product, its
 * plan's short and long text, its price), the receiver (STB) and the installation service, each
 * with its price; its total amount (package, receiver and service together) is what a list shows
 * as its price. Service is the service's name (shown as its row's title) and ServiceURL, like
 * STBURL, the address of a page about it, which the screens keep but don't show. expanded is the
 * list row's open state.
 */
public class Gift extends GeneralItem implements Parcelable {
    private String id, productID, entityType, productName, longDesc, shortDesc, aljazeeraSalePrice;
    private String sTBModelID, sTBName, sTBDesc, sTBURL, sTBPrice;
    private String service, serviceCharges, serviceDesc, serviceURL;
    private String totalAmount, channelsImage;
    /**
     * Row state only, yet it is written to the Parcel, so a list rebuilt from one keeps the same
     * rows open.
     */
    private boolean expanded;
    /**
     * Starts as an empty list rather than null, so a gift made with the no-arg constructor can be
     * iterated before setChannelsIcon is called.
     */
    private ArrayList<ChannelIcon> channelsIcon = new ArrayList<>();

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    public Gift() {
    }

    /**
     * GeneralItem's values first, then this class's in the order writeToParcel writes them.
     */
    protected Gift(Parcel in) {
        // GeneralItem must read first because writeToParcel writes its values first; a Parcel
        // holds no field names, so a change of order, or a field added on one side only, shifts
        // every later read.
        super(in);
        // totalAmount is read right after GeneralItem's values and ahead of id, following its
        // place in writeToParcel rather than the order of the field declarations.
        totalAmount = in.readString();
        id = in.readString();
        productID = in.readString();
        entityType = in.readString();
        productName = in.readString();
        longDesc = in.readString();
        shortDesc = in.readString();
        aljazeeraSalePrice = in.readString();
        sTBModelID = in.readString();
        sTBName = in.readString();
        sTBDesc = in.readString();
        sTBURL = in.readString();
        sTBPrice = in.readString();
        service = in.readString();
        serviceCharges = in.readString();
        serviceDesc = in.readString();
        serviceURL = in.readString();
        channelsImage = in.readString();
        // One byte holds the flag; any non-zero value reads back as expanded.
        expanded = in.readByte() != 0;
        // The icons are rebuilt through ChannelIcon's CREATOR, the counterpart of writeTypedList,
        // so ChannelIcon's own write and read must agree for this list to come back intact.
        channelsIcon = in.createTypedArrayList(ChannelIcon.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each write below matches the read at the same position in the Parcel constructor, so add
        // or remove a field in both places together.
        dest.writeString(totalAmount);
        dest.writeString(id);
        dest.writeString(productID);
        dest.writeString(entityType);
        dest.writeString(productName);
        dest.writeString(longDesc);
        dest.writeString(shortDesc);
        dest.writeString(aljazeeraSalePrice);
        dest.writeString(sTBModelID);
        dest.writeString(sTBName);
        dest.writeString(sTBDesc);
        dest.writeString(sTBURL);
        dest.writeString(sTBPrice);
        dest.writeString(service);
        dest.writeString(serviceCharges);
        dest.writeString(serviceDesc);
        dest.writeString(serviceURL);
        dest.writeString(channelsImage);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeTypedList(channelsIcon);
    }

    /**
     * Returns the text given to setTotalAmount as it is; the class never adds up the package,
     * receiver and service prices itself.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setAljazeeraSalePrice(String aljazeeraSalePrice) {
        this.aljazeeraSalePrice = aljazeeraSalePrice;
    }

    public void setSTBModelID(String sTBModelID) {
        this.sTBModelID = sTBModelID;
    }

    public String getSTBName() {
        return sTBName;
    }

    public void setSTBName(String sTBName) {
        this.sTBName = sTBName;
    }

    public String getSTBDesc() {
        return sTBDesc;
    }

    public void setSTBDesc(String sTBDesc) {
        this.sTBDesc = sTBDesc;
    }

    public void setSTBURL(String sTBURL) {
        this.sTBURL = sTBURL;
    }

    public String getSTBPrice() {
        return sTBPrice;
    }

    public void setSTBPrice(String sTBPrice) {
        this.sTBPrice = sTBPrice;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getServiceCharges() {
        return serviceCharges;
    }

    public void setServiceCharges(String serviceCharges) {
        this.serviceCharges = serviceCharges;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public void setChannelsImage(String channelsImage) {
        this.channelsImage = channelsImage;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it change this gift.
     */
    public ArrayList<ChannelIcon> getChannelsIcon() {
        return channelsIcon;
    }

    /**
     * Keeps the list passed in rather than copying it, so the caller and the gift share one list
     * afterwards.
     */
    public void setChannelsIcon(ArrayList<ChannelIcon> channelsIcon) {
        this.channelsIcon = channelsIcon;
    }
}
