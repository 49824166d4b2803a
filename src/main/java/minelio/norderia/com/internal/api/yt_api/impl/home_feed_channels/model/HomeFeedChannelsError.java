/*
 * Holds the numeric error code of a home-feed-channels request so it can travel inside a Parcel.
 * The code comes from a plain int, from the "code" key of a JSON error object, or from a Parcel,
 * and the Parcel form carries just that one int.
 */
package minelio.norderia.com.internal.api.yt_api.impl.home_feed_channels.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HomeFeedChannelsError implements Parcelable {

    private int code;

    public HomeFeedChannelsError(int code) {
        this.code = code;
    }

    public HomeFeedChannelsError(JSONObject jsonObject) {
        // optInt yields 0 when "code" is absent or not a number, so a reply without a usable code
        // reads as code 0.
        this.code = jsonObject.optInt("code");
    }

    public int getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected HomeFeedChannelsError(Parcel in) {
        // Reads back the single int that writeToParcel wrote; a field added to one side must be
        // added to the other in the same order.
        this.code = in.readInt();
    }

    public static final Creator<HomeFeedChannelsError> CREATOR = new Creator<HomeFeedChannelsError>() {
        @Override
        public HomeFeedChannelsError createFromParcel(Parcel source) {
            return new HomeFeedChannelsError(source);
        }

        @Override
        public HomeFeedChannelsError[] newArray(int size) {
            return new HomeFeedChannelsError[size];
        }
    };

}
