/*
 * Carries the data for one comment-list header row: image URL, title, text and sort options, all
 * set in the constructor and read back only through getters.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.model;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.SortOption;

import java.util.List;

public class CommentHeader {
    private String text;
    private String title;
    private String imageUrl;
    private List<SortOption> sortOptions;

    /**
     * Argument order is url, title, sortOptions, text; url becomes imageUrl.
     */
    public CommentHeader(String url, String title, List<SortOption> sortOptions, String text) {
        this.imageUrl = url;
        this.title = title;
        this.sortOptions = sortOptions;
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public String getText() {
        return text;
    }
}
