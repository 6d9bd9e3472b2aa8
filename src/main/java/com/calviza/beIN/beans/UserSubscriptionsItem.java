/*
 * Holds one subscription record as plain fields behind getter and setter pairs, with no parsing,
 * validation or derived values. Amounts and dates are kept as the strings they were set with, the
 * show flags are nullable Boolean objects, and the selection and auto-renewal flags are primitives
 * that start false. Callers fill it through the setters and read it back through the getters, and
 * no method reads or changes more than one field.
 */
package com.calviza.beIN.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserSubscriptionsItem implements Parcelable {
    private String customerId;
    private String smartCardId;
    private String smartCardNumber;
    private String receiverNumber;
    private String receiverType;
    private String packageName;
    /**
     * Starts null rather than empty, so getAddOnNames returns null until setAddOnNames is called,
     * and callers must check before iterating.
     */
    private ArrayList<String> addOnNames = null;
    private String contractStartDate;
    private String contractEndDate;
    private String paymentMethodName;
    private String paymentPlan;
    /**
     * Balances, payment amounts and dates in this class are stored and returned as strings exactly
     * as set; nothing here parses or formats them.
     */
    private String currentBalance;
    private String paymentDue;
    /**
     * These eight flags are Boolean objects and stay null until set, so using a getter's result
     * directly in a condition unboxes it and throws NullPointerException for a flag that was never
     * set.
     */
    private Boolean showAddons;
    private Boolean showBoxOffice;
    private Boolean showTopUp;
    private Boolean showUpgrade;
    private Boolean showRenew;
    private Boolean showPromo;
    private Boolean showActivateSignal;
    private Boolean showInstallment;
    /**
     * Primitive, so it defaults to false and is never null, unlike the Boolean show flags above.
     */
    private boolean isSelected;
    private String promoBalance;
    private String nextPaymentDue;
    /**
     * Also primitive with a false default, so isAutoRenewal returns false until
     * setAutoRenewal(true) is called.
     */
    private boolean autoRenewal;
    private String actualBalance;
    private String connectPassCode;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSmartCardId() {
        return smartCardId;
    }

    public void setSmartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }

    public String getSmartCardNumber() {
        return smartCardNumber;
    }

    public void setSmartCardNumber(String smartCardNumber) {
        this.smartCardNumber = smartCardNumber;
    }

    public String getReceiverNumber() {
        return receiverNumber;
    }

    public void setReceiverNumber(String receiverNumber) {
        this.receiverNumber = receiverNumber;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this item.
     */
    public ArrayList<String> getAddOnNames() {
        return addOnNames;
    }

    /**
     * Keeps the caller's list reference as is; later changes to that list are seen through
     * getAddOnNames, and passing null restores the initial state.
     */
    public void setAddOnNames(ArrayList<String> addOnNames) {
        this.addOnNames = addOnNames;
    }

    public String getContractStartDate() {
        return contractStartDate;
    }

    public void setContractStartDate(String contractStartDate) {
        this.contractStartDate = contractStartDate;
    }

    public String getContractEndDate() {
        return contractEndDate;
    }

    public void setContractEndDate(String contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getPaymentPlan() {
        return paymentPlan;
    }

    public void setPaymentPlan(String paymentPlan) {
        this.paymentPlan = paymentPlan;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getPaymentDue() {
        return paymentDue;
    }

    public void setPaymentDue(String paymentDue) {
        this.paymentDue = paymentDue;
    }

    /**
     * Returns null if setShowPromo was never called, as does every show flag getter before its
     * setter runs.
     */
    public Boolean getShowPromo() {
        return showPromo;
    }

    public void setShowPromo(Boolean showPromo) {
        this.showPromo = showPromo;
    }

    public Boolean getShowAddons() {
        return showAddons;
    }

    public void setShowAddons(Boolean showAddons) {
        this.showAddons = showAddons;
    }

    public Boolean getShowBoxOffice() {
        return showBoxOffice;
    }

    public void setShowBoxOffice(Boolean showBoxOffice) {
        this.showBoxOffice = showBoxOffice;
    }

    public Boolean getShowTopUp() {
        return showTopUp;
    }

    public void setShowTopUp(Boolean showTopUp) {
        this.showTopUp = showTopUp;
    }

    public Boolean getShowUpgrade() {
        return showUpgrade;
    }

    public void setShowUpgrade(Boolean showUpgrade) {
        this.showUpgrade = showUpgrade;
    }

    public Boolean getShowRenew() {
        return showRenew;
    }

    public void setShowRenew(Boolean showRenew) {
        this.showRenew = showRenew;
    }

    public Boolean getShowActivateSignal() {
        return showActivateSignal;
    }

    public void setShowActivateSignal(Boolean showActivateSignal) {
        this.showActivateSignal = showActivateSignal;
    }

    public Boolean getShowInstallment() {
        return showInstallment;
    }

    public void setShowInstallment(Boolean showInstallment) {
        this.showInstallment = showInstallment;
    }

    public void setPromoBalance(String promoBalance) {
        this.promoBalance = promoBalance;
    }

    public String getPromoBalance() {
        return promoBalance;
    }

    public void setNextPaymentDue(String nextPaymentDue) {
        this.nextPaymentDue = nextPaymentDue;
    }

    public String getNextPaymentDue() {
        return nextPaymentDue;
    }

    public void setAutoRenewal(boolean autoRenewal) {
        this.autoRenewal = autoRenewal;
    }

    public boolean isAutoRenewal() {
        return autoRenewal;
    }

    public void setActualBalance(String actualBalance) {
        this.actualBalance = actualBalance;
    }

    public String getActualBalance() {
        return actualBalance;
    }

    public void setConnectPassCode(String connectPassCode) {
        this.connectPassCode = connectPassCode;
    }

    public String getConnectPassCode() {
        return connectPassCode;
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning no field holds a file descriptor, the one content flag Parcelable
        // defines.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
