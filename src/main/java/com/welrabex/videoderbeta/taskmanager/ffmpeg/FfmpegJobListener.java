/*
 * Callback contract with one method per job stage (queued, started, completed, failed), each given
 * the executor concerned.
 */
package com.welrabex.videoderbeta.taskmanager.ffmpeg;

/**
 * Receives ffmpeg job updates
 */
public interface FfmpegJobListener {

    void onQueued(FFmpegExecutor executor);

    void onStarted(FFmpegExecutor executor);

    void onCompleted(FFmpegExecutor executor);

    void onFailed(FFmpegExecutor executor);

}
