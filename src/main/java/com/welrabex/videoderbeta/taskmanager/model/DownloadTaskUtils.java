/*
 * Gives one place to read and change the parts of a task whose layout depends on its type: each
 * helper switches on the task type and reaches into the matching sub-download (the single
 * download, the download being converted, the HLS download, or the video and audio halves of a
 * mux). Callers therefore need not know which part holds the media, format, headers, link or
 * subtitle. The class also works out resume and waiting states by comparing the bytes held in the
 * chunks with the expected size, and sorts states into running, completed and interrupted. It
 * deletes downloaded files and stored download records, and filters task lists so one task remains
 * per resolution, frame rate and language. Instance methods run on the shared instance from
 * getInstance, whose lock guards the byte summing, and the delete and remove methods return that
 * instance so calls can be chained.
 */
package com.welrabex.videoderbeta.taskmanager.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;

import com.telvatec.database.TaskStore;
import com.telvatec.model.DownloadTask;
import com.telvatec.model.FileChunk;

import com.evrolix.hlsdownloader.database.DownloadTaskDao;
import com.evrolix.hlsdownloader.model.DownloadItem;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Header;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility object to take care of peculiarities between the different types of download tasks. Use this
 * class when deleting files, retrieving fields and such.
 */

public class DownloadTaskUtils {

    /**
     * The one shared instance, created by getInstance on its first call and returned on each later
     * call.
     */
    private static DownloadTaskUtils instance;
    /**
     * Guards total and index, which accumulateLength reuses as scratch space on every call, so two
     * callers summing at the same time on the shared instance do not overwrite each other's
     * running sum.
     */
    private final Object lock = new Object();
    /**
     * Running sum and loop position of the latest accumulateLength call; they only mean something
     * inside that method's lock.
     */
    private long total;
    private int index;

    /**
     * Returns the shared instance, creating it on the first call; the state, classification and
     * delete methods are called on it.
     */
    public static DownloadTaskUtils getInstance(){
        if(instance == null)
            instance = new DownloadTaskUtils();
        return instance;
    }

    /**
     * Same as the two-argument form with fps 0, so no frame rate suffix is added; for example 720
     * gives "720p HD".
     */
    public static String getResolutionLabel(int height){
        return getResolutionLabel(height, 0);
    }

    /**
     * Maps a pixel height to a quality label using open bands (both ends excluded) and appends "
     * <fps>fps" when fps is positive. For example height 1080 with fps 60 gives "1080p HD 60fps",
     * and 1280 gives "1440p HD". A height on a band edge or in a gap between bands, such as 1150,
     * 600 or 3700, or any height of 10 or less, falls through to the plain form.
     */
    public static String getResolutionLabel(int height, int fps){
        if (height < 5200 && height > 3900){
            return "4320p - 8K" + (fps > 0 ? " " + fps + "fps" : "");
        }else if (height < 3500 && height > 2000){
            return "2160p - 4K" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 1800 && height > 1150) {
            return "1440p HD" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 1150 && height > 900) {
            return "1080p HD" + (fps > 0 ? " " + fps + "fps" : "");

        } else if (height < 900 && height > 600) {
            return "720p HD" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 600 && height > 500) {
            return "540p" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 500 && height > 400) {
            return "480p" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 400 && height > 300) {
            return "360p" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 300 && height > 210) {
            return "240p" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 210 && height > 160) {
            return "180p" + (fps > 0 ? " " + fps + "fps" : "");
        } else if (height < 160 && height > 10) {
            return "144p" + (fps > 0 ? " " + fps + "fps" : "");
        }
        // The fallback ignores fps, so a 3700-pixel stream at 60 fps is labelled "3700p".
        return String.valueOf(height) + "p";
    }


    /**
     * Returns the media from the part that holds it for the task's type; preferred downloads also
     * supply media here, unlike in the IE info, format and header getters. General downloads and a
     * null task give null.
     */
    @Nullable
    public static Media getMedia(VideoderTask task) {
        if(task != null){
            switch(task.getType()){
                case PREFERRED_HACKED_DOWNLOAD:
                    return task.getPreferredDownload().getMedia();
                case SIMPLE_HACKED_DOWNLOAD:
                    return task.getSimpleHackedDownload().getMedia();
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    return task.getConversionTask().getDownloadToConvert().getMedia();
                case HLS_TASK:
                    return task.getHlsTask().getDownload().getMedia();
                case HACKED_DOWNLOAD_MUX:
                    return task.getMuxingTask().getVideoToMux().getMedia();
                case GENERAL_DOWNLOAD:
                    break;
            }
        }
        return null;
    }

    /**
     * Reads the IE info from the same part as getMedia; preferred downloads have no case here and,
     * like general downloads and a null task, give null.
     */
    @Nullable
    public static IEInfo getIeInfo(VideoderTask task){
        if(task != null){
            switch(task.getType()){
                case SIMPLE_HACKED_DOWNLOAD:
                    return task.getSimpleHackedDownload().getIeInfo();
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    return task.getConversionTask().getDownloadToConvert().getIeInfo();
                case HLS_TASK:
                    return task.getHlsTask().getDownload().getIeInfo();
                // For a mux task only the video half is read; the audio half's IE info is never
                // returned.
                case HACKED_DOWNLOAD_MUX:
                    return task.getMuxingTask().getVideoToMux().getIeInfo();
                case GENERAL_DOWNLOAD:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns the format details from the same part as getIeInfo, or null for a null task or a
     * preferred or general download. removeDuplicateTasks reads fields from this result without a
     * check, so every task passed there must give a non-null value.
     */
    public static FormatInfo getFormatInfo(VideoderTask task){
        if(task != null){
            switch(task.getType()){
                case SIMPLE_HACKED_DOWNLOAD:
                    return task.getSimpleHackedDownload().getFormatInfo();
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    return task.getConversionTask().getDownloadToConvert().getFormatInfo();
                case HLS_TASK:
                    return task.getHlsTask().getDownload().getFormatInfo();
                case HACKED_DOWNLOAD_MUX:
                    return task.getMuxingTask().getVideoToMux().getFormatInfo();
                case GENERAL_DOWNLOAD:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns the header list from the same part as getFormatInfo; null comes back for a null task
     * or a preferred or general download, and otherwise whatever the part itself holds.
     */
    public static List<Header> getHeaders(VideoderTask task){
        if(task != null){
            switch(task.getType()){
                case SIMPLE_HACKED_DOWNLOAD:
                    return task.getSimpleHackedDownload().getHeaders();
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    return task.getConversionTask().getDownloadToConvert().getHeaders();
                case HLS_TASK:
                    return task.getHlsTask().getDownload().getHeaders();
                case HACKED_DOWNLOAD_MUX:
                    return task.getMuxingTask().getVideoToMux().getHeaders();
                case GENERAL_DOWNLOAD:
                    break;
            }
        }
        return null;
    }

    /**
     * Sums the bytes written so far across all chunks, and an empty array gives 0; for example
     * lengths {600, 400} give 1000. The sum is built in the shared fields under the lock and
     * returned before the lock is released, so each caller gets the sum from its own call.
     */
    private long accumulateLength(long[] progress){
        synchronized (lock){
            total = 0;

            for(index = 0; index < progress.length; index++){
                total+=progress[index];
            }

            return total;
        }
    }

    /**
     * Picks the state to record for a task that stopped, based on how far its download got. A
     * download counts as finished when its expected size is positive, it has at least one chunk
     * length, those lengths add up to at least the size, and it has at most one chunk entry. A
     * finished download moves the task to its next stage (complete, conversion or muxing), and
     * anything else is reported as interrupted during download. Preferred downloads always report
     * interrupted link generation, and the task must not be null since its type is read directly.
     */
    public DownloadState getInterruptedState(final VideoderTask task){
        // Returned unchanged only when the type matches none of the cases below.
        DownloadState state = DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED;
        switch(task.getType()){
            case PREFERRED_HACKED_DOWNLOAD:
                state = DownloadState.PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED;
                break;
            case SIMPLE_HACKED_DOWNLOAD:{
                // Here the single-chunk test reads getChunksSizes while the byte sum reads
                // getChunksCurrentLengths; size 1000 with current lengths {1000} and one chunk
                // size counts as complete, and a size of 0 always counts as interrupted.
                if(task.getSimpleHackedDownload().getSize() > 0 && task.getSimpleHackedDownload().getChunksCurrentLengths() != null && task.getSimpleHackedDownload().getChunksCurrentLengths().length != 0 && accumulateLength(task.getSimpleHackedDownload().getChunksCurrentLengths()) >= task.getSimpleHackedDownload().getSize()
                        && task.getSimpleHackedDownload().getChunksSizes().length <= 1){
                    state = DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE;
                }else{
                    state = DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED;
                }
                break;
            }
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:{
                ConversionTask conversionTask = task.getConversionTask();
                // A fully downloaded file resumes at the conversion step instead of downloading
                // again. Here the at-most-one test reads the current-lengths array itself, so
                // lengths {600, 400} for size 1000 report an interrupted download even though the
                // bytes add up.
                if(conversionTask.getDownloadToConvert().getSize() > 0 && conversionTask.getDownloadToConvert().getChunksCurrentLengths() != null
                        && conversionTask.getDownloadToConvert().getChunksCurrentLengths().length != 0
                        && accumulateLength(conversionTask.getDownloadToConvert().getChunksCurrentLengths()) >= conversionTask.getDownloadToConvert().getSize()
                        && conversionTask.getDownloadToConvert().getChunksCurrentLengths().length <= 1){
                    state = DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED;
                }else{
                    state = DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED;
                }
                break;
            }
            case HLS_TASK:{
                HlsTask hlsTask = task.getHlsTask();
                // Same rule applied to the HLS download: a complete single-chunk download resumes
                // at the conversion step.
                if(hlsTask.getDownload().getSize() > 0 && hlsTask.getDownload().getChunksCurrentLengths() != null
                        && hlsTask.getDownload().getChunksCurrentLengths().length != 0
                        && accumulateLength(hlsTask.getDownload().getChunksCurrentLengths()) >= hlsTask.getDownload().getSize()
                        && hlsTask.getDownload().getChunksCurrentLengths().length <= 1){
                    state = DownloadState.HLS_TASK_CONVERSION_INTERRUPTED;
                }else{
                    state = DownloadState.HLS_TASK_DOWNLOAD_INTERRUPTED;
                }
                break;
            }
            case HACKED_DOWNLOAD_MUX:{
                MuxingTask muxingTask = task.getMuxingTask();
                boolean isVideoDownloadInComplete, isAudioDownloadInComplete;
                // Both halves are tested with the same finished rule; the flags hold its negation,
                // so true means that half still needs downloading.
                isVideoDownloadInComplete = !(muxingTask.getVideoToMux().getSize() > 0
                                                && muxingTask.getVideoToMux().getChunksCurrentLengths() != null
                                                && muxingTask.getVideoToMux().getChunksCurrentLengths().length != 0
                                                && accumulateLength(muxingTask.getVideoToMux().getChunksCurrentLengths()) >= muxingTask.getVideoToMux().getSize()
                                                && muxingTask.getVideoToMux().getChunksCurrentLengths().length <= 1);
                isAudioDownloadInComplete = !(muxingTask.getAudioToMux().getSize() > 0
                                                && muxingTask.getAudioToMux().getChunksCurrentLengths() != null
                                                && muxingTask.getAudioToMux().getChunksCurrentLengths().length != 0
                                                && accumulateLength(muxingTask.getAudioToMux().getChunksCurrentLengths()) >= muxingTask.getAudioToMux().getSize()
                                                && muxingTask.getAudioToMux().getChunksCurrentLengths().length <= 1);
                // The video half is checked first, so when both halves are unfinished the video
                // download is reported; muxing is reported only once both halves are complete.
                if(isVideoDownloadInComplete){
                    state = DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED;
                }else if(isAudioDownloadInComplete){
                    state = DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED;
                }else{
                    state = DownloadState.DOWNLOAD_AND_MUX_MUXING_INTERRUPTED;
                }
                break;
            }
            case GENERAL_DOWNLOAD:{
                // Same rule as the single download, again reading getChunksSizes for the chunk
                // count; a finished general download is marked complete outright because it has no
                // later stage.
                if(task.getGeneralDownload().getSize() > 0 && task.getGeneralDownload().getChunksCurrentLengths() != null
                        && task.getGeneralDownload().getChunksCurrentLengths().length != 0
                        && accumulateLength(task.getGeneralDownload().getChunksCurrentLengths()) >= task.getGeneralDownload().getSize()
                        && task.getGeneralDownload().getChunksSizes().length <= 1){
                    state = DownloadState.GENERAL_DOWNLOAD_COMPLETE;
                }else{
                    state = DownloadState.GENERAL_DOWNLOAD_INTERRUPTED;
                }
                break;
            }
        }

        return state;
    }

    /**
     * Picks the queued state for a task about to be resumed. Simple, preferred and general
     * downloads get a fixed state. Convert and HLS tasks whose download already meets the finished
     * rule of getInterruptedState wait for ffmpeg, and all others go to refreshing links. The task
     * must not be null.
     */
    public DownloadState getWaitingState(final VideoderTask task){
        DownloadState state = DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN;
        switch(task.getType()){
            case PREFERRED_HACKED_DOWNLOAD:
                state = DownloadState.PREFERRED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN;
                break;
            case SIMPLE_HACKED_DOWNLOAD:{
                state = DownloadState.SIMPLE_HACKED_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS;
                break;
            }
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:{
                ConversionTask conversionTask = task.getConversionTask();
                // This condition is the finished rule of getInterruptedState negated term by term,
                // so it holds when any single term fails: a size that is not positive, no lengths,
                // a short sum, or more than one entry.
                if(conversionTask.getDownloadToConvert().getSize() <= 0 || conversionTask.getDownloadToConvert().getChunksCurrentLengths() == null
                        || conversionTask.getDownloadToConvert().getChunksCurrentLengths().length == 0
                        || accumulateLength(conversionTask.getDownloadToConvert().getChunksCurrentLengths()) < conversionTask.getDownloadToConvert().getSize()
                        || conversionTask.getDownloadToConvert().getChunksCurrentLengths().length > 1){
                    state = DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS;
                }else{
                    state = DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_FFMPEG;
                }
                break;
            }
            case HLS_TASK:{
                HlsTask hlsTask = task.getHlsTask();
                if(hlsTask.getDownload().getSize() <= 0 || hlsTask.getDownload().getChunksCurrentLengths() == null
                        || hlsTask.getDownload().getChunksCurrentLengths().length == 0
                        || accumulateLength(hlsTask.getDownload().getChunksCurrentLengths()) < hlsTask.getDownload().getSize()
                        || hlsTask.getDownload().getChunksCurrentLengths().length > 1){
                    state = DownloadState.HLS_TASK_REFRESHING_DOWNLOAD_LINKS;
                }else{
                    state = DownloadState.HLS_TASK_WAITING_FOR_FFMPEG;
                }
                break;
            }
            case HACKED_DOWNLOAD_MUX:{
                // Preset to the link-refresher state, which both unfinished branches below also
                // assign; only two complete halves move the task to waiting for ffmpeg.
                state = DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN;
                MuxingTask muxingTask = task.getMuxingTask();
                boolean isVideoDownloadInComplete, isAudioDownloadInComplete;
                isVideoDownloadInComplete = !(muxingTask.getVideoToMux().getSize() > 0
                                                && muxingTask.getVideoToMux().getChunksCurrentLengths() != null
                                                && muxingTask.getVideoToMux().getChunksCurrentLengths().length != 0
                                                && accumulateLength(muxingTask.getVideoToMux().getChunksCurrentLengths()) >= muxingTask.getVideoToMux().getSize()
                                                && muxingTask.getVideoToMux().getChunksCurrentLengths().length <= 1);
                isAudioDownloadInComplete = !(muxingTask.getAudioToMux().getSize() > 0
                                                && muxingTask.getAudioToMux().getChunksCurrentLengths() != null
                                                && muxingTask.getAudioToMux().getChunksCurrentLengths().length != 0
                                                && accumulateLength(muxingTask.getAudioToMux().getChunksCurrentLengths()) >= muxingTask.getAudioToMux().getSize()
                                                && muxingTask.getAudioToMux().getChunksCurrentLengths().length <= 1);
                if(isVideoDownloadInComplete){
                    state = DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN;
                }else if(isAudioDownloadInComplete){
                    state = DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN;
                }else{
                    state = DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_FFMPEG;
                }
                break;
            }
            case GENERAL_DOWNLOAD:{
                // General downloads wait for a download slot however far they got.
                state = DownloadState.GENERAL_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN;
                break;
            }
        }

        return state;
    }

    /**
     * Returns if the given download state represents a running task.
     */
    public boolean isRunning(DownloadState state){
        // Queued states (waiting for a turn, for link refresh, for ffmpeg or for the audio plugin)
        // and link refreshing count as running alongside active downloading, conversion and
        // muxing, so a task counts as running from the moment it is queued. The state must be
        // non-null because equals is called on it.
        return state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_RUNNING)
                || state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN)
                || state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN)
                || state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS)
                || state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_RUNNING)
                || state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)
                || state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_FFMPEG)
                || state.equals(DownloadState.GENERAL_DOWNLOAD_RUNNING)
                || state.equals(DownloadState.GENERAL_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_RUNNING)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_FFMPEG)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)
                || state.equals(DownloadState.HLS_TASK_DOWNLOAD_RUNNING)
                || state.equals(DownloadState.HLS_TASK_WAITING_FOR_DOWNLOAD_TURN)
                || state.equals(DownloadState.HLS_TASK_WAITING_FOR_LINK_REFRESHER_TURN)
                || state.equals(DownloadState.HLS_TASK_REFRESHING_DOWNLOAD_LINKS)
                || state.equals(DownloadState.HLS_TASK_CONVERSION_RUNNING)
                || state.equals(DownloadState.HLS_TASK_WAITING_FOR_FFMPEG)
                || state.equals(DownloadState.HLS_TASK_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_RUNNING)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_RUNNING)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_DOWNLOAD_TURN)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_REFRESHING_DOWNLOAD_LINKS)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_MUXING_RUNNING)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_FFMPEG)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION)
                || state.equals(DownloadState.PREFERRED_DOWNLOAD_GENERATING_LINKS)
                || state.equals(DownloadState.PREFERRED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN);
    }

    /**
     * Only the end states of the two download types with no later stage match; no convert, HLS,
     * mux or preferred state passes here. A null state throws because equals is called on it.
     */
    public boolean isCompleted(DownloadState state){
        return state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE)
                || state.equals(DownloadState.GENERAL_DOWNLOAD_COMPLETE);
    }

    /**
     * Returns if the given download state represents an interrupted task.
     */
    public boolean isInterrupted(DownloadState state){
        // Covers each interrupted state that getInterruptedState can return; its complete results
        // are matched by isCompleted instead.
        return state.equals(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED)
                || state.equals(DownloadState.GENERAL_DOWNLOAD_INTERRUPTED)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED)
                || state.equals(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED)
                || state.equals(DownloadState.HLS_TASK_DOWNLOAD_INTERRUPTED)
                || state.equals(DownloadState.HLS_TASK_CONVERSION_INTERRUPTED)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED)
                || state.equals(DownloadState.DOWNLOAD_AND_MUX_MUXING_INTERRUPTED)
                || state.equals(DownloadState.PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED);
    }

    /**
     * Reports whether the last recorded error for the task's type is that type's no-internet
     * value; each type keeps its error in its own field, and HLS tasks share the conversion error
     * type. Errors are compared by identity with ==, and a null task gives false.
     */
    public boolean hasNoInternet(VideoderTask task){
        if(task == null)
            return false;
        switch(task.getType()){
            case PREFERRED_HACKED_DOWNLOAD:
                return task.getPreferredDownload().getLastPreferredError() == ExtractorError.NO_INTERNET;

            case SIMPLE_HACKED_DOWNLOAD:
                return task.getSimpleHackedDownload().getLastSimpleHackedError() == LinkDownloadError.NO_INTERNET;

            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                return task.getConversionTask().getLastConversionError() == ConversionError.NO_INTERNET;
            case HLS_TASK:
                return task.getHlsTask().getLastError() == ConversionError.NO_INTERNET;
            case HACKED_DOWNLOAD_MUX:
                return task.getMuxingTask().getLastMuxingError() == MuxingError.NO_INTERNET;
            case GENERAL_DOWNLOAD:
                return task.getGeneralDownload().getLastGeneralDownloadError() == DownloadError.NO_INTERNET;
        }

        return false;
    }

    /**
     * Forgets the download link of each part whose link is marked expirable and keeps links that
     * do not expire. For mux tasks each half is handled on its own, so one half may keep its link
     * while the other loses it. Preferred and general downloads are left untouched. The link is
     * also the key that deleteDownloadedFiles and removeDownloads look records up by, so after
     * this call they pass null for a cleared part.
     */
    public void clearFilePaths(VideoderTask task){
        switch(task.getType()){
            case PREFERRED_HACKED_DOWNLOAD:
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                if(task.getSimpleHackedDownload().isDownloadLinkExpirable()) task.getSimpleHackedDownload().setDownloadLink(null);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                if(task.getConversionTask().getDownloadToConvert().isDownloadLinkExpirable()) task.getConversionTask().getDownloadToConvert().setDownloadLink(null);
                break;
            case HLS_TASK:
                if(task.getHlsTask().getDownload().isDownloadLinkExpirable()) task.getHlsTask().getDownload().setDownloadLink(null);
                break;
            case HACKED_DOWNLOAD_MUX:
                if(task.getMuxingTask().getVideoToMux().isDownloadLinkExpirable()) task.getMuxingTask().getVideoToMux().setDownloadLink(null);
                if(task.getMuxingTask().getAudioToMux().isDownloadLinkExpirable()) task.getMuxingTask().getAudioToMux().setDownloadLink(null);
                break;
            case GENERAL_DOWNLOAD:
                break;
        }
    }

    /**
     * Deletes the files on disk behind a task's downloads, using each part's download link as the
     * key to load its stored record from TaskStore. HLS links are looked up in this store too,
     * while deleteHlsFiles covers the HLS store. Preferred downloads and a null task collect no
     * link, so nothing is deleted. Any exception stops the remaining deletes and is printed and
     * swallowed, and the instance is returned for chaining.
     */
    public DownloadTaskUtils deleteDownloadedFiles(VideoderTask task){
        try{
            ArrayList<String> fileUrlpaths = new ArrayList<>();
            if(task != null){
                switch(task.getType()){
                    case SIMPLE_HACKED_DOWNLOAD:
                        fileUrlpaths.add(task.getSimpleHackedDownload().getDownloadLink());
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        fileUrlpaths.add(task.getConversionTask().getDownloadToConvert().getDownloadLink());
                        break;
                    case HLS_TASK:
                        fileUrlpaths.add(task.getHlsTask().getDownload().getDownloadLink());
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        fileUrlpaths.add(task.getMuxingTask().getVideoToMux().getDownloadLink());
                        fileUrlpaths.add(task.getMuxingTask().getAudioToMux().getDownloadLink());
                        break;
                    case GENERAL_DOWNLOAD:
                        fileUrlpaths.add(task.getGeneralDownload().getDownloadLink());
                        break;
                }
            }

            if(fileUrlpaths.size() > 0){
                TaskStore taskStore = new TaskStore();
                for(String path: fileUrlpaths){
                    DownloadTask downloadTask = taskStore.loadTask(path);
                    if(downloadTask != null){
                        // A resumable record lists its chunk files, so each one is deleted; the
                        // record itself stays in the store.
                        if(downloadTask.isResumable()){
                            ArrayList<FileChunk> fileChunks = downloadTask.getChunks();
                            if(fileChunks != null){
                                for(FileChunk chunk: fileChunks){
                                    chunk.getFile().delete();
                                }
                            }
                        }else{
                            // A non-resumable record has the directory named by its first chunk
                            // deleted; an empty chunk list makes get(0) throw, which the catch
                            // below swallows.
                            new LocalFile(downloadTask.getChunks().get(0).getDirectory()).delete();
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Deletes the file of an HLS task, finding its item by download link through DownloadTaskDao
     * rather than TaskStore. Any other type, or a null task, leaves the list empty and nothing
     * happens. Exceptions are printed and swallowed, and the instance is returned for chaining.
     */
    public DownloadTaskUtils deleteHlsFiles(VideoderTask task){
        try{
            ArrayList<String> fileUrlpaths = new ArrayList<>();
            if(task != null){
                switch(task.getType()){
                    case HLS_TASK:
                        fileUrlpaths.add(task.getHlsTask().getDownload().getDownloadLink());
                        break;
                }
            }

            if(fileUrlpaths.size() > 0){
                DownloadTaskDao taskDao = new DownloadTaskDao();
                for(String path: fileUrlpaths){
                    DownloadItem downloadTask = taskDao.findTask(path);
                    if(downloadTask != null){
                        downloadTask.getFile().delete();
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Removes a task's stored download records from TaskStore, keyed by the same links
     * deleteDownloadedFiles uses plus the subtitle URL when a subtitle is set; mux tasks add only
     * the video half's subtitle. No files are deleted here, and deleteDownloadedFiles finds files
     * by loading these records, so calling it after this method may find nothing to delete. HLS,
     * preferred and null tasks remove nothing. An exception is printed and swallowed, and it skips
     * the deletes that remain.
     */
    public DownloadTaskUtils removeDownloads(VideoderTask task){
        try{
            ArrayList<String> fileUrlpaths = new ArrayList<>();
            if(task != null){
                switch(task.getType()){
                    case SIMPLE_HACKED_DOWNLOAD:
                        fileUrlpaths.add(task.getSimpleHackedDownload().getDownloadLink());
                        if(task.getSimpleHackedDownload().getSubtitle() != null)
                            fileUrlpaths.add(task.getSimpleHackedDownload().getSubtitle().getUrl());
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        fileUrlpaths.add(task.getConversionTask().getDownloadToConvert().getDownloadLink());
                        if(task.getConversionTask().getDownloadToConvert().getSubtitle() != null)
                            fileUrlpaths.add(task.getConversionTask().getDownloadToConvert().getSubtitle().getUrl());
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        fileUrlpaths.add(task.getMuxingTask().getVideoToMux().getDownloadLink());
                        fileUrlpaths.add(task.getMuxingTask().getAudioToMux().getDownloadLink());
                        if(task.getMuxingTask().getVideoToMux().getSubtitle() != null)
                            fileUrlpaths.add(task.getMuxingTask().getVideoToMux().getSubtitle().getUrl());
                        break;
                    case GENERAL_DOWNLOAD:
                        fileUrlpaths.add(task.getGeneralDownload().getDownloadLink());
                        break;
                }
            }

            if(fileUrlpaths.size() > 0){
                TaskStore taskStore = new TaskStore();
                for(String path: fileUrlpaths){
                    taskStore.deleteTask(path);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }

    /**
     * HLS counterpart of removeDownloads: deletes the item keyed by the HLS download's link
     * through DownloadTaskDao, while other types and a null task do nothing.
     */
    public DownloadTaskUtils removeHlsDownloads(VideoderTask task){
        try{
            ArrayList<String> fileUrlpaths = new ArrayList<>();
            if(task != null){
                switch(task.getType()){
                    case HLS_TASK:
                        fileUrlpaths.add(task.getHlsTask().getDownload().getDownloadLink());
                        break;
                }
            }

            if(fileUrlpaths.size() > 0){
                DownloadTaskDao taskDao = new DownloadTaskDao();
                for(String path: fileUrlpaths){
                    taskDao.deleteTask(path);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Decides whether a format fits a requested audio language. A blank or invalid request, or the
     * literal "DEFAULT", accepts any format. Otherwise the format's language code must equal the
     * request, so "en" matches a format coded "en" but not one coded "fr". The format must be
     * non-null once a real language is requested.
     */
    public static boolean matchesLanguage(@android.support.annotation.Nullable String audioLanguage, FormatInfo formatInfo){
        if(AppUtils.StringUtils.isBlankOrInvalid(audioLanguage) || "DEFAULT".equals(audioLanguage)){
            return true;
        }

        return AppUtils.StringUtils.equalsNullSafe(audioLanguage, formatInfo.getLanguageCode());
    }

    /**
     * Compares the language codes the two tasks resolve to through getMediaLanguage, passing null
     * for a task with no language, so the null-safe string helper decides how missing languages
     * compare.
     */
    public static boolean isSameLanguage(VideoderTask videoderTask1, VideoderTask videoderTask2){
        MediaLanguage mediaLanguage1 = getMediaLanguage(videoderTask1);
        MediaLanguage mediaLanguage2 = getMediaLanguage(videoderTask2);

        return AppUtils.StringUtils.equalsNullSafe(mediaLanguage1 == null ? null : mediaLanguage1.getCode(),
                mediaLanguage2 == null ? null : mediaLanguage2.getCode());
    }

    /**
     * Derives a task's language from its format info; for mux tasks the audio half is read, unlike
     * the other getters here, which read the video half. Preferred and general downloads have no
     * format here and give null, as does a format whose code and label the string helper rejects.
     * The task must be non-null.
     */
    public static MediaLanguage getMediaLanguage(VideoderTask videoderTask){
        FormatInfo formatInfo = null;
        switch(videoderTask.getType()){
            case SIMPLE_HACKED_DOWNLOAD:{
                formatInfo = videoderTask.getSimpleHackedDownload().getFormatInfo();
                break;
            }
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:{
                ConversionTask conversionTask = videoderTask.getConversionTask();
                formatInfo = conversionTask.getDownloadToConvert().getFormatInfo();
                break;
            }
            case HLS_TASK:{
                HlsTask hlsTask = videoderTask.getHlsTask();
                formatInfo = hlsTask.getDownload().getFormatInfo();
                break;
            }
            case HACKED_DOWNLOAD_MUX:{
                MuxingTask muxingTask = videoderTask.getMuxingTask();
                formatInfo = muxingTask.getAudioToMux().getFormatInfo();
                break;
            }
        }
        return formatInfo == null || AppUtils.StringUtils.isBlankOrInvalid(formatInfo.getLanguageCode(), formatInfo.getLanguageLabel()) ?
                null:
                new MediaLanguage(formatInfo.getLanguageCode(), formatInfo.getLanguageLabel());
    }

    /**
     * Removes duplicate video quality tasks taking into account language and such.
     *
     * @param videoderTasks        tasks to filter in place
     * @param testResolutionInTask when false, tasks with a frame rate above 45 fps are dropped
     */

    public void removeDuplicateTasks(List<VideoderTask> videoderTasks, boolean testResolutionInTask){
        // Null or empty input is left as it is.
        if(videoderTasks == null || videoderTasks.size() == 0)
            return;

        ArrayList<VideoderTask> deDuplicatedList = new ArrayList<>();

        // Each task is compared with the tasks kept so far; the first kept task that answers for
        // it decides, and the new task is added only if none made it redundant. Every task must
        // give non-null format info, because its height and frame rate are read without a check.
        for(VideoderTask task: videoderTasks){
            FormatInfo formatInfo = getFormatInfo(task);
            int height = formatInfo.getVideoHeight();
            int normalizedHeight = normalizeResolution(height);
            int fps = formatInfo.getVideoFrameRate();
            // Frame rates of 30 or less are folded to 0, so 24, 25 and 30 fps copies of one height
            // count as the same, while 48, 50 and 60 stay distinct.
            if(fps <= 30){
                fps = 0;
            }
            boolean hasAnsweredQuestion = false;
            for(int index = 0; index < deDuplicatedList.size(); index++){
                VideoderTask deDupedTask = deDuplicatedList.get(index);
                FormatInfo deDupedTaskFormatInfo = getFormatInfo(deDupedTask);
                int deDupedTaskActualHeight = deDupedTaskFormatInfo.getVideoHeight();
                int deDupedTaskNormalizedHeight = normalizeResolution(deDupedTaskActualHeight);
                int deDupedTaskFps = deDupedTaskFormatInfo.getVideoFrameRate();
                if(deDupedTaskFps <= 30){
                    deDupedTaskFps = 0;
                }
                // The new task is dropped when it is above 45 fps with resolution testing off, or
                // when a kept task has exactly the same positive height, the same folded frame
                // rate and the same language. The frame rate clause is only tested inside this
                // loop, so a high frame rate task that arrives while nothing is kept yet is still
                // added.
                if((!testResolutionInTask && fps > 45) || // 50 or 60 fps video.
                        (deDupedTaskActualHeight > 0 && height > 0 && deDupedTaskActualHeight == height && deDupedTaskFps == fps
                                && isSameLanguage(task, deDupedTask))){
                    hasAnsweredQuestion = true;
                    break;
                }else if(deDupedTaskActualHeight == 0 && height == 0){
                    String videoQualityA = deDupedTaskFormatInfo.getQuality();
                    if(videoQualityA == null)
                        videoQualityA = "";

                    String videoQualityB = formatInfo.getQuality();
                    if(videoQualityB == null)
                        videoQualityB = "";
                    if(videoQualityB.equals(videoQualityA) && isSameLanguage(task, deDupedTask)){
                        hasAnsweredQuestion = true;
                        break;
                    }
                }
                // Heights in the same band with matching folded frame rate and language are
                // duplicates, and whichever real height sits closer to the band value wins. For a
                // kept 1088 and a new 1080 the differences are 8 and 0, so the kept task is
                // removed and the new one added; on a tie the newer task also replaces the kept
                // one.
                if(normalizedHeight > 0 && deDupedTaskNormalizedHeight > 0
                        && normalizedHeight == deDupedTaskNormalizedHeight
                        && deDupedTaskFps == fps
                        && isSameLanguage(task, deDupedTask)){
                    int normalizedHeightDiff, deDupedNormalizedHeightDiff;
                    normalizedHeightDiff = Math.abs(height - normalizedHeight);
                    deDupedNormalizedHeightDiff = Math.abs(deDupedTaskActualHeight - deDupedTaskNormalizedHeight);
                    if(deDupedNormalizedHeightDiff < normalizedHeightDiff){
                        hasAnsweredQuestion = true;
                        break;
                    }else{
                        // Removing and then breaking at once keeps the index loop valid;
                        // hasAnsweredQuestion stays false, so the new task is appended at the end
                        // of the list.
                        deDuplicatedList.remove(index);
                        break;
                    }
                }
            }

            if(!hasAnsweredQuestion){
                deDuplicatedList.add(task);
            }
        }

        // The caller's list is refilled in place with the kept tasks, in the order they were kept.
        videoderTasks.clear();
        videoderTasks.addAll(deDuplicatedList);
    }

    /**
     * Snaps a height to its standard value using the same bands as getResolutionLabel, for example
     * 1088 to 1080 and 2176 to 2160. Heights on a band edge, in a gap, or at 10 or below come back
     * unchanged, so 0 stays 0.
     */
    public static int normalizeResolution(int height){
        if (height < 5200 && height > 3900){
            return 4320;
        }else if (height < 3500 && height > 2000){
            return 2160;
        } else if (height < 1800 && height > 1150) {
            return 1440;
        } else if (height < 1150 && height > 900) {
            return 1080;

        } else if (height < 900 && height > 600) {
            return 720;
        } else if (height < 600 && height > 500) {
            return 540;
        } else if (height < 500 && height > 400) {
            return 480;
        } else if (height < 400 && height > 300) {
            return 360;
        } else if (height < 300 && height > 210) {
            return 240;
        } else if (height < 210 && height > 160) {
            return 180;
        } else if (height < 160 && height > 10) {
            return 144;
        }
        return height;
    }

    /**
     * Reads, writes and locates the subtitle chosen for a task. The subtitle is kept on the same
     * part for each type, so getSubtitle and setSubtitle agree, and subtitle files live in the
     * app's private "sub" directory.
     */
    public static class SubtitleHelper {

        /**
         * Returns the subtitle of the part for the task's type, with mux tasks keeping it on the
         * video half; preferred and general downloads give null, and a null task throws.
         */
        @Nullable
        public static Subtitle getSubtitle(VideoderTask task){
            switch (task.getType()){
                case SIMPLE_HACKED_DOWNLOAD:
                    return task.getSimpleHackedDownload().getSubtitle();
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    return task.getConversionTask().getDownloadToConvert().getSubtitle();
                case HLS_TASK:
                    return task.getHlsTask().getDownload().getSubtitle();
                case HACKED_DOWNLOAD_MUX:
                    return task.getMuxingTask().getVideoToMux().getSubtitle();
            }
            return null;
        }

        /**
         * Builds the base file name from the media id, the subtitle's language code and, when
         * valid, its kind. For media id "abc", language "en" and kind "asr" it gives
         * "subtitle_file_abc_en_asr", and with a blank kind it gives "subtitle_file_abc_en";
         * getSubtitleFile adds the extension.
         */
        public static String buildSubtitleFileName(@NonNull Media media, @NonNull Subtitle subtitle){
            return "subtitle_file_" + media.getMediaId() + "_" + subtitle.getLanguageCode()
                    + (AppUtils.StringUtils.isBlankOrInvalid(subtitle.getKind()) ? "": "_" + subtitle.getKind());
        }

        /**
         * Context.getDir creates the directory if it does not exist yet, so the returned path can
         * be used right away; MODE_PRIVATE keeps it inside the app's own storage.
         */
        public static String getSubtitleDir(Context context){
            return context.getDir("sub", Context.MODE_PRIVATE).getAbsolutePath();
        }

        /**
         * True only when the expected path exists and is a regular file, so a directory with that
         * name does not count.
         */
        public static boolean hasSubtitleFile(VideoderTask videoderTask, Context context){
            LocalFile localFile = getSubtitleFile(videoderTask, context);

            return localFile != null && localFile.exists() && localFile.isFile();
        }

        /**
         * Builds the path where a task's subtitle file is stored; it is only a path, and the file
         * need not exist. The media and the subtitle are both needed, because the name combines
         * the media id with the subtitle's language and kind. For example extension "vtt" gives
         * <dir>/subtitle_file_abc_en.vtt, and a blank extension leaves the name without a dot.
         */
        public static LocalFile getSubtitleFile(VideoderTask videoderTask, Context context){
            if(videoderTask != null){
                Media media = getMedia(videoderTask);
                // The subtitle is read from the part that matches the task type; when there is
                // none no file is returned, whatever the media.
                Subtitle subtitle = getSubtitle(videoderTask);

                // General downloads get no media from getMedia, so they also end here with null.
                if(media != null && subtitle != null){
                    final String file_name = buildSubtitleFileName(media, subtitle);
                    String extension = subtitle.getExtension();

                    String dir = getSubtitleDir(context);

                    return new LocalFile(dir + LocalFile.separator + file_name +
                            (AppUtils.StringUtils.isBlankOrInvalid(extension) ? "" : "." + extension));
                }
            }

            return null;
        }

        /**
         * Does nothing when no path can be built, as for a null task or one without media or
         * subtitle.
         */
        public static void deleteSubtitleFile(VideoderTask videoderTask, Context context){
            LocalFile localFile = getSubtitleFile(videoderTask, context);

            if(localFile != null){
                localFile.delete();
            }
        }

        /**
         * Stores the subtitle on the same part getSubtitle reads, so a later getSubtitle returns
         * it; preferred and general downloads ignore the call, and a null task is skipped.
         */
        public static void setSubtitle(VideoderTask videoderTask, Subtitle subtitle){
            if(videoderTask != null){
                switch(videoderTask.getType()){
                    case SIMPLE_HACKED_DOWNLOAD:
                        videoderTask.getSimpleHackedDownload().setSubtitle(subtitle);
                        break;
                    case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                        videoderTask.getConversionTask().getDownloadToConvert().setSubtitle(subtitle);
                        break;
                    case HLS_TASK:
                        videoderTask.getHlsTask().getDownload().setSubtitle(subtitle);
                        break;
                    case HACKED_DOWNLOAD_MUX:
                        videoderTask.getMuxingTask().getVideoToMux().setSubtitle(subtitle);
                        break;
                }
            }
        }

        /**
         * A null format counts as having no subtitle stream.
         */
        public static boolean isAvailable(@Nullable FormatInfo formatInfo){
            return formatInfo != null && formatInfo.getHasSubtitleStream();
        }
    }

}
