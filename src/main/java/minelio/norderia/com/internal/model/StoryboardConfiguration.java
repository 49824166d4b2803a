/*
 * Describes a set of storyboard pages: their URLs, page width and height, images per row, row
 * count and progress per image. It copies through a copy constructor, a Parcel and a JSONObject.
 * Each of these handles the URL list first and then the five ints in the same order. Several
 * getters return the same fields under second names.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryboardConfiguration implements Parcelable {
	/**
	 * Null when no URL list was supplied; copying, the Parcel and JSON all keep null distinct from
	 * an empty list.
	 */
	private List<String> pageUrls;
	private int pageWidth;
	private int pageHeight;
	private int imagePerRow;
	private int rowCount;
	private int progressPerImage;

	/**
	 * The copy gets its own ArrayList, so adding or removing URLs in it leaves the source list
	 * unchanged. A null source list stays null and an empty one becomes a new empty list. A null
	 * config throws NullPointerException.
	 */
	public StoryboardConfiguration(StoryboardConfiguration config) {
		if (config.getPageUrls() != null) {
			pageUrls = new ArrayList<>();
			if (config.getPageUrls().size() > 0) {
				pageUrls.addAll(config.getPageUrls());
			}
		}
		pageWidth = config.pageWidth;
		pageHeight = config.pageHeight;
		imagePerRow = config.imagePerRow;
		rowCount = config.rowCount;
		progressPerImage = config.progressPerImage;
	}

	/**
	 * Order must match writeToParcel: URL list, width, height, images per row, row count, progress
	 * per image.
	 */
	protected StoryboardConfiguration(Parcel in) {
		pageUrls = in.createStringArrayList();
		pageWidth = in.readInt();
		pageHeight = in.readInt();
		imagePerRow = in.readInt();
		rowCount = in.readInt();
		progressPerImage = in.readInt();
	}

	public static final Creator<StoryboardConfiguration> CREATOR = new Creator<StoryboardConfiguration>() {
		@Override
		public StoryboardConfiguration createFromParcel(Parcel in) {
			return new StoryboardConfiguration(in);
		}

		@Override
		public StoryboardConfiguration[] newArray(int size) {
			return new StoryboardConfiguration[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(pageUrls);
		dest.writeInt(pageWidth);
		dest.writeInt(pageHeight);
		dest.writeInt(imagePerRow);
		dest.writeInt(rowCount);
		dest.writeInt(progressPerImage);
	}

	public List<String> getPageUrls() {
		return pageUrls;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public int getImagePerRow() {
		return imagePerRow;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getProgressPerImage() {
		return progressPerImage;
	}

	/**
	 * Returns the same list object as getPageUrls, not a copy.
	 */
	public List<String> getImageUrls() {
		return pageUrls;
	}

	// Size of one frame on a storyboard page.
	public int getFrameWidth() {
		return pageWidth;
	}

	/**
	 * Returns pageHeight, as getPageHeight does.
	 */
	public int getFrameHeight() {
		return pageHeight;
	}

	// Frames per row of a page.
	public int getColumnCount() {
		return imagePerRow;
	}

	// Playback time between two frames.
	public int getFrameInterval() {
		return progressPerImage;
	}

	public void toJson(JSONObject object) throws JSONException {
		// A null URL list writes no "pageUrls" key, while the ints are always written, 0 included.
		if (pageUrls != null) {
			JSONArray array = new JSONArray();
			for (String pageUrl : pageUrls) {
				array.put(pageUrl);
			}
			object.put("pageUrls", array);
		}
		object.put("pageWidth", pageWidth);
		object.put("pageHeight", pageHeight);
		object.put("imagePerRow", imagePerRow);
		object.put("rowCount", rowCount);
		object.put("progressPerImage", progressPerImage);
	}

	public StoryboardConfiguration(JSONObject jsonObject) {
		JSONArray array = jsonObject.optJSONArray("pageUrls");
		if (array != null) {
			pageUrls = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				// Every index is read with optString, so no entry is skipped and the list length
				// equals the array length.
				pageUrls.add(array.optString(i));
			}
		}
		// Missing or non-numeric keys read as 0.
		pageWidth = jsonObject.optInt("pageWidth");
		pageHeight = jsonObject.optInt("pageHeight");
		imagePerRow = jsonObject.optInt("imagePerRow");
		rowCount = jsonObject.optInt("rowCount");
		progressPerImage = jsonObject.optInt("progressPerImage");
	}
}
