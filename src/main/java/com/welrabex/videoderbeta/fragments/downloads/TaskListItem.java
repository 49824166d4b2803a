/*
 * Holds one row of the downloads list. Each constructor sets the type (0 for a task, 1 for a
 * header holding a position, 2 for an ad) and fills only its own field.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class TaskListItem {
    public int type;
    public int position;
    public BaseAd ad;
    public VideoderTask task;

    public TaskListItem(VideoderTask task) {
        this.task = task;
        type = 0;
    }

    public TaskListItem(int dateHeaderPosition) {
        this.type = 1;
        this.position = dateHeaderPosition;
    }

    public TaskListItem(BaseAd object) {
        ad = object;
        type = 2;
    }
}
