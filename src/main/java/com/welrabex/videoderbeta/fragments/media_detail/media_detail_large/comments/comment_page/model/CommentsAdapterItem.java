/*
 * Wraps one row of the comments list and tags it with a type constant that says which payload it
 * carries: a CommentHeader for header or sub-media rows, a Comment for comment or reply rows, or a
 * TypedText for feed rows. Each constructor sets exactly one payload and its matching type. equals
 * compares two items by type first and then by that payload.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model;

import android.support.annotation.IntDef;

import com.welrabex.videoderbeta.fragments.home.feed.model.TypedText;

import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommentsAdapterItem {
    public static final int SUB_MEDIA = 1;
    public static final int HEADER = 2;
    public static final int COMMENT = 3;
    public static final int REPLY = 4;
    public static final int FEED = 5;

    /**
     * Checked by lint only, through the source-retained IntDef below; at run time any int fits.
     */
    @Type
    private int type;
    private Comment comment;
    private CommentHeader header;
    private TypedText feedItem;

    public CommentsAdapterItem(CommentHeader commentHeader, boolean isSubMediaComment) {
        header = commentHeader;
        type = isSubMediaComment ? SUB_MEDIA : HEADER;
    }

    public CommentsAdapterItem(TypedText textFeedItem) {
        feedItem = textFeedItem;
        type = FEED;
    }

    public CommentsAdapterItem(Comment comment, boolean isReply) {
        this.comment = comment;
        if(isReply){
            type = REPLY;
        } else {
            type = COMMENT;
        }
    }

    public Comment getComment() {
        return comment;
    }

    public CommentHeader getHeader() {
        return header;
    }

    public TypedText getFeedItem() {
        return feedItem;
    }

    @Type
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-CommentsAdapterItem argument falls to Object.equals, which returns false
        // for null and compares identity otherwise.
        if(obj == null || !(obj instanceof CommentsAdapterItem))
            return super.equals(obj);

        CommentsAdapterItem item = (CommentsAdapterItem) obj;
        if(item.getType() != getType()) return false;

        final int type = item.getType();
        if(type == HEADER || type == SUB_MEDIA){
            return header.equals(item.getHeader());
        } else if(type == COMMENT || type == REPLY){
            return comment.equals(item.getComment());
        } else if(type == FEED){
            return this.feedItem.equals(item.getFeedItem());
        }

        // Reached only for a type outside the five constants, and no constructor sets such a type.
        return super.equals(obj);
    }

    @IntDef(value = {HEADER, SUB_MEDIA, COMMENT, REPLY, FEED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
