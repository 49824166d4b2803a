/*
 * Rewrites a finished m4a download through an ffmpeg audio conversion, then copies the result back
 * over the downloaded file. start either runs the work on a new thread or reports completion at
 * once. run builds a timestamped temporary output next to the download and drives an
 * AudioConvertTask, which calls back into the Listener methods here. Progress, the determinate
 * state and the outcome go through dispatch to the outer Listener, and cancel silences every later
 * event.
 */
package com.welrabex.videoderbeta.metadataeditor.conversion;

import android.content.Context;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.core.ConversionInput;
import com.synovel.task.FfmpegTask;
import com.synovel.task.audio.AudioConvertTask;
import com.synovel.task.audio.AudioOptions;

import minelio.norderia.com.internal.AppUtils;

public class MetadataEditTask implements com.synovel.task.Listener, Runnable {

  /**
   * Internal event kinds that dispatch maps one to one onto the outer Listener's methods.
   */
  private enum TaskEvent {
    progress,
    complete,
    error,
  }

  LocalFile inputFile, outputFile;
  /**
   * cancel sets this flag while the worker and converter threads read it, so it is volatile.
   */
  private volatile boolean cancelled = false;
  private boolean determinate = false;
  private int progress = 0;
  private VideoderTask task;
  private Context context;
  private AudioConvertTask converterTask;
  private Listener listener;

  public MetadataEditTask(Context context, VideoderTask task, Listener listener) {
    this.context = context;
    this.task = task;
    this.listener = listener;
  }

  @Override
  public void onStart(FfmpegTask task) {
    this.progress = task.getParser().getProgress();
    dispatch(TaskEvent.progress);
  }

  @Override
  public void onProgress(FfmpegTask task) {
    this.progress = task.getParser().getProgress();
    this.determinate = task.getParser().isDeterminate();
    dispatch(TaskEvent.progress);
  }

  @Override
  public void onError(FfmpegTask task) {
    dispatch(TaskEvent.error);
  }

  /**
   * When cancelled, the temporary output is deleted and no event is sent. Otherwise the copy's own
   * progress replaces the converter's. Any copy failure deletes the temporary file and reports an
   * error.
   */
  @Override
  public void onComplete(FfmpegTask task) {
    if (cancelled) {
      outputFile.delete();
      return;
    }
    try {
      // replace the original file with the converted one, then drop the temporary output
      outputFile.copyTo(inputFile, true, new LocalFile.ProgressListener() {
        @Override
        public void onProgress(int progress) {
          determinate = true;
          MetadataEditTask.this.progress = progress;
          dispatch(TaskEvent.progress);
        }
      });
      outputFile.delete();
      dispatch(TaskEvent.complete);
    } catch (Exception e) {
      outputFile.delete();
      e.printStackTrace();
      dispatch(TaskEvent.error);
    }
  }

  /**
   * This method and the block in run lock on the same object. Either run sees the flag and never
   * starts the converter, or the converter is already stored and gets cancelled here.
   */
  public synchronized void cancel() {
    cancelled = true;
    if (converterTask != null) {
      converterTask.cancel();
    }
  }

  /**
   * Only downloads of type SIMPLE_HACKED_DOWNLOAD whose extension contains m4a are converted.
   * Every other task reports complete on the caller's thread without touching the file.
   */
  public void start() {

    if (task != null && task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)
        && task.getSimpleHackedDownload().getFormatInfo().getExtension().contains("m4a")) {
      new Thread(this).start();
    } else {
      dispatch(TaskEvent.complete);
    }
  }

  @Override
  public void run() {
    try {
      if (cancelled)
        return;
      inputFile = task.getSimpleHackedDownload().getOutputFile();
      String output_folder = task.getSimpleHackedDownload().getDownloadLocation();
      // A millisecond timestamp prefix keeps the temporary name apart from the download. For
      // example, timestamp 123 and file name song give 123_song.
      String output_file_base_name = String.valueOf(System.currentTimeMillis()) + '_' + task
          .getSimpleHackedDownload().getFileName();
      String output_extension =
          task.getSimpleHackedDownload().getFormatInfo().getExtension();

      // No dot is appended when the extension is blank or invalid, so the path then ends with the
      // base name alone.
      outputFile = new LocalFile(output_folder + LocalFile.separator + output_file_base_name
          + (AppUtils.StringUtils.isBlankOrInvalid(new String[]{output_extension}) ?
          "" : '.' + output_extension));
      ConversionInput input = new ConversionInput(inputFile.getParentPath(), task
          .getSimpleHackedDownload().getFileName(), task.getSimpleHackedDownload().getFormatInfo()
          .getExtension(), null);
      // The base name and extension are passed separately and match the LocalFile path built
      // above.
      ConversionInput output = new ConversionInput(output_folder, output_file_base_name,
          output_extension, null);
      AudioOptions options = new AudioOptions(input, output, true);


      AudioConvertTask converter = new AudioConvertTask(context, options, FfmpegHelper.getFfmpegDir(
          context), true, this, VideoderUtils.createConverterEventListener());
      synchronized (this) {
        if (cancelled)
          return;
        this.converterTask = converter;
      }

      // The converter runs on this worker thread, and its outcome arrives through onComplete or
      // onError.
      converterTask.run();

    } catch (Exception e) {
      e.printStackTrace();
      if (outputFile != null) {
        outputFile.delete();
      }
      dispatch(TaskEvent.error);
    }
  }

  public boolean isDeterminate() {
    return determinate;
  }

  public int getProgress() {
    return progress;
  }

  /**
   * Once cancelled, every event is dropped, including the immediate complete event from start.
   */
  private void dispatch(TaskEvent event) {
    if (!cancelled && listener != null) {
      switch (event) {
        case progress:
          listener.onProgress(this);
          break;
        case complete:
          listener.onComplete(this);
          break;
        case error:
          listener.onError(this);
          break;
      }
    }
  }

  public interface Listener {

    void onProgress(MetadataEditTask task);

    void onComplete(MetadataEditTask task);

    void onError(MetadataEditTask task);

  }
}
