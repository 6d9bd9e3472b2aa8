package com.calviza.beIN.ui.main.subscriptions;

import android.view.View;

/**
 * One line inside a subscription row: a title with a value (Text), an on/off mark (Radio, value
 * "1" or "0") or a button (Button, with its background and text colour).
 */
public class SubscriptionSubItem {

    /**
     * The ordinal is the view type of SubscriptionItemsAdapter: 1 is a button, 2 a radio, any
     * other a text line.
     */
    public enum SubItemType {
        Text, Button, Radio
    }

    private String title;
    private String value;
    private String unit;
    private SubItemType subItemType = SubItemType.Text;
    private int btnBackground;
    private int btnTxtColor;
    private View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public SubItemType getSubItemType() {
        return subItemType;
    }

    public void setSubItemType(SubItemType subItemType) {
        this.subItemType = subItemType;
    }

    public int getBtnBackground() {
        return btnBackground;
    }

    public void setBtnBackground(int btnBackground) {
        this.btnBackground = btnBackground;
    }

    public int getBtnTxtColor() {
        return btnTxtColor;
    }

    public void setBtnTxtColor(int btnTxtColor) {
        this.btnTxtColor = btnTxtColor;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
