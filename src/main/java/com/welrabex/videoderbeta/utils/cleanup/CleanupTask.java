/*
 * Removes leftover download data and expired cache entries on a background thread. start checks a
 * two-hour window kept in AppPreferences and launches a thread with a new instance. runCleanup
 * then clears the disk cache and loads the task lists from three stores into fields. Those lists
 * serve as keep-lists while it walks the download and subtitle folders and deletes every file not
 * listed. File deletion is skipped when any store failed to load, but the cache and ad-store
 * trimming always run afterwards.
 */
package com.welrabex.videoderbeta.utils.cleanup;

import android.content.Context;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.telvatec.database.TaskStore;
import com.telvatec.model.DownloadTask;
import com.telvatec.model.FileChunk;
import com.norderia.ads.other.DependencyProvider;
import com.evrolix.hlsdownloader.database.DownloadTaskDao;
import com.evrolix.hlsdownloader.model.DownloadItem;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.libs.cache.DiskCache;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.util.ArrayList;
import java.util.List;

public class CleanupTask extends ThreadedTask {
    /**
     * Rows from TaskLoader, read by both file walks as the source of finished output files and of
     * subtitle files to keep.
     */
    private List<VideoderTask> tasks;
    private List<DownloadTask> downloadTasks;
    private List<DownloadItem> hlsTasks;
    /**
     * Set when any of the three stores threw or returned null; the keep-lists are then incomplete,
     * so no files are removed this run.
     */
    private boolean loadFailed;


    @Override
    protected Object compute() {
        return runCleanup();
    }

    /**
     * Private, so instances come only from start; the Void argument is passed straight to the
     * superclass.
     */
    private CleanupTask(Void v, Context context) {
        super(context, v);
    }

    /*
        Runs at most once every two hours unless forced
     */
    public static boolean start(boolean startAnyway, Context context){
        if(context == null) return false;

        long deletionTime = AppPreferences.getJunkFilesDeletionTime();
        // Two hours is 2*60*60*1000 = 7,200,000 ms; if the last recorded run was at T, a
        // non-forced call runs only when now is later than T + 7,200,000.
        long interval = 2*60*60*1000;

        if (startAnyway || System.currentTimeMillis() > deletionTime+interval) {
            // The timestamp is stored before the thread starts, so a second non-forced call within
            // the next two hours returns false even while this run is still going.
            AppPreferences.updateJunkFilesDeletionTime();
            new Thread(new CleanupTask(null, context)).start();
            return true;
        }

        return false;
    }


    protected Void runCleanup() {
        new DiskCache(getContext()).clear();
        // Loading must come before both walks because they read the fields it fills; deletion is
        // gated on loadFailed since a missing list would leave live files off the keep-list and
        // they would be deleted.
        loadTasks();
        if (!loadFailed) {
            collectFiles();
            deleteOrphanedFiles(getContext());
        }
        // These two steps run whether or not loading failed.
        clearCacher();
        configureCacheLimits();
        return null;
    }

    private void loadTasks() {
        // Each store is loaded in its own try so one failing store does not stop the other two; an
        // exception leaves that field null, which the checks below handle.
        try {
            this.tasks = new TaskLoader().loadTasks(false);
        } catch (Exception e) {
            /*
                No action required
             */
        }
        try {
            this.downloadTasks = new TaskStore().loadAllTasks();
        } catch (Exception e) {
            /*
                No action required
             */
        }
        try {
            this.hlsTasks = new DownloadTaskDao().getAllTasks();
        } catch (Exception e) {
            /*
                No action required
             */
        }

        // After this the three lists are never null. A store that throws or answers null (a failed
        // query) while loading skips file deletion for this run.
        if (this.tasks == null){
            loadFailed = true;
            this.tasks = new ArrayList<>();
        }
        if (this.downloadTasks == null){
            loadFailed = true;
            this.downloadTasks = new ArrayList<>();
        }
        if (this.hlsTasks == null){
            loadFailed = true;
            this.hlsTasks = new ArrayList<>();
        }
    }

    private void configureCacheLimits() {
        // Trims ad info and impressions with an age argument of 3; unlike clearCacher this is not
        // wrapped in a try.
        DependencyProvider.getInstance().fetchStore.deleteAdInfoOlderThan(3L);
        DependencyProvider.getInstance().fetchStore.deleteImpressionsOlderThan(3L);
    }

    private void clearCacher() {
        try {
            CacheStore cacheStore = new CacheStore(false);
            cacheStore.removeExpired();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletion only starts once collectTaskFiles has returned, so an exception during collection
     * drops the whole batch.
     */
    public void collectFiles(){
        try {
            List<LocalFile> filesToBeDeleted = new ArrayList<>();
            filesToBeDeleted.addAll(collectTaskFiles());
            deleteFiles(filesToBeDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the subtitle files referenced by VideoderTask rows and deletes every other file
     * under the subtitle directory, nested ones included; directories themselves are left in
     * place.
     */
    public void deleteOrphanedFiles(Context context) {
        try {
            List<LocalFile> filesToBeDeleted = new ArrayList<>();
            List<LocalFile> taskFiles = new ArrayList<>();

            /*
                Parsing task collections
             */
            if(!VideoderUtils.isNullOrEmpty(tasks)){
                for (VideoderTask task : tasks){
                    LocalFile file = DownloadTaskUtils.SubtitleHelper.getSubtitleFile(task, context);
                    if(file != null){
                        taskFiles.add(file);
                    }
                }
            }

            /*
                Recursively checking files
             */
            LocalFile fileForSubtitle = new LocalFile(DownloadTaskUtils.SubtitleHelper.getSubtitleDir(context));

            if (fileForSubtitle.exists() && fileForSubtitle.isDirectory()){
                filesToBeDeleted.addAll(collectFilesRecursive(fileForSubtitle, taskFiles));
                deleteFiles(filesToBeDeleted);
            }
        } catch (Exception ignored){
            ignored.printStackTrace();
        }
    }


    /**
     * Builds the keep-list from every chunk file of each DownloadTask and the file of each HLS
     * item, then gathers unlisted files from the ".data" folder of the default download location
     * and, when it differs, of AppPreferences.defaultDownloadDirectory.
     */
    private List<LocalFile> collectTaskFiles(){
        List<LocalFile> taskFiles = new ArrayList<>();

        if(!VideoderUtils.isNullOrEmpty(downloadTasks)) {
            for (DownloadTask task : downloadTasks) {
                List<LocalFile> files = collectDownloadFiles(task);

                if (!VideoderUtils.isNullOrEmpty(files)) {
                    taskFiles.addAll(files);
                }
            }
        }

        if (!VideoderUtils.isNullOrEmpty(hlsTasks)) {
            for (DownloadItem task : hlsTasks){
                List<LocalFile> files = collectHlsFiles(task);

                if (!VideoderUtils.isNullOrEmpty(files)) {
                    taskFiles.addAll(files);
                }
            }
        }

        String baseDefaultDownloadDirectory = AppPreferences.getDefaultDownloadLocation();
        String baseDirectory = AppPreferences.defaultDownloadDirectory;

        List<LocalFile> filesToBeDeleted = collectFilesRecursive(new LocalFile(baseDefaultDownloadDirectory, ".data"), taskFiles);
        if(!baseDefaultDownloadDirectory.equals(baseDirectory)){
            filesToBeDeleted.addAll(collectFilesRecursive(new LocalFile(baseDirectory, ".data"), taskFiles));
        }


        // Finished output files join the keep-list only here, so they protect the folder scans
        // below but not the ".data" scans above; an exception in this block is ignored and the
        // files gathered so far are still returned.
        try {
            List<LocalFile> finishedTaskFiles = collectFinishedTaskFiles();

            if (!VideoderUtils.isNullOrEmpty(finishedTaskFiles)) {
                taskFiles.addAll(finishedTaskFiles);
            }

            // The stored string is read twice with different defaults: if the key is unset, the
            // first read yields the default location and scans nothing, while the second yields
            // baseDirectory, which is scanned whenever it differs from the default location. These
            // scans cover the whole folder, not just ".data".
            String myBaseDownloadDir = VideoderUtils.getStoredStringOrDefault(getContext(), "force_ie_copyright_id", baseDefaultDownloadDirectory);
            if(!baseDefaultDownloadDirectory.equals(myBaseDownloadDir)){
                filesToBeDeleted.addAll(collectFilesRecursive(new LocalFile(myBaseDownloadDir), taskFiles));
            }
            myBaseDownloadDir = VideoderUtils.getStoredStringOrDefault(getContext(), "force_ie_copyright_id", baseDirectory);
            if(!baseDefaultDownloadDirectory.equals(myBaseDownloadDir)){
                filesToBeDeleted.addAll(collectFilesRecursive(new LocalFile(myBaseDownloadDir), taskFiles));
            }
        } catch (Exception ignored){

        }
        return filesToBeDeleted;
    }

    /**
     * Only SIMPLE_HACKED_DOWNLOAD and GENERAL_DOWNLOAD tasks contribute, each with its output
     * file; other types add nothing, and an exception stops the loop and returns what was
     * collected before it.
     */
    private List<LocalFile> collectFinishedTaskFiles() {
        List<LocalFile> files = new ArrayList<>();
        try{
            if(!VideoderUtils.isNullOrEmpty(tasks)){
                for (VideoderTask task : tasks){
                    LocalFile file = null;
                    switch (task.getType()){
                        case SIMPLE_HACKED_DOWNLOAD:
                        case GENERAL_DOWNLOAD:
                            file = task.getSimpleHackedDownload().getOutputFile();
                            break;
                    }

                    if(file != null){
                        files.add(file);
                    }
                }
            }
        } catch (Exception ignored){

        }

        return files;
    }

    /**
     * Returns regular files under baseDirectory at any depth whose path is not in excludedFiles;
     * directories are descended into but never returned. A missing base, a plain file or a null
     * listing gives an empty list.
     */
    private List<LocalFile> collectFilesRecursive(LocalFile baseDirectory, List<LocalFile> excludedFiles){
        List<LocalFile> taskFiles = new ArrayList<>();
        if(baseDirectory.exists() && baseDirectory.isDirectory()) {
            LocalFile[] list = baseDirectory.listFiles();
            if(list != null && list.length > 0){
                for (LocalFile file : list){
                    if(file.isFile()){
                        if(file.exists() && !containsFile(excludedFiles, file)){
                            taskFiles.add(file);
                        }
                    } else if(file.isDirectory() && file.exists()){
                        List<LocalFile> files = collectFilesRecursive(file, excludedFiles);
                        if(!VideoderUtils.isNullOrEmpty(files)){
                            taskFiles.addAll(files);
                        }
                    }
                }
            }
        }
        return taskFiles;
    }

    /**
     * Matches by exact getPath string, so two different spellings of the same file do not match;
     * each check is a linear scan of files.
     */
    private boolean containsFile(List<? extends LocalFile> files, LocalFile file){
        for (LocalFile localFile : files){
            if(localFile.getPath().equals(file.getPath())) return true;
        }
        return false;
    }

    /**
     * The result of delete is not checked, so a file that cannot be removed is passed over
     * silently.
     */
    private void deleteFiles(List<LocalFile> files){
        if(!VideoderUtils.isNullOrEmpty(files)) {
            for (LocalFile file : files){
                file.delete();
            }
        }
    }

    /**
     * One entry per chunk, in chunk order; a task with no chunks gives an empty list.
     */
    private List<LocalFile> collectDownloadFiles(DownloadTask task) {
        List<LocalFile> files = new ArrayList<>();
        List<FileChunk> fileChunks = task.getChunks();
        if(!VideoderUtils.isNullOrEmpty(fileChunks)) {
            for (FileChunk chunk : fileChunks){
                files.add(chunk.getFile());
            }
        }
        return files;
    }

    /**
     * Gives zero or one entry, depending on whether the item has a file.
     */
    private List<LocalFile> collectHlsFiles(DownloadItem task){
        List<LocalFile> files = new ArrayList<>();
        LocalFile file = task.getFile();
        if(file != null){
            files.add(file);
        }
        return files;
    }
}
