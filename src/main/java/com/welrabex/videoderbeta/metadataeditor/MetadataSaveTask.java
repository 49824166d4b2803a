/*
 * Writes one set of metadata into the files of a list of download tasks on a separate thread,
 * reporting progress and completion to a ProgressListener. For each task it finds the output file;
 * when the recorded path no longer holds a file, it searches the storage roots by file name and
 * rewrites the task record to point at the match. The metadata is written synchronously by
 * MetadataSetTask. One kind of failure opens a MetadataEditTask prompt, waits for it to finish and
 * retries once. cancel stops the loop at the next check and clears the context, so the remaining
 * tasks are skipped.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.content.Context;
import android.text.TextUtils;

import android_file.io.LocalFile;
import android_file.io.storage.StorageItem;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.metadataeditor.conversion.MetadataEditTask;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataSetTask;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataSetTaskResponse;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.filesearch.FileSearchConfig;
import com.welrabex.videoderbeta.utils.filesearch.FileSearcher;
import com.synovel.task.metadata.Metadata;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.FormatInfo;

import java.util.ArrayList;
import java.util.List;

public class MetadataSaveTask implements Runnable {

    private ArrayList<VideoderTask> tasks;
    private boolean keepOriginal = false;
    private Metadata converterTask;
    private ProgressListener listener;
    /**
     * Volatile because cancel is called from outside the worker thread; the checks before and
     * after each task stop work at the next task boundary.
     */
    private volatile boolean cancelled = false;
    private Context context;
    private boolean running = false;
    /**
     * The worker raises this before starting the prompt and promptListener clears it; volatile so
     * the polling loop in applyMetadata sees the change.
     */
    private volatile boolean waitingForPrompt = false;
    private MetadataEditTask promptDialog;
    /**
     * onProgress is ignored, and both end callbacks only release the polling loop, so the retry
     * follows whether the prompt succeeded or failed.
     */
    private MetadataEditTask.Listener promptListener = new MetadataEditTask.Listener() {
        @Override
        public void onProgress(MetadataEditTask task) {
        }

        @Override
        public void onComplete(MetadataEditTask task) {
            waitingForPrompt = false;
        }

        @Override
        public void onError(MetadataEditTask task) {
            waitingForPrompt = false;
        }
    };

    /**
     * Stores the inputs, then starts a new thread that runs run on this object, so the caller
     * returns at once.
     */
    public void start(ArrayList<VideoderTask> tasks,
                      Metadata converterTask,
                      boolean keepOriginal,
                      Context context,
                      ProgressListener listener) {
        this.tasks = tasks;
        this.converterTask = converterTask;
        this.keepOriginal = keepOriginal;

        this.listener = listener;
        this.context = context;

        new Thread(this).start();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        try {
            int i = 0;
            // Progress counts finished tasks: before task i the listener gets i and after it i +
            // 1, so three tasks report 0, 1, 1, 2, 2, 3 and then onComplete. A cancel returns
            // without calling onComplete, and the finally still clears running.
            for (VideoderTask task : tasks) {
                if (cancelled) return;
                listener.onProgress(i);
                applyMetadata(task);
                i++;
                if (cancelled) return;
                listener.onProgress(i);
            }

            if (cancelled) return;
            listener.onComplete();
        } finally {
            running = false;
        }
    }

    /**
     * Only the two download types carry a file. Any other type, a null context after cancel, or a
     * file found nowhere ends the call silently. A successful write refreshes the file and reports
     * it to the media store.
     */
    private void applyMetadata(VideoderTask task) {
        Context context = this.context;
        if (context == null) return;
        LocalFile file = null;
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                file = task.getSimpleHackedDownload().getOutputFile();
                break;
            case GENERAL_DOWNLOAD:
                file = task.getGeneralDownload().getDownloadFile();
                break;
        }
        if (file == null) return;

        // A recorded path that is missing or is a directory triggers a search by file name; a
        // match also gets the task record rewritten.
        if (!file.exists() || !file.isFile()) {
            file = findExistingFile(context, task, file);
        }

        if (file == null || !file.exists() || !file.isFile()) return;

        // Builds a per-task Metadata from converterTask with this task's file set.
        Metadata updatedTask = converterTask.toBuilder().setFile(file).build();


        // The write runs on this worker thread and blocks until it ends; the cast expects
        // executeSync to return a MetadataSetTaskResponse.
        @SuppressWarnings("unchecked")
        MetadataSetTaskResponse result = (MetadataSetTaskResponse) new MetadataSetTask(context,
                updatedTask, keepOriginal,
                FfmpegHelper.getFfmpegDir(context),
                VideoderUtils.createConverterEventListener()).executeSync();

        if (cancelled) return;
        if (result.isSuccess()) {
            file.refresh();
            file.notifyMediaStore();
        }

        // on failure for a YouTube m4a download, wait for the prompt and then retry once
        if (!result.isSuccess() && isYoutubeM4a(task)) {
            // The flag is raised before start, so a prompt that finishes at once clears it
            // afterwards instead of being overwritten, and the loop below cannot hang.
            waitingForPrompt = true;
            promptDialog = new MetadataEditTask(context, task, promptListener);
            promptDialog.start();
            // Polls every 300 ms until promptListener clears the flag or cancel is called;
            // interrupts are swallowed and polling goes on.
            while (waitingForPrompt && !cancelled) {
                try {
                    Thread.sleep(300);
                } catch (Exception ignore) {
                }
            }

            if (cancelled) return;

            // After the retry, the file is refreshed and rescanned whatever the retry's result.
            new MetadataSetTask(context,
                    updatedTask, keepOriginal,
                    FfmpegHelper.getFfmpegDir(context),
                    VideoderUtils.createConverterEventListener()).executeSync();
            file.refresh();
            file.notifyMediaStore();
        }
    }

    /**
     * True only for a hacked download whose extractor id equals the literal checked here and whose
     * format extension contains m4a. A null extractor info makes it false before getId is read.
     */
    private boolean isYoutubeM4a(VideoderTask task) {
        return task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD) &&
                task.getSimpleHackedDownload().getIeInfo() != null &&
                "Youtube".equals(task.getSimpleHackedDownload().getIeInfo().getId()) &&
                task.getSimpleHackedDownload().getFormatInfo().getExtension().contains("m4a");
    }

    /**
     * With the context cleared, applyMetadata returns at once for any task not yet started.
     */
    public void cancel() {
        cancelled = true;
        context = null;
    }

    /**
     * Searches each storage root from LocalFile.getStorageItems, up to three levels deep, for a
     * file with the same name as the recorded one, and takes the first hit in the first storage
     * that has one. That hit goes to renameDownload, whose result, possibly null, is returned; no
     * storages or no hit anywhere gives null.
     */
    private LocalFile findExistingFile(Context context,
                                       VideoderTask task,
                                       LocalFile file) {
        List<StorageItem> storages = LocalFile.getStorageItems(context.getString(R.string.external_storage), context.getString(R.string.internal_storage));
        if (storages == null || storages.size() == 0) return null;

        for (StorageItem item : storages) {
            FileSearchConfig fileSearchConfig = new FileSearchConfig.Builder()
                    .setRootPath(item.getRootDirectory().getPath())
                    .setMaxDepth(3)
                    .setMaxResults(1)
                    .setRecursive(true)
                    .build();
            FileSearcher fileSearcher = new FileSearcher(fileSearchConfig, null);
            String fileName = file.getName();
            fileSearcher.search(fileName, true);
            List<LocalFile> results = fileSearcher.getResults();
            if (results != null && results.size() > 0) {
                return renameDownload(results.get(0).getPath(), task);
            }
        }
        return null;
    }

    /**
     * Swaps the task's database record for one pointing at the found path: the new task is saved
     * before the old one is deleted, then listeners get both through notifyTasksChanged. The name
     * is split at the last dot, e.g. song.m4a gives name song and extension m4a, and
     * archive.tar.gz gives archive.tar and gz. A name with no dot, or whose only dot is first as
     * in .m4a, has no extension and returns null.
     */
    private LocalFile renameDownload(String path, VideoderTask task) {
        LocalFile localFile = new LocalFile(path);
        String fileName = localFile.getName();
        String fileExtension = "", fileFolder = localFile.getParentFile().getPath();

        int extensionIndex = fileName.lastIndexOf('.');
        if (extensionIndex > 0) {
            fileExtension = fileName.substring(extensionIndex + 1);
            fileName = fileName.substring(0, extensionIndex);
        }
        if (TextUtils.isEmpty(fileExtension) || TextUtils.isEmpty(fileFolder) || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Chunk state, size, resumability, speed and up time are copied, so the stored task
        // changes only in name, extension and folder.
        if (task.getType().equals(VideoderTask.TaskType.GENERAL_DOWNLOAD)) {
            GeneralDownload currentDownload = task.getGeneralDownload();
            GeneralDownload updateDownload = new GeneralDownload(
                    currentDownload.getDownloadLink(),
                    fileName,
                    fileExtension,
                    fileFolder,
                    currentDownload.getMaxChunksCount(),
                    currentDownload.getThumbUrl(),
                    currentDownload.getLastGeneralDownloadError()
            );
            updateDownload.setResumable(currentDownload.isResumable());
            updateDownload.setFastDownloaderTaskId(currentDownload.getFastDownloaderTaskId());
            updateDownload.setSize(currentDownload.getSize());
            updateDownload.setChunksCurrentLengths(currentDownload.getChunksCurrentLengths());
            updateDownload.setChunksSizes(currentDownload.getChunksSizes());
            updateDownload.setCurrentDownloadSpeed(currentDownload.getCurrentDownloadSpeed());
            updateDownload.setUpTime(currentDownload.getUpTime());

            VideoderTask updateTask = new VideoderTask(updateDownload);
            updateTask.setMajorChangeTimeStamp(task.getMajorChangeTimeStamp());
            updateTask.setAddOnPriority(task.isAddOnPriority());
            updateTask.setDetailedState(task.getDetailedState());

            TaskDbExecutor.getInstance().saveNow(updateTask);
            TaskDbExecutor.getInstance().deleteNow(task);

            TaskEventDispatcher.getInstance().notifyTasksChanged(
                    task,
                    updateTask,
                    null
            );
        } else if (task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)) {
            HackedDownload currentDownload = task.getSimpleHackedDownload();

            // The rebuilt FormatInfo takes the found file's extension in the extension slot; all
            // other arguments come from the old download.
            FormatInfo newFormatInfo = new FormatInfo(
                    currentDownload.getFormatInfo().getTag(),
                    currentDownload.getFormatInfo().getQuality(),
                    currentDownload.getMedia().getId(),
                    currentDownload.getFormatInfo().getHasVideoStream(),
                    currentDownload.getFormatInfo().getVideoWidth(),
                    currentDownload.getFormatInfo().getVideoHeight(),
                    currentDownload.getFormatInfo().getVideoCodec(),
                    currentDownload.getFormatInfo().getVideoEncodingExtra(),
                    currentDownload.getFormatInfo().getVideoBitrate(),
                    currentDownload.getFormatInfo().getVideoFrameRate(),
                    currentDownload.getFormatInfo().getHasAudioStream(),
                    currentDownload.getFormatInfo().getAudioCodec(),
                    currentDownload.getFormatInfo().getAudioEncodingExtra(),
                    currentDownload.getFormatInfo().getAudioBitrate(),
                    currentDownload.getFormatInfo().getHasImageStream(),
                    currentDownload.getFormatInfo().getImageWidth(),
                    currentDownload.getFormatInfo().getImageHeight(),
                    currentDownload.getFormatInfo().getContainerFormat(),
                    currentDownload.getFormatInfo().getContainerFormatExtra(),
                    currentDownload.getFormatInfo().getTotalBitrate(),
                    fileExtension,
                    currentDownload.getFormatInfo().getHasSubtitleStream(),
                    currentDownload.getFormatInfo().getSubtitleLanguageCode(),
                    currentDownload.getFormatInfo().getMimeType(),
                    currentDownload.getFormatInfo().getLanguageCode(),
                    currentDownload.getFormatInfo().getLanguageLabel()
            );

            // In this branch only the folder comes from the found path; the file name is the old
            // download's.
            HackedDownload updateDownloadItem = new HackedDownload(
                    currentDownload.getMedia(),
                    newFormatInfo,
                    currentDownload.getIeInfo(),
                    currentDownload.getDownloadLink(),
                    currentDownload.getHeaders(),
                    currentDownload.getSize(),
                    fileFolder,
                    currentDownload.getFileName(),
                    currentDownload.getMaxChunksCount(),
                    currentDownload.getSubtitle(),
                    currentDownload.getLastSimpleHackedError()
            );

            updateDownloadItem.setResumable(currentDownload.isResumable());
            updateDownloadItem.setChunksCurrentLengths(currentDownload.getChunksCurrentLengths());
            updateDownloadItem.setChunksSizes(currentDownload.getChunksSizes());
            updateDownloadItem.setFastDownloaderTaskId(currentDownload.getFastDownloaderTaskId());
            updateDownloadItem.setCurrentDownloadSpeed(currentDownload.getCurrentDownloadSpeed());
            updateDownloadItem.setDirectlyConverted(currentDownload.isDirectlyConverted());
            updateDownloadItem.setDownloadLink(currentDownload.getDownloadLink());
            updateDownloadItem.setDownloadLinkExpirable(currentDownload.isDownloadLinkExpirable());
            updateDownloadItem.setSize(currentDownload.getSize());
            updateDownloadItem.setUpTime(currentDownload.getUpTime());

            VideoderTask updateTask = new VideoderTask(updateDownloadItem);
            updateTask.setMajorChangeTimeStamp(task.getMajorChangeTimeStamp());
            updateTask.setAddOnPriority(task.isAddOnPriority());
            updateTask.setDetailedState(task.getDetailedState());

            TaskDbExecutor.getInstance().saveNow(updateTask);
            TaskDbExecutor.getInstance().deleteNow(task);

            TaskEventDispatcher.getInstance().notifyTasksChanged(
                    task,
                    updateTask,
                    null
            );

            // Once the replacement is stored, the old task goes through DownloadTaskUtils' chain
            // of download and file removal.
            DownloadTaskUtils.getInstance()
                    .deleteDownloadedFiles(task)
                    .removeDownloads(task)
                    .removeHlsDownloads(task)
                    .deleteHlsFiles(task)
            ;
        }


        // Built from the split parts, e.g. folder Music, name song and extension m4a give
        // Music/song.m4a; the extension cannot be empty here because of the earlier check.
        return new LocalFile(fileFolder, fileName + (AppUtils.StringUtils.isBlankOrInvalid(fileExtension) ? "" : "." + fileExtension));
    }

    /**
     * onProgress receives the number of finished tasks, from 0 up to the list size.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onComplete();
    }
}
