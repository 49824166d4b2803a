/*
 * Captures the task lists of a TaskManagerState at one moment into six separate lists of newly
 * built VideoderTask objects. Running entries contribute their getTask result, while pending
 * entries are used directly. getAllTasks merges the six lists, and four getters expose single
 * lists.
 */
package com.welrabex.videoderbeta.taskmanager;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class TaskManagerSnapshot {

    /**
     * Filled from the state as follows: running downloads go into generalDownloads and pending
     * downloads into queuedTasks. Running ffmpeg tasks go into convertingTasks and pending ones
     * into muxingTasks. Running link refreshers go into preferredTasks and pending ones into
     * finishedTasks.
     */
    private ArrayList<VideoderTask> generalDownloads, queuedTasks, preferredTasks, finishedTasks, convertingTasks, muxingTasks;

    protected TaskManagerSnapshot(TaskManagerState taskManagerState) {
        generalDownloads = new ArrayList<>();
        queuedTasks = new ArrayList<>();
        preferredTasks = new ArrayList<>();
        finishedTasks = new ArrayList<>();
        convertingTasks = new ArrayList<>();
        muxingTasks = new ArrayList<>();
        // The size is read again on every pass. An ArrayIndexOutOfBoundsException while reading
        // one element is printed and sent to Crashlytics, and that element is skipped. The
        // snapshot can then miss entries but still completes; other exceptions propagate.
        for (int index = 0; index < taskManagerState.getRunningDownloads().size(); index++) {
            try {
                generalDownloads.add(new VideoderTask(taskManagerState.getRunningDownloads().get(index).getTask()));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        for (int index = 0; index < taskManagerState.getPendingDownloads().size(); index++) {
            try {
                queuedTasks.add(new VideoderTask(taskManagerState.getPendingDownloads().get(index)));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        for (int index = 0; index < taskManagerState.getRunningFfmpegTasks().size(); index++) {
            try {
                convertingTasks.add(new VideoderTask(taskManagerState.getRunningFfmpegTasks().get(index).getTask()));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        for (int index = 0; index < taskManagerState.getPendingFfmpegTasks().size(); index++) {
            try {
                muxingTasks.add(new VideoderTask(taskManagerState.getPendingFfmpegTasks().get(index)));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        for (int index = 0; index < taskManagerState.getRunningLinkRefreshers().size(); index++) {
            try {
                preferredTasks.add(new VideoderTask(taskManagerState.getRunningLinkRefreshers().get(index).getTask()));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        for (int index = 0; index < taskManagerState.getPendingLinkRefreshers().size(); index++) {
            try {
                finishedTasks.add(new VideoderTask(taskManagerState.getPendingLinkRefreshers().get(index)));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    public ArrayList<VideoderTask> getAllTasks() {
        // A new list on each call, in this order: running downloads, pending downloads, running
        // ffmpeg, pending ffmpeg, running refreshers, pending refreshers. For example, 2 running
        // and 1 pending download give a list of 3 that starts with the running pair.
        ArrayList<VideoderTask> allTasks = new ArrayList<>();
        allTasks.addAll(generalDownloads);
        allTasks.addAll(queuedTasks);
        allTasks.addAll(convertingTasks);
        allTasks.addAll(muxingTasks);
        allTasks.addAll(preferredTasks);
        allTasks.addAll(finishedTasks);
        return allTasks;
    }

    public ArrayList<VideoderTask> getQueuedTasks() {
        // Returns the snapshot's own list, so changes made by the caller show up in later
        // getAllTasks results.
        return queuedTasks;
    }

    public ArrayList<VideoderTask> getFinishedTasks() {
        return finishedTasks;
    }

    public ArrayList<VideoderTask> getGeneralDownloads() {
        return generalDownloads;
    }

    public ArrayList<VideoderTask> getPreferredTasks() {
        return preferredTasks;
    }

}
