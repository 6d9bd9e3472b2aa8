package com.calviza.beIN.beans.payment.options;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a purchase for a smartcard can be paid: the saved card, the wallet, and the VAT that
 * applies. Either may be missing.
 */
public class PaymentOptions implements Parcelable {
    private CardInfo cardInfo;
    private WalletInfo walletInfo;
    private VatInfo vatInfo;

    public static final Creator<PaymentOptions> CREATOR = new Creator<PaymentOptions>() {
        @Override
        public PaymentOptions createFromParcel(Parcel in) {
            return new PaymentOptions(in);
        }

        @Override
        public PaymentOptions[] newArray(int size) {
            return new PaymentOptions[size];
        }
    };

    public PaymentOptions() {
    }

    protected PaymentOptions(Parcel in) {
        cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
        walletInfo = in.readParcelable(WalletInfo.class.getClassLoader());
        vatInfo = in.readParcelable(VatInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cardInfo, flags);
        dest.writeParcelable(walletInfo, flags);
        dest.writeParcelable(vatInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when something besides a new card can pay: a saved card or an available wallet.
     */
    public boolean hasOptions() {
        return cardInfo != null || (walletInfo != null && walletInfo.isWalletAvailable());
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public WalletInfo getWalletInfo() {
        return walletInfo;
    }

    public void setWalletInfo(WalletInfo walletInfo) {
        this.walletInfo = walletInfo;
    }

    public void setVatInfo(VatInfo vatInfo) {
        this.vatInfo = vatInfo;
    }
}
