/*
 * Pairs one MediaList with a list of YTServiceOption entries and carries the pair through an
 * Android Parcel and through a JSONObject. Each format is written and read field by field in the
 * same order and under the same keys, so writeToParcel feeds the Parcel constructor and toJson
 * feeds the JSONObject constructor. Either field may be null and stays null through both round
 * trips.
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

public class MediaListWithOptionsWrapper implements Parcelable {
	private MediaList mediaList;
	private List<YTServiceOption> options;

	public MediaListWithOptionsWrapper(MediaList mediaList, List<YTServiceOption> options) {
		this.mediaList = mediaList;
		this.options = options;
	}

	/**
	 * Reads in the order writeToParcel writes, media list first and then options; changing either
	 * side alone would misread the Parcel. A null list written by writeTypedList comes back as
	 * null, not as an empty list.
	 */
	protected MediaListWithOptionsWrapper(Parcel in) {
		mediaList = in.readParcelable(MediaList.class.getClassLoader());
		options = in.createTypedArrayList(YTServiceOption.CREATOR);
	}

	public static final Creator<MediaListWithOptionsWrapper> CREATOR = new Creator<MediaListWithOptionsWrapper>() {
		@Override
		public MediaListWithOptionsWrapper createFromParcel(Parcel in) {
			return new MediaListWithOptionsWrapper(in);
		}

		@Override
		public MediaListWithOptionsWrapper[] newArray(int size) {
			return new MediaListWithOptionsWrapper[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mediaList, flags);
		dest.writeTypedList(options);
	}

	public MediaListWithOptionsWrapper(JSONObject jsonObject) {
		// A missing or non-object "mediaList" leaves the field null.
		JSONObject obj = jsonObject.optJSONObject("mediaList");
		mediaList = obj == null ? null : new MediaList(obj);

		JSONArray array = jsonObject.optJSONArray("options");
		// Without an "options" array the field stays null rather than empty; entries that are not
		// objects are dropped, so [{...}, 5, {...}] gives two options.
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

	public MediaList getMediaList() {
		return mediaList;
	}

	/**
	 * getItems and getData return the same field as getMediaList.
	 */
	public MediaList getItems() {
		return mediaList;
	}

	public MediaList getData() {
		return mediaList;
	}

	public List<YTServiceOption> getOptions() {
		return options;
	}

	public void toJson(JSONObject object) throws JSONException {
		// Null fields are left out of the output, and the JSON constructor reads them back as
		// null; an empty options list is written as [] and read back as an empty list.
		if(mediaList!=null) {
			JSONObject obj = new JSONObject();
			mediaList.toJson(obj);
			object.put("mediaList", obj);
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
}
