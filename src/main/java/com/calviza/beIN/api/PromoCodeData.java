/*
 * Holds one promo offer and moves it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel are mirror images: five nested Parcelables, then two strings, then
 * three booleans. Both must keep the same order and count, or every later field is read from the
 * wrong place. The getters and setters only read and write the fields, with no checks between
 * them.
 */
package com.calviza.beIN.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.beans.AddonItem;
import com.calviza.beIN.beans.DeviceItem;
import com.calviza.beIN.beans.Product;
import com.calviza.beIN.beans.ProductPlanItem;
import com.calviza.beIN.beans.ServiceItem;

/**
 * One offer of a promo code (get_promo_details): the package it is for and, as far as the offer
 * fixes them, its add-on, device, service and plan; its promotion type, and an error the server
 * found with it. expanded and selected are the offer list's row state.
 */
public class PromoCodeData implements Parcelable {
    private Product packageProduct;
    private AddonItem addonItem;
    private DeviceItem deviceItem;
    private ServiceItem serviceItem;
    private ProductPlanItem productPlanItem;
    /**
     * errorMessage and hasError are separate fields, and nothing here ties one to the other.
     */
    private String promotionType, errorMessage;
    /**
     * expanded and selected are parcelled like the data, so row state survives the round trip.
     */
    private boolean hasError, expanded, selected;

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only sizes an array of
     * nulls.
     */
    public static final Creator<PromoCodeData> CREATOR = new Creator<PromoCodeData>() {
        @Override
        public PromoCodeData createFromParcel(Parcel in) {
            return new PromoCodeData(in);
        }

        @Override
        public PromoCodeData[] newArray(int size) {
            return new PromoCodeData[size];
        }
    };

    public PromoCodeData() {
    }

    protected PromoCodeData(Parcel in) {
        // Each nested object is read with its own class loader and comes back null if null was
        // written.
        packageProduct = in.readParcelable(Product.class.getClassLoader());
        addonItem = in.readParcelable(AddonItem.class.getClassLoader());
        deviceItem = in.readParcelable(DeviceItem.class.getClassLoader());
        serviceItem = in.readParcelable(ServiceItem.class.getClassLoader());
        productPlanItem = in.readParcelable(ProductPlanItem.class.getClassLoader());
        promotionType = in.readString();
        errorMessage = in.readString();
        // Each boolean is one byte: any non-zero byte reads as true, matching the 1 or 0 written
        // below.
        hasError = in.readByte() != 0;
        expanded = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(packageProduct, flags);
        dest.writeParcelable(addonItem, flags);
        dest.writeParcelable(deviceItem, flags);
        dest.writeParcelable(serviceItem, flags);
        dest.writeParcelable(productPlanItem, flags);
        dest.writeString(promotionType);
        dest.writeString(errorMessage);
        // true is written as 1 and false as 0, so a selected, not expanded offer with no error
        // writes 0, 0, 1.
        dest.writeByte((byte) (hasError ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }

    public Product getPackageProduct() {
        return packageProduct;
    }

    public void setPackageProduct(Product packageProduct) {
        this.packageProduct = packageProduct;
    }

    public AddonItem getAddonItem() {
        return addonItem;
    }

    public void setAddonItem(AddonItem addonItem) {
        this.addonItem = addonItem;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public ServiceItem getServiceItem() {
        return serviceItem;
    }

    public void setServiceItem(ServiceItem serviceItem) {
        this.serviceItem = serviceItem;
    }

    public ProductPlanItem getProductPlanItem() {
        return productPlanItem;
    }

    public void setProductPlanItem(ProductPlanItem productPlanItem) {
        this.productPlanItem = productPlanItem;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * seErrorMessage is the setter for errorMessage; it does not touch hasError.
     */
    public void seErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean getHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * This is row state only; nothing else in this class reads it.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
