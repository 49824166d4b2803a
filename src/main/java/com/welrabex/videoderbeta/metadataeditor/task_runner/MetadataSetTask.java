/*
 * Writes a Metadata object into its target file through ffmpeg, then updates stored album art and
 * the media store. writeMetadata starts a SetMetadataTask on a new thread and polls until
 * converterListener clears running2. conversionResult then tells success from failure. The outcome
 * becomes a MetadataSetTaskResponse carrying either the metadata or a WRITE_FAILED or INVALID_FILE
 * error.
 */
package com.welrabex.videoderbeta.metadataeditor.task_runner;

import android.content.Context;
import android.graphics.Bitmap;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.utils.AlbumArtUtils;
import com.synovel.core.ConversionError;
import com.synovel.task.FfmpegTask;
import com.synovel.task.Listener;
import com.synovel.task.metadata.Metadata;
import com.synovel.task.metadata.SetMetadataTask;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.io.ByteArrayOutputStream;

public class MetadataSetTask extends ThreadedTask {

  private SetMetadataTask converter;
  private LocalFile sourceFile;
  private FfmpegTask.Callback progressListener;
  private ConversionError conversionResult;
  /**
   * Cleared on the converter's thread and polled on the worker thread, so it is volatile.
   */
  private volatile boolean running2 = false;
  private boolean includeCover = false;

  @Override
  protected Object compute() {
    return writeMetadata();
  }


  /**
   * This constructor takes no response callback; the other one passes a callback to ThreadedTask.
   */
  public MetadataSetTask(Context c, Metadata metadata, boolean includeCover, LocalFile sourceFile,
                         FfmpegTask.Callback progressListener) {
    super(c, metadata);
    this.sourceFile = sourceFile;
    this.progressListener = progressListener;
    this.includeCover = includeCover;
  }

  public MetadataSetTask(Context c, Metadata metadata, boolean includeCover,  LocalFile sourceFile,
                         AsyncOperation.ResponseCallback<MetadataSetTaskResponse> responseCallback,
                         FfmpegTask.Callback progressListener) {
    super(c, metadata, responseCallback);
    this.sourceFile = sourceFile;
    this.progressListener = progressListener;
    this.includeCover = includeCover;
  }

  /**
   * The Metadata argument names the output file, and sourceFile is what the converter reads. A
   * directory target is rejected with INVALID_FILE before any conversion starts.
   */
  protected MetadataSetTaskResponse writeMetadata() {
    try {
      LocalFile outputFile = ((Metadata) arg).getFile();
      Metadata metadata = (Metadata) arg;
      if (outputFile.isDirectory())
        return new MetadataSetTaskResponse(new MetadataSetTaskResponse.Error(metadata,
            MetadataSetTaskResponse.Error.INVALID_FILE));

      converter = new SetMetadataTask(getContext(), sourceFile, metadata, outputFile,
          includeCover, converterListener, progressListener);
      running2 = true;
      new Thread(converter).start();
      // wait until the converter reports completion or an error
      while (running2) {
        try {
          Thread.sleep(300);
        } catch (Exception e) {
        }
      }
      // Only onError sets conversionResult, so a non-null value means the write failed.
      if (conversionResult != null) {

        return new MetadataSetTaskResponse(new MetadataSetTaskResponse.Error(metadata,
            MetadataSetTaskResponse.Error.WRITE_FAILED));
      } else {

        // If the cover is excluded and none is given, stored art for the album is deleted. A given
        // cover is stored as a quality-100 PNG keyed by album. An included but null cover leaves
        // stored art unchanged.
        if (!includeCover && metadata.getCover() == null) {
          AlbumArtUtils.deleteAlbumArt(getContext(), metadata.getAlbum());
        } else if (metadata.getCover() != null) {
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          metadata.getCover().compress(Bitmap.CompressFormat.PNG, 100, stream);
          byte[] byteArray = stream.toByteArray();
          AlbumArtUtils.writeAlbumArt(getContext(), metadata.getAlbum(), byteArray);
        }
        outputFile.refresh();
        outputFile.notifyMediaStore();
        return new MetadataSetTaskResponse(metadata);
      }

    } catch (Exception e) {
      e.printStackTrace();
      return new MetadataSetTaskResponse(new MetadataSetTaskResponse.Error(((Metadata)
          arg), MetadataSetTaskResponse.Error.WRITE_FAILED));
    }
  }

  /**
   * Either callback ends the polling loop in writeMetadata, and onError also records the task's
   * result for the failure check.
   */
  private Listener converterListener = new Listener() {
    @Override
    public void onStart(FfmpegTask task) {

    }

    @Override
    public void onProgress(FfmpegTask task) {

    }

    @Override
    public void onError(FfmpegTask task) {
      conversionResult = task.getResult();
      running2 = false;
    }

    @Override
    public void onComplete(FfmpegTask task) {
      running2 = false;
    }
  };
}
