/*
 * Runs every download, link refresh and ffmpeg job in the app through three queues kept in
 * TaskManagerState, with all queue work done on one TaskQueueThread. Callers post batches with
 * addTasks, or numbered commands with sendCommand, which go to the front of the queue.
 * dispatchTask sends each task to one queue based on its type and how far it has got. Runners
 * report back through three inner listener classes. These re-post each event to the same thread,
 * save the task via TaskDbExecutor, start the next queued item, and then either pass the task to
 * the next stage or finish it with a media scan, toast and notification. init must run before
 * getInstance; the thread is made on demand and stopped once state.countTasks(4) returns 0, after
 * which listener events are ignored until a new thread exists.
 */
package com.welrabex.videoderbeta.taskmanager;

import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegJobListener;
import com.welrabex.videoderbeta.taskmanager.completion.DownloadNotifier;
import com.welrabex.videoderbeta.taskmanager.completion.TaskAlreadyCompleteChecker;
import com.welrabex.videoderbeta.taskmanager.completion.TaskErrorMapper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.download.DownloadListener;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskListener;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskRunner;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskWorker;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.MediaScanHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance. getQueueSnapshot, reloadLimits and getStateCount call state straight from
 * the caller's thread; all other queue changes run inside jobs posted to taskThread.
 */
public class TaskManager {

    private static final String TAG = "TaskManager";
    /**
     * Set once, by the first init call; later init calls keep the first context.
     */
    private static TaskManager instance;
    /**
     * Used for toasts, for the state.startNext calls, for subtitle checks, and (as its application
     * context) for media scans.
     */
    private Context context;
    /**
     * Null until attachService and again after detachService; passed as is to every
     * DownloadNotifier call.
     */
    private Service service;

    /**
     * Created by ensureTaskThread, cleared by stopTaskThreadIfIdle, and taken back by a running
     * addTasks job. Listener callbacks read it without the lock and drop their event when it is
     * null.
     */
    private TaskQueueThread taskThread;
    private TaskManagerState state;

    private TaskManager(Context context) {
        this.context = context;
        this.state = new TaskManagerState();
    }

    /**
     * Throws IllegalStateException until init has run once.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Cannot call TaskManager's getInstance without calling init from application's onCreate");
        }
        return instance;
    }

    /**
     * Not thread-confined: only the first call creates the instance, so a second call with another
     * context has no effect.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
    }

    /**
     * Posts to the back of the thread's queue, so the batch runs after events already posted. A
     * sendCommand issued later can still run before it, because commands go to the front.
     */
    public void addTasks(final TaskManagerTask taskManagerTask) {
        final TaskQueueThread thread = ensureTaskThread();
        thread.post(new ThreadedTask<TaskManagerTask, Void>(taskManagerTask) {
            @Override
            protected Void compute() {
                TaskManagerTask taskManagerTask = arg;

                // A batch posted just before the thread was stopped as idle still runs here: the
                // thread is taken back, so the batch's events are not dropped.
                synchronized (TaskManager.this) {
                    if (taskThread == null) {
                        Thread.interrupted();
                        taskThread = (TaskQueueThread) Thread.currentThread();
                    }
                }

                // Receives the whole batch list before any dispatch; a true result only shows the
                // already-running toast, and dispatch then goes on over the batch list.
                if (state.removeContainedTasks(taskManagerTask.getTasks())) {
                    TaskEventDispatcher.getInstance().showToast(R.string.download_already_running, context);
                }

                // Set only when at least one task was queued; listeners then hear onStarted. The
                // finish is told by stopTaskThreadIfIdle once the queues are empty.
                boolean notifyFinish = false;
                // A null or empty batch skips dispatch, but still runs the three startNext calls
                // and the idle check below, so it can end with the thread being stopped.
                if (!VideoderUtils.isNullOrEmpty(taskManagerTask.getTasks())) {
                    for (VideoderTask taskToAdd : taskManagerTask.getTasks()) {
                        if (dispatchTask(taskToAdd)) {
                            notifyFinish = true;
                        }
                    }
                }

                // dispatchTask queues with the try-flag false, so each pipeline is started once
                // here, after the whole batch is queued, rather than once per task. Each call gets
                // a new handler with its own throttle timestamps.
                state.startNextDownload(context, new DownloadEventHandler());
                state.startNextFfmpegTask(context, new FfmpegEventHandler());
                state.startNextLinkRefresher(context, new LinkRefreshHandler());

                if (notifyFinish) {
                    TaskEventDispatcher.getInstance().notifyStarted();
                }
                stopTaskThreadIfIdle();
                return null;
            }
        });
    }


    /**
     * Returns true when the task was put in a queue, and false when it was already finished and
     * completeTask ran at once. addTasks uses the result to decide whether to call notifyStarted.
     */
    private boolean dispatchTask(VideoderTask taskToAdd) {
        // Sets a first waiting state from DownloadTaskUtils. The queue helpers below then replace
        // it for the types they know, and completeTask replaces it for finished tasks.
        taskToAdd.setDetailedState(DownloadTaskUtils.getInstance().getWaitingState(taskToAdd));

        // A finished task goes straight to completeTask and is never queued; returning false means
        // it alone does not trigger notifyStarted for the batch.
        if (isAlreadyComplete(taskToAdd)) {
            completeTask(taskToAdd);
            return false;
        }

        switch (taskToAdd.getType()) {
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                // Clearing the last error before re-queuing means showTaskError and
                // notifyIfConversionFailed, which both read this field, later see only errors from
                // this run.
                taskToAdd.getConversionTask().setLastConversionError(null);
                // A source already downloaded in full goes straight to ffmpeg. An empty source URL
                // needs a link refresh before it can download. Otherwise it is downloaded first.
                if (taskToAdd.getConversionTask().isOutputFileValid()) {
                    queueForFfmpeg(taskToAdd, false);
                } else if (TextUtils.isEmpty(taskToAdd.getConversionTask().getDownloadToConvert().getDownloadLink())) {
                    queueForLinkRefresh(taskToAdd, false);
                } else {
                    queueForDownload(taskToAdd, false);
                }
                break;
            case HLS_TASK:
                // Same three-way choice as the conversion case: a complete stream goes to ffmpeg,
                // an empty link goes to refresh, anything else goes to download.
                taskToAdd.getHlsTask().setLastError(null);
                if (taskToAdd.getHlsTask().isStreamComplete()) {
                    queueForFfmpeg(taskToAdd, false);
                } else if (TextUtils.isEmpty(taskToAdd.getHlsTask().getDownload().getDownloadLink())) {
                    queueForLinkRefresh(taskToAdd, false);
                } else {
                    queueForDownload(taskToAdd, false);
                }
                break;
            case HACKED_DOWNLOAD_MUX:
                taskToAdd.getMuxingTask().setLastMuxingError(null);
                // Only the video's link is checked. For example, with invalid output files and a
                // video link of "", the task goes to link refresh and gets
                // DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN.
                if (taskToAdd.getMuxingTask().isOutputFilesValid()) {
                    queueForFfmpeg(taskToAdd, false);
                } else if (TextUtils.isEmpty(taskToAdd.getMuxingTask().getVideoToMux().getDownloadLink())) {
                    queueForLinkRefresh(taskToAdd, false);
                } else {
                    queueForDownload(taskToAdd, false);
                }
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                taskToAdd.getSimpleHackedDownload().setLastSimpleHackedError(null);
                // No ffmpeg route at dispatch: this type only reaches ffmpeg after its download,
                // when onComplete finds a subtitle file.
                if (TextUtils.isEmpty(taskToAdd.getSimpleHackedDownload().getDownloadLink())) {
                    queueForLinkRefresh(taskToAdd, false);
                } else {
                    queueForDownload(taskToAdd, false);
                }
                break;
            case PREFERRED_HACKED_DOWNLOAD:
                taskToAdd.getPreferredDownload().setLastPreferredError(null);
                // Always refreshed first, whatever its link. On success LinkRefreshHandler swaps
                // it for the refreshed task.
                queueForLinkRefresh(taskToAdd, false);
                break;
            case GENERAL_DOWNLOAD:
                taskToAdd.getGeneralDownload().setLastGeneralDownloadError(null);
                // Never link-refreshed; it goes to the download queue even with an empty link.
                queueForDownload(taskToAdd, false);
                break;
        }
        return true;
    }


    /**
     * Sets the per-type waiting-for-download state. PREFERRED_HACKED_DOWNLOAD and any other type
     * keep their current state.
     */
    private void setWaitingForDownloadTurn(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN);
                break;
            case HLS_TASK:
                videoderTask.setDetailedState(DownloadState.HLS_TASK_WAITING_FOR_DOWNLOAD_TURN);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_DOWNLOAD_TURN);
                break;
            case GENERAL_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.GENERAL_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN);
                break;
            case PREFERRED_HACKED_DOWNLOAD:
            default:
                break;
        }
    }

    /**
     * Sets the per-type waiting-for-refresh state. GENERAL_DOWNLOAD has no case and keeps the
     * state it already had.
     */
    private void setWaitingForLinkRefresher(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN);
                break;
            case HLS_TASK:
                videoderTask.setDetailedState(DownloadState.HLS_TASK_WAITING_FOR_LINK_REFRESHER_TURN);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN);
                break;
            case PREFERRED_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.PREFERRED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN);
                break;
        }
    }

    /**
     * The audio-plugin state is picked over the ffmpeg state when isAudioPluginRequired is true at
     * queue time. Simple downloads get the subtitle-mixing states, and PREFERRED and GENERAL tasks
     * keep their state.
     */
    private void setWaitingForFfmpeg(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(VideoderUtils.isAudioPluginRequired() ? DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION : DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_FFMPEG);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.setDetailedState(VideoderUtils.isAudioPluginRequired() ? DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION : DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_FFMPEG);
                break;
            case HLS_TASK:
                videoderTask.setDetailedState(VideoderUtils.isAudioPluginRequired() ? DownloadState.HLS_TASK_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION : DownloadState.HLS_TASK_WAITING_FOR_FFMPEG);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.setDetailedState(VideoderUtils.isAudioPluginRequired() ? DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION : DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_FFMPEG);
                break;
        }
    }


    /**
     * Sets the waiting state, adds the task to the pending download queue, and reports the updated
     * task to TaskEventDispatcher listeners. Pass tryDownload true from event handlers so a free
     * slot is used at once; dispatchTask passes false and starts the pipeline itself.
     */
    private void queueForDownload(@NonNull VideoderTask videoderTask, boolean tryDownload) {
        setWaitingForDownloadTurn(videoderTask);
        Logger.log(TAG, "Adding a videodertask with type ::: " + videoderTask.getType().name() + " ::: to downloads buffer");
        state.addPendingDownload(videoderTask);
        TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
        if (tryDownload) {
            state.startNextDownload(context, new DownloadEventHandler());
        }
    }


    /**
     * Same steps as queueForDownload, but for the link refresher queue. LinkRefreshHandler does
     * not use it, so refresh retries only come from dispatchTask.
     */
    private void queueForLinkRefresh(VideoderTask videoderTask, boolean tryDownloading) {
        setWaitingForLinkRefresher(videoderTask);
        Logger.log(TAG, "Adding a videodertask with type ::: " + videoderTask.getType().name() + " ::: to LinkRefresher Buffer");
        state.addPendingLinkRefresher(videoderTask);
        TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
        if (tryDownloading) {
            state.startNextLinkRefresher(context, new LinkRefreshHandler());
        }
    }

    /**
     * Same steps for the ffmpeg queue. Download and ffmpeg completion call it with true, so a
     * waiting job starts right away.
     */
    private void queueForFfmpeg(VideoderTask videoderTask, boolean tryRunning) {
        setWaitingForFfmpeg(videoderTask);
        Logger.log(TAG, "Adding a videodertask with type ::: " + videoderTask.getType().name() + " ::: to FFMPEG Task Buffer");
        state.addPendingFfmpegTask(videoderTask);
        TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
        if (tryRunning) {
            state.startNextFfmpegTask(context, new FfmpegEventHandler());
        }
    }

    /**
     * Built on the caller's thread from the current state, not posted to taskThread.
     */
    public TaskManagerSnapshot getQueueSnapshot() {
        return state.createSnapshot();
    }


    /**
     * Runs state.loadLimits on the caller's thread at once; it is not posted to the task thread.
     */
    public void reloadLimits() {
        state.loadLimits();
    }

    @TaskMangerCommand
    public void sendCommand(int command) {
        // Passes a null task, so command 1 (pause given tasks) does nothing through this overload.
        sendCommand(command, null);
    }

    @SuppressWarnings("unchecked")
    public void sendCommand(@TaskMangerCommand final int command, @Nullable final TaskManagerTask task) {
        final TaskQueueThread thread = ensureTaskThread();
        thread.postAtFrontOfQueue(new ThreadedTask<TaskManagerTask, Void>(task) {
            @Override
            protected Void compute() {
                TaskManagerTask taskManagerTask = arg;
                switch (command) {
                    // stop all downloads and conversions
                    case 2: {
                        // Returns two lists: index 0 holds the stopped downloads and index 1 the
                        // stopped ffmpeg tasks.
                        List<VideoderTask>[] drained = state.stopAndCollectAll();
                        List<VideoderTask> downloadTasks = drained[0];
                        List<VideoderTask> ffmpegTasks = drained[1];

                        boolean drainedAnyDownload = downloadTasks.size() > 0;
                        boolean drainedAnyConversion = ffmpegTasks.size() > 0;

                        // Only one toast, and downloads win. For example, 2 downloads and 1
                        // conversion show download_paused only; 0 downloads and 1 conversion show
                        // stopped.
                        if (drainedAnyDownload) {
                            TaskEventDispatcher.getInstance().showToast(R.string.download_paused, context);
                        } else if (drainedAnyConversion) {
                            TaskEventDispatcher.getInstance().showToast(R.string.stopped, context);
                        }

                        // Merged so listeners get a single report covering every stopped task.
                        List<VideoderTask> allDrainedTasks = new ArrayList<>();
                        allDrainedTasks.addAll(downloadTasks);
                        allDrainedTasks.addAll(ffmpegTasks);

                        if (allDrainedTasks.size() > 0) {
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, allDrainedTasks.toArray(new VideoderTask[0]));
                        }
                        if (!VideoderUtils.isNullOrEmpty(allDrainedTasks)) {
                            for (VideoderTask videoderTask : allDrainedTasks) {
                                // Each stopped task has its progress notification cancelled and
                                // then an interrupted notification shown, in that order.
                                DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
                                DownloadNotifier.getInstance().showInterruptedNotification(service, videoderTask);
                            }
                        }
                        TaskManager.this.stopTaskThreadIfIdle();
                        break;
                    }
                    // pause the given tasks
                    case 1: {
                        // With no task list nothing is paused, and the idle check below is not
                        // reached either.
                        if (taskManagerTask != null && !VideoderUtils.isNullOrEmpty(taskManagerTask.getTasks())) {
                            ArrayList<VideoderTask> videoderTasksToPause = taskManagerTask.getTasks();
                            // Returns the tasks actually taken out of state; only those are
                            // reported and have their notifications replaced.
                            List<VideoderTask> drainedTasks = state.pauseTasks(context, videoderTasksToPause);

                            if (!VideoderUtils.isNullOrEmpty(drainedTasks)) {
                                TaskEventDispatcher.getInstance().notifyTasksRemoved(null, drainedTasks.toArray(new VideoderTask[0]));
                            }

                            // Pausing can free slots in any of the three pipelines, so all three
                            // try to start their next pending item.
                            state.startNextDownload(context, new DownloadEventHandler());
                            state.startNextLinkRefresher(context, new LinkRefreshHandler());
                            state.startNextFfmpegTask(context, new FfmpegEventHandler());

                            if (!VideoderUtils.isNullOrEmpty(drainedTasks)) {
                                for (VideoderTask videoderTask : drainedTasks) {
                                    DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
                                    DownloadNotifier.getInstance().showInterruptedNotification(service, videoderTask);
                                }
                            }
                            TaskManager.this.stopTaskThreadIfIdle();
                        }
                        break;
                    }
                    // pause all downloads
                    case 3: {
                        // Commands 3 and 4 differ only in the flag passed to drainDownloads and in
                        // the toast: 3 shows download_paused and 4 shows download_interrupted.
                        List<VideoderTask> drained = state.drainDownloads(false);
                        if (!VideoderUtils.isNullOrEmpty(drained)) {
                            TaskEventDispatcher.getInstance().showToast(R.string.download_paused, context);
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, drained.toArray(new VideoderTask[0]));
                            for (VideoderTask videoderTask : drained) {
                                DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
                                DownloadNotifier.getInstance().showInterruptedNotification(service, videoderTask);
                            }
                        }
                        TaskManager.this.stopTaskThreadIfIdle();
                        break;
                    }
                    // stop all conversions
                    case 5: {
                        // Commands 5 and 7 differ only in the flag passed to drainFfmpegTasks and
                        // in the toast: 5 shows stopped and 7 shows none.
                        List<VideoderTask> drained = state.drainFfmpegTasks(false);
                        if (!VideoderUtils.isNullOrEmpty(drained)) {
                            TaskEventDispatcher.getInstance().showToast(R.string.stopped, context);
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, drained.toArray(new VideoderTask[0]));
                            for (VideoderTask videoderTask : drained) {
                                DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
                                DownloadNotifier.getInstance().showInterruptedNotification(service, videoderTask);
                            }
                        }
                        TaskManager.this.stopTaskThreadIfIdle();
                        break;
                    }
                    // interrupt all downloads
                    case 4: {
                        List<VideoderTask> drained = state.drainDownloads(true);
                        if (!VideoderUtils.isNullOrEmpty(drained)) {
                            TaskEventDispatcher.getInstance().showToast(R.string.download_interrupted, context);
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, drained.toArray(new VideoderTask[0]));
                            for (VideoderTask videoderTask : drained) {
                                DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
                                DownloadNotifier.getInstance().showInterruptedNotification(service, videoderTask);
                            }
                        }
                        TaskManager.this.stopTaskThreadIfIdle();
                        break;
                    }
                    // interrupt all conversions
                    case 7: {
                        List<VideoderTask> drained = state.drainFfmpegTasks(true);
                        if (!VideoderUtils.isNullOrEmpty(drained)) {
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, drained.toArray(new VideoderTask[0]));
                            for (VideoderTask videoderTask : drained) {
                                DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
                                DownloadNotifier.getInstance().showInterruptedNotification(service, videoderTask);
                            }
                        }
                        TaskManager.this.stopTaskThreadIfIdle();
                        break;
                    }
                    // start the next pending ffmpeg task
                    case 6: {
                        // Starts one waiting ffmpeg job, if state has one, then stops the thread
                        // if nothing is left.
                        state.startNextFfmpegTask(context, new FfmpegEventHandler());
                        TaskManager.this.stopTaskThreadIfIdle();
                        break;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Locks the same monitor as the take-back in addTasks and the release in stopTaskThreadIfIdle,
     * so the field is only swapped under that lock. A new thread is started and only then given
     * its handler.
     */
    private synchronized TaskQueueThread ensureTaskThread() {
        if (taskThread == null) {
            taskThread = new TaskQueueThread();
            taskThread.start();
            taskThread.createHandler();
        }
        return taskThread;
    }

    private void stopTaskThreadIfIdle() {
        // When the count for 4 is 0, the foreground notification is stopped, listeners hear
        // notifyFinished, and the thread is interrupted and dropped. The current job still runs to
        // its end on that thread, and the next ensureTaskThread makes a new thread.
        if (state.countTasks(4) == 0) {
            DownloadNotifier.getInstance().stopForegroundNotification(service);
            TaskEventDispatcher.getInstance().notifyFinished();
            synchronized (this) {
                if (taskThread != null) {
                    taskThread.interrupt();
                    taskThread = null;
                }
            }
        }
    }


    /**
     * Counts the download in AppPreferences, then asks MediaScanHelper to scan the output file.
     * Its callbacks only write log lines.
     */
    private void addToMediaLibrary(VideoderTask videoderTask) {
        MediaScanHelper mediaScanHelper = new MediaScanHelper(context.getApplicationContext());
        // Both counters go up before the type check, so they count a task even when no file is
        // built to scan.
        AppPreferences.incrementTotalDownloads();
        AppPreferences.incrementAdDownloadsCount();
        MediaScanHelper.ScanCallback scanCallback = new MediaScanHelper.ScanCallback() {
            @Override
            public void onNotFound() {
                Logger.log(TAG, "Error adding to media library");
            }

            @Override
            public void onScanned(Uri uri) {
                Logger.log(TAG, "added to media library");
            }
        };

        LocalFile file = null;
        // Only simple and general downloads get a file; for any other type file stays null and
        // nothing is scanned.
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                file = new LocalFile(videoderTask.getSimpleHackedDownload().getDownloadLocation(), videoderTask.getSimpleHackedDownload().getFileName() + "." + videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                break;
            case GENERAL_DOWNLOAD:
                // An empty extension adds no dot. For example, fileName "clip" with extension
                // "mp4" gives "clip.mp4", and with extension "" gives "clip".
                file = new LocalFile(videoderTask.getGeneralDownload().getDownloadLocation(), videoderTask.getGeneralDownload().getFileName() + (TextUtils.isEmpty(videoderTask.getGeneralDownload().getFileExtension()) ? "" : ("." + videoderTask.getGeneralDownload().getFileExtension())));
                break;
        }

        if (file != null) {
            mediaScanHelper.scanFile(file, scanCallback, true);
        }
    }

    /**
     * Records in AppPreferences that the installed ffmpeg is not working, but only when a
     * conversion, HLS or mux task's last error is a process error or an unknown error. Other
     * errors and other types leave the preference alone.
     */
    private void notifyIfConversionFailed(VideoderTask videoderTask) {
        boolean notifyConversionFailed = false;
        switch (videoderTask.getType()) {
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                if (videoderTask.getConversionTask().getLastConversionError() != null) {
                    switch (videoderTask.getConversionTask().getLastConversionError()) {
                        case CONVERSION_PROCESS_ERROR:
                        case UNKNOWN_CONVERSION_ERROR:
                            notifyConversionFailed = true;
                            break;
                    }
                }
                break;
            case HLS_TASK:
                if (videoderTask.getHlsTask().getLastError() != null) {
                    switch (videoderTask.getHlsTask().getLastError()) {
                        case CONVERSION_PROCESS_ERROR:
                        case UNKNOWN_CONVERSION_ERROR:
                            notifyConversionFailed = true;
                            break;
                    }
                }
                break;
            case HACKED_DOWNLOAD_MUX:
                if (videoderTask.getMuxingTask().getLastMuxingError() != null) {
                    switch (videoderTask.getMuxingTask().getLastMuxingError()) {
                        case MUXING_PROCESS_ERROR:
                        case UNKNOWN_MUXING_ERROR:
                            notifyConversionFailed = true;
                            break;
                    }
                }
                break;
        }


        if (notifyConversionFailed) {
            AppPreferences.setInstalledFfmpegNotWorking();
        }
    }


    /**
     * Builds a new TaskAlreadyCompleteChecker for each call and returns its answer.
     */
    private boolean isAlreadyComplete(VideoderTask videoderTask) {
        TaskAlreadyCompleteChecker taskAlreadyCompleteChecker = new TaskAlreadyCompleteChecker(videoderTask);
        return taskAlreadyCompleteChecker.isAlreadyComplete();
    }

    /**
     * Finishes a task whose output already exists, without running it, and reports it the same way
     * a finished run is reported.
     */
    private void completeTask(VideoderTask videoderTask) {
        // The error is cleared and the task's notification cancelled before the per-type steps, so
        // a later save keeps no stale error.
        TaskErrorMapper.clearError(videoderTask);
        DownloadNotifier.getInstance().cancelTaskNotification(service, videoderTask);
        int convertCompleteMessage = R.string.conversion_complete;

        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                LocalFile localFile = new LocalFile(videoderTask.getSimpleHackedDownload().getDownloadLocation(), videoderTask.getSimpleHackedDownload().getFileName() + "." + videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                // The whole file is treated as one finished chunk. For example, a 5,000,000-byte
                // file gives size 5,000,000, chunk sizes {5000000} and current lengths {5000000}.
                videoderTask.getSimpleHackedDownload().setSize(localFile.length());
                videoderTask.getSimpleHackedDownload().setChunksSizes(new long[]{localFile.length()});
                videoderTask.getSimpleHackedDownload().setChunksCurrentLengths(new long[]{localFile.length()});
                videoderTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                TaskDbExecutor.getInstance().saveNow(videoderTask);
                addToMediaLibrary(videoderTask);
                TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
                TaskEventDispatcher.getInstance().showToast(R.string.download_complete, context);
                DownloadNotifier.getInstance().showCompleteNotification(service, videoderTask);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                // The multi-step task's record and downloaded source files are removed before
                // FFmpegExecutor rebuilds it as a finished simple download, which is then saved.
                // Listeners get notifyTasksChanged from the old task to the rebuilt one.
                TaskDbExecutor.getInstance().deleteNow(videoderTask);
                new DownloadTaskUtils().removeDownloads(videoderTask);
                LocalFile convertedFile = FFmpegExecutor.buildConversionOutput(videoderTask.getConversionTask());
                VideoderTask completedTask = FFmpegExecutor.rebuildForConversion(videoderTask);
                completedTask.getSimpleHackedDownload().setSize(convertedFile.length());
                completedTask.getSimpleHackedDownload().setChunksSizes(new long[]{convertedFile.length()});
                completedTask.getSimpleHackedDownload().setChunksCurrentLengths(new long[]{convertedFile.length()});
                completedTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                TaskDbExecutor.getInstance().saveNow(completedTask);
                addToMediaLibrary(completedTask);
                TaskEventDispatcher.getInstance().notifyTasksChanged(videoderTask, completedTask, null);
                // The conversion_complete toast is used only when the rebuilt download is marked
                // as directly converted; otherwise download_complete is shown.
                TaskEventDispatcher.getInstance().showToast(completedTask.getSimpleHackedDownload().isDirectlyConverted() ? convertCompleteMessage : R.string.download_complete, context);
                DownloadNotifier.getInstance().showCompleteNotification(service, completedTask);
                break;
            case HLS_TASK:
                TaskDbExecutor.getInstance().deleteNow(videoderTask);
                new DownloadTaskUtils().removeHlsDownloads(videoderTask);
                LocalFile hlsOutputFile = FFmpegExecutor.buildHlsOutput(videoderTask.getHlsTask());
                VideoderTask completedHls = FFmpegExecutor.rebuildForHls(videoderTask);
                completedHls.getSimpleHackedDownload().setSize(hlsOutputFile.length());
                completedHls.getSimpleHackedDownload().setChunksSizes(new long[]{hlsOutputFile.length()});
                completedHls.getSimpleHackedDownload().setChunksCurrentLengths(new long[]{hlsOutputFile.length()});
                completedHls.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                TaskDbExecutor.getInstance().saveNow(completedHls);
                addToMediaLibrary(completedHls);
                TaskEventDispatcher.getInstance().notifyTasksChanged(videoderTask, completedHls, null);
                TaskEventDispatcher.getInstance().showToast(completedHls.getSimpleHackedDownload().isDirectlyConverted() ? convertCompleteMessage : R.string.download_complete, context);
                DownloadNotifier.getInstance().showCompleteNotification(service, completedHls);
                break;
            case HACKED_DOWNLOAD_MUX:
                TaskDbExecutor.getInstance().deleteNow(videoderTask);
                new DownloadTaskUtils().removeDownloads(videoderTask);
                LocalFile muxFile = FFmpegExecutor.buildMuxOutput(videoderTask.getMuxingTask());
                VideoderTask completedMux = FFmpegExecutor.rebuildForMux(videoderTask);
                completedMux.getSimpleHackedDownload().setSize(muxFile.length());
                completedMux.getSimpleHackedDownload().setChunksSizes(new long[]{muxFile.length()});
                completedMux.getSimpleHackedDownload().setChunksCurrentLengths(new long[]{muxFile.length()});
                completedMux.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                TaskDbExecutor.getInstance().saveNow(completedMux);
                addToMediaLibrary(completedMux);
                TaskEventDispatcher.getInstance().notifyTasksChanged(videoderTask, completedMux, null);
                // Unlike conversion and HLS, mux completion always shows download_complete.
                TaskEventDispatcher.getInstance().showToast(R.string.download_complete, context);
                DownloadNotifier.getInstance().showCompleteNotification(service, completedMux);
                break;
            case GENERAL_DOWNLOAD:
                // Uses the same file-name rule as addToMediaLibrary, so the size read here comes
                // from the file that gets scanned.
                LocalFile generalFile = new LocalFile(videoderTask.getGeneralDownload().getDownloadLocation(), videoderTask.getGeneralDownload().getFileName() + (TextUtils.isEmpty(videoderTask.getGeneralDownload().getFileExtension()) ? "" : ("." + videoderTask.getGeneralDownload().getFileExtension())));
                videoderTask.getGeneralDownload().setSize(generalFile.length());
                videoderTask.getGeneralDownload().setChunksSizes(new long[]{generalFile.length()});
                videoderTask.getGeneralDownload().setChunksCurrentLengths(new long[]{generalFile.length()});
                videoderTask.setDetailedState(DownloadState.GENERAL_DOWNLOAD_COMPLETE);
                TaskDbExecutor.getInstance().saveNow(videoderTask);
                addToMediaLibrary(videoderTask);
                TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
                TaskEventDispatcher.getInstance().showToast(R.string.download_complete, context);
                DownloadNotifier.getInstance().showCompleteNotification(service, videoderTask);
                break;
        }
    }

    /**
     * Shows the default string of the task's last error. -1 stands for "no error found", so a null
     * error or an unmatched type falls back to defaultStringRes.
     */
    private void showTaskError(VideoderTask videoderTask, @StringRes int defaultStringRes) {
        int stringRes = -1;
        switch (videoderTask.getType()) {
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                if (videoderTask.getConversionTask().getLastConversionError() != null) {
                    stringRes = videoderTask.getConversionTask().getLastConversionError().getErrorCauseStringDefault();
                }
                break;

            case HLS_TASK:
                if (videoderTask.getHlsTask().getLastError() != null) {
                    stringRes = videoderTask.getHlsTask().getLastError().getErrorCauseStringDefault();
                }
                break;

            case HACKED_DOWNLOAD_MUX:
                if (videoderTask.getMuxingTask().getLastMuxingError() != null) {
                    stringRes = videoderTask.getMuxingTask().getLastMuxingError().getErrorCauseStringDefault();
                }
                break;

            case SIMPLE_HACKED_DOWNLOAD:
                if (videoderTask.getSimpleHackedDownload().getLastSimpleHackedError() != null) {
                    stringRes = videoderTask.getSimpleHackedDownload().getLastSimpleHackedError().getErrorCauseStringDefault();
                }
                break;

            case GENERAL_DOWNLOAD:
                if (videoderTask.getGeneralDownload().getLastGeneralDownloadError() != null) {
                    stringRes = videoderTask.getGeneralDownload().getLastGeneralDownloadError().getErrorCauseStringDefault();
                }
                break;
            case PREFERRED_HACKED_DOWNLOAD:
                if (videoderTask.getPreferredDownload().getLastPreferredError() != null) {
                    stringRes = videoderTask.getPreferredDownload().getLastPreferredError().getErrorCauseStringDefault();
                }
                break;
        }

        TaskEventDispatcher.getInstance().showToast(stringRes == -1 ? defaultStringRes : stringRes, context);
    }

    /**
     * The service set here is the one passed to every DownloadNotifier call from then on.
     */
    public void attachService(Service service) {
        this.service = service;
    }

    /**
     * Reads state on the caller's thread without posting to taskThread.
     */
    public int getStateCount(int stateType) {
        return state.countTasks(stateType);
    }

    /**
     * After this, notifier calls receive a null service.
     */
    public void detachService() {
        this.service = null;
    }

    /**
     * Receives download runner events. A new instance is made for each startNextDownload call, so
     * its throttle timestamps start at 0 and the first event always passes each throttle.
     */
    private class DownloadEventHandler implements DownloadListener {

        private long lastUpdateTime = 0;
        private long lastNotifyCheck = 0;
        private long lastRefreshTime = 0;

        /**
         * Saves the task at most once every 1500 ms. For example, events at 0, 1000 and 1600 ms
         * after a save: only the one at 1600 saves.
         */
        private void updateTaskThrottled(VideoderTask task) {
            if (System.currentTimeMillis() - lastUpdateTime > 1500) {
                lastUpdateTime = System.currentTimeMillis();
                TaskDbExecutor.getInstance().saveNow(task);
            }
        }

        /**
         * Returns true at most once every 1500 ms and records the time when it does.
         */
        private boolean shouldNotifyProgress() {
            if (System.currentTimeMillis() - lastNotifyCheck > 1500) {
                lastNotifyCheck = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        /**
         * Updates the progress notification at most once every 3000 ms.
         */
        private void sendProgressThrottled(VideoderTask task) {
            if (System.currentTimeMillis() - lastRefreshTime > 3000) {
                lastRefreshTime = System.currentTimeMillis();
                DownloadNotifier.getInstance().showDownloadProgress(service, task);
            }
        }

        @Override
        public void onProgress(final DownloadTaskRunner downloadTaskRunner) {
            // No thread means the manager went idle, and the event is dropped rather than starting
            // a new thread.
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<DownloadTaskRunner, Void>(downloadTaskRunner) {
                @Override
                protected Void compute() {
                    // Events from a runner marked as cancelled are ignored.
                    if (arg.isCancelled()) {
                        return null;
                    }

                    // The work below uses a new VideoderTask built from the runner's task.
                    VideoderTask task = new VideoderTask(arg.getTask());

                    updateTaskThrottled(task);
                    sendProgressThrottled(task);

                    if (shouldNotifyProgress()) {
                        TaskEventDispatcher.getInstance().notifyTasksRemoved(null, task);
                    }
                    return null;
                }
            });
        }

        @Override
        public void onComplete(final DownloadTaskRunner downloadTaskRunner) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<DownloadTaskRunner, Void>(downloadTaskRunner) {
                @Override
                protected Void compute() {
                    final DownloadTaskRunner downloadTaskRunner = arg;
                    if (downloadTaskRunner.isCancelled()) {
                        return null;
                    }
                    VideoderTask task = new VideoderTask(downloadTaskRunner.getTask());
                    DownloadNotifier.getInstance().cancelTaskNotification(service, task);
                    EventTracker.trackDownloadComplete(downloadTaskRunner);
                    // The runner is removed and the next download started before this task is
                    // processed further, so the freed slot is reused at once.
                    state.removeRunningDownload(downloadTaskRunner);
                    state.startNextDownload(context, new DownloadEventHandler());
                    TaskDbExecutor.getInstance().saveNow(task);

                    VideoderTask.TaskType progressingTaskType = task.getType();

                    // Conversion, mux and HLS tasks always need an ffmpeg step after their
                    // download; other types need one only when a subtitle file is found.
                    if (progressingTaskType.equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO) ||
                            progressingTaskType.equals(VideoderTask.TaskType.HACKED_DOWNLOAD_MUX) ||
                            progressingTaskType.equals(VideoderTask.TaskType.HLS_TASK)) {
                        queueForFfmpeg(task, true);
                    } else if (DownloadTaskUtils.SubtitleHelper.hasSubtitleFile(task, context)) {
                        queueForFfmpeg(task, true);
                    } else {
                        // With no ffmpeg step, the download is finished here: it is scanned,
                        // reported, and given a completion notification and toast.
                        addToMediaLibrary(task);
                        TaskEventDispatcher.getInstance().notifyTasksRemoved(null, task);
                        DownloadNotifier.getInstance().showCompleteNotification(service, task);
                        TaskEventDispatcher.getInstance().showToast(R.string.download_complete, context);
                    }
                    TaskManager.this.stopTaskThreadIfIdle();
                    return null;
                }
            });
        }

        @Override
        public void onError(final DownloadTaskRunner downloadTaskRunner) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<DownloadTaskRunner, Void>(downloadTaskRunner) {
                @Override
                protected Void compute() {
                    DownloadTaskRunner downloadTaskRunner = arg;
                    if (downloadTaskRunner.isCancelled()) {
                        return null;
                    }
                    // Handled like onComplete up to the save, but then the task is reported with
                    // its error toast, falling back to download_error.
                    VideoderTask task = new VideoderTask(downloadTaskRunner.getTask());

                    DownloadNotifier.getInstance().cancelTaskNotification(service, task);
                    Logger.log("Download Error :: " + task.getType().name());
                    EventTracker.trackDownloadError(downloadTaskRunner);
                    state.removeRunningDownload(downloadTaskRunner);
                    state.startNextDownload(context, new DownloadEventHandler());
                    TaskDbExecutor.getInstance().saveNow(task);

                    TaskEventDispatcher.getInstance().notifyTasksRemoved(null, task);
                    showTaskError(task, R.string.download_error);
                    DownloadNotifier.getInstance().showInterruptedNotification(service, task);
                    TaskManager.this.stopTaskThreadIfIdle();
                    return null;
                }
            });
        }

    }

    /**
     * Receives ffmpeg job events. It has the same per-instance throttles as DownloadEventHandler,
     * except that listener updates are allowed every 500 ms instead of 1500 ms.
     */
    private class FfmpegEventHandler implements FfmpegJobListener {

        private long lastUpdateTime = 0;
        private long lastNotifyCheck = 0;
        private long lastRefreshTime = 0;

        private void updateTaskThrottled(VideoderTask task) {
            if (System.currentTimeMillis() - lastUpdateTime > 1500) {
                lastUpdateTime = System.currentTimeMillis();
                TaskDbExecutor.getInstance().saveNow(task);
            }
        }

        private boolean shouldNotifyProgress() {
            if (System.currentTimeMillis() - lastNotifyCheck > 500) {
                lastNotifyCheck = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        private void sendProgressThrottled(VideoderTask task) {
            if (System.currentTimeMillis() - lastRefreshTime > 3000) {
                lastRefreshTime = System.currentTimeMillis();
                // The notification gets yet another VideoderTask built from the task it was
                // passed.
                DownloadNotifier.getInstance().showConversionProgress(service, new VideoderTask(task));
            }
        }

        @Override
        public void onQueued(FFmpegExecutor ffmpegExecutor) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<FFmpegExecutor, Void>(ffmpegExecutor) {
                @Override
                protected Void compute() {
                    if (arg.isCancelled()) {
                        return null;
                    }
                    VideoderTask videoderTask = new VideoderTask(arg.getTask());
                    Logger.log("on start ffmpeg");
                    sendProgressThrottled(videoderTask);
                    TaskDbExecutor.getInstance().saveNow(videoderTask);
                    TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
                    return null;
                }
            });
        }

        @Override
        public void onStarted(final FFmpegExecutor ffmpegExecutor) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<FFmpegExecutor, Void>(ffmpegExecutor) {
                @Override
                protected Void compute() {
                    if (arg.isCancelled()) {
                        return null;
                    }
                    VideoderTask task = new VideoderTask(arg.getTask());

                    updateTaskThrottled(task);
                    sendProgressThrottled(task);

                    if (shouldNotifyProgress()) {
                        TaskEventDispatcher.getInstance().notifyTasksRemoved(null, task);
                    }
                    return null;
                }
            });
        }

        @Override
        public void onCompleted(final FFmpegExecutor ffmpegExecutor) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<FFmpegExecutor, VideoderTask>(ffmpegExecutor) {
                @Override
                protected VideoderTask compute() {
                    FFmpegExecutor finishedFfmpegExecutor = arg;
                    if (finishedFfmpegExecutor.isCancelled()) {
                        return null;
                    }
                    VideoderTask finishedFfmpegTask = new VideoderTask(finishedFfmpegExecutor.getTask());
                    state.removeRunningFfmpegTask(finishedFfmpegExecutor);
                    // Checks the source format's extension by substring. For example, "mp3" sets
                    // the flag and "m4a" does not.
                    if (finishedFfmpegTask.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO)
                            && finishedFfmpegTask.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension().contains("mp3")) {
                        AppPreferences.setHasEverConverted(true);
                    }

                    state.startNextFfmpegTask(context, new FfmpegEventHandler());
                    TaskDbExecutor.getInstance().deleteNow(finishedFfmpegTask);
                    // getTaskCopy supplies the task that replaces the finished job. The old record
                    // is deleted before this one is saved, and listeners get notifyTasksChanged
                    // from old to new.
                    VideoderTask task = finishedFfmpegExecutor.getTaskCopy();
                    // Removes the task's downloaded sources for both the plain and the HLS
                    // layouts, in one chained call.
                    new DownloadTaskUtils().removeDownloads(finishedFfmpegTask).removeHlsDownloads(finishedFfmpegTask);
                    TaskDbExecutor.getInstance().saveNow(task);
                    TaskEventDispatcher.getInstance().notifyTasksChanged(finishedFfmpegTask, task, null);
                    // A subtitle file found now queues another ffmpeg pass with the new task, and
                    // finishing waits for that pass.
                    if (DownloadTaskUtils.SubtitleHelper.hasSubtitleFile(task, context)) {
                        TaskManager.this.queueForFfmpeg(task, true);
                    } else {
                        addToMediaLibrary(task);
                        TaskEventDispatcher.getInstance().showToast(task.getSimpleHackedDownload().isDirectlyConverted() ? R.string.conversion_complete : R.string.download_complete, context);
                        DownloadNotifier.getInstance().showCompleteNotification(service, task);
                    }
                    // The old task's notification is cancelled after the new task's completion
                    // notification is shown.
                    DownloadNotifier.getInstance().cancelTaskNotification(service, finishedFfmpegTask);
                    TaskManager.this.stopTaskThreadIfIdle();
                    return null;
                }
            });
        }

        @Override
        public void onFailed(final FFmpegExecutor ffmpegExecutor) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<FFmpegExecutor, VideoderTask>(ffmpegExecutor) {
                @Override
                protected VideoderTask compute() {
                    FFmpegExecutor failedFfmpegExecutor = arg;
                    if (failedFfmpegExecutor.isCancelled()) {
                        return null;
                    }
                    VideoderTask failedFfmpegTask = new VideoderTask(failedFfmpegExecutor.getTask());
                    state.removeRunningFfmpegTask(failedFfmpegExecutor);

                    // If the output is already there despite the failure, onCompleted is called.
                    // It posts a separate job, so the completion steps run later on this thread.
                    if (TaskManager.this.isAlreadyComplete(failedFfmpegTask)) {
                        onCompleted(failedFfmpegExecutor);
                        return null;
                    }

                    Logger.log("on ffmpeg error ::::: " + failedFfmpegTask.getType().name());

                    // May mark the installed ffmpeg as not working, depending on the error type;
                    // see notifyIfConversionFailed.
                    TaskManager.this.notifyIfConversionFailed(failedFfmpegTask);
                    state.startNextFfmpegTask(context, new FfmpegEventHandler());
                    TaskDbExecutor.getInstance().saveNow(failedFfmpegTask);
                    // Shows the task's own error message, falling back to
                    // audio_plugin_internal_error.
                    TaskManager.this.showTaskError(failedFfmpegTask, R.string.audio_plugin_internal_error);

                    TaskEventDispatcher.getInstance().notifyTasksRemoved(null, failedFfmpegTask);
                    DownloadNotifier.getInstance().showInterruptedNotification(service, failedFfmpegTask);
                    TaskManager.this.stopTaskThreadIfIdle();
                    return null;
                }
            });
        }
    }

    /**
     * Receives link refresher events. A successful refresh moves the task on to the download
     * queue; a failed one reports the error.
     */
    private class LinkRefreshHandler implements DownloadTaskListener {

        @Override
        public void onSuccess(final DownloadTaskWorker downloadTaskWorker) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<DownloadTaskWorker, Void>(downloadTaskWorker) {
                @Override
                protected Void compute() {
                    DownloadTaskWorker downloadTaskWorker = arg;
                    if (downloadTaskWorker.isCancelled()) {
                        return null;
                    }
                    // copyTask gives the task as it was queued for refresh; for preferred requests
                    // it is replaced by the worker's refreshed task.
                    VideoderTask initialTask = downloadTaskWorker.copyTask();
                    VideoderTask taskToDownload = initialTask;
                    boolean isPreferredDownloadRequest = initialTask.getType().equals(VideoderTask.TaskType.PREFERRED_HACKED_DOWNLOAD);

                    if (isPreferredDownloadRequest) {
                        VideoderTask refreshedTask = downloadTaskWorker.getRefreshedTask();
                        // The refreshed task gets a fresh waiting state from DownloadTaskUtils
                        // before it is queued.
                        refreshedTask.setDetailedState(DownloadTaskUtils.getInstance().getWaitingState(refreshedTask));
                        taskToDownload = refreshedTask;
                    }

                    // The worker leaves the running set, and the next refresh is started, before
                    // the task is checked against state with containsTask.
                    state.removeRunningLinkRefresher(downloadTaskWorker);
                    state.startNextLinkRefresher(context, new LinkRefreshHandler());

                    if (isPreferredDownloadRequest) {
                        // The preferred request's record is deleted whatever happens next. Only
                        // the queued refreshed task is saved in its place.
                        TaskDbExecutor.getInstance().deleteNow(initialTask);
                        // Three outcomes: the task is already in state (toast only), it is already
                        // finished (completeTask), or it is swapped into the listeners' list and
                        // queued for download with an immediate start.
                        if (state.containsTask(taskToDownload)) {
                            TaskEventDispatcher.getInstance().showToast(R.string.download_already_running, context);
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, initialTask);
                        } else if (isAlreadyComplete(taskToDownload)) {
                            completeTask(taskToDownload);
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, initialTask);
                        } else {
                            TaskEventDispatcher.getInstance().notifyTasksChanged(initialTask, taskToDownload, null);
                            queueForDownload(taskToDownload, true);
                            TaskDbExecutor.getInstance().saveNow(taskToDownload);
                        }
                        DownloadNotifier.getInstance().cancelTaskNotification(service, initialTask);
                        TaskManager.this.stopTaskThreadIfIdle();
                    } else {

                        // Same three outcomes as the preferred case, but the original record is
                        // kept and listeners get the same task back instead of a replacement.
                        if (state.containsTask(taskToDownload)) {
                            TaskEventDispatcher.getInstance().showToast(R.string.download_already_running, context);
                        } else if (isAlreadyComplete(taskToDownload)) {
                            completeTask(taskToDownload);
                        } else {
                            TaskEventDispatcher.getInstance().notifyTasksRemoved(null, taskToDownload);
                            queueForDownload(taskToDownload, true);
                            TaskDbExecutor.getInstance().saveNow(taskToDownload);
                        }
                        DownloadNotifier.getInstance().cancelTaskNotification(service, initialTask);
                        TaskManager.this.stopTaskThreadIfIdle();
                    }
                    return null;
                }
            });
        }

        @Override
        public void onStart(final DownloadTaskWorker downloadTaskWorker) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<DownloadTaskWorker, Void>(downloadTaskWorker) {
                @Override
                protected Void compute() {
                    DownloadTaskWorker downloadTaskWorker = arg;
                    if (downloadTaskWorker.isCancelled()) {
                        return null;
                    }
                    VideoderTask videoderTask = downloadTaskWorker.copyTask();
                    TaskEventDispatcher.getInstance().notifyTasksRemoved(null, videoderTask);
                    DownloadNotifier.getInstance().showLinkGenerating(service, videoderTask);
                    TaskManager.this.stopTaskThreadIfIdle();
                    return null;
                }
            });
        }

        @Override
        public void onError(final DownloadTaskWorker downloadTaskWorker) {
            if (taskThread == null) {
                return;
            }
            taskThread.post(new ThreadedTask<DownloadTaskWorker, Void>(downloadTaskWorker) {

                @Override
                protected Void compute() {
                    DownloadTaskWorker downloadTaskWorker = arg;
                    if (downloadTaskWorker.isCancelled()) {
                        return null;
                    }
                    VideoderTask task = downloadTaskWorker.copyTask();
                    state.removeRunningLinkRefresher(downloadTaskWorker);
                    Logger.log("TaskDownloadLinkRefresherError ::::  " + task.getType().name());
                    TaskManager.this.state.startNextLinkRefresher(context, new LinkRefreshHandler());
                    TaskDbExecutor.getInstance().saveNow(task);
                    TaskManager.this.showTaskError(task, R.string.download_links_generation_failed);
                    TaskEventDispatcher.getInstance().notifyTasksRemoved(null, task);
                    DownloadNotifier.getInstance().showInterruptedNotification(service, task);
                    TaskManager.this.stopTaskThreadIfIdle();
                    return null;
                }
            });
        }
    }

    /**
     * Marks int values meant to be one of the sendCommand codes 1 to 7. Its SOURCE retention means
     * it is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskMangerCommand {}
}
