package com.calviza.beIN.beans;

/**
 * An amount offered in a list of amounts (top-up, wallet transfer): the text shown, the amount
 * itself, and whether it is the one picked. An empty value is the "other amount" item until an
 * amount is entered for it.
 */
public class TopUpItem {
    private String title;
    private String value;
    private boolean isSelected;

    public TopUpItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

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

    /**
     * The amount as a whole number: 0 while no amount is entered, or when the value is not a whole
     * number.
     */
    public long getLongValue() {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
