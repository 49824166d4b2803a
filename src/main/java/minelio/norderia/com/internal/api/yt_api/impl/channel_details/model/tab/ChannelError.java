/*
 * Holds the numeric error code returned by the channel requests. It can be created directly from a
 * code, from the "code" key of an error JSON object, or from a Parcel holding a single int.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChannelError implements Parcelable {
    private int code;

    public ChannelError(int code) {
        this.code = code;
    }

    /**
     * Leaves code at 0. The JSON constructor gives the same value when "code" is missing, so 0
     * cannot be told apart from an absent code.
     */
    public ChannelError() {}

    public ChannelError(JSONObject jsonObject) {
        this.code = jsonObject.optInt("code");
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    protected ChannelError(Parcel in) {
        this.code = in.readInt();
    }

    public static final Creator<ChannelError> CREATOR = new Creator<ChannelError>() {
        @Override
        public ChannelError createFromParcel(Parcel source) {
            return new ChannelError(source);
        }

        @Override
        public ChannelError[] newArray(int size) {
            return new ChannelError[size];
        }
    };
}
