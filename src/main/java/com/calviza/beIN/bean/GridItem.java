/*
 * Holds one catalogue entry as sixteen String properties (image, title, package fields, reciver
 * fields, extra prices and yes/no flags), with a plain getter and setter for each. Nothing is
 * parsed, converted or validated, so every field is null until its setter runs.
 */
package com.calviza.beIN.bean;

public class GridItem {

    private String image;
    private String title;
    private String packageId ;
    /**
     * Prices are kept as text, so a caller that needs a number must parse it first and cope with
     * null or non-numeric values.
     */
    private String packagePrice ;
    private String packageDetails ;
    /**
     * The flags isInstallment, isAddOn and isBoxFree are Strings, not booleans, so callers compare
     * text and any value the setter receives is returned unchanged.
     */
    private String isInstallment ;
    private String isAddOn ;
    private String duration ;
    /**
     * The reciver fields form a second group alongside the package fields, with their own id,
     * name, price, details and link.
     */
    private String reciverName ;
    private String reciverId ;
    private String reciverPrice ;
    /**
     * Delivery and installation prices are held separately from reciverPrice; nothing here adds
     * them together.
     */
    private String deliveryPrice ;
    private String installationPrice ;
    private String reciverDetails ;
    private String reciverlink ;
    private String isBoxFree ;

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPackageId() {
        return packageId;
    }
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
    public String getPackagePrice() {
        return packagePrice;
    }
    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }
    public String getPackageDetails() {
        return packageDetails;
    }
    public void setPackageDetails(String packageDetails) {
        this.packageDetails = packageDetails;
    }

    public String getIsInstallment() {
        return isInstallment;
    }

    /**
     * Like every setter here, it stores the reference as given, with no trim or check, so empty
     * strings and null are kept.
     */
    public void setIsInstallment(String isInstallment) {
        this.isInstallment = isInstallment;
    }

    public String getIsAddOn() {
        return isAddOn;
    }

    public void setIsAddOn(String isAddOn) {
        this.isAddOn = isAddOn;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getReciverName() {
        return reciverName;
    }

    public void setReciverName(String reciverName) {
        this.reciverName = reciverName;
    }

    public String getReciverId() {
        return reciverId;
    }

    public void setReciverId(String reciverId) {
        this.reciverId = reciverId;
    }

    public String getReciverPrice() {
        return reciverPrice;
    }

    public void setReciverPrice(String reciverPrice) {
        this.reciverPrice = reciverPrice;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public String getInstallationPrice() {
        return installationPrice;
    }

    public void setInstallationPrice(String installationPrice) {
        this.installationPrice = installationPrice;
    }

    public String getReciverDetails() {
        return reciverDetails;
    }

    public void setReciverDetails(String reciverDetails) {
        this.reciverDetails = reciverDetails;
    }

    public String getReciverlink() {
        return reciverlink;
    }

    public void setReciverlink(String reciverlink) {
        this.reciverlink = reciverlink;
    }

    public String getIsBoxFree() {
        return isBoxFree;
    }

    public void setIsBoxFree(String isBoxFree) {
        this.isBoxFree = isBoxFree;
    }
}
