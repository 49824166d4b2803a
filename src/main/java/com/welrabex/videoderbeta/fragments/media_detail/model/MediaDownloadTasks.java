/*
 * Groups a list of VideoderTask objects under one MediaLanguage so the pair can travel between
 * Android components as a Parcelable. writeToParcel writes the language first and the task list
 * second. The Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.welrabex.videoderbeta.fragments.media_detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import java.util.ArrayList;
import java.util.List;

public class MediaDownloadTasks implements Parcelable {

    private MediaLanguage language;
    private List<VideoderTask> tasks;

    public MediaDownloadTasks(MediaLanguage language, List<VideoderTask> tasks) {
        this.language = language;
        this.tasks = tasks;
    }

    /**
     * Leaves language null and starts with an empty, mutable task list, so getTasks does not
     * return null for an instance made this way.
     */
    public MediaDownloadTasks() {
        this.tasks = new ArrayList<>();
    }

    public List<VideoderTask> getTasks() {
        return tasks;
    }

    public MediaLanguage getLanguage() {
        return language;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.language, flags);
        dest.writeTypedList(this.tasks);
    }

    protected MediaDownloadTasks(Parcel in) {
        this.language = in.readParcelable(MediaLanguage.class.getClassLoader());
        // Rebuilds each task through VideoderTask.CREATOR. It must follow the language read
        // because a parcel is read in write order.
        this.tasks = in.createTypedArrayList(VideoderTask.CREATOR);
    }

    public static final Parcelable.Creator<MediaDownloadTasks> CREATOR = new Parcelable.Creator<MediaDownloadTasks>() {
        @Override
        public MediaDownloadTasks createFromParcel(Parcel source) {
            return new MediaDownloadTasks(source);
        }

        @Override
        public MediaDownloadTasks[] newArray(int size) {
            return new MediaDownloadTasks[size];
        }
    };
}
