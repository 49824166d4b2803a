/*
 * Models one comment: its text, author details, like and reply counts, and the user's like or
 * dislike flags. It also holds opaque action data strings for like, dislike, indifferent, reply,
 * edit and delete, plus repliesData, which CommentsArgument uses as the continuation token for
 * replies. Instances are built from JSON, restored from a Parcel, or left empty by the no-argument
 * constructor, and can be written back to either form. equals and hashCode rest only on commentId.
 */
package minelio.norderia.com.internal.api.yt_api.impl.comment.model;

import android.os.Parcel;
import android.os.Parcelable;

import minelio.norderia.com.internal.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {
    private String commentId;
    private String text;
    private String authorName;
    private String authorThumbnail;
    private String authorEndpoint;
    private String publishedTimeText;

    private long likeCount;
    private long repliesCount;

    private String editActionData;
    private String deleteActionData;
    private String likeActionData;
    private String dislikeActionData;
    private String indifferentActionData;
    private String replyActionData;

    private String replyProfileImageUri;
    private String repliesData;

    private boolean liked, disliked;

    /**
     * Leaves every string null, every count 0 and both flags false, unlike the JSON constructor,
     * which yields empty strings.
     */
    public Comment() {

    }

    public String getCommentId() {
        return commentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorThumbnail() {
        return authorThumbnail;
    }

    public String getAuthorEndpoint() {
        return authorEndpoint;
    }

    public String getPublishedTimeText() {
        return publishedTimeText;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(long repliesCount) {
        this.repliesCount = repliesCount;
    }

    public String getRepliesData() {
        return repliesData;
    }

    public void setRepliesData(String repliesData) {
        this.repliesData = repliesData;
    }

    public String getReplyProfileImageUri() {
        return replyProfileImageUri;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Only the flag changes; likeCount stays as it was read, so a caller that shows counts must
     * adjust them itself.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public String getLikeActionData() {
        return likeActionData;
    }

    public String getDislikeActionData() {
        return dislikeActionData;
    }

    public String getIndifferentActionData() {
        return indifferentActionData;
    }

    public String getReplyActionData() {
        return replyActionData;
    }

    public String getDeleteActionData() {
        return deleteActionData;
    }

    public String getEditActionData() {
        return editActionData;
    }

    /**
     * Anything null or not a Comment goes to Object.equals, which compares identity, so the result
     * is false. Two Comments are equal when their commentIds match through
     * AppUtils.StringUtils.equalsNullSafe, whatever their text or like state. For example, two
     * JSON-built comments without a "commentId" key both hold "" and compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o == null || !(o instanceof Comment) ? super.equals(o) : AppUtils.StringUtils.equalsNullSafe(this.commentId, ((Comment) o).commentId);
    }

    /**
     * Hashes commentId alone, with 0 for null, so equal comments share a hash as equals requires;
     * changing equals means changing this too.
     */
    @Override
    public int hashCode() {
        return commentId == null ? 0 : commentId.hashCode();
    }

    /**
     * This order is the Parcel format. liked and disliked follow likeCount, and editActionData and
     * deleteActionData come after indifferentActionData rather than in field order. writeToParcel
     * must write in exactly this order, or every later field lands in the wrong slot.
     */
    protected Comment(Parcel in) {
        commentId = in.readString();
        text = in.readString();
        authorName = in.readString();
        authorThumbnail = in.readString();
        authorEndpoint = in.readString();
        publishedTimeText = in.readString();
        likeCount = in.readLong();
        liked = in.readByte() != 0;
        disliked = in.readByte() != 0;
        likeActionData = in.readString();
        dislikeActionData = in.readString();
        indifferentActionData = in.readString();
        editActionData = in.readString();
        deleteActionData = in.readString();
        repliesCount = in.readLong();
        replyActionData = in.readString();
        replyProfileImageUri = in.readString();
        repliesData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(text);
        dest.writeString(authorName);
        dest.writeString(authorThumbnail);
        dest.writeString(authorEndpoint);
        dest.writeString(publishedTimeText);
        dest.writeLong(likeCount);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (disliked ? 1 : 0));
        dest.writeString(likeActionData);
        dest.writeString(dislikeActionData);
        dest.writeString(indifferentActionData);
        dest.writeString(editActionData);
        dest.writeString(deleteActionData);
        dest.writeLong(repliesCount);
        dest.writeString(replyActionData);
        dest.writeString(replyProfileImageUri);
        dest.writeString(repliesData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets CommentsResult rebuild its comment list through createTypedArrayList and
     * CommentsArgument rebuild its comment through readParcelable.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * A null field adds no key, because org.json's put drops the mapping for a null value; the
     * counts and flags are written every time.
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("commentId", this.commentId);
        jsonObject.put("text", this.text);
        jsonObject.put("authorName", this.authorName);
        jsonObject.put("authorThumbnail", this.authorThumbnail);
        jsonObject.put("authorEndpoint", this.authorEndpoint);
        jsonObject.put("publishedTimeText", this.publishedTimeText);
        jsonObject.put("likeCount", this.likeCount);
        jsonObject.put("liked", this.liked);
        jsonObject.put("disliked", this.disliked);
        jsonObject.put("likeActionData", this.likeActionData);
        jsonObject.put("dislikeActionData", this.dislikeActionData);
        jsonObject.put("indifferentActionData", this.indifferentActionData);
        jsonObject.put("editActionData", this.editActionData);
        jsonObject.put("deleteActionData", this.deleteActionData);
        jsonObject.put("repliesCount", this.repliesCount);
        jsonObject.put("replyActionData", this.replyActionData);
        jsonObject.put("replyProfileImageUri", this.replyProfileImageUri);
        jsonObject.put("repliesData", this.repliesData);
    }

    /**
     * Missing string keys become empty strings, and missing or non-numeric counts become 0, so a
     * comment read from JSON differs from a default-constructed one, where strings are null. For
     * example, {"text":"hi"} gives text "hi", commentId "" and likeCount 0.
     */
    public Comment(JSONObject jsonObject) {
        this.commentId = jsonObject.optString("commentId");
        this.text = jsonObject.optString("text");
        this.authorName = jsonObject.optString("authorName");
        this.authorThumbnail = jsonObject.optString("authorThumbnail");
        this.authorEndpoint = jsonObject.optString("authorEndpoint");
        this.publishedTimeText = jsonObject.optString("publishedTimeText");
        this.likeCount = jsonObject.optLong("likeCount");
        this.liked = jsonObject.optBoolean("liked");
        this.disliked = jsonObject.optBoolean("disliked");
        this.likeActionData = jsonObject.optString("likeActionData");
        this.dislikeActionData = jsonObject.optString("dislikeActionData");
        this.indifferentActionData = jsonObject.optString("indifferentActionData");
        this.editActionData = jsonObject.optString("editActionData");
        this.deleteActionData = jsonObject.optString("deleteActionData");
        this.repliesCount = jsonObject.optLong("repliesCount");
        this.replyActionData = jsonObject.optString("replyActionData");
        this.replyProfileImageUri = jsonObject.optString("replyProfileImageUri");
        this.repliesData = jsonObject.optString("repliesData");
    }
}
