/*
 * Wraps the numeric error code of a related-media request, built from a code directly, from the
 * response's error JSON, or from a Parcel.
 */
package minelio.norderia.com.internal.api.yt_api.impl.related.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RelatedMediasError implements Parcelable {
    private int code;

    public RelatedMediasError(int code) {
        this.code = code;
    }

    /**
     * optInt gives 0 when "code" is missing or not numeric, so an absent code looks the same as an
     * explicit 0.
     */
    public RelatedMediasError(JSONObject errorJson) {
        code = errorJson.optInt("code");

    }

    public int getCode() {
        return code;
    }

    public static final Creator<RelatedMediasError> CREATOR = new Creator<RelatedMediasError>() {
        @Override
        public RelatedMediasError createFromParcel(Parcel source) {
            return new RelatedMediasError(source);
        }

        @Override
        public RelatedMediasError[] newArray(int size) {
            return new RelatedMediasError[size];
        }
    };

    /**
     * Reads the one int that writeToParcel writes; both sides must change together.
     */
    protected RelatedMediasError(Parcel in) {
        this.code = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }
}
