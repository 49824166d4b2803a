/*
 * Groups a list of SectionHeaderItem with a list of SectionItem and serializes both through a
 * Parcel and a JSONObject, handling the header list before the item list. Equality and hashing
 * depend on the header titles alone. The section items play no part in them, so two sections with
 * different items but matching header titles compare equal.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section implements Parcelable {

	private List<SectionHeaderItem> sectionHeaderItems;
	private List<SectionItem> sectionItems;

	/**
	 * Must read in the order writeToParcel writes: header items, then section items.
	 */
	protected Section(Parcel in) {
		sectionHeaderItems = in.createTypedArrayList(SectionHeaderItem.CREATOR);
		sectionItems = in.createTypedArrayList(SectionItem.CREATOR);
	}

	public static final Creator<Section> CREATOR = new Creator<Section>() {
		@Override
		public Section createFromParcel(Parcel in) {
			return new Section(in);
		}

		@Override
		public Section[] newArray(int size) {
			return new Section[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(sectionHeaderItems);
		dest.writeTypedList(sectionItems);
	}

	public List<SectionHeaderItem> getSectionHeaderItems() {
		return sectionHeaderItems;
	}

	public List<SectionItem> getSectionItems() {
		return sectionItems;
	}

	// Sections whose header items have the same titles in the same order are equal
	@Override
	public boolean equals(Object obj) {
		// Titles are compared only when both header lists are non-empty and the same length; a
		// null or empty list on either side, or differing lengths, falls through to identity.
		if (obj != null && obj instanceof Section) {
			List<SectionHeaderItem> otherItems = ((Section) obj).getSectionHeaderItems();
			List<SectionHeaderItem> ownItems = getSectionHeaderItems();
			if (otherItems != null && otherItems.size() > 0
					&& ownItems != null && ownItems.size() > 0
					&& otherItems.size() == ownItems.size()) {

				// Both lists are non-empty here, so the loop runs at least once and this starting
				// value is never the result.
				boolean isTitleSame = false;
				for (int i = 0; i < otherItems.size(); i++) {
					// Stops at the first differing title. For example, ["A","B"] against ["A","C"]
					// matches "A", then finds that "B" differs from "C", and returns false.
					isTitleSame = otherItems.get(i).getTitle().equals(ownItems.get(i).getTitle());
					if (!isTitleSame) {
						break;
					}
				}
				return isTitleSame;
			}
		}
		// Object identity: only the same instance is equal here.
		return super.equals(obj);
	}

	// Consistent with equals: header titles when present, identity otherwise
	@Override
	public int hashCode() {
		List<SectionHeaderItem> itemList = getSectionHeaderItems();
		if (itemList != null && itemList.size() > 0) {
			// Folds the titles with a multiplier of 31, as List.hashCode does, counting a null
			// title as 0; a single title "A" gives 31 * 1 + 65 = 96. Equal sections have equal
			// title lists and therefore equal hashes.
			int result = 1;
			for (SectionHeaderItem item : itemList) {
				Object title = item.getTitle();
				result = 31 * result + (title == null ? 0 : title.hashCode());
			}
			return result;
		}
		// Without header items the hash is identity-based, matching the identity fallback in
		// equals.
		return super.hashCode();
	}

	public void toJson(JSONObject object) throws JSONException {
		// A null list is omitted rather than written as [], and the JSON constructor then leaves
		// that field null.
		if (sectionHeaderItems != null) {
			JSONArray array = new JSONArray();
			for (SectionHeaderItem item : sectionHeaderItems) {
				JSONObject obj = new JSONObject();
				item.toJson(obj);
				array.put(obj);
			}
			object.put("sectionHeaderItems", array);
		}
		if (sectionItems != null) {
			JSONArray array = new JSONArray();
			for (SectionItem item : sectionItems) {
				JSONObject obj = new JSONObject();
				item.toJson(obj);
				array.put(obj);
			}
			object.put("sectionItems", array);
		}
	}

	public Section(JSONObject jsonObject) {
		JSONArray array = jsonObject.optJSONArray("sectionHeaderItems");
		// Array entries that are not objects are skipped.
		if (array != null) {
			sectionHeaderItems = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					sectionHeaderItems.add(new SectionHeaderItem(obj));
				}
			}
		}
		array = jsonObject.optJSONArray("sectionItems");
		if (array != null) {
			sectionItems = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					sectionItems.add(new SectionItem(obj));
				}
			}
		}
	}
}
