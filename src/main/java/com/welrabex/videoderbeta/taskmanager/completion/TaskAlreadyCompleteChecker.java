/*
 * Decides whether a task's output already exists so the task need not run again, choosing one of
 * five checks by the task's type; every other type counts as not complete. Each check first looks
 * for the expected output file on disk. For the four types other than general downloads, it then
 * looks for an earlier finished record to take over. Taking over copies that record's file to the
 * new output path, renames and saves the record, and deletes the old file. For the conversion, HLS
 * and mux types it also deletes the current task's record.
 */
package com.welrabex.videoderbeta.taskmanager.completion;

import android.text.TextUtils;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.List;

public class TaskAlreadyCompleteChecker {

  /**
   * Set once in the constructor and never null afterwards, so the checks below do not test it
   * again.
   */
  private VideoderTask task;

  /**
   * Fails at once with a RuntimeException on a null task, so a missing task is found at
   * construction and not at the first check.
   */
  public TaskAlreadyCompleteChecker(VideoderTask task) {
    this.task = task;
    validateTask();
  }

  private void validateTask() {
    if (task == null) {
      throw new RuntimeException("TaskAlreadyCompleteChecker videoderTask cannot be null");
    }
  }

  public boolean isAlreadyComplete() {
    switch (task.getType()) {
      case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
        return isConvertAudioComplete();
      case HACKED_DOWNLOAD_MUX:
        return isMuxComplete();
      case GENERAL_DOWNLOAD:
        return isGeneralComplete();
      case HLS_TASK:
        return isHlsComplete();
      case SIMPLE_HACKED_DOWNLOAD:
        return isSimpleComplete();
      default:
        return false;
    }
  }

  /**
   * Checks the expected file first because it only tests the disk. The reuse path loads every task
   * and may copy a file.
   */
  private boolean isSimpleComplete() {
    if (isSimpleFileComplete()) {
      return true;
    }

    if (reuseCompletedSimpleTask()) {
      return true;
    }

    return false;
  }

  /**
   * Looks through the tasks from TaskLoader for one in SIMPLE_HACKED_DOWNLOAD_COMPLETE with the
   * same task id. It moves that record's file to this task's output path and points the record at
   * this task's file name. An exception on one candidate is swallowed and the loop goes on to the
   * next one; false means no candidate succeeded.
   */
  private boolean reuseCompletedSimpleTask() {
    List<VideoderTask> completedTasks = new TaskLoader().loadTasks(false);
    if (!VideoderUtils.isNullOrEmpty(completedTasks)) {
      for (VideoderTask videoderTask : completedTasks) {
        if (videoderTask.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE
            && videoderTask.getVideoderTaskId().equals(task.getVideoderTaskId())) {
          //MATCH FOUND: hand the finished file over to this task
          try {
            // Taken before setFileName, so the delete at the end still targets the file under the
            // record's old name and not the newly copied one.
            LocalFile previousFile = videoderTask.getSimpleHackedDownload().getOutputFile();
            // The second argument asks copyTo to overwrite an existing file at the target path.
            videoderTask.getSimpleHackedDownload().getOutputFile().copyTo(
                task.getSimpleHackedDownload().getOutputFile(), true);
            videoderTask.getSimpleHackedDownload()
                .setFileName(task.getSimpleHackedDownload().getFileName());
            // The record is saved right after the rename, before the media store is told and
            // before the old file is deleted.
            TaskDbExecutor.getInstance().saveNow(videoderTask);
            videoderTask.getSimpleHackedDownload().getOutputFile().notifyMediaStore();
            previousFile.delete();
            return true;
          } catch (Exception e) {
            //ignore
          }
        }
      }
    }
    return false;
  }

  /**
   * The path is download location + file name + "." + format extension. A known size above zero is
   * required, so a size of 0 never counts as complete. For example, with size 1000 a 1200-byte
   * file passes and a 999-byte file fails.
   */
  private boolean isSimpleFileComplete() {
    LocalFile localFile = new LocalFile(task.getSimpleHackedDownload().getDownloadLocation(),
        task.getSimpleHackedDownload().getFileName() + "." + task.getSimpleHackedDownload().getFormatInfo().getExtension());
    return localFile.exists() && localFile.isFile() &&
        (task.getSimpleHackedDownload().getSize() > 0 &&
         localFile.length() >= task.getSimpleHackedDownload().getSize());
  }

  private boolean isConvertAudioComplete() {
    if (isAudioOutputComplete()) {
      return true;
    }

    if (reuseCompletedAudioTask()) {
      return true;
    }

    return false;
  }

  /**
   * The task is rebuilt into the simple-download form that FFmpegExecutor.rebuildForConversion
   * returns, and its id and output path drive the match and the copy. Unlike the simple case, this
   * task's own record is deleted, so the finished record stands in for it.
   */
  private boolean reuseCompletedAudioTask() {
    VideoderTask virtualSimpleFeatureTask = FFmpegExecutor.rebuildForConversion(task);
    List<VideoderTask> completedTasks = new TaskLoader().loadTasks(false);
    if (!VideoderUtils.isNullOrEmpty(completedTasks)) {
      for (VideoderTask videoderTask : completedTasks) {
        if (videoderTask.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE
            && videoderTask.getVideoderTaskId().equals(virtualSimpleFeatureTask.getVideoderTaskId())) {
          //MATCH FOUND: hand the finished file over and drop this task
          try {
            LocalFile previousFile = videoderTask.getSimpleHackedDownload().getOutputFile();
            videoderTask.getSimpleHackedDownload().getOutputFile().copyTo(
                virtualSimpleFeatureTask.getSimpleHackedDownload().getOutputFile(), true);
            videoderTask.getSimpleHackedDownload().setFileName(
                virtualSimpleFeatureTask.getSimpleHackedDownload().getFileName());
            TaskDbExecutor.getInstance().saveNow(videoderTask);
            // Runs only after the finished record is saved under its new name. If the copy or the
            // save throws, this task's record stays in place.
            TaskDbExecutor.getInstance().deleteNow(task);
            videoderTask.getSimpleHackedDownload().getOutputFile().notifyMediaStore();
            previousFile.delete();
            return true;
          } catch (Exception e) {
            //ignore
          }
        }
      }
    }
    return false;
  }

  /**
   * Only checks that the converter's output path holds a regular file; no size is compared, so a
   * file of any length passes.
   */
  private boolean isAudioOutputComplete() {
    LocalFile localFile = FFmpegExecutor.buildConversionOutput(task.getConversionTask());
    return localFile.exists() && localFile.isFile();
  }

  private boolean isHlsComplete() {
    if (isHlsOutputComplete()) {
      return true;
    }

    if (reuseCompletedHlsTask()) {
      return true;
    }

    return false;
  }

  /**
   * Same takeover as the audio case, but the id and output path come from rebuildForHls.
   */
  private boolean reuseCompletedHlsTask() {
    VideoderTask virtualSimpleFeatureTask = FFmpegExecutor.rebuildForHls(task);
    List<VideoderTask> completedTasks = new TaskLoader().loadTasks(false);
    if (!VideoderUtils.isNullOrEmpty(completedTasks)) {
      for (VideoderTask videoderTask : completedTasks) {
        if (videoderTask.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE
            && videoderTask.getVideoderTaskId().equals(virtualSimpleFeatureTask.getVideoderTaskId())) {
          //MATCH FOUND: hand the finished file over and drop this task
          try {
            LocalFile previousFile = videoderTask.getSimpleHackedDownload().getOutputFile();
            videoderTask.getSimpleHackedDownload().getOutputFile().copyTo(
                virtualSimpleFeatureTask.getSimpleHackedDownload().getOutputFile(), true);
            videoderTask.getSimpleHackedDownload().setFileName(
                virtualSimpleFeatureTask.getSimpleHackedDownload().getFileName());
            TaskDbExecutor.getInstance().saveNow(videoderTask);
            TaskDbExecutor.getInstance().deleteNow(task);
            videoderTask.getSimpleHackedDownload().getOutputFile().notifyMediaStore();
            previousFile.delete();
            return true;
          } catch (Exception e) {
            //ignore
          }
        }
      }
    }
    return false;
  }

  private boolean isHlsOutputComplete() {
    LocalFile localFile = FFmpegExecutor.buildHlsOutput(task.getHlsTask());
    return localFile.exists() && localFile.isFile();
  }

  private boolean isMuxComplete() {
    if (isMuxOutputComplete()) {
      return true;
    }

    if (reuseCompletedMuxTask()) {
      return true;
    }

    return false;
  }

  /**
   * Same takeover as the audio case, but the id and output path come from rebuildForMux.
   */
  private boolean reuseCompletedMuxTask() {
    VideoderTask virtualSimpleFeatureTask = FFmpegExecutor.rebuildForMux(task);
    List<VideoderTask> completedTasks = new TaskLoader().loadTasks(false);
    if (!VideoderUtils.isNullOrEmpty(completedTasks)) {
      for (VideoderTask videoderTask : completedTasks) {
        if (videoderTask.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE
            && videoderTask.getVideoderTaskId().equals(virtualSimpleFeatureTask.getVideoderTaskId())) {
          //MATCH FOUND: hand the finished file over and drop this task
          try {
            LocalFile previousFile = videoderTask.getSimpleHackedDownload().getOutputFile();
            videoderTask.getSimpleHackedDownload().getOutputFile().copyTo(
                virtualSimpleFeatureTask.getSimpleHackedDownload().getOutputFile(), true);
            videoderTask.getSimpleHackedDownload().setFileName(
                virtualSimpleFeatureTask.getSimpleHackedDownload().getFileName());
            TaskDbExecutor.getInstance().saveNow(videoderTask);
            TaskDbExecutor.getInstance().deleteNow(task);
            videoderTask.getSimpleHackedDownload().getOutputFile().notifyMediaStore();
            previousFile.delete();
            return true;
          } catch (Exception e) {
            //ignore
          }
        }
      }
    }
    return false;
  }

  private boolean isMuxOutputComplete() {
    LocalFile localFile = FFmpegExecutor.buildMuxOutput(task.getMuxingTask());
    return localFile.exists() && localFile.isFile();
  }

  /**
   * There is no reuse path for general downloads. The "." is added only when the extension is
   * non-empty, so "clip" with no extension checks "clip", not "clip.". Like the simple check, it
   * needs a size above zero and a file at least that long.
   */
  private boolean isGeneralComplete() {
    LocalFile localFile = new LocalFile(task.getGeneralDownload().getDownloadLocation(),
        task.getGeneralDownload().getFileName() + (TextUtils.isEmpty(task.getGeneralDownload().getFileExtension()) ? "" : "." + task.getGeneralDownload().getFileExtension()));
    return localFile.exists() && localFile.isFile() && (task.getGeneralDownload().getSize() > 0
        && localFile.length() >= task.getGeneralDownload().getSize());
  }

}
