package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2.CommentsListManager;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.CommentsView;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResult;

/**
 * Operations the comment page presenter calls to update the comment list screen.
 */
public interface CommentPageView {
    void setCountLimit(int commentsCountLimitTemp);

    CommentsArgument getCommentsArgument();

    /**
     * Accepts null, so implementations must cope with no comments view being attached.
     */
    void setCommentsView(@Nullable CommentsView commentsView);

    /**
     * Adding, removing and updating take the same CommentHeader type used in the list.
     */
    void addComment(CommentHeader comment);

    void setPageNumber(int pageNumber);

    void setLoading(boolean b);

    void setSelectedPosition(int selectedPosition);

    void clearComments();

    void setCommentCount(int count);

    void hideProgress();

    CommentsResult getCommentsResult();

    void removeComment(CommentHeader comment);

    void setOffset(int offset);

    void hideRetry();

    void setErrorText(int p0);

    void scrollToPosition(int p0);

    void showRetry();

    void setItemCount(int p0);

    void setPosition(int p0);

    /**
     * The argument is a resource id, not message text.
     */
    void showMessage(int resId);

    void showEmptyView();

    void refreshComments();

    void updateComment(CommentHeader comment);

    CommentsListManager getCommentAdapter();
}
