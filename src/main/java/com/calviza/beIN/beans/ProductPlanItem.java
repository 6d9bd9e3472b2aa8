package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

import org.json.JSONObject;

/**
 * A payment plan of a product: its type ("0" and "2" are paid now, Postpaid is billed on the next
 * due date), the product it is for, the amount due (salePrice; price is what it adds to a total),
 * and its short and long texts.
 */
public class ProductPlanItem extends GeneralItem implements Parcelable {
    public static final String Postpaid = "1";

    private String planType, productID, salePrice, shortDesc, longDesc;
    private boolean expanded;

    public static final Creator<ProductPlanItem> CREATOR = new Creator<ProductPlanItem>() {
        @Override
        public ProductPlanItem createFromParcel(Parcel in) {
            return new ProductPlanItem(in);
        }

        @Override
        public ProductPlanItem[] newArray(int size) {
            return new ProductPlanItem[size];
        }
    };

    public ProductPlanItem() {
    }

    protected ProductPlanItem(Parcel in) {
        super(in);
        planType = in.readString();
        productID = in.readString();
        salePrice = in.readString();
        shortDesc = in.readString();
        longDesc = in.readString();
        expanded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(planType);
        dest.writeString(productID);
        dest.writeString(salePrice);
        dest.writeString(shortDesc);
        dest.writeString(longDesc);
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills this plan from one plan object of a reply. PlanType defaults to "0" (paid now), the
     * prices to "0", the texts to "".
     */
    public void fromJson(JSONObject json) {
        planType = json.optString("PlanType", "0");
        productID = json.optString("ProductID", null);
        setDisplayName(json.optString("DisplayName", ""));
        setUnit(json.optString("Unit", null));
        setPrice(json.optString("Price", "0"));
        salePrice = json.optString("SalePrice", getPrice());
        setDiscountAmount(json.optString("DiscountAmount", "0"));
        setDiscountP(json.optString("DiscountP", "0"));
        shortDesc = json.optString("ShortDesc", "");
        longDesc = json.optString("LongDesc", "");
    }

    public String getPlanType() {
        return planType;
    }

    public String getProductID() {
        return productID;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
