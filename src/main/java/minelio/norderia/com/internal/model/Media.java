/*
 * Holds one media item's metadata (identity, counts, thumbnails, uploader details, action payloads
 * and display count strings) and moves it between an Android Parcel, a JSONObject and a
 * field-by-field copy. The public String constructors require a non-empty webId, webPageUrl, title
 * and ietag, and derive mediaId by hashing webId joined with ietag. The Parcel, JSON and copy
 * constructors skip that check and take mediaId as it was stored. writeToParcel and the Parcel
 * constructor must walk the fields in the same order, and toJson pairs with the JSONObject
 * constructor by key name. A few derived getters choose among the thumbnail and uploader image
 * URLs and classify an entry as private, restricted or needing the full view.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import minelio.norderia.com.internal.AppUtils;

/**
 * Most fields are package-private, while uploaderIsArtist, storyboardConfiguration, the count
 * strings and the music fields are private; every form of this class (copy, Parcel, JSON) must
 * carry all of them or they are lost on the way.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Media implements Parcelable {
    // Filled by computeMediaId in the String constructors, overwritten by setMediaId and
    // setAccessId, and returned by both getMediaId and getId.
    String mediaId;
    String webId;
    String webPageUrl;
    String title;
    String description;

    // Besides being shown as a length, a value of zero or below is one half of the isPrivate test.
    long duration;
    long viewCount;
    long likeCount;
    long dislikeCount;
    long repostCount;

    float averageRating;
    int ratingScale;
    // Any value above zero makes isRestricted return true.
    int ageLimit;

    String tags;
    String categories;
    String releaseDate;
    String license;

    // May stay null; the copy, Parcel and JSON paths each keep null apart from an empty list, so a
    // null list comes back null and an empty one comes back empty.
    ArrayList<String> thumbnails;
    // These five URLs are ranked by getThumbnailUrl in the order max, standard, high, medium, low,
    // which is not the order they are declared in.
    String thumbnailMaxResUrl;
    String thumbnailStandardUrl;
    String thumbnailHighResUrl;
    String thumbnailMediumResUrl;
    String thumbnailLowResUrl;
    // Nullable; the copy constructor builds a new ThumbnailHeaders from it rather than sharing the
    // instance.
    ThumbnailHeaders thumbnailHeaders;

    boolean liked;
    boolean disliked;

    String uploaderWebId;
    String uploaderName;
    String uploaderImageUrl;
    // Preferred over uploaderImageUrl by getBestUploaderImageUrl whenever it is non-empty.
    String uploaderHighResImageUrl;
    ThumbnailHeaders uploaderImageHeaders;
    String uploaderUrl;
    long uploaderFollowersCount;
    String uploaderSubscribeData;
    // Has no accessor, so its value only travels through the copy constructor, the Parcel and the
    // JSON object.
    private boolean uploaderIsArtist;
    boolean isUploaderFollowed;
    String likeActionData;
    String dislikeActionData;
    String commentsData;
    long commentsCount;

    String indifferentActionData;
    String watchLaterActionData;
    String creatorName;
    // The sole input to needsFullView.
    boolean live;
    boolean verified;

    String previewThumbnail;
    long previewDuration;
    // No setter exists; it is only filled by the copy, Parcel or JSON constructors and may be
    // null.
    private StoryboardConfiguration storyboardConfiguration;

    /*Count strings*/
    private String viewCountString;
    // Each count string is kept apart from its numeric count, and setting one never updates the
    // other, so callers must keep both in step themselves.
    private String likeCountString;
    private String dislikeCountString;
    private String repostCountString;
    private String uploaderFollowersCountString;
    private String commentsCountString;
    // Neither music field has a setter; only musicArtist has a reader, getArtist.
    private String musicTitle;
    private String musicArtist;

    // Assigns the three fields first because validateFields reads them, then validates before
    // hashing. On an empty or null argument the RuntimeException leaves the constructor before
    // mediaId is set, so no half-built Media escapes.
    public Media(String webId, String webPageUrl, String ietag, String title){
        this.webId = webId;
        this.webPageUrl = webPageUrl;
        this.title = title;
        validateFields(ietag);
        computeMediaId(ietag);
    }

    // Rebuilds every field from the given Media, reading private fields directly and the rest
    // through getters. mediaId is copied rather than recomputed, and passing null throws a
    // NullPointerException on the first getter.
    public Media(Media media) {
        this.mediaId = media.getMediaId();
        this.webId = media.getWebId();
        this.webPageUrl = media.getWebPageUrl();
        this.title = media.getTitle();
        this.description = media.getDescription();
        this.duration = media.getDuration();
        this.viewCount = media.getViewCount();
        this.likeCount = media.getLikeCount();
        this.dislikeCount = media.getDislikeCount();
        this.repostCount = media.getRepostCount();
        this.averageRating = media.getAverageRating();
        this.ratingScale = media.getRatingScale();
        this.ageLimit = media.getAgeLimit();
        this.tags = media.getTags();
        this.categories = media.getCategories();
        this.releaseDate = media.getReleaseDate();
        this.license = media.getLicense();
        // A null list stays null in the copy; otherwise a new list holds the same strings, so
        // adding to or removing from one list does not affect the other.
        if (media.thumbnails != null) {
            thumbnails = new ArrayList<>();
            for (String thumbnail:media.thumbnails) {
                this.thumbnails.add(thumbnail);
            }
        }
        this.thumbnailMaxResUrl = media.getThumbnailMaxResUrl();
        this.thumbnailStandardUrl = media.getThumbnailStandardUrl();
        this.thumbnailHighResUrl = media.getThumbnailHighResUrl();
        this.thumbnailMediumResUrl = media.getThumbnailMediumResUrl();
        this.thumbnailLowResUrl = media.getThumbnailLowResUrl();
        // Nested objects are rebuilt through their own copy constructors, so the copy and the
        // source never share a ThumbnailHeaders or StoryboardConfiguration instance.
        if (media.thumbnailHeaders != null) {
            this.thumbnailHeaders = new ThumbnailHeaders(media.thumbnailHeaders);
        }
        this.uploaderWebId = media.getUploaderWebId();
        this.uploaderName = media.getUploaderName();
        this.uploaderImageUrl = media.getUploaderImageUrl();
        this.uploaderHighResImageUrl = media.getUploaderHighResImageUrl();
        if (media.uploaderImageHeaders != null) {
            this.uploaderImageHeaders = new ThumbnailHeaders(media.uploaderImageHeaders);
        }
        this.uploaderUrl = media.getUploaderUrl();
        this.uploaderFollowersCount = media.getUploaderFollowersCount();
        this.uploaderSubscribeData = media.getUploaderSubscribeData();
        this.isUploaderFollowed = media.isUploaderFollowed();
        this.likeActionData = media.getLikeActionData();
        this.dislikeActionData = media.getDislikeActionData();
        this.indifferentActionData = media.getIndifferentActionData();
        this.watchLaterActionData = media.getWatchLaterActionData();
        this.creatorName = media.getCreatorName();
        this.liked = media.isLiked();
        this.disliked = media.isDisliked();
        this.live = media.isLive();
        this.verified = media.isVerified();
        this.uploaderIsArtist = media.uploaderIsArtist;
        this.previewThumbnail = media.getPreviewThumbnail();
        this.previewDuration = media.getPreviewDuration();
        this.commentsData = media.getCommentsData();
        this.commentsCount = media.getCommentsCount();
        if (media.getStoryboardConfiguration() != null) {
            this.storyboardConfiguration = new StoryboardConfiguration(media.getStoryboardConfiguration());
        }
        this.viewCountString = media.viewCountString;
        this.likeCountString = media.likeCountString;
        this.dislikeCountString = media.dislikeCountString;
        this.repostCountString = media.repostCountString;
        this.uploaderFollowersCountString = media.uploaderFollowersCountString;
        this.commentsCountString = media.commentsCountString;
        this.musicTitle = media.musicTitle;
        this.musicArtist = media.musicArtist;
    }

    // Passes "unknown" as both ietag and title, so the id is the hash of webId followed by
    // "unknown". For example, webId "abc" hashes "abcunknown", and any two Media built this way
    // with the same webId get the same mediaId.
    public Media(String webId, String webPageUrl){
        this(webId, webPageUrl, "unknown", "unknown");
    }

    // TextUtils.isEmpty is true for both null and "", so an empty string is rejected just like
    // null. The checks run in field order and only the first failure is reported.
    private void validateFields(String ietag) {
        if (TextUtils.isEmpty(this.webId)) {
            throw new RuntimeException("Media webId cannot be null");
        } else if (TextUtils.isEmpty(this.webPageUrl)) {
            throw new RuntimeException("Media webPageUrl cannot be null");
        } else if (TextUtils.isEmpty(this.title)) {
            throw new RuntimeException("Media title cannot be null");
        } else if (TextUtils.isEmpty(ietag)) {
            throw new RuntimeException("Media IETag cannot be null");
        }
    }

    // After validateFields has passed, neither input is null, so emptyIfNull changes nothing on
    // this path. The concatenation order matters: webId "abc" with ietag "x1" hashes "abcx1", and
    // swapping them would give a different id.
    private void computeMediaId(String ietag) {
        /* The mediaId is a hash of the webId followed by the IETag */
        String preHashedMediaId = AppUtils.StringUtils.emptyIfNull(this.webId) + AppUtils.StringUtils.emptyIfNull(ietag);
        this.mediaId = AppUtils.StringUtils.sha256(preHashedMediaId);
    }

    public String getViewCountString() {
        return viewCountString;
    }

    public void setViewCountString(String viewCountString) {
        this.viewCountString = viewCountString;
    }

    public String getLikeCountString() {
        return likeCountString;
    }

    public void setLikeCountString(String likeCountString) {
        this.likeCountString = likeCountString;
    }

    public String getDislikeCountString() {
        return dislikeCountString;
    }

    public void setDislikeCountString(String dislikeCountString) {
        this.dislikeCountString = dislikeCountString;
    }

    public String getRepostCountString() {
        return repostCountString;
    }

    public void setRepostCountString(String repostCountString) {
        this.repostCountString = repostCountString;
    }

    public String getUploaderFollowersCountString() {
        return uploaderFollowersCountString;
    }

    public void setUploaderFollowersCountString(String uploaderFollowersCountString) {
        this.uploaderFollowersCountString = uploaderFollowersCountString;
    }

    public String getCommentsCountString() {
        return commentsCountString;
    }

    public void setCommentsCountString(String commentsCountString) {
        this.commentsCountString = commentsCountString;
    }

    public String getWebId() {
        return webId;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public StoryboardConfiguration getStoryboardConfiguration() {
        return storyboardConfiguration;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public long getRepostCount() {
        return repostCount;
    }

    public void setRepostCount(long repostCount) {
        this.repostCount = repostCount;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getRatingScale() {
        return ratingScale;
    }

    public void setRatingScale(int ratingScale) {
        this.ratingScale = ratingScale;
    }

    public int getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(int ageLimit) {
        this.ageLimit = ageLimit;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getThumbnailMaxResUrl() {
        return thumbnailMaxResUrl;
    }

    public void setThumbnailMaxResUrl(String thumbnailMaxResUrl) {
        this.thumbnailMaxResUrl = thumbnailMaxResUrl;
    }

    public String getThumbnailStandardUrl() {
        return thumbnailStandardUrl;
    }

    public void setThumbnailStandardUrl(String thumbnailStandardUrl) {
        this.thumbnailStandardUrl = thumbnailStandardUrl;
    }

    public String getThumbnailHighResUrl() {
        return thumbnailHighResUrl;
    }

    public void setThumbnailHighResUrl(String thumbnailHighResUrl) {
        this.thumbnailHighResUrl = thumbnailHighResUrl;
    }

    public String getThumbnailMediumResUrl() {
        return thumbnailMediumResUrl;
    }

    public void setThumbnailMediumResUrl(String thumbnailMediumResUrl) {
        this.thumbnailMediumResUrl = thumbnailMediumResUrl;
    }

    public String getThumbnailLowResUrl() {
        return thumbnailLowResUrl;
    }

    public void setThumbnailLowResUrl(String thumbnailLowResUrl) {
        this.thumbnailLowResUrl = thumbnailLowResUrl;
    }

    public String getUploaderWebId() {
        return uploaderWebId;
    }

    public void setUploaderWebId(String uploaderId) {
        this.uploaderWebId = uploaderId;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public String getUploaderImageUrl() {
        return uploaderImageUrl;
    }

    public void setUploaderImageUrl(String uploaderImageUrl) {
        this.uploaderImageUrl = uploaderImageUrl;
    }

    public String getUploaderUrl() {
        return uploaderUrl;
    }

    public void setUploaderUrl(String uploaderUrl) {
        this.uploaderUrl = uploaderUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getMediaId() {
        return mediaId;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public String getIndifferentActionData() {
        return indifferentActionData;
    }

    public String getUploaderHighResImageUrl() {
        return uploaderHighResImageUrl;
    }

    public void setUploaderHighResImageUrl(String uploaderHighResImageUrl) {
        this.uploaderHighResImageUrl = uploaderHighResImageUrl;
    }

    public String getLikeActionData() {
        return likeActionData;
    }

    public String getDislikeActionData() {
        return dislikeActionData;
    }

    public String getWatchLaterActionData() {
        return watchLaterActionData;
    }

    public String getCommentsData() {
        return commentsData;
    }

    public boolean isLive() {
        return live;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getPreviewThumbnail() {
        return previewThumbnail;
    }

    public void setPreviewThumbnail(String previewThumbnail) {
        this.previewThumbnail = previewThumbnail;
    }

    public long getPreviewDuration() {
        return previewDuration;
    }

    public void setPreviewDuration(long previewDuration) {
        this.previewDuration = previewDuration;
    }

    public long getUploaderFollowersCount() {
        return uploaderFollowersCount;
    }

    public void setUploaderFollowersCount(long uploaderFollowersCount) {
        this.uploaderFollowersCount = uploaderFollowersCount;
    }

    public String getUploaderSubscribeData() {
        return uploaderSubscribeData;
    }

    public boolean isUploaderFollowed() {
        return isUploaderFollowed;
    }

    public boolean isVerified() {
        return verified;
    }

    // Puts one URL into all five slots, so getThumbnailUrl returns it whichever slot it ranks
    // first. Passing null or "" clears them all, and getThumbnailUrl then returns null.
    public void setAllThumbnailUrls (String urlToSet) {
        thumbnailStandardUrl = urlToSet;
        thumbnailMaxResUrl = urlToSet;
        thumbnailHighResUrl = urlToSet;
        thumbnailMediumResUrl = urlToSet;
        thumbnailLowResUrl = urlToSet;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    // Same value as getMediaId.
    public String getId() {
        return mediaId;
    }

    // The id a stored task row gives back to its media.
    public void setAccessId(String accessId) {
        // Replaces whatever mediaId held, including the hash set by the String constructors.
        this.mediaId = accessId;
    }

    // getUrl and getWebpageUrl both return webPageUrl, the same as getWebPageUrl.
    public String getUrl() {
        return webPageUrl;
    }

    public String getWebpageUrl() {
        return webPageUrl;
    }

    // The largest thumbnail that is set, or null.
    public String getThumbnailUrl() {
        // Empty strings are skipped as well as nulls, which matters because the JSON constructor
        // turns missing keys into "". For example, with max and standard empty and high null,
        // medium "m" and low "l" set, the result is "m".
        for (String url : new String[]{thumbnailMaxResUrl, thumbnailStandardUrl, thumbnailHighResUrl, thumbnailMediumResUrl, thumbnailLowResUrl}) {
            if (url != null && url.length() > 0) return url;
        }
        return null;
    }

    public String getBestUploaderImageUrl() {
        // The fallback is returned unchecked, so the result can still be null or "" when neither
        // image URL is set.
        return uploaderHighResImageUrl != null && uploaderHighResImageUrl.length() > 0 ? uploaderHighResImageUrl : uploaderImageUrl;
    }

    public String getArtist() {
        return musicArtist;
    }

    // getUploader and getAuthorName both return uploaderName; creatorName is a separate field and
    // is not consulted.
    public String getUploader() {
        return uploaderName;
    }

    public String getAuthorName() {
        return uploaderName;
    }

    // Private entries come without a channel and without a duration.
    public boolean isPrivate() {
        // Both conditions must hold: uploaderWebId "" with duration 0 gives true, while the same
        // id with duration 120 gives false. A JSON load with no uploaderWebId key yields "", which
        // counts as missing here.
        return (uploaderWebId == null || uploaderWebId.length() == 0) && duration <= 0;
    }

    // Age-restricted media.
    public boolean isRestricted() {
        // ageLimit 18 gives true; 0 or any negative value gives false.
        return ageLimit > 0;
    }

    // Live streams open in the full detail view only.
    public boolean needsFullView() {
        // Only the live flag is checked; duration, restriction and privacy play no part.
        return live;
    }

    // Private entries offer no long-click actions.
    public boolean isLongClickDisabled() {
        // Delegates to isPrivate, so any change to that rule changes which entries lose long-click
        // actions.
        return isPrivate();
    }

    // Android uses this static field to rebuild Media instances from a Parcel through the
    // protected Parcel constructor.
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same fields in the
        // same order, so adding, removing or reordering a field here must be mirrored there, or
        // every later read picks up the wrong value.
        parcel.writeString(mediaId);
        parcel.writeString(webId);
        parcel.writeString(webPageUrl);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeLong(duration);
        parcel.writeLong(viewCount);
        parcel.writeLong(likeCount);
        parcel.writeLong(dislikeCount);
        parcel.writeLong(repostCount);
        parcel.writeFloat(averageRating);
        parcel.writeInt(ratingScale);
        parcel.writeInt(ageLimit);
        parcel.writeString(tags);
        parcel.writeString(categories);
        parcel.writeString(releaseDate);
        parcel.writeString(license);
        // A null list is written so that createStringArrayList on the reading side gives null
        // back.
        parcel.writeStringList(thumbnails);
        parcel.writeString(thumbnailMaxResUrl);
        parcel.writeString(thumbnailStandardUrl);
        parcel.writeString(thumbnailHighResUrl);
        parcel.writeString(thumbnailMediumResUrl);
        parcel.writeString(thumbnailLowResUrl);
        // writeParcelable also accepts null, and readParcelable then returns null, so the nullable
        // nested objects round-trip as null. The flags argument is passed on to them.
        parcel.writeParcelable(thumbnailHeaders, flags);
        // Booleans go out as one byte each, 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (liked ? 1 : 0));
        parcel.writeByte((byte) (disliked ? 1 : 0));
        parcel.writeString(uploaderWebId);
        parcel.writeString(uploaderName);
        parcel.writeString(uploaderImageUrl);
        parcel.writeString(uploaderHighResImageUrl);
        parcel.writeParcelable(uploaderImageHeaders, flags);
        parcel.writeString(uploaderUrl);
        parcel.writeLong(uploaderFollowersCount);
        parcel.writeString(uploaderSubscribeData);
        parcel.writeByte((byte) (uploaderIsArtist ? 1 : 0));
        parcel.writeByte((byte) (isUploaderFollowed ? 1 : 0));
        parcel.writeString(likeActionData);
        parcel.writeString(dislikeActionData);
        parcel.writeString(commentsData);
        parcel.writeLong(commentsCount);
        parcel.writeString(indifferentActionData);
        parcel.writeString(watchLaterActionData);
        parcel.writeString(creatorName);
        parcel.writeByte((byte) (live ? 1 : 0));
        parcel.writeByte((byte) (verified ? 1 : 0));
        parcel.writeString(previewThumbnail);
        parcel.writeLong(previewDuration);
        parcel.writeParcelable(storyboardConfiguration, flags);
        parcel.writeString(viewCountString);
        parcel.writeString(likeCountString);
        parcel.writeString(dislikeCountString);
        parcel.writeString(repostCountString);
        parcel.writeString(uploaderFollowersCountString);
        parcel.writeString(commentsCountString);
        parcel.writeString(musicTitle);
        parcel.writeString(musicArtist);
    }

    // Skips validateFields and computeMediaId: mediaId and all other values are taken exactly as
    // written by writeToParcel.
    protected Media(Parcel in) {
        mediaId = in.readString();
        webId = in.readString();
        webPageUrl = in.readString();
        title = in.readString();
        description = in.readString();
        duration = in.readLong();
        viewCount = in.readLong();
        likeCount = in.readLong();
        dislikeCount = in.readLong();
        repostCount = in.readLong();
        averageRating = in.readFloat();
        ratingScale = in.readInt();
        ageLimit = in.readInt();
        tags = in.readString();
        categories = in.readString();
        releaseDate = in.readString();
        license = in.readString();
        thumbnails = in.createStringArrayList();
        thumbnailMaxResUrl = in.readString();
        thumbnailStandardUrl =in.readString();
        thumbnailHighResUrl = in.readString();
        thumbnailMediumResUrl = in.readString();
        thumbnailLowResUrl = in.readString();
        // The nested type's class loader is passed so readParcelable can find its CREATOR.
        thumbnailHeaders = in.readParcelable(ThumbnailHeaders.class.getClassLoader());
        liked = in.readByte() != 0;
        disliked = in.readByte() != 0;
        uploaderWebId = in.readString();
        uploaderName = in.readString();
        uploaderImageUrl = in.readString();
        uploaderHighResImageUrl = in.readString();
        uploaderImageHeaders = in.readParcelable(ThumbnailHeaders.class.getClassLoader());
        uploaderUrl = in.readString();
        uploaderFollowersCount = in.readLong();
        uploaderSubscribeData = in.readString();
        uploaderIsArtist = in.readByte() != 0;
        isUploaderFollowed = in.readByte() != 0;
        likeActionData = in.readString();
        dislikeActionData = in.readString();
        commentsData = in.readString();
        commentsCount = in.readLong();
        indifferentActionData = in.readString();
        watchLaterActionData = in.readString();
        creatorName = in.readString();
        live = in.readByte() != 0;
        verified = in.readByte() != 0;
        previewThumbnail = in.readString();
        previewDuration = in.readLong();
        storyboardConfiguration = in.readParcelable(StoryboardConfiguration.class.getClassLoader());
        viewCountString = in.readString();
        likeCountString = in.readString();
        dislikeCountString = in.readString();
        repostCountString = in.readString();
        uploaderFollowersCountString = in.readString();
        commentsCountString = in.readString();
        musicTitle = in.readString();
        musicArtist = in.readString();
    }

    // Fills the caller's object instead of returning a new one. Android's JSONObject.put removes
    // the key when the value is null, so null strings are simply absent. averageRating is widened
    // to double, and put throws JSONException when that value is NaN or infinite.
    public void toJson(JSONObject jsonObject) throws JSONException {

        jsonObject.put("mediaId", mediaId);

        jsonObject.put("webId", webId);

        jsonObject.put("webPageUrl", webPageUrl);

        jsonObject.put("title", title);

        jsonObject.put("description", description);

        jsonObject.put("duration", duration);

        jsonObject.put("viewCount", viewCount);

        jsonObject.put("likeCount", likeCount);

        jsonObject.put("dislikeCount", dislikeCount);

        jsonObject.put("repostCount", repostCount);

        jsonObject.put("averageRating", averageRating);

        jsonObject.put("ratingScale", ratingScale);

        jsonObject.put("ageLimit", ageLimit);

        jsonObject.put("tags", tags);

        jsonObject.put("categories", categories);

        jsonObject.put("releaseDate", releaseDate);

        jsonObject.put("license", license);

        // The key is only written for a non-null list, so the reader leaves thumbnails null when
        // the key is absent.
        if (thumbnails != null) {
            JSONArray jsonArray = new JSONArray();
            for (String thumbnail:thumbnails) {
                jsonArray.put(thumbnail);
            }
            jsonObject.put("thumbnails", jsonArray);
        }

        jsonObject.put("thumbnailMaxResUrl", thumbnailMaxResUrl);

        jsonObject.put("thumbnailStandardUrl", thumbnailStandardUrl);

        jsonObject.put("thumbnailHighResUrl", thumbnailHighResUrl);

        jsonObject.put("thumbnailMediumResUrl", thumbnailMediumResUrl);

        jsonObject.put("thumbnailLowResUrl", thumbnailLowResUrl);

        // Each nested object writes itself into a fresh JSONObject through its own toJson, and
        // that object is stored under the field's key.
        if (thumbnailHeaders != null) {
            JSONObject thumbnailHeadersObject = new JSONObject();
            thumbnailHeaders.toJson(thumbnailHeadersObject);
            jsonObject.put("thumbnailHeaders", thumbnailHeadersObject);
        }

        jsonObject.put("liked", liked);

        jsonObject.put("disliked", disliked);

        jsonObject.put("uploaderWebId", uploaderWebId);

        jsonObject.put("uploaderName", uploaderName);

        jsonObject.put("uploaderImageUrl", uploaderImageUrl);

        jsonObject.put("uploaderHighResImageUrl", uploaderHighResImageUrl);

        if (uploaderImageHeaders != null) {
            JSONObject uploaderImageHeadersObject = new JSONObject();
            uploaderImageHeaders.toJson(uploaderImageHeadersObject);
            jsonObject.put("uploaderImageHeaders", uploaderImageHeadersObject);
        }

        jsonObject.put("uploaderUrl", uploaderUrl);

        jsonObject.put("uploaderFollowersCount", uploaderFollowersCount);

        jsonObject.put("uploaderSubscribeData", uploaderSubscribeData);

        jsonObject.put("uploaderIsArtist", uploaderIsArtist);

        jsonObject.put("isUploaderFollowed", isUploaderFollowed);

        jsonObject.put("likeActionData", likeActionData);

        jsonObject.put("dislikeActionData", dislikeActionData);

        jsonObject.put("commentsData", commentsData);

        jsonObject.put("commentsCount", commentsCount);

        jsonObject.put("indifferentActionData", indifferentActionData);

        jsonObject.put("watchLaterActionData", watchLaterActionData);

        jsonObject.put("creatorName", creatorName);

        jsonObject.put("live", live);

        jsonObject.put("verified", verified);

        jsonObject.put("previewThumbnail", previewThumbnail);

        jsonObject.put("previewDuration", previewDuration);

        if (storyboardConfiguration != null) {
            JSONObject storyboardConfigurationObject = new JSONObject();
            storyboardConfiguration.toJson(storyboardConfigurationObject);
            jsonObject.put("storyboardConfiguration", storyboardConfigurationObject);
        }

        jsonObject.put("viewCountString", viewCountString);
        jsonObject.put("likeCountString", likeCountString);
        jsonObject.put("dislikeCountString", dislikeCountString);
        jsonObject.put("repostCountString", repostCountString);
        jsonObject.put("uploaderFollowersCountString", uploaderFollowersCountString);
        jsonObject.put("commentsCountString", commentsCountString);

        jsonObject.put("musicTitle", musicTitle);
        jsonObject.put("musicArtist", musicArtist);
    }

    // Like the Parcel constructor, this neither validates nor hashes; mediaId comes from the
    // object. Missing string keys read as "", not null, so a description that was null when
    // written comes back "". Missing numbers read as 0 and missing booleans as false.
    public Media(JSONObject jsonObject) {
        mediaId = jsonObject.optString("mediaId");

        webId = jsonObject.optString("webId");

        webPageUrl = jsonObject.optString("webPageUrl");

        title = jsonObject.optString("title");

        description = jsonObject.optString("description");

        duration = jsonObject.optLong("duration");

        viewCount = jsonObject.optLong("viewCount");

        likeCount = jsonObject.optLong("likeCount");

        dislikeCount = jsonObject.optLong("dislikeCount");

        repostCount = jsonObject.optLong("repostCount");

        // optDouble yields NaN when the key is missing, and the float cast keeps NaN, so a later
        // toJson of this Media would throw on averageRating.
        averageRating = (float) jsonObject.optDouble("averageRating");

        ratingScale = jsonObject.optInt("ratingScale");

        ageLimit = jsonObject.optInt("ageLimit");

        tags = jsonObject.optString("tags");

        categories = jsonObject.optString("categories");

        releaseDate = jsonObject.optString("releaseDate");

        license = jsonObject.optString("license");

        JSONArray jsonArray = jsonObject.optJSONArray("thumbnails");
        // An absent key leaves thumbnails null; a present but empty array gives an empty list.
        // Each element is read with optString.
        if (jsonArray != null) {
            thumbnails = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                thumbnails.add(jsonArray.optString(i));
            }
        }

        thumbnailMaxResUrl = jsonObject.optString("thumbnailMaxResUrl");

        thumbnailStandardUrl = jsonObject.optString("thumbnailStandardUrl");

        thumbnailHighResUrl = jsonObject.optString("thumbnailHighResUrl");

        thumbnailMediumResUrl = jsonObject.optString("thumbnailMediumResUrl");

        thumbnailLowResUrl = jsonObject.optString("thumbnailLowResUrl");

        JSONObject thumbnailHeadersObject = jsonObject.optJSONObject("thumbnailHeaders");
        // Rebuilt only when the key holds an object; otherwise the field is null.
        thumbnailHeaders = thumbnailHeadersObject == null ? null : new ThumbnailHeaders(thumbnailHeadersObject);

        liked = jsonObject.optBoolean("liked");

        disliked = jsonObject.optBoolean("disliked");

        uploaderWebId = jsonObject.optString("uploaderWebId");

        uploaderName = jsonObject.optString("uploaderName");

        uploaderImageUrl = jsonObject.optString("uploaderImageUrl");

        uploaderHighResImageUrl = jsonObject.optString("uploaderHighResImageUrl");

        JSONObject uploaderImageHeadersObject = jsonObject.optJSONObject("uploaderImageHeaders");
        uploaderImageHeaders = uploaderImageHeadersObject == null ? null : new ThumbnailHeaders(uploaderImageHeadersObject);

        uploaderUrl = jsonObject.optString("uploaderUrl");

        uploaderFollowersCount = jsonObject.optLong("uploaderFollowersCount");

        uploaderSubscribeData = jsonObject.optString("uploaderSubscribeData");

        // The explicit false matches the default of the other optBoolean calls, so a missing key
        // reads as false.
        uploaderIsArtist = jsonObject.optBoolean("uploaderIsArtist", false);

        isUploaderFollowed = jsonObject.optBoolean("isUploaderFollowed");

        likeActionData = jsonObject.optString("likeActionData");

        dislikeActionData = jsonObject.optString("dislikeActionData");

        commentsData = jsonObject.optString("commentsData");

        commentsCount = jsonObject.optLong("commentsCount");

        indifferentActionData = jsonObject.optString("indifferentActionData");

        watchLaterActionData = jsonObject.optString("watchLaterActionData");

        creatorName = jsonObject.optString("creatorName");

        live = jsonObject.optBoolean("live");

        verified = jsonObject.optBoolean("verified");

        previewThumbnail = jsonObject.optString("previewThumbnail");

        previewDuration = jsonObject.optLong("previewDuration");

        JSONObject storyboardConfigurationObject = jsonObject.optJSONObject("storyboardConfiguration");
        storyboardConfiguration = storyboardConfigurationObject != null ? new StoryboardConfiguration(storyboardConfigurationObject) : null;

        viewCountString = jsonObject.optString("viewCountString");
        likeCountString = jsonObject.optString("likeCountString");
        dislikeCountString = jsonObject.optString("dislikeCountString");
        repostCountString = jsonObject.optString("repostCountString");
        uploaderFollowersCountString = jsonObject.optString("uploaderFollowersCountString");
        commentsCountString = jsonObject.optString("commentsCountString");

        musicTitle = jsonObject.optString("musicTitle");
        musicArtist = jsonObject.optString("musicArtist");
    }
}
