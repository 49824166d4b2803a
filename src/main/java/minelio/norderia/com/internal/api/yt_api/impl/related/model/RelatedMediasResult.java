/*
 * Holds one page of media related to a media item: the source media, the related items, and the
 * continuation token and previous URL used to ask for the next page. It is built either from the
 * success JSON of a response or restored from a Parcel. The setters let callers replace the items
 * or the paging values after parsing. The Media-only constructor leaves the list and both strings
 * null.
 */
package minelio.norderia.com.internal.api.yt_api.impl.related.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedMediasResult implements Parcelable {

    private Media media;
    private List<MediaWithOptionsWrapper> items;
    private String continuationData;
    private String previousUrl;

    public RelatedMediasResult(Media media) {
        this.media = media;
    }

    /**
     * A missing "media" or "items" leaves that field null, not empty. Array entries that are not
     * JSON objects are skipped, so [object, 5, object] gives two items.
     */
    public RelatedMediasResult(JSONObject resultJson) {

        JSONObject mediaJson = resultJson.optJSONObject("media");
        media = mediaJson == null ? null : new Media(mediaJson);

        JSONArray itemsJson = resultJson.optJSONArray("items");
        if (itemsJson != null) {
            items = new ArrayList<>();

            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject itemJson = itemsJson.optJSONObject(i);
                if (itemJson != null)
                    items.add(new MediaWithOptionsWrapper(itemJson));
            }

        }

        // optString returns an empty string for a missing key, so after JSON parsing these are
        // never null, unlike after the Media-only constructor.
        continuationData = resultJson.optString("continuationData");
        previousUrl = resultJson.optString("previousUrl");

    }

    public static final Creator<RelatedMediasResult> CREATOR = new Creator<RelatedMediasResult>() {
        @Override
        public RelatedMediasResult createFromParcel(Parcel source) {
            return new RelatedMediasResult(source);
        }

        @Override
        public RelatedMediasResult[] newArray(int size) {
            return new RelatedMediasResult[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: media, typed item list, continuation data,
     * previous URL.
     */
    protected RelatedMediasResult(Parcel in) {
        this.media = in.readParcelable(Media.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given null, so a null item
        // list stays null across a round trip.
        this.items = in.createTypedArrayList(MediaWithOptionsWrapper.CREATOR);
        this.continuationData = in.readString();
        this.previousUrl = in.readString();
    }

    public Media getMedia() {
        return media;
    }

    public List<MediaWithOptionsWrapper> getItems() {
        return items;
    }

    public void setItems(List<MediaWithOptionsWrapper> items) {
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.media, flags);
        dest.writeTypedList(this.items);
        dest.writeString(this.continuationData);
        dest.writeString(this.previousUrl);
    }
}
