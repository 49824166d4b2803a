/*
 * Wraps one of three payloads (a media wrapper, a media list wrapper or an uploader wrapper) and
 * records which one through an int type set by the constructor used. The Parcel and JSON forms
 * both store the type plus every wrapper field. The matching readers restore them in the same
 * order and under the same keys. With the public constructors, getType tells which getter holds
 * the payload.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionItem implements Parcelable {

	/**
	 * Set by the type-0 constructor; the other public constructors leave it null.
	 */
	private MediaWithOptionsWrapper mediaWrapper;

	private MediaListWithOptionsWrapper mediaListWrapper;

	private UploaderWithOptionsWrapper uploaderWrapper;

	// 0 = media, 1 = media list, 2 = uploader
	private int type;

	/**
	 * The wrapper passed in may be null; type is still set to 0.
	 */
	public SectionItem(MediaWithOptionsWrapper media) {
		mediaWrapper = media;
		type = 0;
	}

	public SectionItem(MediaListWithOptionsWrapper mediaList) {
		this.mediaListWrapper = mediaList;
		type = 1;
	}

	public SectionItem(UploaderWithOptionsWrapper uploader) {
		uploaderWrapper = uploader;
		type = 2;
	}

	/**
	 * Reads type first and then all three wrappers, in the order writeToParcel writes them; null
	 * wrappers are recorded by writeParcelable, so readParcelable returns null for them here.
	 */
	protected SectionItem(Parcel in) {
		type = in.readInt();
		mediaWrapper = in.readParcelable(MediaWithOptionsWrapper.class.getClassLoader());
		mediaListWrapper = in.readParcelable(MediaListWithOptionsWrapper.class.getClassLoader());
		uploaderWrapper = in.readParcelable(UploaderWithOptionsWrapper.class.getClassLoader());
	}

	public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
		@Override
		public SectionItem createFromParcel(Parcel in) {
			return new SectionItem(in);
		}

		@Override
		public SectionItem[] newArray(int size) {
			return new SectionItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All three wrappers are written even though the public constructors set only one, which
		// keeps the Parcel layout fixed for the reader.
		dest.writeInt(type);
		dest.writeParcelable(mediaWrapper, flags);
		dest.writeParcelable(mediaListWrapper, flags);
		dest.writeParcelable(uploaderWrapper, flags);
	}

	public int getType() {
		return type;
	}

	public MediaWithOptionsWrapper getMediaWrapper() {
		return mediaWrapper;
	}

	public MediaListWithOptionsWrapper getMediaListWrapper() {
		return mediaListWrapper;
	}

	public UploaderWithOptionsWrapper getUploaderWrapper() {
		return uploaderWrapper;
	}

	public void toJson(JSONObject object) throws JSONException {
		// type is always written, and each non-null wrapper goes under its own key.
		object.put("type", type);
		if (mediaWrapper != null) {
			JSONObject obj = new JSONObject();
			mediaWrapper.toJson(obj);
			object.put("mediaWrapper", obj);
		}

		if (mediaListWrapper != null) {
			JSONObject obj = new JSONObject();
			mediaListWrapper.toJson(obj);
			object.put("mediaListWrapper", obj);
		}

		if (uploaderWrapper != null) {
			JSONObject obj = new JSONObject();
			uploaderWrapper.toJson(obj);
			object.put("uploaderWrapper", obj);
		}
	}

	public SectionItem(JSONObject jsonObject) {
		// A missing "type" reads as 0, the media case; the type is not checked against which
		// wrapper key is present.
		type = jsonObject.optInt("type");
		JSONObject obj = jsonObject.optJSONObject("mediaWrapper");
		mediaWrapper = obj == null ? null : new MediaWithOptionsWrapper(obj);
		obj = jsonObject.optJSONObject("mediaListWrapper");
		mediaListWrapper = obj == null ? null : new MediaListWithOptionsWrapper(obj);
		obj = jsonObject.optJSONObject("uploaderWrapper");
		uploaderWrapper = obj == null ? null : new UploaderWithOptionsWrapper(obj);
	}
}
