/*
 * Represents an add-on product that is parsed from a JSON object and passed between Android
 * components as a Parcelable. It adds one flag, dailyPassProduct, to the fields it inherits from
 * Product. The Parcel constructor and writeToParcel both go to Product first and then handle that
 * flag as a single byte. fromJson reads each key only when present and catches JSONExceptions, so
 * a malformed field falls back to a default instead of stopping the parse.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.channels.ChannelIcon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddonItem extends Product implements Parcelable
{
    /**
     * Android uses this to rebuild instances from a Parcel; it hands the Parcel to the protected
     * constructor.
     */
    public static final Creator<AddonItem> CREATOR = new Creator<AddonItem>() {
        @Override
        public AddonItem createFromParcel(Parcel in) {
            return new AddonItem(in);
        }

        @Override
        public AddonItem[] newArray(int size) {
            return new AddonItem[size];
        }
    };

    private boolean dailyPassProduct;

    /**
     * Must read in the same order that writeToParcel writes: Product's data first, then one byte
     * in which any non-zero value means true.
     */
    protected AddonItem(Parcel in) {
        super(in);
        dailyPassProduct = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as 1 or 0 to match the != 0 test used when the byte is read back.
        dest.writeByte((byte) (dailyPassProduct ? 1 : 0));
    }

    public void setDailyPassProduct(boolean dailyPassProduct) {
        this.dailyPassProduct = dailyPassProduct;
    }

    public boolean isDailyPassProduct() {
        return dailyPassProduct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field at its default until fromJson or the setters fill it.
     */
    public AddonItem() {

    }

    /**
     * Each key is read only when it is present. A value that getString or getBoolean can't read is
     * caught and printed, and that field keeps its default below.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        // Defaults used when a key is absent or unreadable: null for the text fields and an empty
        // string for price.
        String productID = null, productTypeID = null,entityType = null,displayName = null,
                description = null,promoText = null,unit = null, price = "";

        boolean isPromo = false;
        boolean alwaysDisplay=false;
        // This local shadows the field; the field changes only through setDailyPassProduct further
        // down.
        boolean dailyPassProduct = false;



        if(jsonObject.has("ProductID")) {
            try {
                productID = jsonObject.getString("ProductID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("ProductTypeID")) {
            try {
                productTypeID = jsonObject.getString("ProductTypeID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("IsDailyPassProduct")) {
            try {
                dailyPassProduct = jsonObject.getBoolean("IsDailyPassProduct");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("EntityType")) {
            try {
                entityType = jsonObject.getString("EntityType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("DisplayName")) {
            try {
                displayName = jsonObject.getString("DisplayName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("Description")) {
            try {
                description = jsonObject.getString("Description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("IsPromo")) {
            try {
                isPromo = jsonObject.getBoolean("IsPromo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("PromoText")) {
            try {
                promoText = jsonObject.getString("PromoText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("AlwaysDisplay")) {
            try {
                alwaysDisplay = jsonObject.getBoolean("AlwaysDisplay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("Unit")) {
            try {
                unit = jsonObject.getString("Unit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(jsonObject.has("Price")) {
            try {
                price = jsonObject.getString("Price");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These four are set only when their key is present, so a missing one keeps whatever value
        // the object already had. The fields set after them behave differently.
        try {
            if(jsonObject.has("DescriptionHeader")){
                setDescriptionHeader(jsonObject.getString("DescriptionHeader"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(jsonObject.has("DiscountAmount")){
                setDiscountAmount(jsonObject.getString("DiscountAmount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(jsonObject.has("DiscountP")){
                setDiscountP(jsonObject.getString("DiscountP"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(jsonObject.has("WalletAmount")){
                setWalletAmount(jsonObject.getString("WalletAmount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These setters run on every call, so a key missing from jsonObject overwrites any earlier
        // value with null, false or an empty price.
        setProductID(productID);
        setProductTypeID(productTypeID);
        setEntityType(entityType);
        setDisplayName(displayName);
        setDescription(description);
        setPromoText(promoText);
        setIsPromo(isPromo);
        setAlwaysDisplay(alwaysDisplay);
        setUnit(unit);
        setPrice(price);
        setDailyPassProduct(dailyPassProduct);

        // The icon list is built in full before setChannelsIcon is called. If any entry lacks
        // channel_name or image_url, the exception skips that call, so this reply sets no icons at
        // all rather than a partial list. Without a ChannelIcons key, the earlier icons stay.
        try {
            if (jsonObject.has("ChannelIcons")){
                JSONArray channelIconsArray = jsonObject.getJSONArray("ChannelIcons");
                ArrayList<ChannelIcon> channelIconsList = new ArrayList<>();
                for (int i = 0;i < channelIconsArray.length(); i++){
                    JSONObject iconJson = channelIconsArray.getJSONObject(i);
                    ChannelIcon icon = new ChannelIcon();
                    String channelName = iconJson.getString("channel_name");
                    String imageUrl = iconJson.getString("image_url");
                    icon.setChannelName(channelName);
                    icon.setImageUrl(imageUrl);
                    channelIconsList.add(icon);
                }
                setChannelsIcon(channelIconsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Appends Product's own toString after the flag.
        return "AddonItem{" +
                "dailyPassProduct=" + dailyPassProduct +
                "} " + super.toString();
    }

}
