/*
 * Holds one payment method the user can pick, either a saved card, a wallet or another named
 * option, together with a selected flag, and can be sent through a Parcel. Each of the three
 * non-empty, non-Parcel constructors fixes type to Option_Card (1), Option_Wallet (2) or
 * Option_Other (0) and sets name from its argument.
 */
package com.calviza.beIN.ui.main.installment;

import android.os.Parcel;
import android.os.Parcelable;

import com.calviza.beIN.beans.payment.options.CardInfo;
import com.calviza.beIN.beans.payment.options.WalletInfo;

public class PaymentChoice implements Parcelable
{
    /**
     * Type codes returned by getType: a card choice is 1, a wallet choice is 2 and any other
     * choice is 0.
     */
    public static int Option_Card = 1;
    public static int Option_Wallet = 2;
    public static int Option_Other = 0;
    private CardInfo cardInfo;
    private WalletInfo walletInfo;
    private String name;
    private boolean isSelected = false;
    private int type;

    public PaymentChoice()
    {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: card info, name,
     * selected byte, type, wallet info.
     */
    protected PaymentChoice(Parcel in)
    {
        // cardInfo and walletInfo may be null, since the matching write calls writeParcelable and
        // writeValue both accept null.
        cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
        name = in.readString();
        isSelected = in.readByte() != 0;
        type = in.readInt();
        walletInfo = (WalletInfo) in.readValue(WalletInfo.class.getClassLoader());
    }

    public static final Creator<PaymentChoice> CREATOR = new Creator<PaymentChoice>()
    {
        @Override
        public PaymentChoice createFromParcel(Parcel in)
        {
            return new PaymentChoice(in);
        }

        @Override
        public PaymentChoice[] newArray(int size)
        {
            return new PaymentChoice[size];
        }
    };

    public PaymentChoice(CardInfo cardInfo)
    {
        // The name is taken from the card's type, and cardInfo must not be null because
        // getCardType is called on it.
        this.cardInfo = cardInfo;
        this.name = cardInfo.getCardType();
        this.type = Option_Card;
    }

    public PaymentChoice(String other)
    {
        // Only the name is set, so card and wallet info stay null.
        this.name = other;
        type = Option_Other;
    }

    public PaymentChoice(String paymentMethodType, WalletInfo walletInfo)
    {
        this.walletInfo = walletInfo;
        // The name is the payment method type string passed in, not anything read from walletInfo.
        this.name = paymentMethodType;
        this.type = Option_Wallet;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public CardInfo getCardInfo()
    {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo)
    {
        this.cardInfo = cardInfo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(cardInfo, flags);
        dest.writeString(name);
        // The boolean is written as one byte, 1 for true and 0 for false, which the Parcel
        // constructor turns back by testing for non-zero.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(type);
        dest.writeValue(walletInfo);
    }

    @Override
    public String toString()
    {
        // walletInfo is not included in this text.
        return "PaymenChoice{" +
                "cardInfo=" + cardInfo +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                ", type=" + type +
                '}';
    }

    public WalletInfo getWalletInfo()
    {
        return walletInfo;
    }

    public void setWalletInfo(WalletInfo walletInfo)
    {
        this.walletInfo = walletInfo;
    }
}
