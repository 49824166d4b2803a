/*
 * Describes a scroll request for a downloads page: either jump to the top or move to the task with
 * a given key, optionally opening its options. DownloadsPage checks toTop before taskKey. No
 * constructor or setter changes enabled or animated, so they keep their default value true.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.support.annotation.Nullable;

public class TaskRequest {
    private int page = 0;
    private boolean autoPlay = false;
    private String taskKey = null;
    private boolean toTop = false;
    private boolean enabled = true;
    private boolean animated = true;
    private boolean highlight = false;

    public TaskRequest() {

    }

    /**
     * Keyed requests leave autoPlay false and toTop false.
     */
    public TaskRequest(int page, @Nullable String taskKey) {
        this.page = page;
        this.taskKey = taskKey;
    }

    public TaskRequest(int page, @Nullable String taskKey, boolean autoPlay) {
        this.page = page;
        this.autoPlay = autoPlay;
        this.taskKey = taskKey;
    }

    /**
     * Builds a top-of-list request that carries no task key.
     */
    public TaskRequest(int page, boolean toTop) {
        this.page = page;
        this.toTop = toTop;
    }

    public TaskRequest(int page, boolean toTop, boolean highlight) {
        this.page = page;
        this.toTop = toTop;
        this.highlight = highlight;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getPage() {
        return page;
    }

    public boolean isToTop() {
        return toTop;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * Setting this to true makes the page ignore any task key, because toTop is checked first.
     */
    public void setToTop(boolean value) {
        this.toTop = value;
    }
}
