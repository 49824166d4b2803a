/*
 * Carries one channel subscribe or unsubscribe request: the channel's URL and name, a flag for the
 * wanted state, and an opaque data string. Callers fill it through setters, then either write it
 * into a caller-supplied JSON object with toJson or pass it between Android components as a
 * Parcelable rebuilt through CREATOR.
 */
package minelio.norderia.com.internal.api.yt_api.impl.subscribe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeArgument implements Parcelable {
    public static final Creator<SubscribeArgument> CREATOR = new Creator<SubscribeArgument>() {
        @Override
        public SubscribeArgument createFromParcel(Parcel in) {
            return new SubscribeArgument(in);
        }

        @Override
        public SubscribeArgument[] newArray(int size) {
            return new SubscribeArgument[size];
        }
    };
    private String channelUrl;
    /**
     * Has a setter but no getter, so it leaves the object only through toJson and the parcel.
     */
    private boolean subscribe;
    private String data;
    private String channelName;

    public SubscribeArgument() {
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Writes into the given object instead of returning a new one; org.json drops a key whose
     * value is null, so unset strings are simply absent.
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("channelUrl", channelUrl);
        jsonObject.put("subscribe", subscribe);
        jsonObject.put("data", data);
        jsonObject.put("channelName", channelName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads fields back in this exact order, so adding or reordering a
        // field means changing both methods together.
        dest.writeString(this.channelUrl);
        dest.writeByte(this.subscribe ? (byte) 1 : (byte) 0);
        dest.writeString(this.data);
        dest.writeString(this.channelName);
    }

    protected SubscribeArgument(Parcel in) {
        this.channelUrl = in.readString();
        this.subscribe = in.readByte() != 0;
        this.data = in.readString();
        this.channelName = in.readString();
    }
}
