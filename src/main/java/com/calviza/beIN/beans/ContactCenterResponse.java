package com.calviza.beIN.beans;

/**
 * One contact centre entry: id, English and Arabic names, number (or link, for social accounts),
 * type ("2" is a social account) and the ISO code of its country (null when it has none).
 * selected marks the entry of the user's country in the list.
 */
public class ContactCenterResponse {
    private String id, name, name_ar, number, type, country_iso;
    private boolean selected;

    public ContactCenterResponse(String id, String name, String name_ar, String number, String type) {
        this.id = id;
        this.name = name;
        this.name_ar = name_ar;
        this.number = number;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getName_ar() {
        return name_ar;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getCountry_iso() {
        return country_iso;
    }

    public void setCountry_iso(String country_iso) {
        this.country_iso = country_iso;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "ContactCenterResponse{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", name_ar='" + name_ar + '\'' +
                ", number='" + number + '\'' +
                ", type='" + type + '\'' +
                ", country_iso='" + country_iso + '\'' +
                '}';
    }
}
