/*
 * Describes one sellable item that arrives as a reply object, is shown in a list and is handed
 * between screens. fromJson fills it from the reply's keys, and GeneralItem holds the shared
 * display fields (name, description, unit, price, discounts). writeToParcel and the Parcel
 * constructor copy it between screens and must stay in the same order. expanded and payFromWallet
 * are changed only through their setters; the reply never touches them.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.channels.ChannelIcon;
import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A package, promotion, event or add-on as the product lookups return it. Besides what every item
 * shows, it carries the ids the later steps send back (product, type, entity type), the promo
 * flags, its channels, the wallet amount that may pay for it and whether the user chose to pay
 * from the wallet. expanded is the list row's open state.
 */
public class Product extends GeneralItem implements Parcelable {
    private String id, productID, productTypeID, productEntityTypeId, entityType;
    private String promoText, channelsImage, descriptionHeader;
    /**
     * Starts as "0" so getWalletAmount yields 0 before fromJson runs; fromJson also falls back to
     * "0".
     */
    private String walletAmount = "0";
    private boolean isPromo, alwaysDisplay, expanded, payFromWallet;
    private ArrayList<ChannelIcon> channelsIcon = new ArrayList<>();

    /**
     * Android rebuilds a Product from a parcel through this, and createFromParcel must use the
     * Parcel constructor so both sides share one field order.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public Product() {
    }

    /**
     * GeneralItem's values first, then this class's in the order writeToParcel writes them.
     */
    protected Product(Parcel in) {
        // GeneralItem reads its part first because writeToParcel lets it write first. A new field
        // must go at the same place on both sides, or every later read is shifted.
        super(in);
        id = in.readString();
        productID = in.readString();
        productTypeID = in.readString();
        productEntityTypeId = in.readString();
        entityType = in.readString();
        promoText = in.readString();
        channelsImage = in.readString();
        descriptionHeader = in.readString();
        walletAmount = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        isPromo = in.readByte() != 0;
        alwaysDisplay = in.readByte() != 0;
        expanded = in.readByte() != 0;
        payFromWallet = in.readByte() != 0;
        // Reads the list that writeTypedList wrote: a null list comes back null, an empty one as
        // an empty list.
        channelsIcon = in.createTypedArrayList(ChannelIcon.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(productID);
        dest.writeString(productTypeID);
        dest.writeString(productEntityTypeId);
        dest.writeString(entityType);
        dest.writeString(promoText);
        dest.writeString(channelsImage);
        dest.writeString(descriptionHeader);
        dest.writeString(walletAmount);
        dest.writeByte((byte) (isPromo ? 1 : 0));
        dest.writeByte((byte) (alwaysDisplay ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (payFromWallet ? 1 : 0));
        // image is not written, so a Product rebuilt from a parcel has a null image.
        dest.writeTypedList(channelsIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills this product from one product object of a reply. Every key is optional: a missing
     * string stays null (Price ""; the discount "0"), a missing flag false.
     */
    public void fromJson(JSONObject json) {
        // The explicit null fallbacks keep a missing key as null rather than the "" that
        // optString(key) alone would give.
        setId(json.optString("ID", null));
        setProductID(json.optString("ProductID", null));
        setProductTypeID(json.optString("ProductTypeID", null));
        setProductEntityTypeId(json.optString("ProductEntityTypeId", null));
        setEntityType(json.optString("EntityType", null));
        setDisplayName(json.optString("DisplayName", null));
        setDescription(json.optString("Description", null));
        setDescriptionHeader(json.optString("DescriptionHeader", null));
        setChannelsImage(json.optString("ChannelsImage", null));
        setPromoText(json.optString("PromoText", null));
        setUnit(json.optString("Unit", null));
        // Price falls back to "" and the discounts to "0", so these three are never null after
        // this call.
        setPrice(json.optString("Price", ""));
        setDiscountAmount(json.optString("DiscountAmount", "0"));
        setDiscountP(json.optString("DiscountP", "0"));
        setWalletAmount(json.optString("WalletAmount", "0"));
        // optBoolean without a fallback gives false when the key is missing.
        setIsPromo(json.optBoolean("IsPromo"));
        setAlwaysDisplay(json.optBoolean("AlwaysDisplay"));
        // A fresh list replaces the old one on each call, so calling fromJson twice doesn't pile
        // up icons. A missing ChannelIcons array leaves the list empty, and entries that aren't
        // objects are skipped: [{...}, 5, {...}] yields two icons.
        ArrayList<ChannelIcon> icons = new ArrayList<>();
        JSONArray iconsJson = json.optJSONArray("ChannelIcons");
        for (int i = 0; iconsJson != null && i < iconsJson.length(); i++) {
            JSONObject iconJson = iconsJson.optJSONObject(i);
            if (iconJson == null) continue;
            ChannelIcon icon = new ChannelIcon();
            // The icon keys have no fallback, so a missing name or address becomes "" rather than
            // null.
            icon.setChannelName(iconJson.optString("channel_name"));
            icon.setImageUrl(iconJson.optString("image_url"));
            icons.add(icon);
        }
        // expanded and payFromWallet are left as they were, so refilling a product from a new
        // reply keeps the row's open state and the wallet choice.
        setChannelsIcon(icons);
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

    public String getProductTypeID() {
        return productTypeID;
    }

    public void setProductTypeID(String productTypeID) {
        this.productTypeID = productTypeID;
    }

    public String getProductEntityTypeId() {
        return productEntityTypeId;
    }

    public void setProductEntityTypeId(String productEntityTypeId) {
        this.productEntityTypeId = productEntityTypeId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getChannelsImage() {
        return channelsImage;
    }

    public void setChannelsImage(String channelsImage) {
        this.channelsImage = channelsImage;
    }

    public String getDescriptionHeader() {
        return descriptionHeader;
    }

    public void setDescriptionHeader(String descriptionHeader) {
        this.descriptionHeader = descriptionHeader;
    }

    /**
     * The wallet amount as a number; 0 when it is missing or not a number.
     */
    public double getWalletAmount() {
        try {
            // For example, "12.5" gives 12.5 and "abc" gives 0. A null passed to setWalletAmount
            // raises the NullPointerException caught below and also gives 0.
            return Double.parseDouble(walletAmount);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public boolean getIsPromo() {
        return isPromo;
    }

    public void setIsPromo(boolean isPromo) {
        this.isPromo = isPromo;
    }

    public boolean getAlwaysDisplay() {
        return alwaysDisplay;
    }

    public void setAlwaysDisplay(boolean alwaysDisplay) {
        this.alwaysDisplay = alwaysDisplay;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isPayFromWallet() {
        return payFromWallet;
    }

    public void setPayFromWallet(boolean payFromWallet) {
        this.payFromWallet = payFromWallet;
    }

    public ArrayList<ChannelIcon> getChannelsIcon() {
        return channelsIcon;
    }

    public void setChannelsIcon(ArrayList<ChannelIcon> channelsIcon) {
        this.channelsIcon = channelsIcon;
    }

    @Override
    public String toString() {
        // Only the ids, type and flags are printed here; the rest comes from GeneralItem's
        // toString after the closing brace.
        return "Product{" +
                "productID='" + productID + '\'' +
                ", entityType='" + entityType + '\'' +
                ", isPromo=" + isPromo +
                ", alwaysDisplay=" + alwaysDisplay +
                "} " + super.toString();
    }

    /**
     * The product's picture (an address). The list adapters hand their rows a copy without it.
     */
    private String image;

    public void setImage(String image) {
        this.image = image;
    }
}
