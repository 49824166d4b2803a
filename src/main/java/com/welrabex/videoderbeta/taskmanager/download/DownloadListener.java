/*
 * Declares the callbacks a download runner reports its task's progress, completion and failure
 * through.
 */
package com.welrabex.videoderbeta.taskmanager.download;

public interface DownloadListener {
  void onProgress(DownloadTaskRunner task);

  void onComplete(DownloadTaskRunner task);

  void onError(DownloadTaskRunner task);
}
