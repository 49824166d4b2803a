/*
 * Lets the comments fragment attach a view to its presenter, or detach it by passing null.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.view.CommentsView;

public interface CommentsPresenter {
    void setView(@Nullable CommentsView commentsView);
}
