/*
 * Reads the metadata of one file through ffmpeg and turns it into a MetadataGetTaskResponse on the
 * ThreadedTask worker. fetchMetadata first runs any suggestion loaders. It then starts a
 * MetadataReadTask on its own thread and blocks on a latch until that task completes, fails, or 30
 * seconds pass. The failed flag and the read task's metadata then decide between a success
 * response and an error response.
 */
package com.welrabex.videoderbeta.metadataeditor.task_runner;

import android.content.Context;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.metadataeditor.AutoCompleteLoader;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.task.FfmpegTask;
import com.synovel.task.Listener;
import com.synovel.task.metadata.MetadataReadTask;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MetadataGetTask extends ThreadedTask {

  /**
   * Set by the read task's onError before the latch is released, and checked after the wait.
   */
  private boolean failed = false;
  private AutoCompleteLoader[] suggestionLoaders;

  @Override
  protected Object compute() {
    return fetchMetadata();
  }

  public MetadataGetTask(Context c, LocalFile file,
                         AsyncOperation.ResponseCallback<MetadataGetTaskResponse> callback) {
    super(c, file, callback);
  }

  /**
   * The loaders run on the task's worker thread, before the metadata is read.
   */
  public void setSuggestionLoaders(AutoCompleteLoader... loaders) {
    this.suggestionLoaders = loaders;
  }

  /**
   * Null entries in the loader array are skipped, and each loader finishes before the read starts.
   */
  protected MetadataGetTaskResponse fetchMetadata() {
    if (suggestionLoaders != null) {
      for (AutoCompleteLoader loader : suggestionLoaders) {
        if (loader != null) loader.run();
      }
    }
    try {
      final CountDownLatch downLatch = new CountDownLatch(1);
      MetadataReadTask task = new MetadataReadTask(getContext(), FfmpegHelper.getFfmpegDir(
          getContext()), (LocalFile) arg, new Listener() {
        @Override
        public void onStart(FfmpegTask task) {

        }

        @Override
        public void onProgress(FfmpegTask task) {

        }

        @Override
        public void onError(FfmpegTask task) {
          failed = true;
          downLatch.countDown();
        }

        @Override
        public void onComplete(FfmpegTask task) {
          downLatch.countDown();
        }
      }, VideoderUtils.createConverterEventListener());
      new Thread(task).start();
      try {
        // Waits for a single countDown from either onError or onComplete, for at most 30 seconds.
        downLatch.await(30, TimeUnit.SECONDS);
      } catch (Throwable t) {
        return new MetadataGetTaskResponse(new MetadataGetTaskResponse.Error((LocalFile) arg,
            MetadataGetTaskResponse.Error.NOT_FOUND));
      }
      // A read that neither failed nor produced metadata is also reported as NO_METADATA_FOUND.
      if (failed || task.getMetadata() == null) {
        return new MetadataGetTaskResponse(new MetadataGetTaskResponse.Error((LocalFile) arg,
            MetadataGetTaskResponse.Error.NO_METADATA_FOUND));
      } else {
        return new MetadataGetTaskResponse(task.getMetadata());
      }

    } catch (Exception e) {
      e.printStackTrace();
      return new MetadataGetTaskResponse(new MetadataGetTaskResponse.Error((LocalFile) arg,
          MetadataGetTaskResponse.Error.NO_METADATA_FOUND));
    }
  }
}
