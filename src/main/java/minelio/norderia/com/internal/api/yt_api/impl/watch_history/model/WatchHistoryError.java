/*
 * Wraps the integer error code of a failed watch-history request so it can be carried across
 * Android components as a Parcelable.
 */
package minelio.norderia.com.internal.api.yt_api.impl.watch_history.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WatchHistoryError implements Parcelable {
    private int code;

    public WatchHistoryError(int code) {
        this.code = code;
    }

    public WatchHistoryError(JSONObject jsonObject) {
        // A reply without "code" yields 0.
        code = jsonObject.optInt("code");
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
        // The parcel holds only this int, read back by the protected constructor through CREATOR,
        // so both sides must change together.
        dest.writeInt(this.code);
    }

    protected WatchHistoryError(Parcel in) {
        this.code = in.readInt();
    }

    public static final Parcelable.Creator<WatchHistoryError> CREATOR = new Parcelable.Creator<WatchHistoryError>() {
        @Override
        public WatchHistoryError createFromParcel(Parcel source) {
            return new WatchHistoryError(source);
        }

        @Override
        public WatchHistoryError[] newArray(int size) {
            return new WatchHistoryError[size];
        }
    };
}
