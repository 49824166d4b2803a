/*
 * Carries the arguments for loading one page of comments: either a media item's top-level comments
 * (type 1) or the replies to a comment (type 2). It moves between components as a Parcel or as
 * JSON. The media constructor either adopts a result already embedded in the media's comments data
 * or keeps that data as the continuation token. setComment switches the argument to replies by
 * replacing the continuation with the comment's replies data. sortData is set only through
 * setSortData after construction.
 */
package minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.base.BaseYTArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsArgument extends BaseYTArgument implements Parcelable {
    private Media media;
    private Comment comment;
    private String continuationData, sortData;
    private CommentsResult smuggledResult;
    /**
     * Set to 1 by the media constructor and to 2 by setComment; the Parcel constructor restores it
     * as it was written.
     */
    private int type;

    public CommentsArgument(Media media) {
        this.media = media;

        final String data = media.getCommentsData();
        // The media's comments data is either a serialized result or a continuation token
        CommentsResult commentsResult;
        // Text that parses as a JSON object becomes a CommentsResult. A JSONException from
        // non-JSON text, or any other exception, makes the same text serve as a continuation token
        // instead.
        if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{data})) {
            try {
                commentsResult = new CommentsResult(new JSONObject(data));
            } catch (Exception e) {
                commentsResult = null;
            }
        } else {
            commentsResult = null;
        }
        // Only one of the two fields is assigned here. For example, data "abc" fails to parse, so
        // continuationData becomes "abc" and smuggledResult stays null.
        if (commentsResult != null) {
            smuggledResult = commentsResult;
        } else {
            continuationData = data;
        }

        type = 1;
    }

    /**
     * setComment reads comment.getRepliesData(), so a null comment throws NullPointerException
     * here.
     */
    public CommentsArgument(Media media, Comment comment) {
        this.media = media;
        setComment(comment);
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one side without the other
     * misreads every later field.
     */
    protected CommentsArgument(Parcel in) {
        media = in.readParcelable(Media.class.getClassLoader());
        comment = in.readParcelable(Comment.class.getClassLoader());
        continuationData = in.readString();
        sortData = in.readString();
        smuggledResult = in.readParcelable(CommentsResult.class.getClassLoader());
        type = in.readInt();
    }

    public CommentsResult getSmuggledResult() {
        return smuggledResult;
    }

    public void setSortData(String sortData) {
        this.sortData = sortData;
    }

    public Media getMedia() {
        return media;
    }

    public String getContinuationData() {
        return continuationData;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * Overwrites any continuation token taken from the media with this comment's replies data and
     * marks the argument as type 2; smuggledResult is left unchanged.
     */
    public void setComment(Comment comment) {
        this.comment = comment;
        continuationData = comment.getRepliesData();
        type = 2;
    }

    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(media, flags);
        dest.writeParcelable(comment, flags);
        dest.writeString(continuationData);
        dest.writeString(sortData);
        dest.writeParcelable(smuggledResult, flags);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes into the caller's object. A null continuationData or sortData adds no key, because
     * org.json's put drops the mapping for a null value. Nested objects are written only when
     * present.
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        if (this.media != null) {
            final JSONObject mediaJson = new JSONObject();
            this.media.toJson(mediaJson);
            jsonObject.put("media", mediaJson);
        }

        if (this.comment != null) {
            final JSONObject commentJson = new JSONObject();
            this.comment.toJson(commentJson);
            jsonObject.put("comment", commentJson);
        }

        jsonObject.put("continuationData", this.continuationData);
        jsonObject.put("sortData", this.sortData);

        if (this.smuggledResult != null) {
            final JSONObject smuggledResultJson = new JSONObject();
            this.smuggledResult.toJson(smuggledResultJson);
            jsonObject.put("smuggledResult", smuggledResultJson);
        }

        jsonObject.put("type", this.type);

        if (this.overrideRestrictedMode != null) {
            final JSONObject overrideRestrictedModeJson = new JSONObject();
            this.overrideRestrictedMode.toJson(overrideRestrictedModeJson);
            jsonObject.put("overrideRestrictedMode", overrideRestrictedModeJson);
        }
    }

    public static final Creator<CommentsArgument> CREATOR = new Creator<CommentsArgument>() {
        @Override
        public CommentsArgument createFromParcel(Parcel in) {
            return new CommentsArgument(in);
        }

        @Override
        public CommentsArgument[] newArray(int size) {
            return new CommentsArgument[size];
        }
    };
}
