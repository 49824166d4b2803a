/*
 * Contract for a loader that builds up the comments of one page, reports each load or error to a
 * CommentPageHost, and exposes its loading state, paging state, result and argument.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.loader;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsError;
import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsResult;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;

public interface CommentPagePresenter {
    void detach();

    /**
     * The host passed here is the one that receives the callbacks for this load.
     */
    void load(Context context, CommentPageHost host, String keyword);
    
    void removeComment(Comment comment);

    void initResult(boolean isReload);

    void updateComment(Comment comment);

    boolean isLoading();

    boolean hasMore();

    CommentsResult getResult();

    void clearError();

    CommentsArgument getArgument();

    /**
     * Receiver of load results and errors; runOnView lets the loader hand each callback to the
     * host, which runs it where the host chooses.
     */
    interface CommentPageHost {
        void onCommentsLoaded(CommentsResult result);
        void onError(CommentsError error);
        void runOnView(Runnable runnable);
    }
}
