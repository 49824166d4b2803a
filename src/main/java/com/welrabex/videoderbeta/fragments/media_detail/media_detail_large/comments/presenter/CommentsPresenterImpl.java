/*
 * Keeps the media to show, and each time a non-null view is attached it asks that view to load the
 * media's comments, so every recreated view triggers a new load; passing null only detaches.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.presenter;

import minelio.norderia.com.internal.model.Media;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.view.CommentsView;

import javax.annotation.Nullable;

public class CommentsPresenterImpl implements CommentsPresenter {

    private Media media;
    @Nullable
    private CommentsView view;

    public CommentsPresenterImpl(Media media) {
        this.media = media;
    }

    @Override
    public void setView(@Nullable CommentsView commentsView) {
        this.view = commentsView;
        if(view != null) {
            commentsView.loadComments(media);
        }
    }

}
