/*
 * Turns a request to load a media's comments into a top-level CommentsArgument and passes it to
 * the listener to open.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.view;

import android.view.View;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.presenter.CommentsPresenter;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.model.Media;

public class CommentsViewImpl implements CommentsView {

    private View view;
    private CommentsListener listener;
    private CommentsPresenter presenter;

    public CommentsViewImpl(View view, CommentsPresenter presenter, CommentsListener listener) {
        this.view = view;
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public void loadComments(Media media) {
        // After setListener(null), load requests are silently dropped.
        if(listener != null) {
            CommentsArgument arg = new CommentsArgument(media);
            // false is passed on, and CommentPageFragment stores it as the scroll flag, so the
            // top-level page opens without a pending scroll.
            listener.openComments(arg, false);
        }
    }

    @Override
    public void setListener(CommentsListener listener) {
        this.listener = listener;
    }
}
