/*
 * Holds one tab of a channel page: its title, uploader, list of ChannelTabItem entries, and the
 * continuationData, previousUrl and tabUrl strings. It is parsed from JSON and can cross a Parcel.
 * Its setters let a caller replace the items, the uploader and the paging strings after parsing.
 * Equality and hashing use only the title, so two tabs with the same title count as one in sets
 * and maps, whatever their items.
 */
package minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.tab;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Uploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelTab implements Parcelable {
    private String title;
    private Uploader uploader;
    /**
     * Null when the JSON has no "items" array. Entries that are not JSON objects are skipped.
     */
    private List<ChannelTabItem> items;
    private String continuationData;
    private String previousUrl;
    private String tabUrl;

    public ChannelTab() {
    }

    public String getTitle() {
        return title;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    public List<ChannelTabItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference without copying, so later changes to the passed list show
     * through this tab.
     */
    public void setItems(List<ChannelTabItem> items) {
        this.items = items;
    }

    public String getContinuationData() {
        return continuationData;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public String getPreviousUrl() {
        return previousUrl;
    }

    public void setPreviousUrl(String previousUrl) {
        this.previousUrl = previousUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Also rejects null, since instanceof is false for null.
        if(!(o instanceof ChannelTab)) {
            return false;
        }
        ChannelTab other = (ChannelTab) o;
        if(!AppUtils.StringUtils.equalsNullSafe(this.title, other.title)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal tabs share a hash. A null title hashes to
        // 0.
        return title == null ? 0 : title.hashCode();
    }

    public ChannelTab(JSONObject jsonObject) {
        this.title = jsonObject.optString("title");

        JSONObject uploaderJson = jsonObject.optJSONObject("uploader");
        this.uploader = uploaderJson == null ? null : new Uploader(uploaderJson);

        JSONArray jsonArray = jsonObject.optJSONArray("items");
        if(jsonArray != null) {
            this.items = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i ++) {
                JSONObject elementJson = jsonArray.optJSONObject(i);
                if(elementJson != null) {
                    this.items.add(new ChannelTabItem(elementJson));
                }
            }
        }

        // These keys default to empty strings, so a tab whose JSON lacks continuationData holds an
        // empty string rather than null.
        this.continuationData = jsonObject.optString("continuationData");
        this.previousUrl = jsonObject.optString("previousUrl");
        this.tabUrl = jsonObject.optString("tabUrl");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field by field, ending with tabUrl.
        dest.writeString(this.title);
        dest.writeParcelable(this.uploader, flags);
        dest.writeTypedList(this.items);
        dest.writeString(this.continuationData);
        dest.writeString(this.previousUrl);
        dest.writeString(this.tabUrl);
    }

    protected ChannelTab(Parcel in) {
        this.title = in.readString();
        this.uploader = in.readParcelable(Uploader.class.getClassLoader());
        // A null items list written by writeTypedList returns as null, matching the JSON case with
        // no items array.
        this.items = in.createTypedArrayList(ChannelTabItem.CREATOR);
        this.continuationData = in.readString();
        this.previousUrl = in.readString();
        this.tabUrl = in.readString();
    }

    public static final Creator<ChannelTab> CREATOR = new Creator<ChannelTab>() {
        @Override
        public ChannelTab createFromParcel(Parcel source) {
            return new ChannelTab(source);
        }

        @Override
        public ChannelTab[] newArray(int size) {
            return new ChannelTab[size];
        }
    };
}
