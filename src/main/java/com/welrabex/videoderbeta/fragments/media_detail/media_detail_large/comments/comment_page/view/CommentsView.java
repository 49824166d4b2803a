/*
 * Contract the comments page presenter uses to drive its screen: expose the list adapter and a
 * context, move work onto the UI thread, and switch between loading, error and add-comment states.
 * It also navigates between comment pages through a host.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model.CommentHeader;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;

public interface CommentsView {


    FeedAdapter getAdapter();

    void runOnUiThread(Runnable runnable);


    void hideProgress();

    Context getContext();

    void showError(String title, String description, boolean asToast, int iconRes, boolean showRetryButton, String retryButtonText, boolean showReportButton);

    void showAddCommentView(CommentHeader header);

    void showLoading();

    void openParentComments();

    void openComments(CommentsArgument argument, boolean popbackStack);

    void popBackStack();

    void scrollToBottom();

    /**
     * Supplies the activity used as context and the parent fragment that navigation calls go to;
     * setHost can swap it after construction.
     */
    interface HostProvider{
        Activity getHostActivity();
        Fragment getParentFragment();
    }

    void setHost(HostProvider host);
}
