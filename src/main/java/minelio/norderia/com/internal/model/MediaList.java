/*
 * Holds a list's metadata (identity, counts, thumbnails, creator details and flags) and moves it
 * through an Android Parcel or a JSONObject. The two String constructors require a non-empty webId
 * and webPageUrl. Apart from title, the other private fields only get values from the Parcel or
 * JSON constructors, since no other setter exists. writeToParcel and the Parcel constructor must
 * keep one field order, and toJson pairs with the JSON constructor by key. A few getters classify
 * the list as a mix or as the Watch Later list.
 */
package minelio.norderia.com.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MediaList implements Parcelable {
    private String webId;
    private String webPageUrl;

    private String title;
    private String description;

    private long mediaCount;
    private long viewCount;
    private long likeCount;
    private long dislikeCount;

    private float averageRating;
    private int ratingScale;
    private int ageLimit;

    private String tags;
    private String categories;
    private String releaseDate;
    private String license;

    private String thumbnailHighResUrl;
    private String thumbnailMediumResUrl;
    private String thumbnailLowResUrl;
    private String thumbnailStandardUrl;
    private String thumbnailMaxResUrl;

    private String creatorWebId;
    private String creatorName;
    private String creatorUrl;
    private boolean creatorIsVerified;

    // isMix and isYoutubeMix both return this flag.
    private boolean youtubeMix;
    private boolean mediaCountIsPlus;
    // Only set by the three-argument constructor or restored from a Parcel or JSON; no getter
    // reads it.
    private boolean idIsVideoIdsQuery;

    private String viewCountString;
    private String likeCountString;
    private String dislikeCountString;

    // Validates after assigning because validateFields reads the fields. Everything else keeps its
    // default, so title stays null until setTitle is called.
    public MediaList(String webId, String webPageUrl) {
        this.webId = webId;
        this.webPageUrl = webPageUrl;
        validateFields();
    }

    // Same as the two-argument constructor, but also records the flag; the flag does not affect
    // validation.
    public MediaList(String webId, String webPageUrl, boolean idIsVideoIdsQuery) {
        this.webId = webId;
        this.webPageUrl = webPageUrl;
        this.idIsVideoIdsQuery = idIsVideoIdsQuery;
        validateFields();
    }

    // TextUtils.isEmpty rejects both null and "". webId is checked first, so when both are empty
    // only the webId error is thrown.
    private void validateFields() {
        if (TextUtils.isEmpty(this.webId)) {
            throw new RuntimeException("MediaList webId cannot be null");
        } else if (TextUtils.isEmpty(this.webPageUrl)) {
            throw new RuntimeException("MediaList webPageUrl cannot be null");
        }
    }

    public String getWebId() {
        return webId;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    // getId and getWebId return the same field, and getUrl matches getWebPageUrl.
    public String getId() {
        return webId;
    }

    public String getUrl() {
        return webPageUrl;
    }

    public boolean isMix() {
        return youtubeMix;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getMediaCount() {
        return mediaCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public String getViewCountString() {
        return viewCountString;
    }

    public String getThumbnailMediumResUrl() {
        return thumbnailMediumResUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public boolean isMediaCountIsPlus() {
        return mediaCountIsPlus;
    }

    public boolean isYoutubeMix() {
        return youtubeMix;
    }

    // The whole id must match: "Wl" gives true, while "WL2" gives false. It relies on webId being
    // non-null, which the String constructors and the JSON constructor's optString both ensure.
    public boolean isWatchLater() {
        // The Watch Later list id is "WL", compared without regard to case
        return webId.toLowerCase().equals("wl");
    }

    public boolean isCreatorVerified() {
        return creatorIsVerified;
    }

    // Android uses this static field to rebuild MediaList instances from a Parcel through the
    // protected Parcel constructor.
    public static final Creator<MediaList> CREATOR = new Creator<MediaList>() {
        @Override
        public MediaList createFromParcel(Parcel in) {
            return new MediaList(in);
        }

        @Override
        public MediaList[] newArray(int size) {
            return new MediaList[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is the wire format and must match the Parcel constructor field for
        // field. The thumbnail URLs go out high, medium, low, standard, max, which differs from
        // Media's order, so the two classes' formats cannot be mixed.
        parcel.writeString(webId);
        parcel.writeString(webPageUrl);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeLong(mediaCount);
        parcel.writeLong(viewCount);
        parcel.writeLong(likeCount);
        parcel.writeLong(dislikeCount);
        parcel.writeFloat(averageRating);
        parcel.writeInt(ratingScale);
        parcel.writeInt(ageLimit);
        parcel.writeString(tags);
        parcel.writeString(categories);
        parcel.writeString(releaseDate);
        parcel.writeString(license);
        parcel.writeString(thumbnailHighResUrl);
        parcel.writeString(thumbnailMediumResUrl);
        parcel.writeString(thumbnailLowResUrl);
        parcel.writeString(thumbnailStandardUrl);
        parcel.writeString(thumbnailMaxResUrl);
        parcel.writeString(creatorWebId);
        parcel.writeString(creatorName);
        parcel.writeString(creatorUrl);
        // Booleans go out as one byte each, 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (creatorIsVerified ? 1 : 0));
        parcel.writeByte((byte) (youtubeMix ? 1 : 0));
        parcel.writeByte((byte) (mediaCountIsPlus ? 1 : 0));
        parcel.writeByte((byte) (idIsVideoIdsQuery ? 1 : 0));
        parcel.writeString(viewCountString);
        parcel.writeString(likeCountString);
        parcel.writeString(dislikeCountString);
    }

    // Skips validateFields, so webId and webPageUrl are taken as written.
    protected MediaList(Parcel in) {
        webId = in.readString();
        webPageUrl = in.readString();
        title = in.readString();
        description = in.readString();
        mediaCount = in.readLong();
        viewCount = in.readLong();
        likeCount = in.readLong();
        dislikeCount = in.readLong();
        averageRating = in.readFloat();
        ratingScale = in.readInt();
        ageLimit = in.readInt();
        tags = in.readString();
        categories = in.readString();
        releaseDate = in.readString();
        license = in.readString();
        thumbnailHighResUrl = in.readString();
        thumbnailMediumResUrl = in.readString();
        thumbnailLowResUrl = in.readString();
        thumbnailStandardUrl = in.readString();
        thumbnailMaxResUrl = in.readString();
        creatorWebId = in.readString();
        creatorName = in.readString();
        creatorUrl = in.readString();
        creatorIsVerified = in.readByte() != 0;
        youtubeMix = in.readByte() != 0;
        mediaCountIsPlus = in.readByte() != 0;
        idIsVideoIdsQuery = in.readByte() != 0;
        viewCountString = in.readString();
        likeCountString = in.readString();
        dislikeCountString = in.readString();
    }

    // Fills the caller's object. Null strings are dropped as keys by Android's put, and a NaN or
    // infinite averageRating makes put throw JSONException.
    public void toJson(JSONObject jsonObject) throws JSONException {

        jsonObject.put("webId", webId);

        jsonObject.put("webPageUrl", webPageUrl);

        jsonObject.put("title", title);

        jsonObject.put("description", description);

        jsonObject.put("mediaCount", mediaCount);

        jsonObject.put("viewCount", viewCount);

        jsonObject.put("likeCount", likeCount);

        jsonObject.put("dislikeCount", dislikeCount);

        jsonObject.put("averageRating", averageRating);

        jsonObject.put("ratingScale", ratingScale);

        jsonObject.put("ageLimit", ageLimit);

        jsonObject.put("tags", tags);

        jsonObject.put("categories", categories);

        jsonObject.put("releaseDate", releaseDate);

        jsonObject.put("license", license);

        jsonObject.put("thumbnailHighResUrl", thumbnailHighResUrl);

        jsonObject.put("thumbnailMediumResUrl", thumbnailMediumResUrl);

        jsonObject.put("thumbnailLowResUrl", thumbnailLowResUrl);

        jsonObject.put("thumbnailStandardUrl", thumbnailStandardUrl);

        jsonObject.put("thumbnailMaxResUrl", thumbnailMaxResUrl);

        jsonObject.put("creatorWebId", creatorWebId);

        jsonObject.put("creatorName", creatorName);

        jsonObject.put("creatorUrl", creatorUrl);

        jsonObject.put("creatorIsVerified", creatorIsVerified);

        jsonObject.put("youtubeMix", youtubeMix);

        jsonObject.put("mediaCountIsPlus", mediaCountIsPlus);

        jsonObject.put("idIsVideoIdsQuery", idIsVideoIdsQuery);

        jsonObject.put("viewCountString", viewCountString);

        jsonObject.put("likeCountString", likeCountString);

        jsonObject.put("dislikeCountString", dislikeCountString);
    }

    // Does not validate, so missing webId or webPageUrl keys give "" instead of an exception. A
    // missing webId then makes isWatchLater false. Other missing strings read as "", numbers as 0,
    // booleans as false, and averageRating as NaN.
    public MediaList(JSONObject jsonObject) {
        webId = jsonObject.optString("webId");

        webPageUrl = jsonObject.optString("webPageUrl");

        title = jsonObject.optString("title");

        description = jsonObject.optString("description");

        mediaCount = jsonObject.optLong("mediaCount");

        viewCount = jsonObject.optLong("viewCount");

        likeCount = jsonObject.optLong("likeCount");

        dislikeCount = jsonObject.optLong("dislikeCount");

        averageRating = (float) jsonObject.optDouble("averageRating");

        ratingScale = jsonObject.optInt("ratingScale");

        ageLimit = jsonObject.optInt("ageLimit");

        tags = jsonObject.optString("tags");

        categories = jsonObject.optString("categories");

        releaseDate = jsonObject.optString("releaseDate");

        license = jsonObject.optString("license");

        thumbnailHighResUrl = jsonObject.optString("thumbnailHighResUrl");

        thumbnailMediumResUrl = jsonObject.optString("thumbnailMediumResUrl");

        thumbnailLowResUrl = jsonObject.optString("thumbnailLowResUrl");

        thumbnailStandardUrl = jsonObject.optString("thumbnailStandardUrl");

        thumbnailMaxResUrl = jsonObject.optString("thumbnailMaxResUrl");

        creatorWebId = jsonObject.optString("creatorWebId");

        creatorName = jsonObject.optString("creatorName");

        creatorUrl = jsonObject.optString("creatorUrl");

        creatorIsVerified = jsonObject.optBoolean("creatorIsVerified");

        youtubeMix = jsonObject.optBoolean("youtubeMix");

        mediaCountIsPlus = jsonObject.optBoolean("mediaCountIsPlus");

        idIsVideoIdsQuery = jsonObject.optBoolean("idIsVideoIdsQuery");

        viewCountString = jsonObject.optString("viewCountString");

        likeCountString = jsonObject.optString("likeCountString");

        dislikeCountString = jsonObject.optString("dislikeCountString");

    }
}
