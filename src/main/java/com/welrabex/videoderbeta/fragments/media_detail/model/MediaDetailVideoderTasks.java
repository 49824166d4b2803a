/*
 * Holds the download options resolved for one media: three lists of MediaDownloadTasks, subtitles,
 * the extraction result and info, a task, and an expiry time. It can be written to and read from a
 * Parcel. Callers fill it through setters, and hasNoTasks and isExpired are the two derived
 * checks.
 */
package com.welrabex.videoderbeta.fragments.media_detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.List;

public class MediaDetailVideoderTasks implements Parcelable {
    private List<MediaDownloadTasks> primaryTasks;
    private List<MediaDownloadTasks> secondaryTasks;
    private List<MediaDownloadTasks> extraTasks;
    private List<Subtitle> subtitles;
    private IEResult result;
    private IEInfo info;
    private VideoderTask task;

    /**
     * Epoch milliseconds. No setter is shown, so it stays 0 unless it is read from a Parcel.
     */
    private long expiresAt;

    public MediaDetailVideoderTasks() {
    }

    /**
     * Reads in the order writeToParcel writes: the four typed lists, then result, info, task and
     * the expiry. A null list written by writeTypedList comes back as null from
     * createTypedArrayList.
     */
    protected MediaDetailVideoderTasks(Parcel in) {
        primaryTasks = in.createTypedArrayList(MediaDownloadTasks.CREATOR);
        secondaryTasks = in.createTypedArrayList(MediaDownloadTasks.CREATOR);
        extraTasks = in.createTypedArrayList(MediaDownloadTasks.CREATOR);
        subtitles = in.createTypedArrayList(Subtitle.CREATOR);
        result = in.readParcelable(IEResult.class.getClassLoader());
        info = in.readParcelable(IEInfo.class.getClassLoader());
        task = in.readParcelable(VideoderTask.class.getClassLoader());
        expiresAt = in.readLong();
    }

    public List<MediaDownloadTasks> getPrimaryTasks() {
        return primaryTasks;
    }

    public void setPrimaryTasks(List<MediaDownloadTasks> primaryTasks) {
        this.primaryTasks = primaryTasks;
    }

    public List<MediaDownloadTasks> getSecondaryTasks() {
        return secondaryTasks;
    }

    public void setSecondaryTasks(List<MediaDownloadTasks> secondaryTasks) {
        this.secondaryTasks = secondaryTasks;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public IEInfo getInfo() {
        return info;
    }

    /**
     * May be null when no extraction result has been set.
     */
    public @Nullable
    IEResult getResult() {
        return result;
    }

    public void setResult(IEResult result) {
        this.result = result;
    }

    public void setInfo(IEInfo info) {
        this.info = info;
    }

    public List<MediaDownloadTasks> getExtraTasks() {
        return extraTasks;
    }

    public void setExtraTasks(List<MediaDownloadTasks> extraTasks) {
        this.extraTasks = extraTasks;
    }

    public VideoderTask getTask() {
        return task;
    }

    public void setTask(VideoderTask task) {
        this.task = task;
    }

    /**
     * A value of 0 or less means the tasks never expire. Otherwise they count as expired once the
     * current time reaches it: with expiresAt 5000 and a current time of 5000 this returns true,
     * and at 4999 it returns false.
     */
    public boolean isExpired() {
        return expiresAt > 0 && System.currentTimeMillis() >= expiresAt;
    }

    /**
     * True only when all three task lists are null or empty; subtitles are ignored. A single
     * non-empty list, such as extraTasks with one entry, makes this false.
     */
    public boolean hasNoTasks() {
        return VideoderUtils.isNullOrEmpty(secondaryTasks) &&
                VideoderUtils.isNullOrEmpty(primaryTasks) &&
                VideoderUtils.isNullOrEmpty(extraTasks);
    }

    public static final Creator<MediaDetailVideoderTasks> CREATOR = new Creator<MediaDetailVideoderTasks>() {
        @Override
        public MediaDetailVideoderTasks createFromParcel(Parcel in) {
            return new MediaDetailVideoderTasks(in);
        }

        @Override
        public MediaDetailVideoderTasks[] newArray(int size) {
            return new MediaDetailVideoderTasks[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the reading order of the Parcel constructor.
        dest.writeTypedList(primaryTasks);
        dest.writeTypedList(secondaryTasks);
        dest.writeTypedList(extraTasks);
        dest.writeTypedList(subtitles);
        dest.writeParcelable(result, flags);
        dest.writeParcelable(info, flags);
        dest.writeParcelable(task, flags);
        dest.writeLong(expiresAt);
    }
}
