/*
 * Holds one external link from a channel's about section: a display text and its link string. It
 * is built from JSON and can cross a Parcel. writeToParcel and the Parcel constructor both use the
 * same order, text then link.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChannelAboutLink implements Parcelable {

    private String text;
    private String link;

    public ChannelAboutLink(JSONObject jsonObject) {
        // Missing keys become empty strings, so a link parsed from JSON has no null fields, and a
        // Parcel copy of it keeps them non-null.
        this.text = jsonObject.optString("text");
        this.link = jsonObject.optString("link");
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.link);
    }

    protected ChannelAboutLink(Parcel in) {
        this.text = in.readString();
        this.link = in.readString();
    }

    public static final Creator<ChannelAboutLink> CREATOR = new Creator<ChannelAboutLink>() {
        @Override
        public ChannelAboutLink createFromParcel(Parcel source) {
            return new ChannelAboutLink(source);
        }

        @Override
        public ChannelAboutLink[] newArray(int size) {
            return new ChannelAboutLink[size];
        }
    };
}
