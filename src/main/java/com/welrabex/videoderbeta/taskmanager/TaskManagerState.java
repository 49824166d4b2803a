package com.welrabex.videoderbeta.taskmanager;

import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.taskmanager.download.DownloadListener;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskListener;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskRunner;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskWorker;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegJobListener;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the running and pending queues for three kinds of work: downloads, link refreshers and
 * ffmpeg jobs. The lists are plain ArrayLists with no locking. Each startNext method moves at most
 * one task from the head of its pending list to its running list.
 */
public class TaskManagerState {

    private final ArrayList<DownloadTaskRunner> runningDownloads = new ArrayList<>();
    private final ArrayList<VideoderTask> pendingDownloadsBuffer = new ArrayList<>();
    private final ArrayList<DownloadTaskWorker> runningLinkRefreshers = new ArrayList<>();
    private final ArrayList<VideoderTask> pendingLinkRefresherBuffer = new ArrayList<>();
    private final ArrayList<FFmpegExecutor> runningFfmpegTasks = new ArrayList<>();
    private final ArrayList<VideoderTask> pendingFFMPEGTasks = new ArrayList<>();

    /**
     * These limits are set only by loadLimits. Each is checked only when a new task starts, so
     * lowering one never stops work already running.
     */
    private int maxRunningDownloads;
    private int maxRunningLinkRefreshers;
    private int maxRunningFfmpegTasks;

    public TaskManagerState() {
        loadLimits();
    }

    public TaskManagerSnapshot createSnapshot() {
        return new TaskManagerSnapshot(this);
    }

    /**
     * Removes from the caller's list every task already held in any queue here, changing that list
     * in place. Returns false for null or empty input, or when nothing matched.
     */
    public boolean removeContainedTasks(ArrayList<VideoderTask> tasks) {
        boolean haveRemoved = false;
        if (!VideoderUtils.isNullOrEmpty(tasks)) {
            Iterator<VideoderTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                VideoderTask task = iterator.next();
                if (containsTask(task)) {
                    iterator.remove();
                    haveRemoved = true;
                }
            }
        }
        return haveRemoved;
    }

    /**
     * Call again after the preferences change. New values take effect on the next startNext call.
     */
    public void loadLimits() {
        maxRunningDownloads = AppPreferences.getMaxSimultaneousDownloads();
        maxRunningLinkRefreshers = AppPreferences.getMaxSimultaneousIe();
        maxRunningFfmpegTasks = AppPreferences.getMaxSimultaneousFfmpegs();
    }

    /**
     * Priority tasks go to the head, so they start before all others. Several priority tasks end
     * up in reverse order of arrival: adding A and then B gives [B, A, ...]. Duplicates are not
     * checked here.
     */
    public void addPendingLinkRefresher(VideoderTask task) {
        if (task.isAddOnPriority()) {
            pendingLinkRefresherBuffer.add(0, task);
        } else {
            pendingLinkRefresherBuffer.add(task);
        }
    }

    /**
     * Same head-or-tail rule as addPendingLinkRefresher.
     */
    public void addPendingDownload(VideoderTask task) {
        if (task.isAddOnPriority()) {
            pendingDownloadsBuffer.add(0, task);
        } else {
            pendingDownloadsBuffer.add(task);
        }
    }

    /**
     * Same head-or-tail rule as addPendingLinkRefresher.
     */
    public void addPendingFfmpegTask(VideoderTask task) {
        if (task.isAddOnPriority()) {
            pendingFFMPEGTasks.add(0, task);
        } else {
            pendingFFMPEGTasks.add(task);
        }
    }

    // 1: downloads, 2: link refreshers, 3: ffmpeg tasks, 4: all of them
    public int countTasks(@TaskType int taskType) {
        // Running and pending tasks both count. Any value other than 1 to 4 returns 0.
        int count = 0;
        switch (taskType) {
            case 4:
                count += runningDownloads.size();
                count += pendingDownloadsBuffer.size();
                count += runningFfmpegTasks.size();
                count += pendingFFMPEGTasks.size();
                count += runningLinkRefreshers.size();
                count += pendingLinkRefresherBuffer.size();
                break;
            case 3:
                count += runningFfmpegTasks.size();
                count += pendingFFMPEGTasks.size();
                break;
            case 1:
                count += runningDownloads.size();
                count += pendingDownloadsBuffer.size();
                break;
            case 2:
                count += runningLinkRefreshers.size();
                count += pendingLinkRefresherBuffer.size();
                break;
        }
        return count;
    }

    /**
     * Compares by isSameTask across all six lists and returns at the first match.
     */
    public boolean containsTask(VideoderTask task) {
        for (DownloadTaskRunner downloadTaskRunner : runningDownloads) {
            if (downloadTaskRunner.getTask().isSameTask(task)) return true;
        }

        for (VideoderTask pTask : pendingDownloadsBuffer) {
            if (pTask.isSameTask(task)) return true;
        }

        for (DownloadTaskWorker downloadTaskWorker : runningLinkRefreshers) {
            if (downloadTaskWorker.getTask().isSameTask(task)) return true;
        }

        for (VideoderTask refreshed : pendingLinkRefresherBuffer) {
            if (refreshed.isSameTask(task)) return true;
        }

        for (FFmpegExecutor executor : runningFfmpegTasks) {
            if (executor.getTask().isSameTask(task)) return true;
        }

        for (VideoderTask videoderTask : pendingFFMPEGTasks) {
            if (videoderTask.isSameTask(task)) return true;
        }
        return false;
    }


    /**
     * Starts at most one download per call. Does nothing if the limit is reached or nothing is
     * pending, and with a limit of 0 no download ever starts here.
     */
    public void startNextDownload(Context context, DownloadListener downloadListener) {
        if (runningDownloads.size() < maxRunningDownloads && pendingDownloadsBuffer.size() > 0) {
            VideoderTask task = pendingDownloadsBuffer.remove(0);
            DownloadTaskRunner runner = new DownloadTaskRunner(context, task, downloadListener);
            // The runner joins runningDownloads before start(), so it is already counted and
            // findable by containsTask and removeRunningDownload when it begins.
            runningDownloads.add(runner);
            Logger.log("TaskManager", "shifting a videoder task from pendingDownloadsBuffer to running downloader ::: " + task.getType().name());
            runner.start();
        }
    }

    /**
     * If ffmpeg is missing, no job starts and pending jobs stay queued. The only action is a
     * plugin download request.
     */
    public void startNextFfmpegTask(Context context, FfmpegJobListener listener) {
        if (pendingFFMPEGTasks.size() > 0) {
            if (FfmpegHelper.isFfmpegInstalled(context)) {
                // an m4a copy conversion is started first, regardless of the running limit
                Iterator<VideoderTask> iterator = pendingFFMPEGTasks.iterator();
                // startedM4a suppresses the regular start below, so one call starts at most one
                // job. Only the first matching m4a job is taken, even when several are pending.
                boolean startedM4a = false;
                while (iterator.hasNext()) {
                    VideoderTask videoderTask = iterator.next();
                    if (videoderTask.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO)
                            && videoderTask.getConversionTask().getConvertTo().equals(AudioFormat.m4a_copy)
                            && videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension().equals("m4a")) {
                        startedM4a = true;
                        // Removing through the iterator keeps the loop valid. The break right
                        // after it ends the scan.
                        iterator.remove();
                        setRunningState(videoderTask);
                        FFmpegExecutor ffmpegExecutor = new FFmpegExecutor(context, videoderTask, listener);
                        runningFfmpegTasks.add(ffmpegExecutor);
                        Logger.log("TaskManager", "shifting a videoder task from pendingFFMPEGTasks to runningFFMPEGTasks biased because m4a::: " + videoderTask.getType().name());
                        ffmpegExecutor.start();
                        break;
                    }
                }
                if (!startedM4a && runningFfmpegTasks.size() < maxRunningFfmpegTasks) {
                    // Taking index 0 keeps priority jobs first, since addPendingFfmpegTask puts
                    // them at the head.
                    VideoderTask task = pendingFFMPEGTasks.remove(0);
                    setRunningState(task);
                    FFmpegExecutor ffmpegExecutor = new FFmpegExecutor(context, task, listener);
                    runningFfmpegTasks.add(ffmpegExecutor);
                    Logger.log("TaskManager", "shifting a videoder task from pendingFFMPEGTasks to runningFFMPEGTasks ::: " + task.getType().name());
                    ffmpegExecutor.start();
                }
            } else {
                // installing ffmpeg plugin
                if (!FfmpegHelper.isFfmpegPluginDownloading()) {
                    // Skipped while a plugin download is already under way, so repeated calls do
                    // not start the service again.
                    Intent intent = new Intent(context, PluginDownloadService.class);
                    intent.putExtra("videoder.extra.data.plugin.packet", FfmpegHelper.createFfmpegPacket());
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Same one-per-call rule as startNextDownload, bounded by maxRunningLinkRefreshers.
     */
    public void startNextLinkRefresher(Context context, DownloadTaskListener listener) {
        if (runningLinkRefreshers.size() < maxRunningLinkRefreshers && pendingLinkRefresherBuffer.size() > 0) {
            VideoderTask task = pendingLinkRefresherBuffer.remove(0);
            DownloadTaskWorker worker = new DownloadTaskWorker(context, task, listener);
            runningLinkRefreshers.add(worker);
            Logger.log("TaskManager", "shifting a videoder task from pendingLinkRefresherBuffer to running linkRefresher ::: " + task.getType().name());
            worker.start();
        }
    }

    /**
     * Matches by isSameTask, not by identity, and keeps scanning, so every running entry for the
     * same task is removed. Returns false when none matched.
     */
    public boolean removeRunningDownload(DownloadTaskRunner runner) {
        boolean isRemoved = false;
        Iterator<DownloadTaskRunner> iterator = runningDownloads.iterator();
        while (iterator.hasNext()) {
            VideoderTask task = new VideoderTask(iterator.next().getTask());
            if (task.isSameTask(runner.getTask())) {
                isRemoved = true;
                iterator.remove();
            }
        }
        return isRemoved;
    }

    /**
     * Same rule as removeRunningDownload, comparing the tasks returned by copyTask on both sides.
     */
    public boolean removeRunningLinkRefresher(DownloadTaskWorker worker) {
        boolean removed = false;
        Iterator<DownloadTaskWorker> intent = runningLinkRefreshers.iterator();
        while (intent.hasNext()) {
            VideoderTask task = intent.next().copyTask();
            if (task.isSameTask(worker.copyTask())) {
                removed = true;
                intent.remove();
            }
        }
        return removed;
    }

    /**
     * Same rule as removeRunningDownload, applied to ffmpeg executors.
     */
    public boolean removeRunningFfmpegTask(FFmpegExecutor executor) {
        boolean removed = false;
        Iterator<FFmpegExecutor> iterator = runningFfmpegTasks.iterator();
        while (iterator.hasNext()) {
            FFmpegExecutor runningFfmpegTask = iterator.next();
            VideoderTask task = new VideoderTask(runningFfmpegTask.getTask());
            if (task.isSameTask(executor.getTask())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Every drained task is marked paused. FFmpeg jobs are drained first, but the result holds
     * downloads at index 0 and ffmpeg jobs at index 1.
     */
    public List<VideoderTask>[] stopAndCollectAll() {
        List<VideoderTask> ffmpegTasks = drainFfmpegTasks(false);
        List<VideoderTask> downloadTasks = drainDownloads(false);
        // A raw array is used because Java cannot create an array of List<VideoderTask>, which
        // makes this assignment unchecked.
        List<VideoderTask>[] list = new List[2];
        list[0] = downloadTasks;
        list[1] = ffmpegTasks;
        return list;
    }

    /**
     * Concatenates the result of each pauseTask call. A task not found in any list adds nothing.
     */
    public List<VideoderTask> pauseTasks(Context context, List<VideoderTask> tasks) {
        List<VideoderTask> stoppedTasks = new ArrayList<>();
        for (VideoderTask task : tasks) {
            List<VideoderTask> operatedTasks = pauseTask(context, task);
            stoppedTasks.addAll(operatedTasks);
        }
        return stoppedTasks;
    }

    /**
     * Checks all six lists in turn and stops at the first match within each. A task found in more
     * than one list is stopped in each and returned once per list. Each stop shows a toast:
     * download_paused for the download and link-refresher lists, stopped for the ffmpeg lists.
     */
    public List<VideoderTask> pauseTask(Context context, VideoderTask task) {
        List<VideoderTask> stoppedTasks = new ArrayList<>();
        Iterator<DownloadTaskRunner> downloadTaskRunnerIterator = runningDownloads.iterator();
        while (downloadTaskRunnerIterator.hasNext()) {
            DownloadTaskRunner runner = downloadTaskRunnerIterator.next();
            VideoderTask copyTask = new VideoderTask(runner.getTask());
            if (!copyTask.isSameTask(task)) continue;
            runner.cancel();
            downloadTaskRunnerIterator.remove();
            // The paused state goes on the VideoderTask built from runner.getTask(), and that
            // object is the one saved and returned.
            setPausedState(copyTask);
            // Runs after the paused error is set, so getInterruptedState receives the task with
            // that error already in place.
            copyTask.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(copyTask));
            TaskDbExecutor.getInstance().saveNow(copyTask);
            TaskEventDispatcher.getInstance().showToast(R.string.download_paused, context);
            stoppedTasks.add(copyTask);
            break;
        }

        Iterator<VideoderTask> pendingDownloadIterator = pendingDownloadsBuffer.iterator();
        while (pendingDownloadIterator.hasNext()) {
            VideoderTask task1 = pendingDownloadIterator.next();
            if (!task1.isSameTask(task)) continue;
            pendingDownloadIterator.remove();
            setPausedState(task1);
            task1.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task1));
            TaskDbExecutor.getInstance().saveNow(task1);
            TaskEventDispatcher.getInstance().showToast(R.string.download_paused, context);
            stoppedTasks.add(task1);
            break;
        }

        Iterator<DownloadTaskWorker> workerIterator = runningLinkRefreshers.iterator();
        while (workerIterator.hasNext()) {
            DownloadTaskWorker worker = workerIterator.next();
            VideoderTask workerTask = worker.copyTask();
            if (!workerTask.isSameTask(task)) continue;
            worker.cancel();
            workerIterator.remove();
            setPausedState(workerTask);
            workerTask.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(workerTask));
            TaskDbExecutor.getInstance().saveNow(workerTask);
            TaskEventDispatcher.getInstance().showToast(R.string.download_paused, context);
            stoppedTasks.add(workerTask);
            break;
        }

        Iterator<VideoderTask> pendingWorkerIterator = pendingLinkRefresherBuffer.iterator();
        while (pendingWorkerIterator.hasNext()) {
            VideoderTask pendingWorkerTask = pendingWorkerIterator.next();
            if (!pendingWorkerTask.isSameTask(task)) continue;
            pendingWorkerIterator.remove();
            setPausedState(pendingWorkerTask);
            pendingWorkerTask.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(pendingWorkerTask));
            TaskDbExecutor.getInstance().saveNow(pendingWorkerTask);
            TaskEventDispatcher.getInstance().showToast(R.string.download_paused, context);
            stoppedTasks.add(pendingWorkerTask);
            break;
        }

        Iterator<FFmpegExecutor> ffmpegExecutorIterator = runningFfmpegTasks.iterator();
        while (ffmpegExecutorIterator.hasNext()) {
            FFmpegExecutor ffmpegExecutor = ffmpegExecutorIterator.next();
            VideoderTask workerTask = new VideoderTask(ffmpegExecutor.getTask());
            if (!workerTask.isSameTask(task)) continue;
            ffmpegExecutor.cancel();
            ffmpegExecutorIterator.remove();
            setPausedState(workerTask);
            workerTask.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(workerTask));
            TaskDbExecutor.getInstance().saveNow(workerTask);
            TaskEventDispatcher.getInstance().showToast(R.string.stopped, context);
            stoppedTasks.add(workerTask);
            break;
        }

        Iterator<VideoderTask> pendingFfmpegIterator = pendingFFMPEGTasks.iterator();
        while (pendingFfmpegIterator.hasNext()) {
            VideoderTask ffmpegTask = pendingFfmpegIterator.next();
            if (!ffmpegTask.isSameTask(task)) continue;
            pendingFfmpegIterator.remove();
            setPausedState(ffmpegTask);
            ffmpegTask.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(ffmpegTask));
            TaskDbExecutor.getInstance().saveNow(ffmpegTask);
            TaskEventDispatcher.getInstance().showToast(R.string.stopped, context);
            stoppedTasks.add(ffmpegTask);
            break;
        }
        return stoppedTasks;
    }

    /**
     * Cancels and removes each running executor, then empties the pending list. Every task gets
     * either the not-installed error or the paused error, is saved, and is returned, running ones
     * first.
     */
    public List<VideoderTask> drainFfmpegTasks(boolean isFfmpegNotInstalled) {
        List<VideoderTask> list = new ArrayList<>();
        Iterator<FFmpegExecutor> iterator = runningFfmpegTasks.iterator();
        while (iterator.hasNext()) {
            FFmpegExecutor executor = iterator.next();
            executor.cancel();
            iterator.remove();
            VideoderTask task = new VideoderTask(executor.getTask());
            // Types that setFfmpegNotInstalledState does not handle keep their previous error.
            if (isFfmpegNotInstalled) setFfmpegNotInstalledState(task);
            else setPausedState(task);
            task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
            TaskDbExecutor.getInstance().saveNow(task);
            list.add(task);
        }

        Iterator<VideoderTask> pendingIterator = pendingFFMPEGTasks.iterator();
        while (pendingIterator.hasNext()) {
            VideoderTask task = pendingIterator.next();
            pendingIterator.remove();
            if (isFfmpegNotInstalled) setFfmpegNotInstalledState(task);
            else setPausedState(task);
            task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
            TaskDbExecutor.getInstance().saveNow(task);
            list.add(task);
        }
        return list;
    }

    /**
     * Drains downloads and then link refreshers, running before pending in each. isNoInternet
     * picks the offline error over the paused one. FFmpeg lists are left untouched.
     */
    public List<VideoderTask> drainDownloads(boolean isNoInternet) {
        List<VideoderTask> list = new ArrayList<>();

        Iterator<DownloadTaskRunner> downloadTaskRunnerIterator = runningDownloads.iterator();
        while (downloadTaskRunnerIterator.hasNext()) {
            DownloadTaskRunner runner = downloadTaskRunnerIterator.next();
            runner.cancel();
            downloadTaskRunnerIterator.remove();
            VideoderTask task = new VideoderTask(runner.getTask());
            if (isNoInternet) setNoInternetState(task);
            else setPausedState(task);
            task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
            TaskDbExecutor.getInstance().saveNow(task);
            list.add(task);
        }

        Iterator<VideoderTask> pendingIterator = pendingDownloadsBuffer.iterator();
        while (pendingIterator.hasNext()) {
            VideoderTask task = pendingIterator.next();
            pendingIterator.remove();
            if (isNoInternet) setNoInternetState(task);
            else setPausedState(task);
            task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
            TaskDbExecutor.getInstance().saveNow(task);
            list.add(task);
        }

        Iterator<DownloadTaskWorker> iterator = runningLinkRefreshers.iterator();
        while (iterator.hasNext()) {
            DownloadTaskWorker worker = iterator.next();
            worker.cancel();
            iterator.remove();
            VideoderTask task = worker.copyTask();
            if (isNoInternet) setNoInternetState(task);
            else setPausedState(task);
            task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
            TaskDbExecutor.getInstance().saveNow(task);
            list.add(task);
        }

        Iterator<VideoderTask> pendingIterator1 = pendingLinkRefresherBuffer.iterator();
        while (pendingIterator1.hasNext()) {
            VideoderTask task = pendingIterator1.next();
            pendingIterator1.remove();
            if (isNoInternet) setNoInternetState(task);
            else setPausedState(task);
            task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
            TaskDbExecutor.getInstance().saveNow(task);
            list.add(task);
        }
        return list;
    }

    /**
     * Any type without a case here keeps its current error.
     */
    private void setPausedState(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case PREFERRED_HACKED_DOWNLOAD:
                videoderTask.getPreferredDownload().setLastPreferredError(ExtractorError.DOWNLOAD_PAUSED);
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.DOWNLOAD_PAUSED);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.getConversionTask().setLastConversionError(ConversionError.DOWNLOAD_PAUSED);
                break;
            case HLS_TASK:
                videoderTask.getHlsTask().setLastError(ConversionError.DOWNLOAD_PAUSED);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.getMuxingTask().setLastMuxingError(MuxingError.DOWNLOAD_PAUSED);
                break;
            case GENERAL_DOWNLOAD:
                videoderTask.getGeneralDownload().setLastGeneralDownloadError(DownloadError.DOWNLOAD_PAUSED);
                break;
        }
    }

    /**
     * Called only when an ffmpeg job starts. Types without a case keep their detailed state.
     */
    private void setRunningState(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_RUNNING);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING);
                break;
            case HLS_TASK:
                videoderTask.setDetailedState(DownloadState.HLS_TASK_CONVERSION_RUNNING);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_MUXING_RUNNING);
                break;
        }
    }


    /**
     * PREFERRED_HACKED_DOWNLOAD and GENERAL_DOWNLOAD have no case, so they keep their error.
     */
    private void setFfmpegNotInstalledState(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.FFMPEG_BINARY_NOT_INSTALLED);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.getConversionTask().setLastConversionError(ConversionError.FFMPEG_BINARY_NOT_INSTALLED);
                break;
            case HLS_TASK:
                videoderTask.getHlsTask().setLastError(ConversionError.FFMPEG_BINARY_NOT_INSTALLED);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.getMuxingTask().setLastMuxingError(MuxingError.FFMPEG_BINARY_NOT_INSTALLED);
                break;
        }
    }


    /**
     * Covers the same six types as setPausedState.
     */
    private void setNoInternetState(VideoderTask videoderTask) {
        switch (videoderTask.getType()) {
            case PREFERRED_HACKED_DOWNLOAD:
                videoderTask.getPreferredDownload().setLastPreferredError(ExtractorError.NO_INTERNET);
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.NO_INTERNET);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.getConversionTask().setLastConversionError(ConversionError.NO_INTERNET);
                break;
            case HLS_TASK:
                videoderTask.getHlsTask().setLastError(ConversionError.NO_INTERNET);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.getMuxingTask().setLastMuxingError(MuxingError.NO_INTERNET);
                break;
            case GENERAL_DOWNLOAD:
                videoderTask.getGeneralDownload().setLastGeneralDownloadError(DownloadError.NO_INTERNET);
                break;
        }
    }

    /**
     * These getters return the live lists, not copies, so changes made through them alter the
     * queues directly.
     */
    protected ArrayList<VideoderTask> getPendingDownloads() {
        return pendingDownloadsBuffer;
    }

    protected ArrayList<VideoderTask> getPendingFfmpegTasks() {
        return pendingFFMPEGTasks;
    }

    protected ArrayList<VideoderTask> getPendingLinkRefreshers() {
        return pendingLinkRefresherBuffer;
    }

    protected ArrayList<DownloadTaskRunner> getRunningDownloads() {
        return runningDownloads;
    }

    protected ArrayList<FFmpegExecutor> getRunningFfmpegTasks() {
        return runningFfmpegTasks;
    }

    protected ArrayList<DownloadTaskWorker> getRunningLinkRefreshers() {
        return runningLinkRefreshers;
    }

    /**
     * Marker for countTasks arguments, 1 to 4. SOURCE retention drops it at compile time, so
     * nothing checks the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskType {
    }

}
