/*
 * Decides which download tasks belong on a list by combining a status check with a text search.
 * matchesFilters, filterList and filterArray all apply the same rule: a task passes if any one of
 * the given filter codes matches its state and the query matches its text fields. With no filter
 * codes, nothing passes. matchesType maps each code to a DownloadTaskUtils check on the task's
 * detailed state, and matchesQuery searches fields chosen by the task's type. sortByTimeDesc
 * orders tasks newest first by their major-change timestamp.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Use to filter a list of tasks by the following.
 * 1. by Query. whether the query matches the task
 * 2. by Tasks Status or Type
 */
public class TaskFilter {

    private static TaskFilter instance;

    public static TaskFilter getInstance() {
        if (instance == null) {
            instance = new TaskFilter();
        }
        return instance;
    }

    /**
     * Returns true at the first filter code that passes. The query result does not depend on the
     * code, so only the type check varies between iterations.
     */
    public boolean matchesFilters(VideoderTask task, @Nullable String query, boolean disregardBlankQuery, int... filterCodes) {
        if (task == null) return false;

        List<Boolean> result = new ArrayList<>();
        for (int filterCode : filterCodes) {
            if (matchesType(task, filterCode) && matchesQuery(task, query, disregardBlankQuery))
                return true;
        }
        return false;
    }

    public List<VideoderTask> filterList(List<VideoderTask> tasks, @Nullable String query, boolean disregardBlankQuery, int... filterCodes) {
        // A null list comes back as null, not empty. Input order is kept, and the break adds each
        // task at most once even when several codes match.
        if (tasks == null) return tasks;
        List<VideoderTask> filtered = new ArrayList<>();

        for (VideoderTask task : tasks) {
            for (int filterCode : filterCodes) {
                if (matchesType(task, filterCode) && matchesQuery(task, query, disregardBlankQuery)) {
                    filtered.add(task);
                    break;
                }
            }
        }
        return filtered;
    }

    public VideoderTask[] filterArray(VideoderTask[] taskArray, @Nullable String query, boolean disregardBlankQuery, int... filterCodes) {
        // Null elements are dropped because matchesType returns false for them and the && stops
        // before matchesQuery. The result is a new array in input order.
        if (taskArray == null) return taskArray;
        List<VideoderTask> filtered = new ArrayList<>();
        for (VideoderTask task : taskArray) {
            for (int filterCode : filterCodes) {
                if (matchesType(task, filterCode) && matchesQuery(task, query, disregardBlankQuery)) {
                    filtered.add(task);
                    break;
                }
            }
        }
        return filtered.toArray(new VideoderTask[0]);
    }

    /**
     * Code 0 accepts every non-null task, and codes 1, 2 and 3 test running, completed and
     * interrupted. Any other code accepts nothing.
     */
    public boolean matchesType(VideoderTask task, int filterCode) {
        if (task == null) return false;

        switch (filterCode) {
            case 0:
                return true;
            case 1:
                return DownloadTaskUtils.getInstance().isRunning(task.getDetailedState());
            case 2:
                return DownloadTaskUtils.getInstance().isCompleted(task.getDetailedState());
            case 3:
                return DownloadTaskUtils.getInstance().isInterrupted(task.getDetailedState());
        }
        return false;
    }

    public void sortByTimeDesc(List<VideoderTask> tasks) {
        if (tasks == null) return;
        // Returns 1 when the second task is newer, so later timestamps come first: timestamps 5
        // and 9 sort to [9, 5]. Collections.sort is stable, so tasks with equal timestamps keep
        // their relative order.
        Collections.sort(tasks, new Comparator<VideoderTask>() {
            @Override
            public int compare(VideoderTask first, VideoderTask second) {
                if (second.getMajorChangeTimeStamp() > first.getMajorChangeTimeStamp()) return 1;
                else if (second.getMajorChangeTimeStamp() < first.getMajorChangeTimeStamp())
                    return -1;
                return 0;
            }
        });
    }

    private boolean matchesQuery(VideoderTask task, String query, boolean disregardQuery) {
        // When blank queries are not disregarded, a non-null query made only of spaces rejects
        // every task. For example, "  " and "" both reduce to "" and return false.
        if (!disregardQuery) {
            if (query != null) {
                if (query.replaceAll(" ", "").equals("")) {
                    return false;
                }
            }
        }

        // A null or empty query matches everything. With disregardBlankQuery true, a query of
        // spaces such as "  " is not empty, so it is still searched for literally below.
        if (TextUtils.isEmpty(query)) return true;

        try {
            // The search is a case-insensitive substring match, and the fields depend on the type.
            // A preferred download checks title and uploader. A general download checks only the
            // file name. The other four types check title, file name, uploader and format display
            // name of their inner download.
            switch (task.getType()) {
                case PREFERRED_HACKED_DOWNLOAD: {
                    return task.getPreferredDownload().getMedia().getTitle().toLowerCase().contains(query.toLowerCase()) ||
                            task.getPreferredDownload().getMedia().getUploaderName().toLowerCase().contains(query.toLowerCase());
                }
                case SIMPLE_HACKED_DOWNLOAD: {
                    return task.getSimpleHackedDownload().getMedia().getTitle().toLowerCase().contains(query.toLowerCase()) ||
                            task.getSimpleHackedDownload().getFileName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getSimpleHackedDownload().getMedia().getUploaderName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getSimpleHackedDownload().getFormatInfo().getDisplayName().toLowerCase().contains(query.toLowerCase());
                }
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                    return task.getConversionTask().getDownloadToConvert().getMedia().getTitle().toLowerCase().contains(query.toLowerCase()) ||
                            task.getConversionTask().getDownloadToConvert().getFileName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getConversionTask().getDownloadToConvert().getMedia().getUploaderName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getConversionTask().getDownloadToConvert().getFormatInfo().getDisplayName().toLowerCase().contains(query.toLowerCase());
                }
                case HLS_TASK: {
                    return task.getHlsTask().getDownload().getMedia().getTitle().toLowerCase().contains(query.toLowerCase()) ||
                            task.getHlsTask().getDownload().getFileName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getHlsTask().getDownload().getMedia().getUploaderName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getHlsTask().getDownload().getFormatInfo().getDisplayName().toLowerCase().contains(query.toLowerCase());
                }
                case HACKED_DOWNLOAD_MUX: {
                    return task.getMuxingTask().getVideoToMux().getMedia().getTitle().toLowerCase().contains(query.toLowerCase()) ||
                            task.getMuxingTask().getVideoToMux().getFileName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getMuxingTask().getVideoToMux().getMedia().getUploaderName().toLowerCase().contains(query.toLowerCase()) ||
                            task.getMuxingTask().getVideoToMux().getFormatInfo().getDisplayName().toLowerCase().contains(query.toLowerCase());
                }
                case GENERAL_DOWNLOAD: {
                    return task.getGeneralDownload().getFileName().toLowerCase().contains(query.toLowerCase());
                }
            }
        } catch (NullPointerException npe) {
            // A null anywhere in a getter chain is logged and the task counts as not matching. A
            // type with no case here also ends at false.
            Crashlytics.logException(npe);
        }

        return false;
    }
}
