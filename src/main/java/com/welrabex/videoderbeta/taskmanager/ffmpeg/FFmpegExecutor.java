/*
 * Runs one FFmpeg job for a task and reports it to a job listener. The job is one of four kinds:
 * audio conversion, muxing separate video and audio downloads, HLS conversion, or mixing a
 * subtitle into a plain download. A start method builds the input and output descriptors and a
 * result task (convertedTask) that describes the finished file, then runs the job on a new thread.
 * The shared library listener writes progress and detailed state into the input task. On
 * completion it moves the suffixed intermediate file onto its final name, records the output size,
 * deletes inputs, tags metadata and reports completion. Static builders compute the same output
 * file or result task without running anything, and cancel sets a flag that silences later events
 * and deletes the intermediate file in the background.
 */
package com.welrabex.videoderbeta.taskmanager.ffmpeg;

import android.content.Context;
import android.os.Build;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.MetadataTagger;
import com.welrabex.videoderbeta.taskmanager.completion.TaskErrorMapper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.core.ConversionError;
import com.synovel.core.ConversionInput;
import com.synovel.core.ConversionResult;
import com.synovel.task.FfmpegTask;
import com.synovel.task.FileUtils;
import com.synovel.task.Listener;
import com.synovel.task.audio.AudioConvertTask;
import com.synovel.task.audio.AudioOptions;
import com.synovel.task.tstomp4.TsToMp4Options;
import com.synovel.task.tstomp4.TsToMp4Task;
import com.synovel.task.muxaudiovideo.MuxAudioVideoOptions;
import com.synovel.task.muxaudiovideo.MuxAudioVideoTask;
import com.synovel.task.muxsubtitle.MuxSubtitleOptions;
import com.synovel.task.muxsubtitle.MuxSubtitleTask;
import com.crashlytics.android.Crashlytics;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Subtitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves exactly one input task, fixed at construction; start may be called again
 * and replaces any job already running.
 */
public class FFmpegExecutor {

    /**
     * Internal events that dispatchEvent translates to listener callbacks: start goes to onQueued,
     * progress to onStarted, complete to onCompleted and error to onFailed.
     */
    private enum ExecutorEvent {
        start, progress, complete, error
    }

    /**
     * The input task; progress, detailed state and errors are written into it while the job runs.
     */
    private final VideoderTask videoderTask;
    /**
     * The task describing the finished output file, always holding a simple download. It is null
     * until a start method runs, or until start's no-FFmpeg branch for simple tasks sets it.
     * Completion, size updates and cancel all read it.
     */
    private VideoderTask convertedTask;
    /**
     * The FFmpeg job currently running, cancelled by start before a new one begins and by cancel.
     */
    private FfmpegTask runningTask;
    /**
     * May be null; dispatchEvent then drops every event.
     */
    private FfmpegJobListener executorListener;
    private Context context;
    /**
     * Volatile so that a cancel issued on one thread is seen by the thread that later dispatches
     * the job's events.
     */
    private volatile boolean cancelled;
    /**
     * Starts true and is changed only by initLegacyNaming for conversion, HLS and mux tasks, so
     * simple tasks keep true and always use the "sub" suffix.
     */
    private boolean legacyNaming = true;
    /**
     * Time of the last forwarded progress event in milliseconds; -1 makes the first throttled
     * report always pass.
     */
    private long lastProgressTime = -1;

    /**
     * One listener shared by all four job kinds; each callback branches on the input task's type.
     */
    private Listener taskListener = new Listener() {

        @Override
        public void onStart(FfmpegTask task) {
            setProgress(0);
            dispatchEvent(ExecutorEvent.start);
        }

        @Override
        public void onProgress(FfmpegTask task) {
            // The library's parser result carries both the percentage and a flag that applyResult
            // uses to mark the copy phase.
            ConversionResult result = task.getParser();
            setProgress(result.getProgress());
            applyResult(result);
            reportProgressThrottled();
        }

        @Override
        public void onError(FfmpegTask task) {
            // An m4a-to-m4a copy that FFmpeg fails on is not an error: copyConvertedAudio moves
            // the downloaded file onto the converted name instead.
            if (isM4aCopy()) {
                copyConvertedAudio();
            } else if (isSimpleTask()) {
                finishSimpleTask();
            } else {
                // Progress is reset before the error is recorded, so a retry starts from 0.
                setProgress(0);
                markInterrupted();
                ConversionError error = task.getResult();
                TaskErrorMapper.setConversionError(videoderTask, error);
                dispatchEvent(ExecutorEvent.error);
            }
        }

        @Override
        public void onComplete(FfmpegTask task) {
            try {
                // Each case moves the intermediate file (final name plus a suffix) onto the final
                // name. For example, fileName "Song", suffix "conv" and extension "mp3" move
                // "Songconv.mp3" to "Song.mp3". With an empty suffix both paths match and the move
                // is skipped.
                switch (videoderTask.getType()) {
                    case SIMPLE_HACKED_DOWNLOAD:
                        // The subtitle mix was written into the ".data" subfolder with the "sub"
                        // suffix. It is moved back onto the original download's path, so the mixed
                        // file takes the original's place.
                        LocalFile sFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation() + LocalFile.separator + ".data",
                                convertedTask.getSimpleHackedDownload().getFileName() + getSubtitleSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        LocalFile dFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        // The language code comes from the input task because convertedTask's
                        // subtitle was cleared before the job started.
                        convertedTask.getSimpleHackedDownload().getFormatInfo().setHasSubtitleStream(true);
                        if (videoderTask.getSimpleHackedDownload().getSubtitle() != null) {
                            convertedTask.getSimpleHackedDownload().getFormatInfo().setSubtitleLanguageCode(videoderTask.getSimpleHackedDownload().getSubtitle().getLanguageCode());
                        }
                        if (!sFile.getPath().equals(dFile.getPath())) {
                            sFile.moveTo(dFile, true);
                        }
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        sFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + getConversionSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        dFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        if (!sFile.getPath().equals(dFile.getPath())) {
                            sFile.moveTo(dFile, true);
                        }
                        break;
                    case HLS_TASK:
                        sFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + getHlsSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        dFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        if (!sFile.getPath().equals(dFile.getPath())) {
                            sFile.moveTo(dFile, true);
                        }
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        sFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + getMuxSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        dFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                                convertedTask.getSimpleHackedDownload().getFileName() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                        if (!sFile.getPath().equals(dFile.getPath())) {
                            sFile.moveTo(dFile, true);
                        }
                        break;
                }
                // Order matters: the file must already sit at its final name for updateOutputSize
                // to read its length, and inputs are deleted only after the move succeeded.
                setProgress(100);
                updateOutputSize();
                cleanupIntermediates();
                // Tags the final file through MetadataTagger before listeners hear of completion.
                new MetadataTagger(convertedTask).applyMetadata(context);
                dispatchEvent(ExecutorEvent.complete);
            } catch (IOException e) {
                if (isSimpleTask()) {
                    finishSimpleTask();
                } else {
                    e.printStackTrace();
                    setProgress(0);
                    ConversionError error = new ConversionError(ConversionError.ErrorType.process_error, "Could not copy back file");
                    TaskErrorMapper.setConversionError(videoderTask, error);
                    dispatchEvent(ExecutorEvent.error);
                }
            }
        }
    };

    /**
     * validateTask must run before initLegacyNaming, which dereferences the task and its sub-task.
     */
    public FFmpegExecutor(Context context, VideoderTask videoderTask, FfmpegJobListener executorListener) {
        this.context = context;
        this.videoderTask = videoderTask;
        this.executorListener = executorListener;
        cancelled = false;
        validateTask();
        initLegacyNaming();
    }

    /**
     * Returns a bitrate-like figure for the output, not a byte count. Copy formats return the
     * source audio bitrate. CBR and ABR return the requested bitrate unless it is negative. VBR
     * maps the requested quality through the library's conversion helpers. For example, mp3_cbr
     * with output bitrate -1 returns the source bitrate, and with 192 returns 192.
     */
    public static long getOutputSize(ConversionTask task) {
        AudioFormat outFormat = task.getConvertTo();
        switch (outFormat) {
            case m4a_copy:
                return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
            case mp3_copy:
                return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
            case mp3_cbr:
                // A negative output bitrate or quality means none was chosen, so the source audio
                // bitrate is used.
                if (task.getOutputBitrate() < 0) {
                    return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
                } else {
                    return task.getOutputBitrate();
                }
            case mp3_vbr:
                if (task.getOutputQuality() < 0) {
                    return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
                } else {
                    // The quality level is cast to int before mapping, so a fractional quality is
                    // truncated here.
                    return FileUtils.levelToAlpha((int) task.getOutputQuality());
                }
            case mp3_abr:
                if (task.getOutputBitrate() < 0) {
                    return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
                } else {
                    return task.getOutputBitrate();
                }
            case m4a_cbr:
                if (task.getOutputBitrate() < 0) {
                    return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
                } else {
                    return task.getOutputBitrate();
                }
            case m4a_vbr:
                if (task.getOutputQuality() < 0) {
                    return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
                } else {
                    return FileUtils.fractionToAlpha((int) task.getOutputQuality());
                }
            default:
                return task.getDownloadToConvert().getFormatInfo().getAudioBitrate();
        }
    }

    /**
     * Predicts where a conversion will write its final file without starting a job. It mirrors the
     * naming in startConversion, so changes there must be repeated here.
     */
    public static LocalFile buildConversionOutput(ConversionTask task) {
        AudioFormat outFormat = task.getConvertTo();
        long outBitrate = getOutputSize(task);
        // The title encodes the output extension, bitrate and encoding extra, which keeps
        // different conversions of the same source from sharing a name.
        String title = DownloadTaskFactory.stripConversionPath(task.getDownloadToConvert().getDownloadLocation(),
                task.getDownloadToConvert().getMedia().getTitle(),
                outFormat.getExtension(),
                outBitrate,
                outFormat.getAudioEncodingExtra());
        HackedDownload toConvert = task.getDownloadToConvert();
        // The slots that the mux builders fill with width, height, video codec, frame rate and
        // video bitrate are false, zero or null here. The audio slots take the target format's
        // codec, encoding extra and bitrate, and the extension is reused upper-cased as a label.
        FormatInfo fInfo = new FormatInfo(toConvert.getFormatInfo().getId(), toConvert.getFormatInfo().getLink(), toConvert.getMedia().getMediaId(), false, 0, 0, null,
                null, 0, 0, true, outFormat.getCodec(), outFormat.getAudioEncodingExtra(), outBitrate, false,
                0, 0, outFormat.getExtension().toUpperCase(), null, outBitrate, outFormat.getExtension(), false, null,
                outFormat.getMimeType(), toConvert.getFormatInfo().getStreamTag(), toConvert.getFormatInfo().getStreamInfo());
        // Null is passed when the source still has its default built name, and a user-chosen name
        // is carried over otherwise.
        String downloadCustomName = toConvert.getFileName().equals(toConvert.buildDefaultName()) ? null : toConvert.getFileName();
        HackedDownload hd = new HackedDownload(toConvert.getMedia(), fInfo, toConvert.getIeInfo(), toConvert.getDownloadLink(), toConvert.getHeaders(), 0, title, downloadCustomName,
                toConvert.getMaxChunksCount(), toConvert.getSubtitle(), null);
        hd.setDirectlyConverted(task.isDirectConvert());
        hd.setDownloadLinkExpirable(task.getDownloadToConvert().isDownloadLinkExpirable());
        return new LocalFile(hd.getDownloadLocation(), hd.getFileName() + "." + hd.getFormatInfo().getExtension());
    }

    /**
     * Predicts the final path of an HLS conversion. It keeps the source's format info unchanged
     * and only rebuilds the name from the stripped location.
     */
    public static LocalFile buildHlsOutput(HlsTask task) {
        String title = DownloadTaskFactory.stripHlsPath(task.getDownload().getDownloadLocation());
        HackedDownload hd = task.getDownload();
        String downloadCustomName = hd.getFileName().equals(hd.buildDefaultName()) ? null : hd.getFileName();
        HackedDownload hd2 = new HackedDownload(hd.getMedia(), hd.getFormatInfo(), hd.getIeInfo(), hd.getDownloadLink(), hd.getHeaders(), 0, title, downloadCustomName,
                hd.getMaxChunksCount(), hd.getSubtitle(), null);
        hd2.setDirectlyConverted(hd.isDirectlyConverted());
        hd2.setDownloadLinkExpirable(hd.isDownloadLinkExpirable());
        return new LocalFile(hd2.getDownloadLocation(), hd2.getFileName() + "." + hd2.getFormatInfo().getExtension());
    }

    /**
     * Predicts the final path of a mux. The format id here is the video id alone, whereas
     * rebuildForMux and startMux join the video and audio ids.
     */
    public static LocalFile buildMuxOutput(MuxingTask task) {
        String title = DownloadTaskFactory.stripMuxingPath(task.getVideoToMux().getDownloadLocation(),
                task.getVideoToMux().getMedia().getTitle(),
                task.getVideoToMux().getFormatInfo().getWidth(),
                task.getVideoToMux().getFormatInfo().getHeight());
        HackedDownload videoStream = task.getVideoToMux();
        HackedDownload audioStream = task.getAudioToMux();
        // The combined total bitrate is the video bitrate plus the audio bitrate; for example,
        // 2000 and 128 give 2128.
        FormatInfo fInfo = new FormatInfo(videoStream.getFormatInfo().getId(), videoStream.getFormatInfo().getLink(), videoStream.getMedia().getMediaId(), true, videoStream.getFormatInfo().getWidth(),
                videoStream.getFormatInfo().getHeight(), videoStream.getFormatInfo().getVideoCodec(), videoStream.getFormatInfo().getVideoEncodingExtra(), videoStream.getFormatInfo().getVideoBitrate(), videoStream.getFormatInfo().getFrameRate(),
                true, audioStream.getFormatInfo().getAudioCodec(), audioStream.getFormatInfo().getAudioEncodingExtra(), audioStream.getFormatInfo().getAudioBitrate(), false, 0, 0,
                videoStream.getFormatInfo().getLabel(), videoStream.getFormatInfo().getContainer(), videoStream.getFormatInfo().getVideoBitrate() + audioStream.getFormatInfo().getAudioBitrate(), videoStream.getFormatInfo().getExtension(), false, null, videoStream.getFormatInfo().getMimeType(),
                audioStream.getFormatInfo().getStreamTag(), audioStream.getFormatInfo().getStreamInfo());
        String downloadCustomName = videoStream.getFileName().equals(videoStream.buildDefaultName()) ? null : videoStream.getFileName();
        HackedDownload hd = new HackedDownload(videoStream.getMedia(), fInfo, videoStream.getIeInfo(), videoStream.getDownloadLink(), videoStream.getHeaders(), 0, title, downloadCustomName,
                videoStream.getMaxChunksCount(), videoStream.getSubtitle(), null);
        hd.setDownloadLinkExpirable(videoStream.isDownloadLinkExpirable());
        return new LocalFile(hd.getDownloadLocation(), hd.getFileName() + "." + hd.getFormatInfo().getExtension());
    }

    /**
     * Builds the task a finished conversion would produce, with the same format info and name
     * rules as startConversion but without touching files or running FFmpeg.
     */
    public static VideoderTask rebuildForConversion(VideoderTask vTask) {
        AudioFormat outFormat = vTask.getConversionTask().getConvertTo();
        long outBitrate = getOutputSize(vTask.getConversionTask());
        String title = DownloadTaskFactory.stripConversionPath(vTask.getConversionTask().getDownloadToConvert().getDownloadLocation(),
                vTask.getConversionTask().getDownloadToConvert().getMedia().getTitle(),
                outFormat.getExtension(),
                outBitrate,
                outFormat.getAudioEncodingExtra());
        HackedDownload toConvert = vTask.getConversionTask().getDownloadToConvert();
        FormatInfo fInfo = new FormatInfo(toConvert.getFormatInfo().getId(), toConvert.getFormatInfo().getLink(), toConvert.getMedia().getMediaId(), false, 0, 0, null,
                null, 0, 0, true, outFormat.getCodec(), outFormat.getAudioEncodingExtra(), outBitrate, false,
                0, 0, outFormat.getExtension().toUpperCase(), null, outBitrate, outFormat.getExtension(), false,
                null, outFormat.getMimeType(),
                toConvert.getFormatInfo().getStreamTag(), toConvert.getFormatInfo().getStreamInfo());
        String downloadCustomName = toConvert.getFileName().equals(toConvert.buildDefaultName()) ? null : toConvert.getFileName();
        HackedDownload hd = new HackedDownload(toConvert.getMedia(), fInfo, toConvert.getIeInfo(), toConvert.getDownloadLink(), toConvert.getHeaders(), 0, title, downloadCustomName,
                toConvert.getMaxChunksCount(), toConvert.getSubtitle(), null);
        hd.setDirectlyConverted(vTask.getConversionTask().isDirectConvert());
        hd.setDownloadLinkExpirable(vTask.getConversionTask().getDownloadToConvert().isDownloadLinkExpirable());
        return new VideoderTask(hd, vTask.getMajorChangeTimeStamp(), vTask.isAddOnPriority());
    }

    /**
     * Builds the task a finished HLS conversion would produce.
     */
    public static VideoderTask rebuildForHls(VideoderTask vTask) {
        String title = DownloadTaskFactory.stripHlsPath(vTask.getHlsTask().getDownload().getDownloadLocation());
        HackedDownload hd = vTask.getHlsTask().getDownload();
        String downloadCustomName = hd.getFileName().equals(hd.buildDefaultName()) ? null : hd.getFileName();
        HackedDownload hd2 = new HackedDownload(hd.getMedia(), hd.getFormatInfo(), hd.getIeInfo(), hd.getDownloadLink(), hd.getHeaders(), 0, title, downloadCustomName,
                hd.getMaxChunksCount(), hd.getSubtitle(), null);
        hd2.setDownloadLinkExpirable(vTask.getHlsTask().getDownload().isDownloadLinkExpirable());
        return new VideoderTask(hd2, vTask.getMajorChangeTimeStamp(), vTask.isAddOnPriority());
    }

    /**
     * Builds the task a finished mux would produce.
     */
    public static VideoderTask rebuildForMux(VideoderTask vTask) {
        String title = DownloadTaskFactory.stripMuxingPath(vTask.getMuxingTask().getVideoToMux().getDownloadLocation(),
                vTask.getMuxingTask().getVideoToMux().getMedia().getTitle(),
                vTask.getMuxingTask().getVideoToMux().getFormatInfo().getWidth(),
                vTask.getMuxingTask().getVideoToMux().getFormatInfo().getHeight());
        HackedDownload videoStream = vTask.getMuxingTask().getVideoToMux();
        HackedDownload audioStream = vTask.getMuxingTask().getAudioToMux();
        FormatInfo fInfo = new FormatInfo(videoStream.getFormatInfo().getId() + audioStream.getFormatInfo().getId(), videoStream.getFormatInfo().getLink(), videoStream.getMedia().getMediaId(), true, videoStream.getFormatInfo().getWidth(),
                videoStream.getFormatInfo().getHeight(), videoStream.getFormatInfo().getVideoCodec(), videoStream.getFormatInfo().getVideoEncodingExtra(), videoStream.getFormatInfo().getVideoBitrate(), videoStream.getFormatInfo().getFrameRate(),
                true, audioStream.getFormatInfo().getAudioCodec(), audioStream.getFormatInfo().getAudioEncodingExtra(), audioStream.getFormatInfo().getAudioBitrate(), false, 0, 0,
                videoStream.getFormatInfo().getLabel(), videoStream.getFormatInfo().getContainer(), videoStream.getFormatInfo().getVideoBitrate() + audioStream.getFormatInfo().getAudioBitrate(), videoStream.getFormatInfo().getExtension(), false, null,
                videoStream.getFormatInfo().getMimeType(), audioStream.getFormatInfo().getStreamTag(), audioStream.getFormatInfo().getStreamInfo());
        String downloadCustomName = videoStream.getFileName().equals(videoStream.buildDefaultName()) ? null : videoStream.getFileName();
        HackedDownload hd = new HackedDownload(videoStream.getMedia(), fInfo, videoStream.getIeInfo(), videoStream.getDownloadLink(), videoStream.getHeaders(), 0, title, downloadCustomName,
                videoStream.getMaxChunksCount(), videoStream.getSubtitle(), null);
        // Until the real file exists, the output's current length is estimated as the sum of the
        // two input sizes.
        hd.setChunksCurrentLengths(new long[]{videoStream.getSize() + audioStream.getSize()});
        hd.setDownloadLinkExpirable(videoStream.isDownloadLinkExpirable());
        return new VideoderTask(hd, vTask.getMajorChangeTimeStamp(), vTask.isAddOnPriority());
    }

    // On API 19-20 without legacy naming the output is written under its final name, so no suffix is used
    private String getConversionSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && !legacyNaming) {
            return "";
        } else {
            return "conv";
        }
    }

    /**
     * With legacy naming the intermediate is named like "Videohls.mp4" beside its final name
     * "Video.mp4".
     */
    private String getHlsSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && !legacyNaming) {
            return "";
        } else {
            return "hls";
        }
    }

    /**
     * The intermediate mux output takes the "mix" suffix unless the API 19-20 non-legacy case
     * applies.
     */
    private String getMuxSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && !legacyNaming) {
            return "";
        } else {
            return "mix";
        }
    }

    /**
     * Used only on simple-task paths, where legacyNaming stays true, so in practice this returns
     * "sub".
     */
    private String getSubtitleSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && !legacyNaming) {
            return "";
        } else {
            return "sub";
        }
    }

    /**
     * Rejects a null task or any type outside the four job kinds, so later type switches can
     * assume one of these four.
     */
    private void validateTask() {
        if (videoderTask == null) {
            throw new RuntimeException("FFMPEGExecutor input videoTask cannot be null");
        } else if (videoderTask.getType() == VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO
                || videoderTask.getType() == VideoderTask.TaskType.HACKED_DOWNLOAD_MUX
                || videoderTask.getType() == VideoderTask.TaskType.HLS_TASK
                || videoderTask.getType() == VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD) {
        } else {
            throw new RuntimeException("FFMPEGExecutor input videoTask type should be conversion or muxing or hls or subtitled simple hacked. Current type is :: " + videoderTask.getType().name());
        }
    }

    /**
     * A cancelled executor never restarts.
     */
    public void start() {
        if (cancelled) {
            return;
        }
        // Without the FFmpeg binary no job can run, so the task is finished or failed right away.
        if (!FfmpegHelper.isFfmpegInstalled(context)) {
            if (isSimpleTask()) {
                // convertedTask must be set before finishSimpleTask, which builds paths from it;
                // the subtitle is cleared so the completed task is the plain download.
                convertedTask = new VideoderTask(videoderTask);
                convertedTask.getSimpleHackedDownload().setSubtitle((Subtitle) null);
                finishSimpleTask();
            } else {
                // Each failing kind records its own interrupted state and a not-installed error on
                // its sub-task.
                switch (videoderTask.getType()) {
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED);
                        videoderTask.getConversionTask().setLastConversionError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.FFMPEG_BINARY_NOT_INSTALLED);
                        break;
                    case HLS_TASK:
                        videoderTask.setDetailedState(DownloadState.HLS_TASK_CONVERSION_INTERRUPTED);
                        videoderTask.getHlsTask().setLastError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.FFMPEG_BINARY_NOT_INSTALLED);
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_MUXING_INTERRUPTED);
                        videoderTask.getMuxingTask().setLastMuxingError(MuxingError.FFMPEG_BINARY_NOT_INSTALLED);
                        break;
                }
                // dispatchEvent applies markInterrupted again before calling onFailed, which is
                // harmless here.
                dispatchEvent(ExecutorEvent.error);
            }
            return;
        }
        // Cancels a job left over from an earlier start so two jobs never write the same
        // intermediate file.
        if (runningTask != null) {
            runningTask.cancel();
        }
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                startSimpleSubtitleMixing();
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                startConversion();
                break;
            case HLS_TASK:
                startHls();
                break;
            case HACKED_DOWNLOAD_MUX:
                startMux();
                break;
        }
    }

    /**
     * legacyNaming follows whether the source output file is on external storage; simple tasks are
     * not covered and keep the default true.
     */
    private void initLegacyNaming() {
        switch (videoderTask.getType()) {
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                legacyNaming = videoderTask.getConversionTask().getDownloadToConvert().getOutputFile().isExternalStorage();
                break;
            case HLS_TASK:
                legacyNaming = videoderTask.getHlsTask().getDownload().getOutputFile().isExternalStorage();
                break;
            case HACKED_DOWNLOAD_MUX:
                legacyNaming = videoderTask.getMuxingTask().getVideoToMux().getOutputFile().isExternalStorage();
                break;
        }
    }

    /**
     * Builds the converted output task, chooses encoder options from the target format and
     * preferences, and runs an AudioConvertTask on a new thread.
     */
    private void startConversion() {
        // A direct conversion must find its input file already on disk. Otherwise it fails at
        // once, and dispatchEvent marks the task interrupted.
        if (videoderTask.getConversionTask().isDirectConvert()) {
            LocalFile f = new LocalFile(videoderTask.getConversionTask().getDownloadToConvert().getDownloadLocation(),
                    videoderTask.getConversionTask().getDownloadToConvert().getFileName() + "." +
                            videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension());
            if (!f.exists() || !f.isFile()) {
                videoderTask.getConversionTask().setLastConversionError(com.welrabex.videoderbeta.taskmanager.model.error.ConversionError.INPUT_FILE_NOT_FOUND_FOR_DIRECT_CONVERSION);
                dispatchEvent(ExecutorEvent.error);
                return;
            }
        }
        // The input is the downloaded file at its location, file name and source extension.
        ConversionInput input = new ConversionInput(videoderTask.getConversionTask().getDownloadToConvert().getDownloadLocation(),
                videoderTask.getConversionTask().getDownloadToConvert().getFileName(),
                videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension(), null);
        AudioFormat outFormat = videoderTask.getConversionTask().getConvertTo();
        long outBitrate = getOutputSize(videoderTask.getConversionTask());
        String title = DownloadTaskFactory.stripConversionPath(videoderTask.getConversionTask().getDownloadToConvert().getDownloadLocation(),
                videoderTask.getConversionTask().getDownloadToConvert().getMedia().getTitle(),
                outFormat.getExtension(),
                outBitrate,
                outFormat.getAudioEncodingExtra());
        HackedDownload toConvert = videoderTask.getConversionTask().getDownloadToConvert();
        FormatInfo fInfo = new FormatInfo(toConvert.getFormatInfo().getId(), toConvert.getFormatInfo().getLink(), toConvert.getMedia().getMediaId(), false, 0, 0, null,
                null, 0, 0, true, outFormat.getCodec(), outFormat.getAudioEncodingExtra(), outBitrate, false,
                0, 0, outFormat.getExtension().toUpperCase(), null, outBitrate, outFormat.getExtension(), false,
                null, outFormat.getMimeType(),
                toConvert.getFormatInfo().getStreamTag(), toConvert.getFormatInfo().getStreamInfo());
        String downloadCustomName = toConvert.getFileName().equals(toConvert.buildDefaultName()) ? null : toConvert.getFileName();
        HackedDownload hd = new HackedDownload(toConvert.getMedia(), fInfo, toConvert.getIeInfo(), toConvert.getDownloadLink(), toConvert.getHeaders(), 0, title, downloadCustomName,
                toConvert.getMaxChunksCount(), toConvert.getSubtitle(), null);
        hd.setDirectlyConverted(videoderTask.getConversionTask().isDirectConvert());
        hd.setDownloadLinkExpirable(videoderTask.getConversionTask().getDownloadToConvert().isDownloadLinkExpirable());
        // The result task keeps the input's change timestamp and priority flag.
        convertedTask = new VideoderTask(hd, videoderTask.getMajorChangeTimeStamp(), videoderTask.isAddOnPriority());
        // The cast selects the LinkDownloadError overload for the null argument.
        convertedTask.getSimpleHackedDownload().setLastSimpleHackedError((LinkDownloadError) null);
        // The job writes to the final name plus the conversion suffix; onComplete later moves it
        // onto the plain final name.
        ConversionInput output = new ConversionInput(hd.getDownloadLocation(),
                hd.getFileName() + getConversionSuffix(),
                hd.getFormatInfo().getExtension(), null);
        // This default covers any target format that the switch below does not match. Fast
        // conversion selects the Shine options, and the Lame options are used otherwise.
        AudioOptions audioOptions = null;
        if (AppPreferences.isFastConversionEnabled()) {
            audioOptions = new AudioOptions(input, output,
                    new AudioOptions.ShineOptions(videoderTask.getConversionTask().getOutputBitrate()));
        } else {
            audioOptions = new AudioOptions(input, output,
                    new AudioOptions.LameOptions());
        }
        switch (outFormat) {
            case m4a_copy:
                // Output extension is the target format's. When it differs from the input's the
                // audio is encoded with AAC options, and when they match the copy constructor is
                // used.
                if (!input.getExtension().equals(output.getExtension())) {
                    audioOptions = new AudioOptions(input, output, new AudioOptions.AacOptions());
                } else {
                    audioOptions = new AudioOptions(input, output, true);
                }
                break;
            case mp3_copy:
                if (AppPreferences.isFastConversionEnabled()) {
                    audioOptions = new AudioOptions(input, output, new AudioOptions.ShineOptions());
                } else {
                    audioOptions = new AudioOptions(input, output, new AudioOptions.LameOptions());
                }
                break;
            case mp3_cbr:
                if (AppPreferences.isFastConversionEnabled()) {
                    audioOptions = new AudioOptions(input, output, new AudioOptions.ShineOptions(videoderTask.getConversionTask().getOutputBitrate()));
                } else {
                    audioOptions = new AudioOptions(input, output,
                            new AudioOptions.LameOptions(videoderTask.getConversionTask().getOutputBitrate(), false));
                }
                break;
            case mp3_vbr:
                if (AppPreferences.isFastConversionEnabled()) {
                    audioOptions = new AudioOptions(input, output, new AudioOptions.ShineOptions());
                } else {
                    audioOptions = new AudioOptions(input, output,
                            new AudioOptions.LameOptions((int) videoderTask.getConversionTask().getOutputQuality()));
                }
                break;
            case mp3_abr:
                if (AppPreferences.isFastConversionEnabled()) {
                    audioOptions = new AudioOptions(input, output, new AudioOptions.ShineOptions());
                } else {
                    audioOptions = new AudioOptions(input, output,
                            new AudioOptions.LameOptions(videoderTask.getConversionTask().getOutputBitrate(), true));
                }
                break;
            case m4a_cbr:
                audioOptions = new AudioOptions(input, output, new AudioOptions.AacOptions(videoderTask.getConversionTask().getOutputBitrate()));
                break;
            case m4a_vbr:
                audioOptions = new AudioOptions(input, output, new AudioOptions.AacOptions(videoderTask.getConversionTask().getOutputQuality()));
                break;
        }
        // The job runs on its own thread, so every listener callback and the file moves inside it
        // happen off the caller's thread.
        runningTask = new AudioConvertTask(context, audioOptions, FfmpegHelper.getFfmpegDir(context), true,
                taskListener,
                VideoderUtils.createConverterEventListener());
        new Thread(runningTask).start();
    }

    /**
     * Mixes the task's subtitle into its own download. The task must carry a subtitle, since its
     * extension and language code are read here.
     */
    private void startSimpleSubtitleMixing() {
        ConversionInput input = new ConversionInput(videoderTask.getSimpleHackedDownload().getDownloadLocation(),
                videoderTask.getSimpleHackedDownload().getFileName(),
                videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension(), null);
        // The subtitle file sits in the app's subtitle directory, named from the media and
        // subtitle, and its language code travels with it.
        ConversionInput subtitleOutput = new ConversionInput(DownloadTaskUtils.SubtitleHelper.getSubtitleDir(context),
                DownloadTaskUtils.SubtitleHelper.buildSubtitleFileName(
                        videoderTask.getSimpleHackedDownload().getMedia(), videoderTask.getSimpleHackedDownload().getSubtitle()),
                videoderTask.getSimpleHackedDownload().getSubtitle().getExtension(),
                videoderTask.getSimpleHackedDownload().getSubtitle().getLanguageCode()
        );
        // Writing into the ".data" subfolder keeps the partial mixed file out of the download
        // folder until onComplete moves it back.
        ConversionInput videoOutput = new ConversionInput(videoderTask.getSimpleHackedDownload().getDownloadLocation() + LocalFile.separator + ".data",
                videoderTask.getSimpleHackedDownload().getFileName() + getSubtitleSuffix(),
                videoderTask.getSimpleHackedDownload().getFormatInfo().getExtension(),
                null);
        // The result is a copy of the input task with its subtitle cleared; onComplete records the
        // subtitle as a stream in its format info instead.
        convertedTask = new VideoderTask(videoderTask);
        convertedTask.getSimpleHackedDownload().setSubtitle((Subtitle) null);
        MuxSubtitleOptions options = new MuxSubtitleOptions(input, subtitleOutput, videoOutput);
        runningTask = new MuxSubtitleTask(context, options, FfmpegHelper.getFfmpegDir(context), true, taskListener,
                VideoderUtils.createConverterEventListener()
        );
        new Thread(runningTask).start();
    }

    /**
     * Converts an HLS download through a TsToMp4Task, keeping the source's format info and
     * rebuilding only the name.
     */
    private void startHls() {
        ConversionInput input = new ConversionInput(videoderTask.getHlsTask().getDownload().getDownloadLocation(),
                videoderTask.getHlsTask().getDownload().getFileName(),
                videoderTask.getHlsTask().getDownload().getFormatInfo().getExtension(), null);
        String title = DownloadTaskFactory.stripHlsPath(videoderTask.getHlsTask().getDownload().getDownloadLocation());
        HackedDownload hd = videoderTask.getHlsTask().getDownload();
        String downloadCustomName = hd.getFileName().equals(hd.buildDefaultName()) ? null : hd.getFileName();
        HackedDownload hd2 = new HackedDownload(hd.getMedia(), hd.getFormatInfo(), hd.getIeInfo(), hd.getDownloadLink(), hd.getHeaders(), 0, title, downloadCustomName,
                hd.getMaxChunksCount(), hd.getSubtitle(), null);
        hd2.setDownloadLinkExpirable(videoderTask.getHlsTask().getDownload().isDownloadLinkExpirable());
        convertedTask = new VideoderTask(hd2, videoderTask.getMajorChangeTimeStamp(), videoderTask.isAddOnPriority());
        // The result starts with no stored download error.
        convertedTask.getSimpleHackedDownload().setLastSimpleHackedError((LinkDownloadError) null);
        // Output shares the source's extension, so the "hls" suffix separates the intermediate
        // from its final name.
        ConversionInput output = new ConversionInput(hd2.getDownloadLocation(),
                hd2.getFileName() + getHlsSuffix(),
                hd2.getFormatInfo().getExtension(), null);
        TsToMp4Options options = new TsToMp4Options(input, output);
        runningTask = new TsToMp4Task(context, options, FfmpegHelper.getFfmpegDir(context), true, taskListener,
                VideoderUtils.createConverterEventListener()
        );
        new Thread(runningTask).start();
    }

    /**
     * Muxes the video and audio downloads into one file named after the video. The format info
     * combines both streams and keeps the video's subtitle flag and language code.
     */
    private void startMux() {
        ConversionInput videoInput = new ConversionInput(videoderTask.getMuxingTask().getVideoToMux().getDownloadLocation(),
                videoderTask.getMuxingTask().getVideoToMux().getFileName(),
                videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getExtension(), null);
        ConversionInput audioInput = new ConversionInput(videoderTask.getMuxingTask().getAudioToMux().getDownloadLocation(),
                videoderTask.getMuxingTask().getAudioToMux().getFileName(),
                videoderTask.getMuxingTask().getAudioToMux().getFormatInfo().getExtension(), null);
        String title = DownloadTaskFactory.stripMuxingPath(videoderTask.getMuxingTask().getVideoToMux().getDownloadLocation(),
                videoderTask.getMuxingTask().getVideoToMux().getMedia().getTitle(),
                videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getWidth(),
                videoderTask.getMuxingTask().getVideoToMux().getFormatInfo().getHeight());

        HackedDownload videoStream = videoderTask.getMuxingTask().getVideoToMux();
        HackedDownload audioStream = videoderTask.getMuxingTask().getAudioToMux();
        // The format id joins the video and audio ids, so each pairing of streams gets its own id.
        FormatInfo fInfo = new FormatInfo(videoStream.getFormatInfo().getId() + audioStream.getFormatInfo().getId(), videoStream.getFormatInfo().getLink(), videoStream.getMedia().getMediaId(), true, videoStream.getFormatInfo().getWidth(),
                videoStream.getFormatInfo().getHeight(), videoStream.getFormatInfo().getVideoCodec(), videoStream.getFormatInfo().getVideoEncodingExtra(), videoStream.getFormatInfo().getVideoBitrate(), videoStream.getFormatInfo().getFrameRate(),
                true, audioStream.getFormatInfo().getAudioCodec(), audioStream.getFormatInfo().getAudioEncodingExtra(), audioStream.getFormatInfo().getAudioBitrate(), false, 0, 0,
                videoStream.getFormatInfo().getLabel(), videoStream.getFormatInfo().getContainer(), videoStream.getFormatInfo().getVideoBitrate() + audioStream.getFormatInfo().getAudioBitrate(), videoStream.getFormatInfo().getExtension(), videoStream.getFormatInfo().hasSubtitleStream(), videoStream.getFormatInfo().getSubtitleLanguageCode(), videoStream.getFormatInfo().getMimeType(),
                audioStream.getFormatInfo().getStreamTag(), audioStream.getFormatInfo().getStreamInfo());
        String downloadCustomName = videoStream.getFileName().equals(videoStream.buildDefaultName()) ? null : videoStream.getFileName();
        HackedDownload hd = new HackedDownload(videoStream.getMedia(), fInfo, videoStream.getIeInfo(), videoStream.getDownloadLink(), videoStream.getHeaders(), 0, title, downloadCustomName,
                videoStream.getMaxChunksCount(), videoStream.getSubtitle(), null);
        // Provisional size; updateOutputSize replaces it with the real file length after
        // completion.
        hd.setChunksCurrentLengths(new long[]{videoStream.getSize() + audioStream.getSize()});
        hd.setDownloadLinkExpirable(videoStream.isDownloadLinkExpirable());
        convertedTask = new VideoderTask(hd, videoderTask.getMajorChangeTimeStamp(), videoderTask.isAddOnPriority());
        convertedTask.getSimpleHackedDownload().setLastSimpleHackedError((LinkDownloadError) null);
        ConversionInput output = new ConversionInput(hd.getDownloadLocation(),
                hd.getFileName() + getMuxSuffix(),
                hd.getFormatInfo().getExtension(), null);
        // The last argument tells the mux job whether the audio stream comes from an HLS
        // container.
        MuxAudioVideoOptions options = new MuxAudioVideoOptions(videoInput, audioInput, output, true, null, null,
                isHlsFormat(audioStream.getFormatInfo())
        );
        runningTask = new MuxAudioVideoTask(context, options, FfmpegHelper.getFfmpegDir(context), true, taskListener, VideoderUtils.createConverterEventListener());
        new Thread(runningTask).start();
    }

    /**
     * True when the container name is present and contains "hls" in any case; for example, "HLS"
     * and "m3u8-hls" match and "mp4" does not. The blank check runs first so toLowerCase is never
     * called on a missing value.
     */
    private boolean isHlsFormat(FormatInfo formatInfo) {
        String container = formatInfo.getContainer();
        if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{container}) && container.toLowerCase().contains("hls")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches only a conversion whose source extension contains "m4a" and whose target is
     * m4a_copy; onError uses it to fall back to a plain move.
     */
    private boolean isM4aCopy() {
        return videoderTask.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO) &&
                videoderTask.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension().contains("m4a") &&
                videoderTask.getConversionTask().getConvertTo().equals(AudioFormat.m4a_copy)
                ;
    }

    /**
     * Completes a simple task without its subtitle. It deletes the subtitle file and any partial
     * mix in ".data", then reports completion. Any exception is logged and completion is still
     * reported.
     */
    private void finishSimpleTask() {
        try {
            LocalFile sFile = DownloadTaskUtils.SubtitleHelper.getSubtitleFile(videoderTask, context);
            sFile.delete();
            sFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation() + LocalFile.separator + ".data",
                    convertedTask.getSimpleHackedDownload().getFileName() + getSubtitleSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
            sFile.delete();
            setProgress(100);
            updateOutputSize();
            cleanupIntermediates();
            dispatchEvent(ExecutorEvent.complete);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        dispatchEvent(ExecutorEvent.complete);
    }

    private void copyConvertedAudio() {
        try {
            // Source is the downloaded file; destination is the converted task's final name, so
            // the result takes the place FFmpeg output would have.
            LocalFile sFile = videoderTask.getConversionTask().getDownloadToConvert().getOutputFile();
            LocalFile dFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                    convertedTask.getSimpleHackedDownload().getFileName() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
            // Sets the running state and reports once before the move so listeners see the copy
            // phase start.
            videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING);
            reportProgressThrottled();
            if (!sFile.getPath().equals(dFile.getPath())) {
                // Move progress is shown as conversion progress with the copy flag set, throttled
                // like FFmpeg progress.
                sFile.moveTo(dFile, true, new LocalFile.ProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        videoderTask.getConversionTask().setCopyingForSDCardWorkaround(true);
                        videoderTask.getConversionTask().setProgress(percent);
                        videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING);
                        reportProgressThrottled();
                    }
                });
            }
            setProgress(100);
            updateOutputSize();
            cleanupIntermediates();
            new MetadataTagger(convertedTask).applyMetadata(context);
            dispatchEvent(ExecutorEvent.complete);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            setProgress(0);
            markInterrupted();
            // The reported error is the failed FFmpeg job's result, not the move's exception.
            ConversionError error = runningTask.getResult();
            TaskErrorMapper.setConversionError(videoderTask, error);
            dispatchEvent(ExecutorEvent.error);
        }
    }

    private boolean isSimpleTask() {
        return videoderTask.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD);
    }

    /**
     * Forwards at most one progress event per 250 ms. For example, calls at 1000, 1100 and 1300 ms
     * forward at 1000 and 1300 only, since 1100 is just 100 ms after the last.
     */
    private void reportProgressThrottled() {
        if (System.currentTimeMillis() - lastProgressTime > 250) {
            lastProgressTime = System.currentTimeMillis();
            dispatchEvent(ExecutorEvent.progress);
        }
    }

    /**
     * Runs only after success and removes the inputs. For a conversion, the source file and its
     * download location are deleted unless that is the default download location, and a direct
     * conversion keeps its input. For a mux, both streams and the video's download location are
     * deleted. For HLS, the source file is deleted.
     */
    private void cleanupIntermediates() {
        // A simple task deletes its subtitle file; the null check allows for no file being
        // returned.
        LocalFile file;
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                file = DownloadTaskUtils.SubtitleHelper.getSubtitleFile(videoderTask, context);
                if (file != null) {
                    file.delete();
                }
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                // A direct conversion keeps its input; otherwise the source file and then its
                // folder are removed, but never when the folder is the default download location.
                if (!videoderTask.getConversionTask().isDirectConvert()) {
                    file = new LocalFile(videoderTask.getConversionTask().getDownloadToConvert().getDownloadLocation());
                    if (!file.getPath().equals(AppPreferences.getDefaultDownloadLocation())) {
                        videoderTask.getConversionTask().getDownloadToConvert().getOutputFile().delete();
                        file.delete();
                    }
                }
                break;
            case HLS_TASK:
                videoderTask.getHlsTask().getDownload().getOutputFile().delete();
                break;
            case HACKED_DOWNLOAD_MUX:
                // The video's folder is deleted after both stream files inside it are gone.
                file = new LocalFile(videoderTask.getMuxingTask().getVideoToMux().getDownloadLocation());
                videoderTask.getMuxingTask().getVideoToMux().getOutputFile().delete();
                videoderTask.getMuxingTask().getAudioToMux().getOutputFile().delete();
                file.delete();
                break;
        }
    }

    /**
     * First marks the task running and clears its copy flag. If the parser reports success, it
     * then sets the flag again and stores the parser's percent as the copy phase's progress.
     */
    private void applyResult(ConversionResult result) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_RUNNING);
                videoderTask.getSimpleHackedDownload().setCopyingForSDCardWorkaround(false);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING);
                videoderTask.getConversionTask().setCopyingForSDCardWorkaround(false);
                break;
            case HLS_TASK:
                videoderTask.setDetailedState(DownloadState.HLS_TASK_CONVERSION_RUNNING);
                videoderTask.getHlsTask().setCopyingForSDCardWorkaround(false);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_MUXING_RUNNING);
                videoderTask.getMuxingTask().setCopyingForSDCardWorkaround(false);
                break;
        }
        // For simple tasks the percent goes to a separate copy-progress field rather than the
        // subtitle-mixing progress.
        if (result.isSuccessful()) {
            switch (videoderTask.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    videoderTask.getSimpleHackedDownload().setCopyingForSDCardWorkaround(true);
                    videoderTask.getSimpleHackedDownload().setCopyingForSDCardWorkaroundProgress(result.getPercent());
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    videoderTask.getConversionTask().setCopyingForSDCardWorkaround(true);
                    videoderTask.getConversionTask().setProgress(result.getPercent());
                    break;
                case HLS_TASK:
                    videoderTask.getHlsTask().setCopyingForSDCardWorkaround(true);
                    videoderTask.getHlsTask().setProgress(result.getPercent());
                    break;
                case HACKED_DOWNLOAD_MUX:
                    videoderTask.getMuxingTask().setCopyingForSDCardWorkaround(true);
                    videoderTask.getMuxingTask().setProgress(result.getPercent());
                    break;
            }
        }
    }

    /**
     * Sets the interrupted detailed state matching the input task's kind; it is called both on
     * failure and from dispatchEvent's error path.
     */
    private void markInterrupted() {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED);
                break;
            case HLS_TASK:
                videoderTask.setDetailedState(DownloadState.HLS_TASK_CONVERSION_INTERRUPTED);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_MUXING_INTERRUPTED);
                break;
        }
    }

    /**
     * Every kind ends as a completed simple download, because convertedTask always holds a simple
     * download; convertedTask must be non-null here.
     */
    private void markComplete() {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                convertedTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                convertedTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                break;
            case HLS_TASK:
                convertedTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                break;
            case HACKED_DOWNLOAD_MUX:
                convertedTask.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                break;
        }
    }

    /**
     * Routes a percentage (0 to 100) to whichever sub-task tracks progress for this kind.
     */
    private void setProgress(int percent) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.getSimpleHackedDownload().setSubtitleMixingProgress(percent);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                videoderTask.getConversionTask().setProgress(percent);
                break;
            case HLS_TASK:
                videoderTask.getHlsTask().setProgress(percent);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.getMuxingTask().setProgress(percent);
                break;
        }
    }

    /**
     * Sets the result's size from the final file when it exists. Otherwise it falls back to the
     * input size, which for a mux is the sum of both streams; for example, 30 MB of video and 5 MB
     * of audio give 35 MB.
     */
    private void updateOutputSize() {
        long inSize = 0;
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                inSize = videoderTask.getSimpleHackedDownload().getSize();
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                inSize = videoderTask.getConversionTask().getDownloadToConvert().getSize();
                break;
            case HLS_TASK:
                inSize = videoderTask.getHlsTask().getDownload().getSize();
                break;
            case HACKED_DOWNLOAD_MUX:
                inSize = videoderTask.getMuxingTask().getVideoToMux().getSize() +
                        videoderTask.getMuxingTask().getAudioToMux().getSize();
                break;
        }
        // The final path is rebuilt from convertedTask, so this must run after the intermediate
        // has been moved to it.
        LocalFile outFile = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                convertedTask.getSimpleHackedDownload().getFileName() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
        if (outFile.exists() && outFile.isFile()) {
            inSize = outFile.length();
        }
        // Size, current chunk lengths and chunk sizes all become the same single value, so the
        // result reads as one fully downloaded chunk.
        convertedTask.getSimpleHackedDownload().setSize(inSize);
        convertedTask.getSimpleHackedDownload().setChunksCurrentLengths(new long[]{inSize});
        convertedTask.getSimpleHackedDownload().setChunksSizes(new long[]{inSize});
    }

    /**
     * Stops the job and deletes its intermediate file without blocking the caller. No completion
     * or error event follows, because the flag is set first.
     */
    public void cancel() {
        cancelled = true;
        if (runningTask != null) {
            runningTask.cancel();
        }
        final List<LocalFile> files = new ArrayList<>();
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                LocalFile f = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation() + LocalFile.separator + ".data",
                        convertedTask.getSimpleHackedDownload().getFileName() + getSubtitleSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                files.add(f);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                // With an empty suffix the intermediate path is the final output path, so nothing
                // is queued for deletion.
                if (getConversionSuffix().length() > 0) {
                    f = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                            convertedTask.getSimpleHackedDownload().getFileName() + getConversionSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                    files.add(f);
                }
                break;
            case HLS_TASK:
                if (getHlsSuffix().length() > 0) {
                    f = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                            convertedTask.getSimpleHackedDownload().getFileName() + getHlsSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                    files.add(f);
                }
                break;
            case HACKED_DOWNLOAD_MUX:
                if (getMuxSuffix().length() > 0) {
                    f = new LocalFile(convertedTask.getSimpleHackedDownload().getDownloadLocation(),
                            convertedTask.getSimpleHackedDownload().getFileName() + getMuxSuffix() + "." + convertedTask.getSimpleHackedDownload().getFormatInfo().getExtension());
                    files.add(f);
                }
                break;
        }
        // Deletion runs on a background thread and any exception there is swallowed.
        if (files.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        for (LocalFile f : files) {
                            f.delete();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }.start();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Drops every event after cancel or when no listener was given. Complete and error first
     * update detailed state, and complete sets it on convertedTask.
     */
    private void dispatchEvent(ExecutorEvent event) {
        if (cancelled || executorListener == null) {
            return;
        }
        switch (event) {
            case start:
                executorListener.onQueued(this);
                break;
            case progress:
                executorListener.onStarted(this);
                break;
            case complete:
                markComplete();
                executorListener.onCompleted(this);
                break;
            case error:
                markInterrupted();
                executorListener.onFailed(this);
                break;
        }
    }

    /**
     * Returns the input task, which holds the progress, state and errors written during the job.
     */
    public VideoderTask getTask() {
        return videoderTask;
    }

    /**
     * Returns a new task built from convertedTask, so callers get their own object instead of the
     * executor's working one; it needs convertedTask to be set.
     */
    public VideoderTask getTaskCopy() {
        return new VideoderTask(convertedTask);
    }

}
