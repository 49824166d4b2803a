/*
 * Declares the actions a comment page offers: loading, reloading and paging the list, opening
 * sign-in and sort options, replying, editing, deleting and voting on comments, plus pause and
 * resume. Most of these actions name a comment by its list position, and a few take the
 * CommentHeader itself.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter2.CommentsListManager;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.CommentsView;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResult;

public interface CommentPageView {
    void openSignInAt(int position);

    CommentsArgument getCommentsArgument();

    /**
     * The annotation allows null to be passed here.
     */
    void setCommentsView(@Nullable CommentsView commentsView);

    /**
     * Adding a comment, signing in and picking a sort order take the same CommentHeader type used
     * in the list.
     */
    void addComment(CommentHeader comment);

    void addCommentAt(int position);

    void setPendingScroll(boolean pendingScroll);

    void replyTo(int position);

    void pause();

    void toggleDislike(int position);

    void resume();

    CommentsResult getCommentsResult();

    /**
     * This is the CommentHeader form of openSignInAt, just as showSortOptions pairs with
     * showSortOptionsAt.
     */
    void openSignIn(CommentHeader comment);

    void showSortOptionsAt(int position);

    void goBack();

    void toggleLike(int position);

    void openReplies(int position);

    void loadMore();

    void deleteComment(int position);

    void editComment(int position);

    /**
     * The argument is the list position of the comment whose author's channel is opened.
     */
    void openAuthorChannel(int position);

    void reload();

    void reportError();

    void showSortOptions(CommentHeader comment);

    CommentsListManager getCommentAdapter();
}
