/*
 * Holds the numeric error code of a failed search, built from a code, from the response's error
 * JSON, or from a Parcel.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SearchError implements Parcelable {
    private int code;

    public SearchError(int code) {
        this.code = code;
    }

    /**
     * A missing or non-numeric "code" becomes 0 through optInt.
     */
    public SearchError(JSONObject errorJson) {
        code = errorJson.optInt("code");

    }

    public int getCode() {
        return code;
    }

    public static final Creator<SearchError> CREATOR = new Creator<SearchError>() {
        @Override
        public SearchError createFromParcel(Parcel source) {
            return new SearchError(source);
        }

        @Override
        public SearchError[] newArray(int size) {
            return new SearchError[size];
        }
    };

    /**
     * Reads the one int that writeToParcel writes; keep both sides in step.
     */
    protected SearchError(Parcel in) {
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
