/*
 * Carries a channel's name and logo address between screens as a Parcelable, as in the argument
 * list of ChannelsDialog.
 */
package com.calviza.beIN.ui.subscribe.channels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of a package: its name and the address of its logo.
 */
public class ChannelIcon implements Parcelable {
    private String channelName, imageUrl;

    public static final Creator<ChannelIcon> CREATOR = new Creator<ChannelIcon>() {
        @Override
        public ChannelIcon createFromParcel(Parcel in) {
            return new ChannelIcon(in);
        }

        @Override
        public ChannelIcon[] newArray(int size) {
            return new ChannelIcon[size];
        }
    };

    public ChannelIcon() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then address; changing one
     * order without the other swaps the two values.
     */
    protected ChannelIcon(Parcel in) {
        channelName = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelName);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        // The object holds only strings, so it reports no special contents.
        return 0;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
