/*
 * Contract between the comments view and its host: the view loads comments for a media and reports
 * through CommentsListener which comment page to open and whether to load it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.view;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.model.Media;

public interface CommentsView {
    void loadComments(Media media);
    void setListener(CommentsListener listener);

    interface CommentsListener {
        void openComments(CommentsArgument commentsArgument, boolean loadComments);
    }
}
