/*
 * Holds one Media plus an optional list of YTServiceOption and moves them through a Parcel and
 * through a JSONObject. writeToParcel and the Parcel constructor use the same order, and toJson
 * and the JSONObject constructor use the same "media" and "options" keys, so each pair round-trips
 * the object.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaWithOptionsWrapper implements Parcelable {
	private Media media;
	private List<YTServiceOption> options;

	/**
	 * Order must match writeToParcel: media first, then the typed option list.
	 */
	protected MediaWithOptionsWrapper(Parcel in) {
		media = in.readParcelable(Media.class.getClassLoader());
		options = in.createTypedArrayList(YTServiceOption.CREATOR);
	}

	/**
	 * Leaves options null, so getOptions returns null and toJson writes no "options" key.
	 */
	public MediaWithOptionsWrapper(Media media) {
		this.media = media;
	}

	public static final Creator<MediaWithOptionsWrapper> CREATOR = new Creator<MediaWithOptionsWrapper>() {
		@Override
		public MediaWithOptionsWrapper createFromParcel(Parcel in) {
			return new MediaWithOptionsWrapper(in);
		}

		@Override
		public MediaWithOptionsWrapper[] newArray(int size) {
			return new MediaWithOptionsWrapper[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(media, flags);
		dest.writeTypedList(options);
	}

	public Media getMedia() {
		return media;
	}

	/**
	 * getMediaInfo and getInfo return the same field as getMedia.
	 */
	public Media getMediaInfo() {
		return media;
	}

	public Media getInfo() {
		return media;
	}

	public List<YTServiceOption> getOptions() {
		return options;
	}

	public void toJson(JSONObject object) throws JSONException {
		// Null fields are skipped, so the JSON constructor restores them as null.
		if (media != null) {
			JSONObject obj = new JSONObject();
			media.toJson(obj);
			object.put("media", obj);
		}
		if (options != null) {
			JSONArray array = new JSONArray();
			for (YTServiceOption option : options) {
				JSONObject obj = new JSONObject();
				option.writeJson(obj);
				array.put(obj);
			}
			object.put("options", array);
		}
	}

	public MediaWithOptionsWrapper(JSONObject jsonObject) {
		JSONObject obj = jsonObject.optJSONObject("media");
		media = obj == null ? null : new Media(obj);
		JSONArray array = jsonObject.optJSONArray("options");
		// A missing array leaves options null; array entries that are not objects are skipped.
		if (array != null) {
			options = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				obj = array.optJSONObject(i);
				if (obj != null) {
					options.add(new YTServiceOption(obj));
				}
			}
		}
	}
}
