/*
 * Contract for the ordered list of rows behind a comments page. Readers get the count, items by
 * position and comments by id. Mutators insert or replace the header, footer, top comment, comment
 * batches and placeholders. An attached FeedAdapter is kept in step with each change, and
 * detachAdapter drops it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentsAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;

import java.util.List;

public interface CommentsListManager {

    int getItemCount();

    /**
     * topComments selects which of the two comment row kinds is counted.
     */
    int countItems(boolean topComments);

    CommentsAdapterItem getItem(int position);

    Comment findComment(String id);

    void updateItem(CommentsAdapterItem item);

    void setHeader(CommentHeader header);

    void setAdapter(FeedAdapter adapter);

    void setTopComment(Comment comment);

    void addComments(List<Comment> item);

    void appendEmptyItem();

    void removeItem(CommentsAdapterItem item);

    void setFooterItem(CommentHeader item);

    void clearPlaceholders();

    void clearAll();

    void detachAdapter();

    void clearTopComment();

    void clearHeader();

    void clearFooter();


}
