/*
 * Receives an FfmpegTask's start, progress, error and completion notifications.
 */
package com.synovel.task;

public interface Listener {

    void onStart(FfmpegTask task);

    void onProgress(FfmpegTask task);

    void onError(FfmpegTask task);

    void onComplete(FfmpegTask task);
}
