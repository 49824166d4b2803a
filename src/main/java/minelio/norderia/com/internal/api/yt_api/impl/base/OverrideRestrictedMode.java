/*
 * Carries a single restricted-mode flag that can move between JSON and a Parcel. Each direction
 * uses one key or one byte, so a value written by toJson or writeToParcel reads back unchanged
 * through the matching constructor.
 */
package minelio.norderia.com.internal.api.yt_api.impl.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OverrideRestrictedMode implements Parcelable{
    boolean restrictedMode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte(this.restrictedMode ? (byte) 1 : (byte) 0);
    }

    protected OverrideRestrictedMode(Parcel in) {
        this.restrictedMode = in.readByte() != 0;
    }

    public static final Creator<OverrideRestrictedMode> CREATOR = new Creator<OverrideRestrictedMode>() {
        @Override
        public OverrideRestrictedMode createFromParcel(Parcel source) {
            return new OverrideRestrictedMode(source);
        }

        @Override
        public OverrideRestrictedMode[] newArray(int size) {
            return new OverrideRestrictedMode[size];
        }
    };

    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("restrictedMode", this.restrictedMode);
    }

    public OverrideRestrictedMode(JSONObject jsonObject) {
        // A missing key yields false.
        this.restrictedMode = jsonObject.optBoolean("restrictedMode");
    }
}
