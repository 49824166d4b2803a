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
            if(isCancelled()) return new InitResult(new Error(4), this);

            // rebuild tasks whose format info has no url yet
            final List<VideoderTask> tasks = loader.loadTasks(true);
            TaskStore store = new TaskStore();
            for (final VideoderTask task : tasks){
                switch (task.getType()){
                    case SIMPLE_HACKED_DOWNLOAD: {
                        FormatInfo info = task.getSimpleHackedDownload().getFormatInfo();
                        if(!TextUtils.isEmpty(info.getUrl())) break;

                        HackedDownload download = copyDownload(withUrl(task.getSimpleHackedDownload().getMediaInfo().getSourceUrl(), info), task.getSimpleHackedDownload());
                        VideoderTask newTask = wrapDownloadTask(download, task);
                        loader.saveTask(newTask);
                        loader.deleteTask(task);
                        migrateDownloads(download, task.getSimpleHackedDownload(), store);
                        break;
                    }
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                        FormatInfo info = task.getConversionTask().getDownloadToConvert().getFormatInfo();
                        if(!TextUtils.isEmpty(info.getUrl())) break;

                        HackedDownload download = copyDownload(withUrl(task.getConversionTask().getDownloadToConvert().getMediaInfo().getSourceUrl(), info), task.getConversionTask().getDownloadToConvert());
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
                        if(!TextUtils.isEmpty(v.getUrl()) && !TextUtils.isEmpty(a.getUrl())) break;

                        v = withUrl(task.getMuxingTask().getVideoToMux().getMediaInfo().getSourceUrl(), v);
                        a = withUrl(task.getMuxingTask().getAudioToMux().getMediaInfo().getSourceUrl(), a);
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

            loader.flush();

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

                if(VideoderUtils.isNullOrEmpty(infos)) continue;

                for (FormatInfo info : infos) {
                    if(TextUtils.isEmpty(info.getSignature()))
                        loader.saveFormatInfo(withSignature(info, buildInfoKey(info)));
                }
            }

            IEInfo ytInfo = null;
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
                        if(download.getIeInfo() == null) {
                            download.setIeInfo(ytInfo);
                            loader.saveDownload(download);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        AppPreferences.setTasksRepaired(true);
        return new InitResult(this);
    }

    private String buildInfoKey(FormatInfo info){
        String key = "";
        key += String.valueOf(info.hasVideo());
        if(info.hasVideo()) {
            key+= String.valueOf(Math.max(0, info.getWidth()));
            key+= String.valueOf(Math.max(0, info.getHeight()));
            key+= AppUtils.StringUtils.emptyIfNull(info.getVideoCodec());
            key+= AppUtils.StringUtils.emptyIfNull(info.getVideoExtension());
            key+= String.valueOf(Math.max(30, info.getFps()));
        }
        key += String.valueOf(info.hasAudio());
        if(info.hasAudio()) {
            key+= AppUtils.StringUtils.emptyIfNull(info.getAudioCodec());
            key+= AppUtils.StringUtils.emptyIfNull(info.getAudioExtension());
            key+= String.valueOf(Math.max(0, info.getAudioBitrate()));
        }
        return key;
    }

    private FormatInfo withUrl(String url, FormatInfo info){
        return new FormatInfo(
                info.getSignature(),
                info.getFormatId(),
                url,
                info.hasVideo(),
                info.getWidth(),
                info.getHeight(),
                info.getVideoCodec(),
                info.getVideoExtension(),
                info.getVideoBitrate(),
                info.getFps(),
                info.hasAudio(),
                info.getAudioCodec(),
                info.getAudioExtension(),
                info.getAudioBitrate(),
                info.getFileSize(),
                info.getContainer(),
                info.getQualityLabel(),
                info.getMimeType(),
                info.getDuration(),
                info.getHttpHeaders(),
                info.getProtocol(),
                info.getLanguage(),
                info.getNote(),
                info.getManifestUrl(),
                info.getPlayerUrl(),
                info.getExtras());
    }

    private FormatInfo withSignature(FormatInfo info, String signature){
        return new FormatInfo(signature,
                info.getFormatId(),
                info.getUrl(),
                info.hasVideo(),
                info.getWidth(),
                info.getHeight(),
                info.getVideoCodec(),
                info.getVideoExtension(),
                info.getVideoBitrate(),
                info.getFps(),
                info.hasAudio(),
                info.getAudioCodec(),
                info.getAudioExtension(),
                info.getAudioBitrate(),
                info.getFileSize(),
                info.getContainer(),
                info.getQualityLabel(),
                info.getMimeType(),
                info.getDuration(),
                info.getHttpHeaders(),
                info.getProtocol(),
                info.getLanguage(),
                info.getNote(),
                info.getManifestUrl(),
                info.getPlayerUrl(),
                info.getExtras());
    }

    private HackedDownload copyDownload(FormatInfo info, HackedDownload d){
        HackedDownload nd = new HackedDownload(
                d.getMediaInfo(),
                info,
                null,
                d.getFileName(),
                d.getSaveDirectory(),
                d.getMimeType(),
                d.getHeaders(),
                null,
                d.getCreationTime(),
                d.getThumbnailUrl(),
                d.getTitle());

        nd.setState(d.getState());
        nd.setDownloadedBytes(d.getDownloadedBytes());
        nd.setTotalBytes(d.getTotalBytes());
        nd.setLastError(d.getLastError());
        nd.setStartTime(d.getStartTime());
        nd.setRetryCount(d.getRetryCount());
        nd.setEndTime(d.getEndTime());
        nd.setPriority(d.getPriority());
        nd.setOutputPath(d.getOutputPath());
        return nd;
    }

    private ConversionTask copyConversionTask(HackedDownload d, ConversionTask ct){
        ConversionTask nct = new ConversionTask(d, ct.getTargetFormat(), ct.getBitrate(), ct.getOutputPath(), ct.getOutputName());
        nct.setState(ct.getState());
        nct.setProgress(ct.getProgress());
        return nct;
    }

    private MuxingTask copyMuxingTask(HackedDownload v, HackedDownload a, MuxingTask mt){
        MuxingTask nmt = new MuxingTask(v,a, mt.getOutputPath());
        nmt.setState(mt.getState());
        return nmt;
    }

    private VideoderTask wrapDownloadTask(HackedDownload d, VideoderTask t){
        VideoderTask nt = new VideoderTask(d, t.getStatus(), t.getAddedTime());
        return nt;
    }

    private VideoderTask wrapConversionTask(ConversionTask c, VideoderTask t){
        VideoderTask nt = new VideoderTask(c, t.getStatus(), t.getAddedTime());
        return nt;
    }

    private VideoderTask wrapMuxingTask(MuxingTask m, VideoderTask t){
        VideoderTask nt = new VideoderTask(m, t.getStatus(), t.getAddedTime());
        return nt;
    }

    private void migrateDownloads(final HackedDownload nd, final HackedDownload od, final TaskStore store){
        try {
            DownloadTask task = store.loadTask(od.getDownloadId());
            if(task == null) return;

            ArrayList<FileChunk> chunks = task.getChunks();
            //if not loaded load
            if(chunks == null || chunks.size() == 0)
                store.loadChunks(task);

            DownloadTask nt = new DownloadTask(
                    task.getUrl(),
                    null,
                    task.getSaveDirectory(),
                    task.getFileName(),
                    task.getTotalSize(),
                    nd.getDownloadId(),
                    true,
                    task.getThreadCount());

            nt.setDownloadedSize(task.getDownloadedSize());
            nt.setStatus(task.getStatus());
            nt.setCreatedTime(task.getCreatedTime());
            nt.setLastModified(task.getLastModified());
            nt.setErrorMessage(task.getErrorMessage());

            String oldDataDir = task.getSaveDirectory() + LocalFile.separator + ".data" + LocalFile.separator + task.getId();
            String newDataDir = nt.getSaveDirectory() + LocalFile.separator + ".data" + LocalFile.separator + nt.getId();

            ArrayList<FileChunk> nc = new ArrayList<>();
            ArrayList<FileChunk> cc = task.getChunks();
            if(cc != null) {
                for (FileChunk c : cc) {
                    FileChunk fc = new FileChunk(nt.getId(), newDataDir, c.getIndex(), c.getStartByte(), c.getEndByte(), c.getLength());
                    fc.setDownloadedBytes(c.getDownloadedBytes());
                    nc.add(fc);
                }
            }
            nt.setChunks(nc);

            new LocalFile(oldDataDir).moveTo(new LocalFile(newDataDir), true);
            store.saveTask(nt);
            store.deleteTask(task.getId());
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
