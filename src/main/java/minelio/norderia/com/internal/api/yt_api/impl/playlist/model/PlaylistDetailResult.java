/*
 * Holds one page of a playlist's detail: the playlist, its items, a message, paging data and three
 * flags. Instances come from a JSON "success" object, from a Parcel, or from a MediaList alone,
 * and the Parcel form keeps every field in one fixed order. Several getters are second names for
 * the same fields, so reading through either name gives the same value.
 */
package minelio.norderia.com.internal.api.yt_api.impl.playlist.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistDetailResult implements Parcelable {

    private MediaList mediaList;
    private List<MediaWithOptionsWrapper> items;
    private String customMessage;
    private String continuationData;
    private String previousUrl;
    /**
     * The three flags have no getters or setters here; they are filled only from JSON or a Parcel
     * and travel on through writeToParcel.
     */
    private boolean editable;
    private boolean canBeSaved;
    private boolean saved;


    /**
     * Builds a fresh result around a new MediaList that holds only the web id, page URL and title,
     * plus the custom message; items, paging data and flags stay null or false. mediaList must not
     * be null, since its getters are called directly.
     */
    public PlaylistDetailResult copy() {
        MediaList newMediaList = new MediaList(mediaList.getWebId(), mediaList.getWebPageUrl());
        newMediaList.setTitle(mediaList.getTitle());

        PlaylistDetailResult playlistDetailResult = new PlaylistDetailResult(newMediaList);
        playlistDetailResult.setCustomMessage(customMessage);
        return playlistDetailResult;
    }

    public PlaylistDetailResult(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void setMediaList(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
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

    public List<MediaWithOptionsWrapper> getMedias() {
        // Second name for getItems, returning the same list object, so changes made through either
        // are shared.
        return items;
    }

    public String getMessage() {
        // Second name for getCustomMessage.
        return customMessage;
    }

    public MediaList getData() {
        // Second name for getMediaList.
        return mediaList;
    }

    // Paging token for the next page.
    public String getToken() {
        return continuationData;
    }

    // Session data the next page request carries.
    public String getVideoToken() {
        return previousUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these eight values in exactly this order; adding, removing
        // or reordering a field here without the same change there makes every later field read
        // from the wrong bytes.
        dest.writeParcelable(this.mediaList, flags);
        // A null items list is written as a marker and comes back as null from
        // createTypedArrayList.
        dest.writeTypedList(this.items);
        dest.writeString(this.customMessage);
        dest.writeString(this.continuationData);
        dest.writeString(this.previousUrl);
        // Each boolean goes as one byte, 1 for true and 0 for false, and reading treats any
        // nonzero byte as true.
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canBeSaved ? (byte) 1 : (byte) 0);
        dest.writeByte(this.saved ? (byte) 1 : (byte) 0);
    }

    protected PlaylistDetailResult(Parcel in) {
        this.mediaList = in.readParcelable(MediaList.class.getClassLoader());
        this.items = in.createTypedArrayList(MediaWithOptionsWrapper.CREATOR);
        this.customMessage = in.readString();
        this.continuationData = in.readString();
        this.previousUrl = in.readString();
        this.editable = in.readByte() != 0;
        this.canBeSaved = in.readByte() != 0;
        this.saved = in.readByte() != 0;
    }

    public PlaylistDetailResult(JSONObject jsonObject) {
        JSONObject mediaListJson = jsonObject.optJSONObject("mediaList");
        // A missing or non-object "mediaList" leaves the playlist null, and copy() then fails on
        // it.
        mediaList = mediaListJson == null ? null : new MediaList(mediaListJson);

        JSONArray itemsJson = jsonObject.optJSONArray("items");
        // Without an "items" array the list stays null; entries that are not JSON objects are
        // skipped.
        if (itemsJson != null) {
            items = new ArrayList<>();

            for (int i = 0; i < itemsJson.length(); ++i) {
                JSONObject itemJson = itemsJson.optJSONObject(i);
                if (itemJson != null) {
                    items.add(new MediaWithOptionsWrapper(itemJson));
                }
            }
        }
        // Missing string keys read as empty strings, and missing flags below read as false.
        customMessage = jsonObject.optString("customMessage");
        continuationData = jsonObject.optString("continuationData");
        previousUrl = jsonObject.optString("previousUrl");
        editable = jsonObject.optBoolean("editable");
        canBeSaved = jsonObject.optBoolean("canBeSaved");
        saved = jsonObject.optBoolean("saved");
    }

    /**
     * Android finds this field by name to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PlaylistDetailResult> CREATOR = new Creator<PlaylistDetailResult>() {
        @Override
        public PlaylistDetailResult createFromParcel(Parcel source) {
            return new PlaylistDetailResult(source);
        }

        @Override
        public PlaylistDetailResult[] newArray(int size) {
            return new PlaylistDetailResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
