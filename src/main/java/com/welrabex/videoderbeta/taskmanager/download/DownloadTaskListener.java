/*
 * Callbacks that a DownloadTaskWorker uses to report the start, success or failure of its work.
 */
package com.welrabex.videoderbeta.taskmanager.download;

public interface DownloadTaskListener {
    public void onSuccess(DownloadTaskWorker worker);

    public void onStart(DownloadTaskWorker worker);

    public void onError(DownloadTaskWorker worker);
}
