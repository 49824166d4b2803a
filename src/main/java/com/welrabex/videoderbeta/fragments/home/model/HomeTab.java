/*
 * Describes one home screen tab. Three factories build it: type 1 for a channel (title plus
 * channel URL), type 2 for a plain title and type 3 for a category. Gson reads and writes the
 * three fields under the names type, title and channelUrl. Parcelable writes type, title and
 * channelUrl in that order, and the Parcel constructor reads them back in the same order. Two tabs
 * are equal when title, channel URL and type all match, with strings compared through AppUtils'
 * null-safe check.
 */
package com.welrabex.videoderbeta.fragments.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import minelio.norderia.com.internal.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeTab implements Parcelable {

    @Expose
    @SerializedName("type")
    private @Type
    int type;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("channelUrl")
    private String channelUrl;

    /**
     * Private, so code outside this class has to use the factories; Gson can still instantiate it
     * by reflection.
     */
    private HomeTab() {
    }


    public static HomeTab ofChannel(String name, String channelUrl) {
        HomeTab tab = new HomeTab();
        tab.channelUrl = channelUrl;
        tab.title = name;
        tab.type = 1;
        return tab;
    }

    /**
     * Leaves channelUrl null, so equals compares it as null against other title tabs.
     */
    public static HomeTab ofTitle(String name) {
        HomeTab tab = new HomeTab();
        tab.title = name;
        tab.type = 2;
        return tab;
    }

    public static HomeTab ofCategory(String cate){
        HomeTab tab = new HomeTab();
        tab.title = cate;
        tab.type = 3;
        return tab;
    }

    protected HomeTab(Parcel in) {
        type = in.readInt();
        title = in.readString();
        channelUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public @Type
    int getType() {
        return type;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(channelUrl);
    }

    public static final Creator<HomeTab> CREATOR = new Creator<HomeTab>() {

        @Override
        public HomeTab createFromParcel(Parcel source) {
            return new HomeTab(source);

        }

        @Override
        public HomeTab[] newArray(int size) {
            return new HomeTab[size];
        }
    };

    /**
     * instanceof is false for null, so equals(null) returns false. For example, ofTitle("News")
     * and ofCategory("News") differ only in type, 2 against 3, and so are not equal.
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof HomeTab))return false;
        HomeTab other = (HomeTab) object;
        if(!AppUtils.StringUtils.equalsNullSafe(title, other.title))return false;
        if(!AppUtils.StringUtils.equalsNullSafe(channelUrl, other.channelUrl))return false;
        return type == other.type;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
