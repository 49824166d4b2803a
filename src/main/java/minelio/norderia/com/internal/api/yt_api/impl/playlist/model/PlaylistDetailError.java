/*
 * Holds the numeric error code of a playlist detail request so it can travel inside a Parcel. It
 * is built from an int, from the "code" key of a JSON error object, or from a Parcel holding just
 * that int.
 */
package minelio.norderia.com.internal.api.yt_api.impl.playlist.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PlaylistDetailError implements Parcelable {

    private int code;

    public PlaylistDetailError(int code) {
        this.code = code;
    }

    protected PlaylistDetailError(Parcel in) {
        this.code = in.readInt();
    }

    public PlaylistDetailError(JSONObject jsonObject) {
        // optInt returns 0 when "code" is absent or not numeric.
        this.code = jsonObject.optInt("code");
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode; there is no separate type field.
     */
    public int getType() {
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

    public static final Creator<PlaylistDetailError> CREATOR = new Creator<PlaylistDetailError>() {
        @Override
        public PlaylistDetailError createFromParcel(Parcel source) {
            return new PlaylistDetailError(source);
        }

        @Override
        public PlaylistDetailError[] newArray(int size) {
            return new PlaylistDetailError[size];
        }
    };

}
