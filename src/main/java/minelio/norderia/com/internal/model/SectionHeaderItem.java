/*
 * Holds a title, an icon link and an endpoint string, copied to and from a Parcel in that field
 * order and to and from a JSONObject under keys with the same names. Section uses these titles to
 * decide equality and hash codes of whole sections.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionHeaderItem implements Parcelable {
	private String title;
	private String iconLink;
	private String endpoint;

	public SectionHeaderItem() {
	}

	/**
	 * Reads in the order writeToParcel writes (title, iconLink, endpoint); null strings survive
	 * this round trip.
	 */
	protected SectionHeaderItem(Parcel in) {
		title = in.readString();
		iconLink = in.readString();
		endpoint = in.readString();
	}

	public static final Creator<SectionHeaderItem> CREATOR = new Creator<SectionHeaderItem>() {
		@Override
		public SectionHeaderItem createFromParcel(Parcel in) {
			return new SectionHeaderItem(in);
		}

		@Override
		public SectionHeaderItem[] newArray(int size) {
			return new SectionHeaderItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(iconLink);
		dest.writeString(endpoint);
	}

	public String getTitle() {
		return title;
	}

	public String getIconLink() {
		return iconLink;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void toJson(JSONObject object) throws JSONException {
		// A null field leaves no key in the object, because JSONObject.put with a null value
		// removes the mapping.
		object.put("title", title);
		object.put("iconLink", iconLink);
		object.put("endpoint", endpoint);
	}

	public SectionHeaderItem(JSONObject jsonObject) {
		// optString yields an empty string for a missing key, so fields built here are never null;
		// a null title written out by toJson comes back as an empty string.
		title = jsonObject.optString("title");
		iconLink = jsonObject.optString("iconLink");
		endpoint = jsonObject.optString("endpoint");
	}
}
