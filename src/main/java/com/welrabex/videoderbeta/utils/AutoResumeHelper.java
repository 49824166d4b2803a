/*
 * Resumes downloads that stopped for lack of internet, on a background thread that resumeTasks
 * starts. The thread reads the auto-resume preference and checks that the required network type is
 * present. It then loads the stored tasks and keeps only those whose last error is a no-internet
 * error and that are in no list of the task manager's queue snapshot. It clears their file paths
 * and hands them to TaskManagerService in one intent. Any exception is printed and reported to
 * Crashlytics, not thrown.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerSnapshot;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoResumeHelper {

    /**
     * Used by the worker thread for the network check and to start the service.
     */
    private Context context;

    public AutoResumeHelper(Context context){
        this.context = context;
    }

    /**
     * Returns at once; every call starts a new thread, so two calls run two independent passes.
     */
    public void resumeTasks(){
        ResumeThread thread = new ResumeThread();
        thread.start();
    }

    private class ResumeThread extends Thread{
        @Override
        public void run() {
            try {
                // The snapshot is taken before the tasks are loaded, so a task that enters the
                // queue after this point escapes the duplicate checks below.
                TaskManagerSnapshot snapshot = TaskManager.getInstance().getQueueSnapshot();
                @AutoResumeOption int autoResumeOption = AppPreferences.getAutoResumeDownloads();
                // Option 0 turns auto resume off entirely, and nothing is loaded.
                if (autoResumeOption != 0) {
                    // option 2 asks for network type 6, any other option for type 1
                    int networkType = 1;
                    if (autoResumeOption == 2) {
                        networkType = 6;
                    }
                    // Without the required network type nothing is resumed, and no retry is
                    // scheduled here.
                    if (AppUtils.NetworkUtils.isNetworkType(context, networkType)) {
                        TaskLoader taskLoader = new TaskLoader();
                        // The loaded list is filtered in place; the iterator removes each task
                        // that should not resume, so what remains is the set to restart.
                        List<VideoderTask> videoderTasks = taskLoader.loadTasks(false);
                        ArrayList<VideoderTask> tasksToBeLoaded = new ArrayList<>();
                        DownloadTaskUtils downloadTaskUtils = new DownloadTaskUtils();
                        Iterator<VideoderTask> iterator = videoderTasks.iterator();
                        while (iterator.hasNext()) {
                            VideoderTask videoderTask = iterator.next();
                            // Tasks that hasNoInternet does not flag are dropped at once in the
                            // else branch.
                            if (downloadTaskUtils.hasNoInternet(videoderTask)) {
                                boolean removed = false;
                                // A task already in the snapshot's preferred, finished, general or
                                // queued list (matched by task id) is removed so it is not queued
                                // twice; the removed flag skips the remaining checks for it.
                                for (VideoderTask preferredTask : snapshot.getPreferredTasks()) {
                                    if (preferredTask.getVideoderTaskId().equals(videoderTask.getVideoderTaskId())) {
                                        removed = true;
                                        iterator.remove();
                                        break;
                                    }
                                }
                                if (removed)
                                    continue;
                                for (VideoderTask preferredTask : snapshot.getFinishedTasks()) {
                                    if (preferredTask.getVideoderTaskId().equals(videoderTask.getVideoderTaskId())) {
                                        removed = true;
                                        iterator.remove();
                                        break;
                                    }
                                }
                                if (removed)
                                    continue;
                                for (VideoderTask preferredTask : snapshot.getGeneralDownloads()) {
                                    if (preferredTask.getVideoderTaskId().equals(videoderTask.getVideoderTaskId())) {
                                        removed = true;
                                        iterator.remove();
                                        break;
                                    }
                                }
                                if (removed)
                                    continue;
                                for (VideoderTask preferredTask : snapshot.getQueuedTasks()) {
                                    if (preferredTask.getVideoderTaskId().equals(videoderTask.getVideoderTaskId())) {
                                        removed = true;
                                        iterator.remove();
                                        break;
                                    }
                                }
                                if (removed)
                                    continue;
                                // Second filter by type: the task stays only if its type-specific
                                // last error equals that type's NO_INTERNET value, and a type with
                                // no case here is kept.
                                switch (videoderTask.getType()) {
                                    case PREFERRED_HACKED_DOWNLOAD:
                                        if (!videoderTask.getPreferredDownload().getLastPreferredError().equals(ExtractorError.NO_INTERNET))
                                            iterator.remove();
                                        break;
                                    case SIMPLE_HACKED_DOWNLOAD:
                                        if (!videoderTask.getSimpleHackedDownload().getLastSimpleHackedError().equals(LinkDownloadError.NO_INTERNET))
                                            iterator.remove();
                                        break;
                                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                                        if (!videoderTask.getConversionTask().getLastConversionError().equals(ConversionError.NO_INTERNET))
                                            iterator.remove();
                                        break;
                                    case HLS_TASK:
                                        if (!videoderTask.getHlsTask().getLastError().equals(ConversionError.NO_INTERNET))
                                            iterator.remove();
                                        break;
                                    case HACKED_DOWNLOAD_MUX:
                                        if (!videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.NO_INTERNET))
                                            iterator.remove();
                                        break;
                                    case GENERAL_DOWNLOAD:
                                        if (!videoderTask.getGeneralDownload().getLastGeneralDownloadError().equals(DownloadError.NO_INTERNET))
                                            iterator.remove();
                                        break;
                                }
                            } else {
                                iterator.remove();
                            }
                        }
                        // Example: of five loaded tasks, two lack the no-internet flag, one is
                        // already queued and one has a different last error, which leaves one task
                        // to resume.
                        tasksToBeLoaded.addAll(videoderTasks);
                        DownloadTaskUtils taskUtils = new DownloadTaskUtils();
                        // Each task has its file paths cleared before it is handed to the service.
                        for (VideoderTask task : tasksToBeLoaded) {
                            taskUtils.clearFilePaths(task);
                        }
                        // No intent is sent when nothing is left to resume.
                        if (tasksToBeLoaded.size() > 0) {
                            Intent downloadTaskIntent = new Intent(context, TaskManagerService.class);
                            // All remaining tasks go in one TaskManagerTask extra, so the service
                            // receives them as a single batch.
                            downloadTaskIntent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(tasksToBeLoaded));
                            context.startService(downloadTaskIntent);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Source-only marker for the int option read from AppPreferences; the worker handles 0, 2 and
     * any other value differently, and the annotation itself checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoResumeOption{}
}
