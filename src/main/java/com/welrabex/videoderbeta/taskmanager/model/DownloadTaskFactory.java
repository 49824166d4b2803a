/*
 * Turns extracted media streams into queued download tasks, refreshes the links of existing tasks
 * from a new extraction result, and builds the hidden working-folder paths those tasks use.
 * createTask picks one of three task shapes: a plain download, a download followed by audio
 * conversion, or a video and an audio download muxed together. applyMatchingExtraction rebuilds a
 * throwaway HackedDownload for each new extraction so that its id can be compared with the id of a
 * download already held by the task. The append and strip helpers rebuild the same suffix from the
 * same arguments, so a path built by an append call can later be cut back to the user's chosen
 * location.
 */
package com.welrabex.videoderbeta.taskmanager.model;

import android.text.TextUtils;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.ArrayList;

public class DownloadTaskFactory {

    /**
     * A single extraction is treated as one complete stream. Otherwise index 0 is taken as video
     * and index 1 as audio, and any later entries are ignored. An empty array reaches the
     * two-stream branch, where reading index 0 throws. Every returned task carries over the
     * major-change timestamp and add-on-priority flag of dummyTask, which otherwise only supplies
     * preferences such as the location, chunk count, media title and selected extension.
     */
    public static VideoderTask createTask(Media preferredMedia, IEInfo iEInfo, IEExtraction[] preferredExtractions, Subtitle iESubtitle, VideoderTask dummyTask) {
        if (preferredExtractions.length == 1) { //not dash
            IEExtraction extraction = preferredExtractions[0];
            FormatInfo formatInfo = extraction.getFormatInfo();
            // When the user selected an extension and the stream already has it, the file is
            // downloaded as is, straight to the chosen location.
            if (dummyTask.getPreferredDownload().getPreferredType().getExtension() != null) {
                String selectedExtension = dummyTask.getPreferredDownload().getPreferredType().getExtension();
                if (formatInfo.getExtension().equals(selectedExtension)) {
                    // This branch is deliberately empty. For example, with "m4a" selected, an
                    // "m4a" stream and an IEInfo id of "Youtube", nothing is returned here, and
                    // control falls through to the conversion branch below, which wraps the
                    // download in an m4a_copy conversion.
                    if (iEInfo != null && iEInfo.getId() != null && iEInfo.getId().equals("Youtube") && extraction.getFormatInfo().getExtension().contains("m4a")) {
                        //needs the conversion below
                    } else {
                        HackedDownload download = new HackedDownload(preferredMedia, formatInfo, iEInfo, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), dummyTask.getPreferredDownload().getDownloadLocation(), null, dummyTask.getPreferredDownload().getMaxChunksCount(), iESubtitle, null);
                        download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                        return new VideoderTask(download, dummyTask.getMajorChangeTimeStamp(), dummyTask.isAddOnPriority());
                    }
                }
            }
            // Reached when an extension is selected but differs from the stream's extension, or in
            // the Youtube m4a case above. The stream is downloaded into a hidden conversion folder
            // keyed by title, selected extension and the stream's audio bitrate, with no
            // download-extension segment because null is passed.
            if (dummyTask.getPreferredDownload().getPreferredType().getExtension() != null) { //if user has selected a particular ext.. videoder will assume user want to download audio
                String selectedExtension = dummyTask.getPreferredDownload().getPreferredType().getExtension();
                String downloadDataFolder = DownloadTaskFactory.appendConversionPath(dummyTask.getPreferredDownload().getDownloadLocation(), dummyTask.getPreferredDownload().getMedia().getTitle(), selectedExtension, formatInfo.getAudioBitrate(), null);
                HackedDownload download = new HackedDownload(preferredMedia, formatInfo, iEInfo, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), downloadDataFolder, null, dummyTask.getPreferredDownload().getMaxChunksCount(), iESubtitle, null);
                download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                ConversionTask task;
                // Only "mp3" selects mp3_copy; every other selected extension, "m4a" included,
                // gets m4a_copy.
                task = new ConversionTask(download, selectedExtension.equals("mp3") ? AudioFormat.mp3_copy : AudioFormat.m4a_copy, -1, -1f, null);
                return new VideoderTask(task, dummyTask.getMajorChangeTimeStamp(), dummyTask.isAddOnPriority());
            }
            // No extension was selected, so the single stream becomes a plain download into the
            // chosen location.
            HackedDownload download = new HackedDownload(preferredMedia, formatInfo, iEInfo, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), dummyTask.getPreferredDownload().getDownloadLocation(), null, dummyTask.getPreferredDownload().getMaxChunksCount(), iESubtitle, null);
            download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
            return new VideoderTask(download, dummyTask.getMajorChangeTimeStamp(), dummyTask.isAddOnPriority());
        }
        //if dash
        FormatInfo videoFormatInfo = preferredExtractions[0].getFormatInfo();
        // Both halves share one muxing folder keyed by the video's size and the title. With width
        // 1280, height 720, title "clip" and a separator of "/", the folder becomes location +
        // "/.data/.app_muxing_data/1280_720_clip".
        String downloadDataFolder = DownloadTaskFactory.appendMuxingPath(dummyTask.getPreferredDownload().getDownloadLocation(), dummyTask.getPreferredDownload().getMedia().getTitle(), videoFormatInfo.getVideoWidth(), videoFormatInfo.getVideoHeight());
        HackedDownload videoToMux = new HackedDownload(preferredMedia, videoFormatInfo, iEInfo, preferredExtractions[0].getDownloadLink(), preferredExtractions[0].getHeaders(), preferredExtractions[0].getSize(), downloadDataFolder, null, dummyTask.getPreferredDownload().getMaxChunksCount(), iESubtitle, null);
        videoToMux.setDownloadLinkExpirable(preferredExtractions[0].getDownloadLinkExpirable());

        FormatInfo audioFormatInfo = preferredExtractions[1].getFormatInfo();
        // The audio half receives the same subtitle object as the video half and the same chunk
        // limit.
        HackedDownload audioToMux = new HackedDownload(preferredMedia, audioFormatInfo, iEInfo, preferredExtractions[1].getDownloadLink(), preferredExtractions[1].getHeaders(), preferredExtractions[1].getSize(), downloadDataFolder, null, dummyTask.getPreferredDownload().getMaxChunksCount(), iESubtitle, null);
        audioToMux.setDownloadLinkExpirable(preferredExtractions[1].getDownloadLinkExpirable());

        MuxingTask task = new MuxingTask(videoToMux, audioToMux, null);
        return new VideoderTask(task, dummyTask.getMajorChangeTimeStamp(), dummyTask.isAddOnPriority());
    }

    /**
     * Updates the task's download links from a matching IEExtraction within the IEResult
     *
     * @return whether matching links were found and applied
     */
    public static boolean applyMatchingExtraction(VideoderTask task, IEResult result) {
        // If no saved site matches the result's site config id, info stays null and the rebuilt
        // downloads carry no IEInfo.
        SiteConfig website = SavedSites.getInstance().findSite(result.getSiteConfigId());
        IEInfo info = null;
        if (website != null) {
            info = new IEInfo(website);
        }
        ArrayList<IEExtraction> extractions = result.getExtractions();
        if (extractions != null && extractions.size() != 0) {
            // Each task type is handled by its own loop. The first extraction whose rebuilt
            // download id matches the task's download wins. Only the link and headers, plus the
            // total bitrate for HLS, are copied onto the task; the rebuilt download is then
            // discarded.
            if (task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)) {
                for (IEExtraction extraction : extractions) {
                    //media
                    task.getSimpleHackedDownload().getMedia().setUploaderImageUrl(result.getMedia().getUploaderImageUrl());
                    task.getSimpleHackedDownload().getMedia().setUploaderHighResImageUrl(result.getMedia().getUploaderHighResImageUrl());

                    FormatInfo formatInfo = extraction.getFormatInfo();
                    // The rebuilt download is given the task's own media, location, chunk count
                    // and subtitle, so that its id can be compared with the stored download's id.
                    HackedDownload download = new HackedDownload(task.getSimpleHackedDownload().getMedia(), formatInfo, info, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), task.getSimpleHackedDownload().getDownloadLocation(), null, task.getSimpleHackedDownload().getMaxChunksCount(), task.getSimpleHackedDownload().getSubtitle(), null);
                    if (download.getSubtitle() != null)
                        download.getSubtitle().mergeFrom(result.getSubtitles());
                    download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    if (download.getHackedDownloadId().equals(task.getSimpleHackedDownload().getHackedDownloadId())) {
                        task.getSimpleHackedDownload().setDownloadLink(download.getDownloadLink());
                        task.getSimpleHackedDownload().setHeaders(download.getHeaders());
                        return true;
                    }
                }
            } else if (task.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO)) {
                for (IEExtraction extraction : extractions) {
                    //media
                    task.getConversionTask().getDownloadToConvert().getMedia().setUploaderImageUrl(result.getMedia().getUploaderImageUrl());
                    task.getConversionTask().getDownloadToConvert().getMedia().setUploaderHighResImageUrl(result.getMedia().getUploaderHighResImageUrl());

                    FormatInfo formatInfo = extraction.getFormatInfo();
                    HackedDownload download = new HackedDownload(task.getConversionTask().getDownloadToConvert().getMedia(), formatInfo, info, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), task.getConversionTask().getDownloadToConvert().getDownloadLocation(), null, task.getConversionTask().getDownloadToConvert().getMaxChunksCount(), task.getConversionTask().getDownloadToConvert().getSubtitle(), null);
                    if (download.getSubtitle() != null)
                        download.getSubtitle().mergeFrom(result.getSubtitles());
                    download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    // For conversion tasks a matching id is not enough: the audio bitrate must
                    // also equal the stored format's. A same-id extraction with another bitrate is
                    // skipped.
                    if (download.getHackedDownloadId().equals(task.getConversionTask().getDownloadToConvert().getHackedDownloadId()) &&
                            download.getFormatInfo().getAudioBitrate() == task.getConversionTask().getDownloadToConvert().getFormatInfo().getAudioBitrate()) {
                        task.getConversionTask().getDownloadToConvert().setDownloadLink(download.getDownloadLink());
                        task.getConversionTask().getDownloadToConvert().setHeaders(download.getHeaders());
                        return true;
                    }
                }
            } else if (task.getType().equals(VideoderTask.TaskType.HLS_TASK)) {
                for (IEExtraction extraction : extractions) {
                    //media
                    task.getHlsTask().getDownload().getMedia().setUploaderImageUrl(result.getMedia().getUploaderImageUrl());
                    task.getHlsTask().getDownload().getMedia().setUploaderHighResImageUrl(result.getMedia().getUploaderHighResImageUrl());

                    FormatInfo formatInfo = extraction.getFormatInfo();
                    HackedDownload download = new HackedDownload(task.getHlsTask().getDownload().getMedia(), formatInfo, info, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), task.getHlsTask().getDownload().getDownloadLocation(), null, task.getHlsTask().getDownload().getMaxChunksCount(), task.getHlsTask().getDownload().getSubtitle(), null);
                    if (download.getSubtitle() != null)
                        download.getSubtitle().mergeFrom(result.getSubtitles());
                    download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    if (download.getHackedDownloadId().equals(task.getHlsTask().getDownload().getHackedDownloadId())) {
                        task.getHlsTask().getDownload().setDownloadLink(download.getDownloadLink());
                        task.getHlsTask().getDownload().setHeaders(download.getHeaders());
                        // HLS matches also refresh the stored format's total bitrate from the new
                        // extraction.
                        task.getHlsTask().getDownload().getFormatInfo().setTotalBitrate(download.getFormatInfo().getTotalBitrate());
                        return true;
                    }
                }
            } else if (task.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_MUX)) {
                // The video half must match first; if it does not, false is returned and the audio
                // half is not touched. The loops in this branch do not copy the uploader image
                // URLs.
                boolean videoLinkFix = false;
                for (IEExtraction extraction : extractions) {
                    HackedDownload download = new HackedDownload(task.getMuxingTask().getVideoToMux().getMedia(), extraction.getFormatInfo(), info, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), task.getMuxingTask().getVideoToMux().getDownloadLocation(), null, task.getMuxingTask().getVideoToMux().getMaxChunksCount(), task.getMuxingTask().getVideoToMux().getSubtitle(), null);
                    if (download.getSubtitle() != null)
                        download.getSubtitle().mergeFrom(result.getSubtitles());
                    download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    if (download.getHackedDownloadId().equals(task.getMuxingTask().getVideoToMux().getHackedDownloadId())) {
                        task.getMuxingTask().getVideoToMux().setDownloadLink(download.getDownloadLink());
                        task.getMuxingTask().getVideoToMux().setHeaders(download.getHeaders());
                        videoLinkFix = true;
                        break;
                    }
                }
                // If the video link was refreshed but no audio match is found below, the video's
                // new link and headers stay applied even though false is returned.
                if (!videoLinkFix) return false;
                boolean audioLinkFix = false;
                for (IEExtraction extraction : extractions) {
                    // The audio download is rebuilt with a null subtitle, so no subtitle merge
                    // happens for it, and its match needs both the same id and the same audio
                    // bitrate.
                    HackedDownload download = new HackedDownload(task.getMuxingTask().getAudioToMux().getMedia(), extraction.getFormatInfo(), info, extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), task.getMuxingTask().getAudioToMux().getDownloadLocation(), null, task.getMuxingTask().getAudioToMux().getMaxChunksCount(), null, null);
                    download.setDownloadLinkExpirable(extraction.getDownloadLinkExpirable());
                    if (download.getHackedDownloadId().equals(task.getMuxingTask().getAudioToMux().getHackedDownloadId()) &&
                            download.getFormatInfo().getAudioBitrate() == task.getMuxingTask().getAudioToMux().getFormatInfo().getAudioBitrate()) {
                        task.getMuxingTask().getAudioToMux().setDownloadLink(download.getDownloadLink());
                        task.getMuxingTask().getAudioToMux().setHeaders(download.getHeaders());
                        audioLinkFix = true;
                        break;
                    }
                }
                if (!audioLinkFix) return false;
                return true;
            }
            // Task types other than the four handled above are never refreshed.
            return false;
        } else {
            // A null or empty extraction list cannot match anything.
            return false;
        }
    }

    public static String appendMuxingPath(String path, String downloadFileName, int width, int height) {
        // The result is the folder where the two halves of a mux are downloaded before merging.
        return path + muxingSuffix(downloadFileName, width, height);
    }

    /**
     * Cuts the path at the first occurrence of the suffix and drops everything after it. The
     * title, width and height must equal those used when appending, or the suffix is not found and
     * the path comes back unchanged.
     */
    public static String stripMuxingPath(String path, String downloadFileName, int width, int height) {
        int indexOfSuffix = path.indexOf(muxingSuffix(downloadFileName, width, height));
        if (indexOfSuffix != -1) {
            path = path.substring(0, indexOfSuffix);
        }
        return path;
    }

    private static String muxingSuffix(String downloadFileName, int width, int height) {
        // The size comes before the title, so downloads of the same title at different sizes get
        // separate folders.
        return LocalFile.separator + ".data" + LocalFile.separator + ".app_muxing_data"
                + LocalFile.separator + String.valueOf(width) + "_" + String.valueOf(height) + "_" + downloadFileName;
    }

    /**
     * With extension "mp3", bitrate 128000, downloadExt null and title "song", and a separator of
     * "/", the result is path + "/.data/.app_conversion_data/mp3_128000_song".
     */
    public static String appendConversionPath(String path, String downloadFileName, String extension, long audioBitrate, String downloadExt) {
        return path + conversionSuffix(downloadFileName, extension, audioBitrate, downloadExt);
    }

    public static String appendHlsPath(String path) {
        return path + hlsSuffix();
    }

    /**
     * The HLS suffix has no per-download part, so this cuts at the first ".app_hls_data" folder
     * found anywhere in the path.
     */
    public static String stripHlsPath(String path) {
        int indexOfSuffix = path.indexOf(hlsSuffix());
        if (indexOfSuffix != -1) {
            path = path.substring(0, indexOfSuffix);
        }
        return path;
    }

    /**
     * All four arguments must match those used when appending, since each one is part of the
     * suffix searched for.
     */
    public static String stripConversionPath(String path, String downloadFileName, String extension, long audioBitrate, String downloadExt) {
        int indexOfSuffix = path.indexOf(conversionSuffix(downloadFileName, extension, audioBitrate, downloadExt));
        if (indexOfSuffix != -1) {
            path = path.substring(0, indexOfSuffix);
        }
        return path;
    }

    private static String conversionSuffix(String downloadFileName, String extension, long audioBitrate, String downloadExt) {
        // The optional downloadExt segment sits between the bitrate and the title. A null or empty
        // value adds nothing, while "webm" in the example above gives "mp3_128000_webm_song".
        return LocalFile.separator + ".data" +
                LocalFile.separator + ".app_conversion_data" +
                LocalFile.separator + extension + "_" + String.valueOf(audioBitrate) +
                (TextUtils.isEmpty(downloadExt) ? "" : ("_" + downloadExt)) + "_" + downloadFileName;
    }

    private static String hlsSuffix() {
        // The suffix is fixed, so every HLS download under one location shares this folder.
        return LocalFile.separator + ".data" +
                LocalFile.separator + ".app_hls_data";
    }
}
