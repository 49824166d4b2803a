/*
 * Holds the fields of one push notification: titles, subtitles, link targets, display flags and
 * text sizes. It is built either from a string map of push payload entries or rebuilt from a
 * Parcel. In the map form, missing keys become "" for text, false for flags and -1 for sizes.
 * writeToParcel and the Parcel constructor share one field order that differs from declaration
 * order, and CREATOR wires the Parcel constructor into Android's Parcelable mechanism.
 */
package com.welrabex.videoderbeta.parse.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class PushPacket implements Parcelable {
    public final String id;
    public final String title;
    public final String subTitle;
    public final String uri;
    public final String dpLink;
    public final String expandedDpLink;

    public final boolean showWhenUserIsActive;
    public final boolean showForcefully;
    public final boolean isExpandable;
    public final boolean showStandardNotification;

    public final String maxTitle;
    public final String maxSubTitle;
    public final String maxSubTitleMinor;

    public final int subTitleSize;
    public final int titleSize;

    public final int maxTitleSize;
    public final int maxSubTitleSize;
    public final int maxSubTitleMinorSize;


    /**
     * Each value is read by its snake_case key, so a map lacking "title" gives title "", never
     * null.
     */
    public PushPacket(Map<String, String> data) {
        id = data.get("id") != null ? data.get("id") : "";
        title = data.get("title") != null ? data.get("title") : "";
        subTitle = data.get("sub_title") != null ? data.get("sub_title") : "";
        dpLink = data.get("dp_link") != null ? data.get("dp_link") : "";
        expandedDpLink = data.get("expanded_dp_link") != null ? data.get("expanded_dp_link") : "";
        uri = data.get("uri") != null ? data.get("uri") : "";

        maxTitle = data.get("max_title") != null ? data.get("max_title") : "";
        maxSubTitle = data.get("max_sub_title") != null ? data.get("max_sub_title") : "";
        maxSubTitleMinor = data.get("max_sub_title_minor") != null ? data.get("max_sub_title_minor") : "";

        // Boolean.parseBoolean returns true only for "true" in any case; a present value such as
        // "yes" or "1" gives false.
        showWhenUserIsActive = data.get("show_when_user_is_active") != null
                ? Boolean.parseBoolean(data.get("show_when_user_is_active")) : false;
        showForcefully =  data.get("show_forcefully") != null ?
                Boolean.parseBoolean(data.get("show_forcefully")) : false;
        isExpandable = data.get("is_expandable") != null ?
                Boolean.parseBoolean(data.get("is_expandable")) : false;
        showStandardNotification = data.get("show_standard_notification") != null ? Boolean.parseBoolean(data.get("show_standard_notification")) : false;

        // Integer.parseInt throws NumberFormatException for a present but non-numeric value such
        // as "" or "12px", which aborts construction; -1 marks an absent size.
        titleSize = data.get("title_size") != null ? Integer.parseInt(data.get("title_size")) : -1;
        maxTitleSize = data.get("max_title_size") != null ? Integer.parseInt(data.get("max_title_size")) : -1;
        subTitleSize = data.get("sub_title_size") != null ? Integer.parseInt(data.get("sub_title_size")) : -1;
        maxSubTitleSize = data.get("max_sub_title_size") != null ? Integer.parseInt(data.get("max_sub_title_size")) : -1;
        maxSubTitleMinorSize = data.get("max_sub_title_minor_size") != null ? Integer.parseInt(data.get("max_sub_title_minor_size")) : -1;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, title, maxTitle, two title sizes, three
     * subtitle strings, three subtitle sizes, three links, four flags. Reordering one side without
     * the other shifts every later value.
     */
    protected PushPacket(Parcel in) {
        id = in.readString();
        title = in.readString();
        maxTitle = in.readString();
        titleSize = in.readInt();
        maxTitleSize = in.readInt();
        subTitle = in.readString();
        maxSubTitle = in.readString();
        maxSubTitleMinor = in.readString();
        subTitleSize = in.readInt();
        maxSubTitleSize = in.readInt();
        maxSubTitleMinorSize = in.readInt();
        dpLink = in.readString();
        expandedDpLink = in.readString();
        uri = in.readString();
        // Each flag occupies one byte; any nonzero byte reads as true.
        showWhenUserIsActive = in.readByte() != 0;
        showForcefully = in.readByte() != 0;
        isExpandable = in.readByte() != 0;
        showStandardNotification = in.readByte() !=0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(maxTitle);
        dest.writeInt(titleSize);
        dest.writeInt(maxTitleSize);
        dest.writeString(subTitle);
        dest.writeString(maxSubTitle);
        dest.writeString(maxSubTitleMinor);
        dest.writeInt(subTitleSize);
        dest.writeInt(maxSubTitleSize);
        dest.writeInt(maxSubTitleMinorSize);

        dest.writeString(dpLink);
        dest.writeString(expandedDpLink);
        dest.writeString(uri);
        // Booleans are written as bytes 1 or 0 to match the byte reads in the Parcel constructor.
        dest.writeByte((byte) (showWhenUserIsActive ? 1 : 0));
        dest.writeByte((byte) (showForcefully ? 1 : 0));
        dest.writeByte((byte) (isExpandable ? 1 : 0));
        dest.writeByte((byte) (showStandardNotification ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static field; Android calls it to rebuild single packets and arrays
     * of them.
     */
    public static final Creator<PushPacket> CREATOR = new Creator<PushPacket>() {
        @Override
        public PushPacket createFromParcel(Parcel in) {
            return new PushPacket(in);
        }

        @Override
        public PushPacket[] newArray(int size) {
            return new PushPacket[size];
        }
    };
}
