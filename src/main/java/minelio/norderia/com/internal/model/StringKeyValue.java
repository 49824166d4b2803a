/*
 * Holds a nullable string key and value, carried through a Parcel and a JSONObject and compared on
 * both fields together.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StringKeyValue implements Parcelable {
	private String key;
	private String value;

	public StringKeyValue() {
	}

	public StringKeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * optString turns a missing key or value into an empty string. A pair with null fields
	 * therefore loses those keys in toJson and does not read back equal to itself.
	 */
	public StringKeyValue(JSONObject jsonObject) {
		key = jsonObject.optString("key");
		value = jsonObject.optString("value");
	}

	protected StringKeyValue(Parcel in) {
		key = in.readString();
		value = in.readString();
	}

	public static final Creator<StringKeyValue> CREATOR = new Creator<StringKeyValue>() {
		@Override
		public StringKeyValue createFromParcel(Parcel in) {
			return new StringKeyValue(in);
		}

		@Override
		public StringKeyValue[] newArray(int size) {
			return new StringKeyValue[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void toJson(JSONObject object) throws JSONException {
		object.put("key", key);
		object.put("value", value);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: key, then value; null strings survive this
		// round trip.
		dest.writeString(key);
		dest.writeString(value);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means a subclass instance never equals a plain StringKeyValue, even
		// when the fields match.
		if (o == null || getClass() != o.getClass()) return false;

		StringKeyValue that = (StringKeyValue) o;

		// Null-aware comparison: two null keys count as equal, and so do two null values on the
		// next line.
		if (key != null ? !key.equals(that.key) : that.key != null) return false;
		return value != null ? value.equals(that.value) : that.value == null;
	}

	@Override
	public int hashCode() {
		// For key "a" and value "b" this gives 97 * 31 + 98 = 3105; a null field contributes 0,
		// matching the null handling in equals.
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}
