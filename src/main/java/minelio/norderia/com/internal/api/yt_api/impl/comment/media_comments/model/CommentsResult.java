/*
 * Holds one page of loaded comments with its continuation token, comment count, reply-composer
 * data, a custom message and the available sort options. It converts to and from a Parcel and
 * JSON. CommentsArgument embeds it as a pre-loaded result, and CommentsResponse builds it from a
 * response's success object. Lists and strings can be null or empty depending on how the object
 * was built, so readers must handle both.
 */
package minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsResult implements Parcelable {
    /**
     * Empty after the no-argument constructor, and null after the JSON constructor when the
     * "comments" key holds no array.
     */
    private List<Comment> comments;
    private String continuationData;
    private boolean noComments;
    private long commentCount;
    private String commentCountString;
    private String addCommentReplyData, customMessage, addCommentReplyProfileThumbnail;
    /**
     * Null unless set or read from a "sortOptions" array; the no-argument constructor leaves it
     * null.
     */
    private List<SortOption> sortOptions;

    public CommentsResult() {
        comments = new ArrayList<>();
    }

    /**
     * Field order must mirror writeToParcel exactly, including addCommentReplyProfileThumbnail
     * read last after sortOptions. A list written as null comes back null from
     * createTypedArrayList.
     */
    protected CommentsResult(Parcel in) {
        comments = in.createTypedArrayList(Comment.CREATOR);
        continuationData = in.readString();
        noComments = in.readByte() != 0;
        commentCount = in.readLong();
        commentCountString = in.readString();
        addCommentReplyData = in.readString();
        customMessage = in.readString();
        sortOptions = in.createTypedArrayList(SortOption.CREATOR);
        addCommentReplyProfileThumbnail = in.readString();
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public String getContinuationData() {
        return continuationData;
    }

    public void setContinuationData(String continuationData) {
        this.continuationData = continuationData;
    }

    public boolean isNoComments() {
        return noComments;
    }

    public void setNoComments(boolean noComments) {
        this.noComments = noComments;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public String getCommentCountString() {
        return commentCountString;
    }

    public void setCommentCountString(String commentCountString) {
        this.commentCountString = commentCountString;
    }

    public String getAddCommentReplyData() {
        return addCommentReplyData;
    }

    // Key of the reply dialog opened from this page.
    public long getCommentId() {
        return commentCount;
    }

    // Data a reply from this page is sent with.
    public String getText() {
        return addCommentReplyData;
    }

    public void setAddCommentReplyData(String addCommentReplyData) {
        this.addCommentReplyData = addCommentReplyData;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
    }

    public String getAddCommentReplyProfileThumbnail() {
        return addCommentReplyProfileThumbnail;
    }

    public void setAddCommentReplyProfileThumbnail(String addCommentReplyProfileThumbnail) {
        this.addCommentReplyProfileThumbnail = addCommentReplyProfileThumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(comments);
        dest.writeString(continuationData);
        // The boolean travels as one byte, 1 for true and 0 for false, matching the readByte() !=
        // 0 test on the read side.
        dest.writeByte((byte) (noComments ? 1 : 0));
        dest.writeLong(commentCount);
        dest.writeString(commentCountString);
        dest.writeString(addCommentReplyData);
        dest.writeString(customMessage);
        dest.writeTypedList(sortOptions);
        dest.writeString(addCommentReplyProfileThumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists are written only when non-null, and null strings add no key. After a round trip
     * through the JSON constructor they therefore come back as empty strings rather than null: a
     * null continuationData writes no key, and optString then yields "".
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        if (this.comments != null) {
            final JSONArray jsonArray = new JSONArray();
            for (Comment comment : this.comments) {
                final JSONObject commentJson = new JSONObject();
                comment.toJson(commentJson);
                jsonArray.put(commentJson);
            }
            jsonObject.put("comments", jsonArray);
        }
        jsonObject.put("continuationData", this.continuationData);
        jsonObject.put("noComments", this.noComments);
        jsonObject.put("commentCount", this.commentCount);
        jsonObject.put("commentCountString", this.commentCountString);
        jsonObject.put("addCommentReplyData", this.addCommentReplyData);
        jsonObject.put("customMessage", this.customMessage);
        if (this.sortOptions != null) {
            final JSONArray jsonArray = new JSONArray();
            for (SortOption sortOption : this.sortOptions) {
                final JSONObject sortOptionJson = new JSONObject();
                sortOption.toJson(sortOptionJson);
                jsonArray.put(sortOptionJson);
            }
            jsonObject.put("sortOptions", jsonArray);
        }
        jsonObject.put("addCommentReplyProfileThumbnail", this.addCommentReplyProfileThumbnail);
    }

    /**
     * Lets Parcel readers such as CommentsArgument's constructor rebuild instances through
     * readParcelable.
     */
    public static final Creator<CommentsResult> CREATOR = new Creator<CommentsResult>() {
        @Override
        public CommentsResult createFromParcel(Parcel in) {
            return new CommentsResult(in);
        }

        @Override
        public CommentsResult[] newArray(int size) {
            return new CommentsResult[size];
        }
    };

    /**
     * Array elements that are not objects are skipped, so a "comments" array holding one object
     * and the number 5 yields one comment. Missing strings become "", and a missing or non-numeric
     * commentCount becomes 0.
     */
    public CommentsResult(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("comments");
        if (jsonArray != null) {
            this.comments = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject commentJson = jsonArray.optJSONObject(i);
                if (commentJson != null) {
                    this.comments.add(new Comment(commentJson));
                }
            }
        }

        this.continuationData = jsonObject.optString("continuationData");
        this.noComments = jsonObject.optBoolean("noComments");
        this.commentCount = jsonObject.optLong("commentCount");
        this.commentCountString = jsonObject.optString("commentCountString");
        this.addCommentReplyData = jsonObject.optString("addCommentReplyData");
        this.customMessage = jsonObject.optString("customMessage");
        jsonArray = jsonObject.optJSONArray("sortOptions");
        if (jsonArray != null) {
            this.sortOptions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject sortOptionJson = jsonArray.optJSONObject(i);
                if (sortOptionJson != null) {
                    this.sortOptions.add(new SortOption(sortOptionJson));
                }
            }
        }
        this.addCommentReplyProfileThumbnail = jsonObject.optString("addCommentReplyProfileThumbnail");
    }
}
