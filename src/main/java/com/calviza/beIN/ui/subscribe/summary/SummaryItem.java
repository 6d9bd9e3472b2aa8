/*
 * Parcelable pair of a row title and its GeneralItem, with a flag that shows the edit control on a
 * row even when editing is disabled. Fields are written in the order title, item, flag, and the
 * Parcel constructor must read them in that same order.
 */
package com.calviza.beIN.ui.subscribe.summary;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.ui.subscribe.packages.GeneralItem;

public class SummaryItem implements Parcelable {
    private String title;
    private GeneralItem generalItem;
    /**
     * Defaults to false; the two-argument constructor leaves it false, so the row hides its edit
     * control when editing is disabled.
     */
    private boolean showEditIcon = false;

    public SummaryItem() {
    }

    /**
     * The read order mirrors writeToParcel; changing one without the other shifts every field.
     */
    protected SummaryItem(Parcel in) {
        title = in.readString();
        // Uses GeneralItem's class loader so the nested parcelable can be rebuilt.
        generalItem = in.readParcelable(GeneralItem.class.getClassLoader());
        showEditIcon = in.readByte() != 0;
    }

    public SummaryItem(String title, GeneralItem generalItem) {
        this.title = title;
        this.generalItem = generalItem;
    }

    public SummaryItem(String title, GeneralItem generalItem, boolean showEditIcon) {
        this.title = title;
        this.generalItem = generalItem;
        this.showEditIcon = showEditIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(generalItem, flags);
        // The boolean is stored as a byte, 1 or 0; any nonzero byte reads back as true.
        dest.writeByte((byte) (showEditIcon ? 1 : 0));
    }

    /**
     * The Parcelable contract needs this CREATOR to rebuild items and arrays.
     */
    public static final Creator<SummaryItem> CREATOR = new Creator<SummaryItem>() {
        @Override
        public SummaryItem createFromParcel(Parcel in) {
            return new SummaryItem(in);
        }

        @Override
        public SummaryItem[] newArray(int size) {
            return new SummaryItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public GeneralItem getGeneralItem() {
        return generalItem;
    }

    public void setGeneralItem(GeneralItem generalItem) {
        this.generalItem = generalItem;
    }

    public boolean isShowEditIcon() {
        return showEditIcon;
    }

    public void setShowEditIcon(boolean showEditIcon) {
        this.showEditIcon = showEditIcon;
    }

    @Override
    public String toString() {
        return "SummaryItem{" +
                "title='" + title + '\'' +
                ", generalItem=" + generalItem +
                ", canEdit=" + showEditIcon +
                '}';
    }
}
