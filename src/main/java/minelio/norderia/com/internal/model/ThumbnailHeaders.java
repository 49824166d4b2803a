/*
 * Carries an optional list of name/value headers for a thumbnail and moves it between objects,
 * Android Parcels and JSON. A null list is kept distinct from an empty one. The copy constructor
 * and the JSON constructor both leave it null when there is nothing to read, and toJson then
 * writes no "headers" key.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailHeaders implements Parcelable {

    public static final Creator<ThumbnailHeaders> CREATOR = new Creator<ThumbnailHeaders>() {
        @Override
        public ThumbnailHeaders createFromParcel(Parcel parcel) {
            return new ThumbnailHeaders(parcel);
        }

        @Override
        public ThumbnailHeaders[] newArray(int i) {
            return new ThumbnailHeaders[i];
        }
    };
    private List<Header> headers;

    /**
     * Copies each Header into a new instance by name and value, so the copy's list and Header
     * objects are separate from the original's.
     */
    public ThumbnailHeaders(ThumbnailHeaders other) {
        if (other.headers != null) {
            headers = new ArrayList<>();
            for (Header header : other.headers) {
                headers.add(new Header(header.getName(), header.getValue()));
            }
        }
    }

    protected ThumbnailHeaders(Parcel parcel) {
        // Reads the list that writeToParcel wrote with writeTypedList; a null list is written as a
        // marker and read back as null.
        headers = parcel.createTypedArrayList(Header.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(headers);
    }

    public void toJson(JSONObject obj) throws JSONException {
        if (headers != null) {
            JSONArray headersArray = new JSONArray();
            for (Header header : headers) {
                JSONObject headerObj = new JSONObject();
                header.toJson(headerObj);
                headersArray.put(headerObj);
            }
            obj.put("headers", headersArray);
        }
    }

    public ThumbnailHeaders(JSONObject object) {
        JSONArray array = object.optJSONArray("headers");
        if (array != null) {
            headers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Array entries that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                JSONObject headerObj = array.optJSONObject(i);
                if (headerObj != null) {
                    headers.add(new Header(headerObj));
                }
            }
        }
    }

}
