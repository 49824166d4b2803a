/*
 * Repairs stored download tasks and then marks the repair done in preferences. After removing old
 * ffmpeg files it makes three passes over the loaded tasks. First, tasks whose format info lacks a
 * media id are rebuilt with the id taken from their media, saved as new tasks with the old ones
 * deleted, and their chunked download records moved to the new ids. Next, format infos with no tag
 * get one built from their fields, and finally downloads with no extractor info get the info of
 * the saved "Youtube" site. An exception ends the work early but still counts as repaired.
 */
package com.welrabex.videoderbeta.appinit;

import android.content.Context;
import android.text.TextUtils;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.telvatec.database.TaskStore;
import com.telvatec.model.DownloadTask;
import com.telvatec.model.FileChunk;
import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.FormatInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskRepairTask extends AsyncOperation implements CriticalTask {

    public TaskRepairTask(Context context) {
        super(context, null);
    }

    @Override
    protected Object runInBackground() {
        return repairTasks();
    }

    protected InitResult repairTasks(){
        try {
            FfmpegHelper.cleanupOldFfmpeg(context);

            TaskLoader loader = new TaskLoader();
            // This is the only cancellation check, so a cancel here returns error 4 and leaves the
            // repaired flag unset.
            if(isCancelled()) return new InitResult(new Error(4), this);

            // rebuild tasks whose format info has no url yet
            final List<VideoderTask> tasks = loader.loadTasks(true);
            TaskStore store = new TaskStore();
            for (final VideoderTask task : tasks){
                switch (task.getType()){
                    case SIMPLE_HACKED_DOWNLOAD: {
                        FormatInfo info = task.getSimpleHackedDownload().getFormatInfo();
                        // A non-empty media id means the task needs no rebuild, so it is left
                        // alone.
                        if(!TextUtils.isEmpty(info.getMediaId())) break;

                        // The media's own id fills the empty media id in a copy of the format
                        // info, and the new download carries that copy into the new task.
                        HackedDownload download = copyDownload(withUrl(task.getSimpleHackedDownload().getMedia().getMediaId(), info), task.getSimpleHackedDownload());
                        VideoderTask newTask = wrapDownloadTask(download, task);
                        // The new task is saved before the old one is deleted, so an exception in
                        // between leaves the old task stored.
                        loader.saveTask(newTask);
                        loader.deleteTask(task);
                        // Runs after the swap and moves the chunk record from the old download's
                        // id to the new download's id.
                        migrateDownloads(download, task.getSimpleHackedDownload(), store);
                        break;
                    }
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                        FormatInfo info = task.getConversionTask().getDownloadToConvert().getFormatInfo();
                        if(!TextUtils.isEmpty(info.getMediaId())) break;

                        HackedDownload download = copyDownload(withUrl(task.getConversionTask().getDownloadToConvert().getMedia().getMediaId(), info), task.getConversionTask().getDownloadToConvert());
                        ConversionTask newConvertionTask = copyConversionTask(download, task.getConversionTask());
                        VideoderTask newTask = wrapConversionTask(newConvertionTask, task);
                        loader.saveTask(newTask);
                        loader.deleteTask(task);
                        migrateDownloads(download, task.getConversionTask().getDownloadToConvert(), store);
                        break;
                    }
                    case HACKED_DOWNLOAD_MUX:{
                        FormatInfo v = task.getMuxingTask().getVideoToMux().getFormatInfo();
                        FormatInfo a = task.getMuxingTask().getAudioToMux().getFormatInfo();
                        // Skipped only when both streams already have a media id; otherwise both
                        // are rebuilt, and an existing id is overwritten with the one from its
                        // media.
                        if(!TextUtils.isEmpty(v.getMediaId()) && !TextUtils.isEmpty(a.getMediaId())) break;

                        v = withUrl(task.getMuxingTask().getVideoToMux().getMedia().getMediaId(), v);
                        a = withUrl(task.getMuxingTask().getAudioToMux().getMedia().getMediaId(), a);
                        HackedDownload vd = copyDownload(v, task.getMuxingTask().getVideoToMux());
                        HackedDownload ad = copyDownload(a, task.getMuxingTask().getAudioToMux());
                        MuxingTask newMuxingTask = copyMuxingTask(vd, ad, task.getMuxingTask());
                        VideoderTask newTask = wrapMuxingTask(newMuxingTask, task);
                        loader.saveTask(newTask);
                        loader.deleteTask(task);
                        migrateDownloads(vd, task.getMuxingTask().getVideoToMux(), store);
                        migrateDownloads(ad, task.getMuxingTask().getAudioToMux(), store);
                        break;
                    }
                }
            }

            // The later passes reload tasks from the loader instead of reusing the list above, so
            // they see the rebuilt tasks and not the deleted ones.
            loader.removeNullMediaFormatInfos();

            // give every format info without a signature one built from its fields
            for (final VideoderTask task : loader.loadTasks(true)) {
                ArrayList<FormatInfo> infos = new ArrayList<>();
                switch (task.getType()){
                    case SIMPLE_HACKED_DOWNLOAD: {
                        infos.add(task.getSimpleHackedDownload().getFormatInfo());
                        break;
                    }
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                        infos.add(task.getConversionTask().getDownloadToConvert().getFormatInfo());
                        break;
                    }
                    case HACKED_DOWNLOAD_MUX: {
                        infos.add(task.getMuxingTask().getVideoToMux().getFormatInfo());
                        infos.add(task.getMuxingTask().getAudioToMux().getFormatInfo());
                        break;
                    }
                }

                // Task types not listed add nothing and are skipped.
                if(VideoderUtils.isNullOrEmpty(infos)) continue;

                for (FormatInfo info : infos) {
                    // Only empty tags are replaced; the update writes a copy carrying the built
                    // key under the info's existing id.
                    if(TextUtils.isEmpty(info.getTag()))
                        loader.updateFormatInfo(info.getFormatInfoId(), withSignature(info, buildInfoKey(info)));
                }
            }

            IEInfo ytInfo = null;
            // When no site is saved under "Youtube", the third pass is skipped entirely.
            SiteConfig config = SavedSites.getInstance().findSite("Youtube");
            if(config != null)
                ytInfo = new IEInfo(config);

            if(ytInfo != null) {
                for (final VideoderTask task : loader.loadTasks(true)) {
                    ArrayList<HackedDownload> downloads = new ArrayList<>();
                    switch (task.getType()){
                        case SIMPLE_HACKED_DOWNLOAD: {
                            downloads.add(task.getSimpleHackedDownload());
                            break;
                        }
                        case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                            downloads.add(task.getConversionTask().getDownloadToConvert());
                            break;
                        }
                        case HACKED_DOWNLOAD_MUX: {
                            downloads.add(task.getMuxingTask().getVideoToMux());
                            downloads.add(task.getMuxingTask().getAudioToMux());
                            break;
                        }
                    }

                    if(VideoderUtils.isNullOrEmpty(downloads)) continue;

                    for (HackedDownload download : downloads) {
                        // Existing extractor info is kept; only missing info is filled in and
                        // saved.
                        if(download.getIeInfo() == null) {
                            download.setIeInfo(ytInfo);
                            loader.saveHackedDownload(download);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Errors stop the rest of the repair but are not reported as a failure.
            e.printStackTrace();
        }

        // Set whether or not an exception occurred above.
        AppPreferences.setTasksRepaired(true);
        return new InitResult(this);
    }

    /**
     * Builds a tag from the stream fields. Negative sizes and bitrates become 0, fps is raised to
     * at least 30 and a null codec or extension adds nothing. For example, video-only 1280x720
     * "avc1" "mp4" at 24 fps gives "true1280720avc1mp430false". When both streams exist, the
     * extension appears twice.
     */
    private String buildInfoKey(FormatInfo info){
        String key = "";
        key += String.valueOf(info.hasVideo());
        if(info.hasVideo()) {
            key+= String.valueOf(Math.max(0, info.getWidth()));
            key+= String.valueOf(Math.max(0, info.getHeight()));
            key+= AppUtils.StringUtils.emptyIfNull(info.getVideoCodec());
            key+= AppUtils.StringUtils.emptyIfNull(info.getExtension());
            key+= String.valueOf(Math.max(30, info.getFps()));
        }
        key += String.valueOf(info.hasAudio());
        if(info.hasAudio()) {
            key+= AppUtils.StringUtils.emptyIfNull(info.getAudioCodec());
            key+= AppUtils.StringUtils.emptyIfNull(info.getExtension());
            key+= String.valueOf(Math.max(0, info.getAudioBitrate()));
        }
        return key;
    }

    /**
     * Copies every field and puts the given value in the media id slot, keeping the tag.
     */
    private FormatInfo withUrl(String url, FormatInfo info){
        return new FormatInfo(
                info.getTag(),
                info.getQuality(),
                url,
                info.hasVideo(),
                info.getWidth(),
                info.getHeight(),
                info.getVideoCodec(),
                info.getVideoEncodingExtra(),
                info.getVideoBitrate(),
                info.getFps(),
                info.hasAudio(),
                info.getAudioCodec(),
                info.getAudioEncodingExtra(),
                info.getAudioBitrate(),
                info.getHasImageStream(),
                info.getImageWidth(),
                info.getImageHeight(),
                info.getContainerFormat(),
                info.getContainerFormatExtra(),
                info.getTotalBitrate(),
                info.getExtension(),
                info.getHasSubtitleStream(),
                info.getSubtitleLanguageCode(),
                info.getMimeType(),
                info.getLanguageCode(),
                info.getLanguageLabel());
    }

    /**
     * Copies every field and replaces only the tag with the given signature.
     */
    private FormatInfo withSignature(FormatInfo info, String signature){
        return new FormatInfo(signature,
                info.getQuality(),
                info.getMediaId(),
                info.hasVideo(),
                info.getWidth(),
                info.getHeight(),
                info.getVideoCodec(),
                info.getVideoEncodingExtra(),
                info.getVideoBitrate(),
                info.getFps(),
                info.hasAudio(),
                info.getAudioCodec(),
                info.getAudioEncodingExtra(),
                info.getAudioBitrate(),
                info.getHasImageStream(),
                info.getImageWidth(),
                info.getImageHeight(),
                info.getContainerFormat(),
                info.getContainerFormatExtra(),
                info.getTotalBitrate(),
                info.getExtension(),
                info.getHasSubtitleStream(),
                info.getSubtitleLanguageCode(),
                info.getMimeType(),
                info.getLanguageCode(),
                info.getLanguageLabel());
    }

    /**
     * Builds a new download from the old one's fields with the given format info and a null third
     * argument, then copies over its chunk, resume and rebuild state.
     */
    private HackedDownload copyDownload(FormatInfo info, HackedDownload d){
        HackedDownload nd = new HackedDownload(
                d.getMedia(),
                info,
                null,
                d.getDownloadLink(),
                d.getHeaders(),
                d.getSize(),
                d.getDownloadLocation(),
                d.getFileName(),
                d.getMaxChunksCount(),
                d.getSubtitle(),
                d.getLastSimpleHackedError());

        nd.setResumable(d.isResumable());
        nd.setChunksCurrentLengths(d.getChunksCurrentLengths());
        nd.setChunksSizes(d.getChunksSizes());
        nd.setDownloadLinkExpirable(d.isDownloadLinkExpirable());
        nd.setUpTime(d.getUpTime());
        nd.setDirectlyConverted(d.isDirectlyConverted());
        nd.setRebuilding(d.isRebuilding());
        nd.setRebuildingProgress(d.getRebuildingProgress());
        // Sets the fast-downloader id to the new download's own id, the same id that
        // migrateDownloads gives the rebuilt DownloadTask.
        nd.setFastDownloaderTaskId(nd.getHackedDownloadId());
        return nd;
    }

    /**
     * Keeps the target format, bitrate, quality, last error, direct-convert flag and progress, and
     * swaps in the rebuilt download.
     */
    private ConversionTask copyConversionTask(HackedDownload d, ConversionTask ct){
        ConversionTask nct = new ConversionTask(d, ct.getConvertTo(), ct.getOutputBitrate(), ct.getOutputQuality(), ct.getLastConversionError());
        nct.setDirectConvert(ct.isDirectConvert());
        nct.setProgress(ct.getProgress());
        return nct;
    }

    /**
     * Keeps the last error and progress, with the rebuilt video and audio downloads.
     */
    private MuxingTask copyMuxingTask(HackedDownload v, HackedDownload a, MuxingTask mt){
        MuxingTask nmt = new MuxingTask(v,a, mt.getLastMuxingError());
        nmt.setProgress(mt.getProgress());
        return nmt;
    }

    /**
     * Keeps the major change timestamp and priority flag of the old task.
     */
    private VideoderTask wrapDownloadTask(HackedDownload d, VideoderTask t){
        return new VideoderTask(d, t.getMajorChangeTimeStamp(), t.isAddOnPriority());
    }

    private VideoderTask wrapConversionTask(ConversionTask c, VideoderTask t){
        return new VideoderTask(c, t.getMajorChangeTimeStamp(), t.isAddOnPriority());
    }

    private VideoderTask wrapMuxingTask(MuxingTask m, VideoderTask t){
        return new VideoderTask(m, t.getMajorChangeTimeStamp(), t.isAddOnPriority());
    }

    /**
     * Moves the old download's chunked record to the new download's id. It does nothing when the
     * old id has no record, and it logs any exception.
     */
    private void migrateDownloads(final HackedDownload nd, final HackedDownload od, final TaskStore store){
        try {
            DownloadTask task = store.loadTask(od.getHackedDownloadId());
            if(task == null) return;

            // Chunks are loaded from the store only when missing, so the copy below has them.
            ArrayList<FileChunk> chunks = task.getChunks();
            //if not loaded load
            if(chunks == null || chunks.size() == 0)
                store.loadChunks(task);

            // The new record keeps the url, directory, file name, extension and thread count,
            // takes the new download's id and passes null as its second argument.
            DownloadTask nt = new DownloadTask(
                    task.getUrl(),
                    null,
                    task.getDirectory(),
                    task.getFileName(),
                    task.getExtension(),
                    nd.getHackedDownloadId(),
                    true,
                    task.getThreadCount());

            nt.setDownloadedSize(task.getDownloadedSize());
            nt.setStatus(task.getStatus());
            nt.setTimestamp(task.getTimestamp());
            nt.setLastUpdate(task.getLastUpdate());
            nt.setTotalSize(task.getTotalSize());

            // Chunk data lives under the download directory in .data/<task id>; for example,
            // directory /d and id 5 give /d/.data/5.
            String oldDataDir = task.getDirectory() + LocalFile.separator + ".data" + LocalFile.separator + task.getTaskId();
            String newDataDir = nt.getDirectory() + LocalFile.separator + ".data" + LocalFile.separator + nt.getTaskId();

            // Each chunk is recreated under the new task id and data folder, keeping its name,
            // range and current position.
            ArrayList<FileChunk> nc = new ArrayList<>();
            ArrayList<FileChunk> cc = task.getChunks();
            if(cc != null) {
                for (FileChunk c : cc) {
                    FileChunk fc = new FileChunk(nt.getTaskId(), newDataDir, c.getName(), c.getFileName(), c.getStart(), c.getEnd());
                    fc.setCurrent(c.getCurrent());
                    nc.add(fc);
                }
            }
            nt.setChunks(nc);

            // The folder is moved before the records change, so a failed move leaves the old
            // record in place.
            new LocalFile(oldDataDir).moveTo(new LocalFile(newDataDir), true);
            store.saveTask(nt);
            store.deleteTask(task.getTaskId());
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean isCritical() {
        return false;
    }
}
