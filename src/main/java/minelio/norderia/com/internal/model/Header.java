/*
 * Holds one HTTP header as a name and a value, and converts it to and from a Parcel and to and
 * from JSON under the keys "key" and "value". Every constructor ends by calling normalize, so the
 * stored pair is whatever UrlUtils.buildHeader returns and may differ from the arguments passed
 * in.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import velrilix.norderia.com.net.HttpHeader;
import minelio.norderia.com.internal.api.common.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Header implements Parcelable {
    private String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
        normalize();
    }

    protected Header(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        normalize();
    }

    public Header(JSONObject json) {
        this.name = json.optString("key");
        this.value = json.optString("value");
        normalize();
    }

    public String getName() { return name; }
    public String getValue() { return value; }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    /**
     * Values read from a Parcel or JSON go through buildHeader again, though they are values it
     * already produced; a missing JSON key reaches it as "".
     */
    private void normalize() {
        HttpHeader header = UrlUtils.buildHeader(name, value);
        this.name = header.getName();
        this.value = header.getValue();
    }

    public void toJson(JSONObject json) throws JSONException {
        json.put("key", this.name);
        json.put("value", this.value);
    }

    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel source) {
            return new Header(source);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };
}
