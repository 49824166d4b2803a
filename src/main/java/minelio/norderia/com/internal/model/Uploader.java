/*
 * Profile of a content uploader or channel: identifiers and page URL, display text, counts kept
 * both as numbers and as preformatted strings, five thumbnail sizes, and links to uploads, likes
 * and favourites. It can be created from an id and page URL, which must both be non-empty, or from
 * JSON, or from an Android Parcel. It writes itself back to both formats. writeToParcel and the
 * Parcel constructor handle the fields in one fixed order, and toJson uses the keys that the JSON
 * constructor reads. getThumbnailUrl picks the largest thumbnail that is set.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader implements Parcelable {

    public static final Creator<Uploader> CREATOR = new Creator<Uploader>() {
        @Override
        public Uploader createFromParcel(Parcel parcel) {
            return new Uploader(parcel);
        }

        @Override
        public Uploader[] newArray(int i) {
            return new Uploader[i];
        }
    };
    /**
     * webId and webPageUrl identify the uploader; getId and getUrl return the same values as
     * getWebId and getWebPageUrl.
     */
    private String webId;
    private String webPageUrl;
    private String title;
    private String name;
    private String bio;
    private long likeCount;
    private long dislikeCount;
    /**
     * tags and joinDate are kept as plain strings, with no parsing.
     */
    private String tags;
    private String joinDate;
    private boolean verified;
    private boolean followed;
    /**
     * Each of the five thumbnail sizes may be null or empty; getThumbnailUrl ranks them from max
     * down to low.
     */
    private String thumbnailHighResUrl;
    private String thumbnailMediumResUrl;
    private String thumbnailLowResUrl;
    private String thumbnailStandardUrl;
    private String thumbnailMaxResUrl;
    /**
     * Web id and URL pairs for the uploader's uploads, likes and favourites lists. They are stored
     * and serialized here but have no accessors in this class.
     */
    private String uploadsWebId;
    private String uploadsWebUrl;
    private String likesWebId;
    private String likesWebUrl;
    private String favouritesWebId;
    private String favouritesWebUrl;
    /**
     * Counts are stored twice, as numbers and as separate strings that are set independently.
     * Nothing here derives one from the other, so the two can disagree.
     */
    private long mediaViewsCount;
    private long followersCount;
    private int mediaUploadsCount;
    private String subscribeData;
    private String dislikeCountString;
    private String likeCountString;
    private String mediaViewsCountString;
    private String followersCountString;
    private String mediaUploadsCountString;

    /**
     * Validates right after assignment, so a blank id or URL throws before the object can be used.
     */
    public Uploader(String webId, String webPageUrl) {
        this.webId = webId;
        this.webPageUrl = webPageUrl;
        validate();
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because a Parcel
     * carries no field names. The two booleans come back from bytes, where any non-zero value
     * means true.
     */
    protected Uploader(Parcel in) {
        webId = in.readString();
        webPageUrl = in.readString();
        title = in.readString();
        name = in.readString();
        bio = in.readString();
        likeCount = in.readLong();
        dislikeCount = in.readLong();
        tags = in.readString();
        joinDate = in.readString();
        verified = in.readByte() != 0;
        followed = in.readByte() != 0;
        thumbnailHighResUrl = in.readString();
        thumbnailMediumResUrl = in.readString();
        thumbnailLowResUrl = in.readString();
        thumbnailStandardUrl = in.readString();
        thumbnailMaxResUrl = in.readString();
        uploadsWebId = in.readString();
        uploadsWebUrl = in.readString();
        likesWebId = in.readString();
        likesWebUrl = in.readString();
        favouritesWebId = in.readString();
        favouritesWebUrl = in.readString();
        mediaViewsCount = in.readLong();
        followersCount = in.readLong();
        mediaUploadsCount = in.readInt();
        subscribeData = in.readString();
        dislikeCountString = in.readString();
        likeCountString = in.readString();
        mediaViewsCountString = in.readString();
        followersCountString = in.readString();
        mediaUploadsCountString = in.readString();
    }

    /**
     * Skips validate, so JSON without "webId" or "webPageUrl" still yields an Uploader with empty
     * strings there. Missing string keys read as "", missing numbers as 0 and missing booleans as
     * false.
     */
    public Uploader(JSONObject object) {
        webId = object.optString("webId");
        webPageUrl = object.optString("webPageUrl");
        title = object.optString("title");
        name = object.optString("name");
        bio = object.optString("bio");
        likeCount = object.optLong("likeCount");
        dislikeCount = object.optLong("dislikeCount");
        tags = object.optString("tags");
        joinDate = object.optString("joinDate");
        verified = object.optBoolean("verified");
        followed = object.optBoolean("followed");
        thumbnailHighResUrl = object.optString("thumbnailHighResUrl");
        thumbnailMediumResUrl = object.optString("thumbnailMediumResUrl");
        thumbnailLowResUrl = object.optString("thumbnailLowResUrl");
        thumbnailStandardUrl = object.optString("thumbnailStandardUrl");
        thumbnailMaxResUrl = object.optString("thumbnailMaxResUrl");
        uploadsWebId = object.optString("uploadsWebId");
        uploadsWebUrl = object.optString("uploadsWebUrl");
        likesWebId = object.optString("likesWebId");
        likesWebUrl = object.optString("likesWebUrl");
        favouritesWebId = object.optString("favouritesWebId");
        favouritesWebUrl = object.optString("favouritesWebUrl");
        mediaViewsCount = object.optLong("mediaViewsCount");
        followersCount = object.optLong("followersCount");
        mediaUploadsCount = object.optInt("mediaUploadsCount");
        subscribeData = object.optString("subscribeData");
        dislikeCountString = object.optString("dislikeCountString");
        likeCountString = object.optString("likeCountString");
        mediaViewsCountString = object.optString("mediaViewsCountString");
        followersCountString = object.optString("followersCountString");
        mediaUploadsCountString = object.optString("mediaUploadsCountString");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty string is rejected just like null.
     * The id is checked before the URL, and each failure throws a RuntimeException.
     */
    private void validate() {
        if (TextUtils.isEmpty(webId)) {
            throw new RuntimeException("Uploader webId cannot be null");
        }

        if (TextUtils.isEmpty(webPageUrl)) {
            throw new RuntimeException("Uploader webPageUrl cannot be null");
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(webId);
        parcel.writeString(webPageUrl);
        parcel.writeString(title);
        parcel.writeString(name);
        parcel.writeString(bio);
        parcel.writeLong(likeCount);
        parcel.writeLong(dislikeCount);
        parcel.writeString(tags);
        parcel.writeString(joinDate);
        // Booleans are written as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (verified ? 1 : 0));
        parcel.writeByte((byte) (followed ?  1 : 0));
        parcel.writeString(thumbnailHighResUrl);
        parcel.writeString(thumbnailMediumResUrl);
        parcel.writeString(thumbnailLowResUrl);
        parcel.writeString(thumbnailStandardUrl);
        parcel.writeString(thumbnailMaxResUrl);
        parcel.writeString(uploadsWebId);
        parcel.writeString(uploadsWebUrl);
        parcel.writeString(likesWebId);
        parcel.writeString(likesWebUrl);
        parcel.writeString(favouritesWebId);
        parcel.writeString(favouritesWebUrl);
        // Views and followers travel as longs but the uploads count as an int, matching the
        // readInt in the Parcel constructor.
        parcel.writeLong(mediaViewsCount);
        parcel.writeLong(followersCount);
        parcel.writeInt(mediaUploadsCount);
        parcel.writeString(subscribeData);
        parcel.writeString(dislikeCountString);
        parcel.writeString(likeCountString);
        parcel.writeString(mediaViewsCountString);
        parcel.writeString(followersCountString);
        parcel.writeString(mediaUploadsCountString);
    }

    public String getFollowersCountString() {
        return followersCountString;
    }

    public void setFollowersCountString(String followersCountString) {
        this.followersCountString = followersCountString;
    }

    public String getMediaUploadsCountString() {
        return mediaUploadsCountString;
    }

    public String getWebId() {
        return webId;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public String getId() {
        return webId;
    }

    public String getUrl() {
        return webPageUrl;
    }

    /**
     * The highest resolution thumbnail that is set.
     */
    public String getThumbnailUrl() {
        // Checks max, high, standard, medium, then low. isEmpty skips both null and "", so an
        // Uploader read from JSON with only "thumbnailHighResUrl" set returns that URL, and one
        // with none set returns null.
        for (String url : new String[]{thumbnailMaxResUrl, thumbnailHighResUrl, thumbnailStandardUrl, thumbnailMediumResUrl, thumbnailLowResUrl}) {
            if (!TextUtils.isEmpty(url)) return url;
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailHighResUrl() {
        return thumbnailHighResUrl;
    }

    public String getThumbnailMediumResUrl() {
        return thumbnailMediumResUrl;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public long getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(long followersCount) {
        this.followersCount = followersCount;
    }

    public int getMediaUploadsCount() {
        return mediaUploadsCount;
    }

    public String getSubscribeData() {
        return subscribeData;
    }

    public void setSubscribeData(String subscribeData) {
        this.subscribeData = subscribeData;
    }

    /**
     * Writes one URL into all five sizes, so getThumbnailUrl then returns it regardless of earlier
     * values. Passing null or "" clears them all, and getThumbnailUrl then returns null.
     */
    public void setAllThumbnailUrls(String thumbnailUrl) {
        this.thumbnailHighResUrl = thumbnailUrl;
        this.thumbnailLowResUrl = thumbnailUrl;
        this.thumbnailMaxResUrl = thumbnailUrl;
        this.thumbnailStandardUrl = thumbnailUrl;
        this.thumbnailMediumResUrl = thumbnailUrl;
    }

    /**
     * JSONObject.put removes the key when the value is null, so null string fields are left out
     * and read back as "" by the JSON constructor. Numeric and boolean fields are always written.
     */
    public void toJson(JSONObject object) throws JSONException {
        object.put("webId", webId);
        object.put("webPageUrl", webPageUrl);
        object.put("title", title);
        object.put("name", name);
        object.put("bio", bio);
        object.put("likeCount", likeCount);
        object.put("dislikeCount", dislikeCount);
        object.put("tags", tags);
        object.put("joinDate", joinDate);
        object.put("verified", verified);
        object.put("followed", followed);
        object.put("thumbnailHighResUrl", thumbnailHighResUrl);
        object.put("thumbnailMediumResUrl", thumbnailMediumResUrl);
        object.put("thumbnailLowResUrl", thumbnailLowResUrl);
        object.put("thumbnailStandardUrl", thumbnailStandardUrl);
        object.put("thumbnailMaxResUrl", thumbnailMaxResUrl);
        object.put("uploadsWebId", uploadsWebId);
        object.put("uploadsWebUrl", uploadsWebUrl);
        object.put("likesWebId", likesWebId);
        object.put("likesWebUrl", likesWebUrl);
        object.put("favouritesWebId", favouritesWebId);
        object.put("favouritesWebUrl", favouritesWebUrl);
        object.put("mediaViewsCount", mediaViewsCount);
        object.put("followersCount", followersCount);
        object.put("mediaUploadsCount", mediaUploadsCount);
        object.put("subscribeData", subscribeData);
        object.put("dislikeCountString", dislikeCountString);
        object.put("likeCountString", likeCountString);
        object.put("mediaViewsCountString", mediaViewsCountString);
        object.put("followersCountString", followersCountString);
        object.put("mediaUploadsCountString", mediaUploadsCountString);
    }

}
