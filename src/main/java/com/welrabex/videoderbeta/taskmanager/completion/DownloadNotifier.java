/*
 * Builds, posts and cancels the status-bar notifications for download tasks through one shared
 * instance that keeps three id lists: running, completed and error. The show methods pick the
 * sub-task that matches the task's type or detailed state. From it they read the file name, sizes,
 * speed or progress and a thumbnail URL, then wrap these in a NotificationConfig with a deep-link
 * PendingIntent. Running notifications go through postNotification, where the first post after a
 * reset becomes the service's foreground notification. Finished notifications use the task hash
 * plus 101 and replace the running one, and thumbnails come only from the image loader's caches.
 */
package com.welrabex.videoderbeta.taskmanager.completion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.notification.NotificationConfig;
import com.welrabex.videoderbeta.utils.notification.NotificationHelper;
import com.welrabex.videoderbeta.utils.notification.NotificationType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.crashlytics.android.Crashlytics;
import minelio.norderia.com.internal.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DownloadNotifier {
  private static DecimalFormat decimalFormat = new DecimalFormat(".##");
  /**
   * The single shared instance, created on the first getInstance call; the id lists and the
   * foreground marker live on it, so callers must all go through getInstance to see the same
   * state.
   */
  private static DownloadNotifier instance;

  /**
   * Ids posted through postNotification, keyed on the config's smallIcon value;
   * stopForegroundNotification cancels and clears them, and cancelTaskNotification removes single
   * entries.
   */
  private ArrayList<Integer> runningIds = new ArrayList<>();
  /**
   * Ids (task hash plus 101) of posted completion notifications; a later interrupted post or a
   * running post for the same task cancels and removes its entry.
   */
  private ArrayList<Integer> completedIds = new ArrayList<>();
  /**
   * Ids (task hash plus 101) of posted interrupted notifications; a later completion post or
   * running post for the same task cancels and removes its entry.
   */
  private ArrayList<Integer> errorIds = new ArrayList<>();
  /**
   * -99 means nothing is attached to the service's foreground state; any other value is the id
   * last passed to startForeground, and postNotification calls startForeground again once this is
   * back at -99.
   */
  private int currentForegroundId = -99;

  private long lastUpdateTime = 0;
  private long lastCheckTime = 0;

  /**
   * Private so that instances come only from getInstance.
   */
  private DownloadNotifier() {
  }

  //++++++++++++++++++++++++++++++++++++++++++ Initialising +++++++++++++++++++++++++++++++++++++++++++++++//

  public static DownloadNotifier getInstance() {
    // Creates the instance on the first call and returns that same object on every later call.
    if (instance == null) {
      instance = new DownloadNotifier();
    }
    return instance;
  }

  //++++++++++++++++++++++++++++++++++++++++++ Running Task Notification +++++++++++++++++++++++++++++++++++++++++++++++//

  public void showDownloadProgress(@NonNull Service context, VideoderTask videoderTask) {
    // A null service or task makes the call a no-op rather than an error.
    if ( context == null || videoderTask == null) return;

    // Each case below reads only the sub-task that matches getType(). Types not listed keep an
    // empty title and zero sizes, which give 0%. Any exception, for example from a missing
    // sub-task, is caught at the end and sent to Crashlytics so a progress update cannot crash the
    // service.
    try {
      String contentTitle = "";
      String largeIconUrl = null;
      long totalSizeBytes = 0;
      long downloadedBytes = 0;
      long downloadRate = 0;

      switch (videoderTask.getType()) {
        case SIMPLE_HACKED_DOWNLOAD:
          contentTitle = videoderTask.getSimpleHackedDownload().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getSimpleHackedDownload().getTotalDownloadedLength());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getSimpleHackedDownload().getSize());
          downloadRate = videoderTask.getSimpleHackedDownload().getCurrentDownloadSpeed();
          largeIconUrl = videoderTask.getSimpleHackedDownload().getMedia().getThumbnailUrl();
          break;
        case HACKED_DOWNLOAD_MUX:
          // The "NO AUDIO" marker is stripped so the title shows the merged output's name rather
          // than the video-only part's name.
          contentTitle = videoderTask.getMuxingTask().getVideoToMux().getFileName().replace("NO AUDIO", "");
          long downloadedVideoBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getVideoToMux().getTotalDownloadedLength());
          long downloadedAudioBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getAudioToMux().getTotalDownloadedLength());

          long totalVideoSizeBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getVideoToMux().getSize());
          long totalAudioSizeBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getAudioToMux().getSize());

          // When the size string does not parse to a nonzero byte count, the raw getSize() value
          // is used instead; the audio part below gets the same fallback.
          if (totalVideoSizeBytes == 0) {
            totalVideoSizeBytes = videoderTask.getMuxingTask().getVideoToMux().getSize();
          }

          if (totalAudioSizeBytes == 0) {
            totalAudioSizeBytes = videoderTask.getMuxingTask().getAudioToMux().getSize();
          }

          // Once audio bytes are arriving while video bytes read 0, the video part is counted as
          // fully done. For example, with a 40 MB video, a 5 MB audio and 2 MB of audio in, the
          // total is 42/45 MB, about 93%, rather than 2/45.
          if (downloadedAudioBytes > 0 && downloadedVideoBytes == 0)
            downloadedVideoBytes = totalVideoSizeBytes;

          // Both parts are summed so one bar spans the whole mux download.
          downloadedBytes = downloadedVideoBytes + downloadedAudioBytes;
          totalSizeBytes = totalVideoSizeBytes + totalAudioSizeBytes;

          // Rate of the part that is still downloading
          downloadRate = (downloadedVideoBytes < totalVideoSizeBytes ? videoderTask.getMuxingTask().getVideoToMux() : videoderTask.getMuxingTask().getAudioToMux()).getCurrentDownloadSpeed();
          // The thumbnail always comes from the video part's media.
          largeIconUrl = videoderTask.getMuxingTask().getVideoToMux().getMedia().getThumbnailUrl();
          break;
        case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
          contentTitle = videoderTask.getConversionTask().getDownloadToConvert().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getConversionTask().getDownloadToConvert().getTotalDownloadedLength());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getConversionTask().getDownloadToConvert().getSize());
          downloadRate = videoderTask.getConversionTask().getDownloadToConvert().getCurrentDownloadSpeed();
          largeIconUrl = videoderTask.getConversionTask().getDownloadToConvert().getMedia().getThumbnailUrl();
          break;
        case HLS_TASK:
          contentTitle = videoderTask.getHlsTask().getDownload().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getHlsTask().getDownload().getTotalDownloadedLength());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getHlsTask().getDownload().getSize());
          downloadRate = videoderTask.getHlsTask().getDownload().getCurrentDownloadSpeed();
          largeIconUrl = videoderTask.getHlsTask().getDownload().getMedia().getThumbnailUrl();
          break;
        case GENERAL_DOWNLOAD:
          contentTitle = videoderTask.getGeneralDownload().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getGeneralDownload().getDownloadedSize());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getGeneralDownload().getSize());
          // General downloads set no thumbnail URL here, so their progress notification never gets
          // a large icon.
          downloadRate = videoderTask.getGeneralDownload().getCurrentDownloadSpeed();
          break;
      }

      // The division is done in float and then truncated, so 5,000,000 of 20,000,000 bytes gives
      // 25. A zero total gives 0 instead of dividing by zero.
      int percentage = (int) (totalSizeBytes == 0 ? 0 : ((float) downloadedBytes / totalSizeBytes * 100));
      // The speed is appended only when it is positive; the preference decides whether it is shown
      // in bits or bytes.
      String downloadStatusText = VideoderUtils.formatByteSize(downloadedBytes, "") + "/" + VideoderUtils.formatByteSize(totalSizeBytes, "")
          + (downloadRate > 0 ? " | " + VideoderUtils.formatBitsOrBytes(downloadRate, AppPreferences.isShowDownloadSpeedInBytes()) : "");
      // The task id's hashCode is the running notification id, so repeated calls for one task
      // update the same entry; finished notifications add 101 to it.
      int notificationId = videoderTask.getVideoderTaskId().hashCode();

      // The content intent opens the running page (page 1) with the task's detail view.
      NotificationConfig config = new NotificationConfig(NotificationType.downloading, contentTitle, downloadStatusText, percentage, false, notificationId, false, buildContentIntent(context, 1, videoderTask.getVideoderTaskId(), true));

      // The icon is looked up only for a non-blank string that matches Android's web URL pattern.
      if (largeIconUrl != null && !AppUtils.StringUtils.isBlankOrInvalid(largeIconUrl) && Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
        Bitmap largeIcon = loadBitmap(context, largeIconUrl);
        if (largeIcon != null) {
          config.largeIcon = largeIcon;
        } else {
          // On a cache miss, this starts a background load whose listener ignores the result, so a
          // later progress update may find the image in the cache.
          ImageLoader.getInstance().loadImage(largeIconUrl, VideoderUtils.buildDisplayImageOptions(), new EmptyImageLoadListener());
        }
      }

      postNotification(context, config);
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Shows a running notification while a download link is being generated, with byte counts when
   * they are known and no progress value. Preferred downloads have only media info, so they get
   * the media title and thumbnail.
   */
  public void showLinkGenerating(@NonNull Service context, VideoderTask videoderTask) {
    if (context == null || videoderTask == null) return;

    try {
      String contentTitle = "";
      String largeIconUrl = null;
      long totalSizeBytes = 0;
      long downloadedBytes = 0;

      // The cases mirror showDownloadProgress minus the speed, plus the preferred-download case.
      switch (videoderTask.getType()) {
        case SIMPLE_HACKED_DOWNLOAD:
          contentTitle = videoderTask.getSimpleHackedDownload().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getSimpleHackedDownload().getTotalDownloadedLength());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getSimpleHackedDownload().getSize());
          largeIconUrl = videoderTask.getSimpleHackedDownload().getMedia().getThumbnailUrl();
          break;
        case HACKED_DOWNLOAD_MUX:
          contentTitle = videoderTask.getMuxingTask().getVideoToMux().getFileName().replace("NO AUDIO", "");
          long downloadedVideoBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getVideoToMux().getTotalDownloadedLength());
          long downloadedAudioBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getAudioToMux().getTotalDownloadedLength());

          long totalVideoSizeBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getVideoToMux().getSize());
          long totalAudioSizeBytes = VideoderUtils.parseByteSize(videoderTask.getMuxingTask().getAudioToMux().getSize());

          if (totalVideoSizeBytes == 0) {
            totalVideoSizeBytes = videoderTask.getMuxingTask().getVideoToMux().getSize();
          }

          if (totalAudioSizeBytes == 0) {
            totalAudioSizeBytes = videoderTask.getMuxingTask().getAudioToMux().getSize();
          }

          if (downloadedAudioBytes > 0 && downloadedVideoBytes == 0)
            downloadedVideoBytes = totalVideoSizeBytes;

          downloadedBytes = downloadedVideoBytes + downloadedAudioBytes;
          totalSizeBytes = totalVideoSizeBytes + totalAudioSizeBytes;

          largeIconUrl = videoderTask.getMuxingTask().getVideoToMux().getMedia().getThumbnailUrl();
          break;
        case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
          contentTitle = videoderTask.getConversionTask().getDownloadToConvert().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getConversionTask().getDownloadToConvert().getTotalDownloadedLength());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getConversionTask().getDownloadToConvert().getSize());
          largeIconUrl = videoderTask.getConversionTask().getDownloadToConvert().getMedia().getThumbnailUrl();
          break;
        case HLS_TASK:
          contentTitle = videoderTask.getHlsTask().getDownload().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getHlsTask().getDownload().getTotalDownloadedLength());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getHlsTask().getDownload().getSize());
          largeIconUrl = videoderTask.getHlsTask().getDownload().getMedia().getThumbnailUrl();
          break;
        case GENERAL_DOWNLOAD:
          contentTitle = videoderTask.getGeneralDownload().getFileName();
          downloadedBytes = VideoderUtils.parseByteSize(videoderTask.getGeneralDownload().getDownloadedSize());
          totalSizeBytes = VideoderUtils.parseByteSize(videoderTask.getGeneralDownload().getSize());
          break;
        // No sizes exist yet for a preferred download, so both counts stay 0 and only the
        // generating message is shown.
        case PREFERRED_HACKED_DOWNLOAD:
          contentTitle = videoderTask.getPreferredDownload().getMedia().getTitle();
          largeIconUrl = videoderTask.getPreferredDownload().getMedia().getThumbnailUrl();
          break;
      }

      // When either count is nonzero, the text is "done/total" followed by two spaces and the
      // generating message; with both at 0, only the message appears.
      String downloadStatusText = downloadedBytes != 0 || totalSizeBytes != 0 ? VideoderUtils.formatByteSize(downloadedBytes, "") + "/" + VideoderUtils.formatByteSize(totalSizeBytes, "") + "  " + context.getResources().getString(R.string.generating_download_link) :
        context.getResources().getString(R.string.generating_download_link);

      int notificationId = videoderTask.getVideoderTaskId().hashCode();

      // This constructor takes no percentage, unlike the ones used for download and conversion
      // progress.
      NotificationConfig config = new NotificationConfig(NotificationType.downloading, contentTitle, downloadStatusText, notificationId, false, buildContentIntent(context, 1, videoderTask.getVideoderTaskId(), true));

      if (largeIconUrl != null && !AppUtils.StringUtils.isBlankOrInvalid(largeIconUrl) && Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
        Bitmap largeIcon = loadBitmap(context, largeIconUrl);
        if (largeIcon != null) {
          config.largeIcon = largeIcon;
        } else {
          ImageLoader.getInstance().loadImage(largeIconUrl, VideoderUtils.buildDisplayImageOptions(), new EmptyImageLoadListener());
        }
        config.largeIcon = largeIcon;
      }

      postNotification(context, config);
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Shows mixing, converting or copying progress. Here the percentage comes straight from the
   * sub-task's own progress value rather than from byte counts. Exceptions are printed but not
   * sent to Crashlytics.
   */
  public void showConversionProgress(@NonNull Service context, VideoderTask videoderTask) {
    if (context == null || videoderTask == null) return;

    try {
      String contentTitle = "";
      String statusText = "";
      String largeIconUrl = null;
      int percentage = 0;

      switch (videoderTask.getType()) {
        case SIMPLE_HACKED_DOWNLOAD:
          contentTitle = videoderTask.getSimpleHackedDownload().getFileName();
          percentage = videoderTask.getSimpleHackedDownload().getSubtitleMixingProgress();
          // The copying text replaces the mixing text while the SD card workaround copy runs; a
          // progress of 40 gives the chosen text followed by " | 40%".
          statusText = context.getResources().getString(videoderTask.getSimpleHackedDownload().isCopyingForSDCardWorkaround() ? R.string.copying_files : R.string.mixing)
              + " | " + String.valueOf(percentage) + "%";
          largeIconUrl = videoderTask.getSimpleHackedDownload().getMedia().getThumbnailUrl();
          break;
        case HACKED_DOWNLOAD_MUX:
          contentTitle = videoderTask.getMuxingTask().getVideoToMux().getFileName().replace("NO AUDIO", "");
          percentage = videoderTask.getMuxingTask().getProgress();
          statusText = context.getResources().getString(videoderTask.getMuxingTask().isCopyingForSDCardWorkaround() ? R.string.copying_files : R.string.mixing)
              + " | " + String.valueOf(percentage) + "%";
          largeIconUrl = videoderTask.getMuxingTask().getVideoToMux().getMedia().getThumbnailUrl();
          break;
        case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
          contentTitle = videoderTask.getConversionTask().getDownloadToConvert().getFileName();
          percentage = videoderTask.getConversionTask().getProgress();
          statusText = context.getResources().getString(videoderTask.getConversionTask().isCopyingForSDCardWorkaround() ? R.string.copying_files : R.string.converting)
              + " | " + String.valueOf(percentage) + "%";
          largeIconUrl = videoderTask.getConversionTask().getDownloadToConvert().getMedia().getThumbnailUrl();
          break;
        case HLS_TASK:
          contentTitle = videoderTask.getHlsTask().getDownload().getFileName();
          percentage = videoderTask.getHlsTask().getProgress();
          statusText = context.getResources().getString(videoderTask.getHlsTask().isCopyingForSDCardWorkaround() ? R.string.copying_files : R.string.converting)
              + " | " + String.valueOf(percentage) + "%";
          largeIconUrl = videoderTask.getHlsTask().getDownload().getMedia().getThumbnailUrl();
          break;
      }

      int notificationId = videoderTask.getVideoderTaskId().hashCode();

      // The same running id as the download notification is used, so this replaces the download
      // bar for that task in place.
      NotificationConfig config = new NotificationConfig(NotificationType.downloading, contentTitle, statusText, percentage, false, notificationId, false, buildContentIntent(context, 1, videoderTask.getVideoderTaskId(), true));

      if (largeIconUrl != null && !AppUtils.StringUtils.isBlankOrInvalid(largeIconUrl) && Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
        Bitmap largeIcon = loadBitmap(context, largeIconUrl);
        if (largeIcon != null) {
          config.largeIcon = largeIcon;
        } else {
          ImageLoader.getInstance().loadImage(largeIconUrl, VideoderUtils.buildDisplayImageOptions(), new EmptyImageLoadListener());
        }
        config.largeIcon = largeIcon;
      }

      postNotification(context, config);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts or updates one running notification. The first post while currentForegroundId is -99
   * goes through startForeground, which keeps the service in the foreground with this
   * notification; later posts go through NotificationHelper.postOrCancel. The id used throughout
   * is config.smallIcon.
   */
  private void postNotification(Service mainService, NotificationConfig notificationConfig) {
    if (mainService == null) return;

    if (currentForegroundId == -99) {
      Notification notification = NotificationHelper.buildNotification(mainService, notificationConfig);
      mainService.startForeground(notificationConfig.smallIcon, notification);
      currentForegroundId = notificationConfig.smallIcon;
    } else {
      NotificationHelper.postOrCancel(mainService, notificationConfig);
    }

    // Each id is recorded once so that stopForegroundNotification can later cancel it.
    if (!runningIds.contains(notificationConfig.smallIcon))
      runningIds.add(notificationConfig.smallIcon);

    //Remove if notification in error or completed
    cancelNotification(mainService, errorIds, notificationConfig.smallIcon + 101);
    // The offset of 101 matches the id that showInterruptedNotification and
    // showCompleteNotification give a task, so a task that is running again loses its earlier
    // result notification.
    cancelNotification(mainService, completedIds, notificationConfig.smallIcon + 101);
  }

  /**
   * Removes a task's running notification using the same hash id the show methods post under.
   */
  public void cancelTaskNotification(Service context, VideoderTask videoderTask) {
    if (context == null || videoderTask == null) return;

    int notificationId = videoderTask.getVideoderTaskId().hashCode();

    cancelNotification(context, runningIds, notificationId);
  }

  /**
   * Cancels one id with the system and drops it from the given list. When the list equals
   * runningIds and the id is the foreground one, the marker returns to -99 so the next running
   * post calls startForeground again. Failures are logged to Crashlytics rather than thrown.
   */
  private void cancelNotification(Service context, ArrayList<Integer> ids, int notificationId) {
    if (context == null) return;

    try {
      if (ids.equals(runningIds) && notificationId == currentForegroundId) {
        currentForegroundId = -99;
      }

      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // NotificationManager.cancel does nothing for an id that is not showing, so calling this for
      // an absent entry is harmless.
      notificationManager.cancel(notificationId);

      removeId(ids, notificationId);

    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Removes every occurrence of the id, not only the first. Going through the iterator avoids a
   * ConcurrentModificationException while removing during the walk.
   */
  private void removeId(ArrayList<Integer> ids, int notificationId) {
    Iterator<Integer> iterator = ids.iterator();
    while (iterator.hasNext()) {
      int id = iterator.next();
      if (notificationId == id) {
        iterator.remove();
      }
    }
  }

  /**
   * Posts a red interrupted notification for a task whose detailed state is one of the interrupted
   * states, then takes the task out of the running set. Paused tasks are skipped entirely through
   * isTaskPaused.
   */
  public void showInterruptedNotification(Service context, VideoderTask videoderTask) {
    try {
      // The null checks sit inside the try, so an exception from isTaskPaused, such as a missing
      // sub-task, is also caught and logged.
      if (context == null || videoderTask == null || isTaskPaused(videoderTask)) return;

      String contentTitle = "";
      String contentText = "";
      String largeIconUrl = null;

      switch (videoderTask.getDetailedState()) {
        case SIMPLE_HACKED_DOWNLOAD_INTERRUPTED:
          contentTitle = videoderTask.getSimpleHackedDownload().getFileName();
          contentText = context.getString(videoderTask.getSimpleHackedDownload().getLastSimpleHackedError().equals(LinkDownloadError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_interrupted);
          largeIconUrl = videoderTask.getSimpleHackedDownload().getMedia().getThumbnailUrl();
          break;
        case DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED:
          contentTitle = videoderTask.getMuxingTask().getVideoToMux().getFileName();
          contentText = context.getString(videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_interrupted);
          largeIconUrl = videoderTask.getMuxingTask().getVideoToMux().getMedia().getThumbnailUrl();
          break;
        case DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED:
          contentTitle = videoderTask.getMuxingTask().getVideoToMux().getFileName();
          contentText = context.getString(videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_interrupted);
          largeIconUrl = videoderTask.getMuxingTask().getVideoToMux().getMedia().getThumbnailUrl();
          break;
        case DOWNLOAD_AND_MUX_MUXING_INTERRUPTED:
          contentTitle = videoderTask.getMuxingTask().getVideoToMux().getFileName();
          // The condition here is negated, but the mapping matches the other cases: paused gives
          // download_paused, and anything else gives mixing_interrupted.
          contentText = context.getString(!videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED) ? R.string.mixing_interrupted : R.string.download_paused);
          largeIconUrl = videoderTask.getMuxingTask().getVideoToMux().getMedia().getThumbnailUrl();
          break;
        case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED:
          contentTitle = videoderTask.getConversionTask().getDownloadToConvert().getFileName();
          contentText = context.getString(videoderTask.getConversionTask().getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_interrupted);
          largeIconUrl = videoderTask.getConversionTask().getDownloadToConvert().getMedia().getThumbnailUrl();
          break;
        case DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED:
          contentTitle = videoderTask.getConversionTask().getDownloadToConvert().getFileName();
          contentText = context.getString(videoderTask.getConversionTask().getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.conversion_interrupted);
          largeIconUrl = videoderTask.getConversionTask().getDownloadToConvert().getMedia().getThumbnailUrl();
          break;
        case HLS_TASK_DOWNLOAD_INTERRUPTED:
          contentTitle = videoderTask.getHlsTask().getDownload().getFileName();
          // HLS tasks report their pause through ConversionError, the same enum used by conversion
          // tasks.
          contentText = context.getString(videoderTask.getHlsTask().getLastError().equals(ConversionError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_interrupted);
          largeIconUrl = videoderTask.getHlsTask().getDownload().getMedia().getThumbnailUrl();
          break;
        case HLS_TASK_CONVERSION_INTERRUPTED:
          contentTitle = videoderTask.getHlsTask().getDownload().getFileName();
          contentText = context.getString(videoderTask.getHlsTask().getLastError().equals(ConversionError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.conversion_interrupted);
          largeIconUrl = videoderTask.getHlsTask().getDownload().getMedia().getThumbnailUrl();
          break;
        case GENERAL_DOWNLOAD_INTERRUPTED:
          contentTitle = videoderTask.getGeneralDownload().getFileName();
          contentText = context.getString(videoderTask.getGeneralDownload().getLastGeneralDownloadError().equals(DownloadError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_interrupted);
          // General downloads take their thumbnail from getThumbUrl rather than from a media
          // object.
          largeIconUrl = videoderTask.getGeneralDownload().getThumbUrl();
          break;
        case PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED:
          contentTitle = videoderTask.getPreferredDownload().getMedia().getTitle();
          contentText = context.getString(videoderTask.getPreferredDownload().getLastPreferredError().equals(ExtractorError.DOWNLOAD_PAUSED) ? R.string.download_paused : R.string.download_links_generation_failed);
          largeIconUrl = videoderTask.getPreferredDownload().getMedia().getThumbnailUrl();
          break;
      }

      // States not listed in the switch leave the title empty, so nothing is posted or cancelled
      // for them.
      if (AppUtils.StringUtils.isBlankOrInvalid(contentTitle)) return;
      // Finished notifications use the running notification id offset by 101
      int notificationId = videoderTask.getVideoderTaskId().hashCode() + 101;

      // Page 3 opens the interrupted list with the task's detail view.
      NotificationConfig config = new NotificationConfig(NotificationType.error, contentTitle, contentText, notificationId, true, buildContentIntent(context, 3, videoderTask.getVideoderTaskId(), true));

      if (largeIconUrl != null && !AppUtils.StringUtils.isBlankOrInvalid(largeIconUrl) && Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
        Bitmap largeIcon = loadBitmap(context, largeIconUrl);
        if (largeIcon != null) {
          config.largeIcon = largeIcon;
        }
      }

      config.color = context.getResources().getColor(R.color.error_red);

      // The order is: cancel any completion entry at the same id, post the error, record it, then
      // drop the running notification. This keeps a single finished notification per task.
      cancelNotification(context, completedIds, notificationId);

      NotificationHelper.postOrCancel(context, config);

      if (!errorIds.contains(notificationId))
        errorIds.add(notificationId);

      // Subtracting 101 gives back the running id; if that was the foreground notification,
      // cancelNotification resets the foreground marker.
      cancelNotification(context, runningIds, notificationId - 101);
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Reports whether the last error of the sub-task that matches the detailed state is its pause
   * marker; each kind of sub-task has its own error enum. States outside the list count as not
   * paused.
   */
  private boolean isTaskPaused(VideoderTask videoderTask) {
    switch (videoderTask.getDetailedState()) {
      case SIMPLE_HACKED_DOWNLOAD_INTERRUPTED:
        return videoderTask.getSimpleHackedDownload().getLastSimpleHackedError().equals(LinkDownloadError.DOWNLOAD_PAUSED);
      case DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED:
        return videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED);
      case DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED:
        return videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED);
      case DOWNLOAD_AND_MUX_MUXING_INTERRUPTED:
        return videoderTask.getMuxingTask().getLastMuxingError().equals(MuxingError.DOWNLOAD_PAUSED);
      case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED:
        return videoderTask.getConversionTask().getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED);
      case DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED:
        return videoderTask.getConversionTask().getLastConversionError().equals(ConversionError.DOWNLOAD_PAUSED);
      case HLS_TASK_DOWNLOAD_INTERRUPTED:
        return videoderTask.getHlsTask().getLastError().equals(ConversionError.DOWNLOAD_PAUSED);
      case HLS_TASK_CONVERSION_INTERRUPTED:
        return videoderTask.getHlsTask().getLastError().equals(ConversionError.DOWNLOAD_PAUSED);
      case GENERAL_DOWNLOAD_INTERRUPTED:
        return videoderTask.getGeneralDownload().getLastGeneralDownloadError().equals(DownloadError.DOWNLOAD_PAUSED);
      case PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED:
        return videoderTask.getPreferredDownload().getLastPreferredError().equals(ExtractorError.DOWNLOAD_PAUSED);
    }

    return false;
  }

  /**
   * Posts a green completion notification. Only simple and general downloads are handled here;
   * other states leave the title empty and return without posting or cancelling anything.
   */
  public void showCompleteNotification(Service context, VideoderTask videoderTask) {
    if (context == null || videoderTask == null) return;

    try {
      String contentTitle = "";
      String contentText = "";
      String largeIconUrl = null;

      switch (videoderTask.getDetailedState()) {
        case SIMPLE_HACKED_DOWNLOAD_COMPLETE:
          contentTitle = videoderTask.getSimpleHackedDownload().getFileName();
          contentText = context.getString(R.string.download_complete);
          largeIconUrl = videoderTask.getSimpleHackedDownload().getMedia().getThumbnailUrl();
          break;
        case GENERAL_DOWNLOAD_COMPLETE:
          contentTitle = videoderTask.getGeneralDownload().getFileName();
          contentText = context.getString(R.string.download_complete);
          largeIconUrl = videoderTask.getGeneralDownload().getThumbUrl();
          break;
      }

      if (AppUtils.StringUtils.isBlankOrInvalid(contentTitle)) return;
      int notificationId = videoderTask.getVideoderTaskId().hashCode() + 101;

      // Page 2 opens the completed list with the task's detail view.
      NotificationConfig config = new NotificationConfig(NotificationType.complete, contentTitle, contentText, notificationId, true, buildContentIntent(context, 2, videoderTask.getVideoderTaskId(), true));

      if (largeIconUrl != null && !AppUtils.StringUtils.isBlankOrInvalid(largeIconUrl) && Patterns.WEB_URL.matcher(largeIconUrl).matches()) {
        Bitmap largeIcon = loadBitmap(context, largeIconUrl);
        if (largeIcon != null) {
          config.largeIcon = largeIcon;
        }
      }

      config.color = context.getResources().getColor(R.color.complete_green);

      // Mirrors showInterruptedNotification: it drops any error entry at the same id, posts,
      // records the id in completedIds, then cancels the running notification at id minus 101.
      cancelNotification(context, errorIds, notificationId);

      NotificationHelper.postOrCancel(context, config);

      if (!completedIds.contains(notificationId))
        completedIds.add(notificationId);

      cancelNotification(context, runningIds, notificationId - 101);
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  private PendingIntent buildContentIntent(Context context, int page, @Nullable String taskId, boolean openDetail) {
    Uri.Builder videoderDownloadsUrl = Uri.parse("videoder://downloads").buildUpon();

    switch (page) {
      case 0:
        videoderDownloadsUrl.appendQueryParameter("page", "all");
        break;
      case 1:
        videoderDownloadsUrl.appendQueryParameter("page", "running");
        break;
      case 2:
        videoderDownloadsUrl.appendQueryParameter("page", "completed");
        break;
      case 3:
        videoderDownloadsUrl.appendQueryParameter("page", "interrupted");
        break;
    }

    if (openDetail) {
      videoderDownloadsUrl.appendQueryParameter("open_detail", "1");
    }

    // A blank or invalid task id leaves out the task_id parameter, so the link opens only the list
    // page.
    if (!AppUtils.StringUtils.isBlankOrInvalid(taskId))
      videoderDownloadsUrl.appendQueryParameter("task_id", taskId);

    final Intent notificationIntent = new Intent(Intent.ACTION_VIEW, videoderDownloadsUrl.build());
    // Limiting the intent to this app's package means the link resolves only to this app's
    // activity.
    notificationIntent.setPackage(context.getPackageName());

    // Request code 0 and flags 0 are used on every call. Intent matching includes the data URI, so
    // each task and page gets its own PendingIntent, while an identical URI reuses the existing
    // one unchanged.
    PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    return contentPendingIntent;
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++ Other Methods +++++++++++++++++++++++++++++++++++++++++++//

  public void stopForegroundNotification(Service mainService) {
    // Removes the foreground notification, resets the foreground marker, then cancels and forgets
    // every running id; completed and error notifications stay visible.
    if (mainService == null) return;
    mainService.stopForeground(true);
    currentForegroundId = -99;
    cancelNotifications(mainService, runningIds);
    runningIds.clear();
  }

  /**
   * Cancels every running id with the system but leaves runningIds and currentForegroundId as they
   * are.
   */
  public void cancelAllNotifications(Context context) {
    if (context == null) return;
    try {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      for (Integer id : runningIds) {
        notificationManager.cancel(id);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Cancels each id in the list without changing the list itself; stopForegroundNotification
   * clears it afterwards.
   */
  private void cancelNotifications(Service context, List<Integer> ids) {
    if (context == null) return;
    try {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      for (Integer id : ids) {
        notificationManager.cancel(id);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Returns a thumbnail only from the image loader's caches, never from the network. It first
   * checks for any in-memory bitmap for the URL, choosing the narrowest. Next it tries a
   * disk-cached file decoded to about a fifth of the screen width on each side and stored in the
   * memory cache. It returns null when neither cache has the image.
   */
  private Bitmap loadBitmap(Context context, String imageUrl) {
    if (AppUtils.StringUtils.isBlankOrInvalid(imageUrl)) return null;

    List<Bitmap> bitmapList = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, ImageLoader.getInstance().getMemoryCache());
    if (!VideoderUtils.isNullOrEmpty((Collection) bitmapList)) {
      return pickSmallestBitmap(bitmapList);
    }

    File cacheFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
    if (cacheFile != null) {
      // On a screen 1080 px wide, the requested size is 216 by 216, which keeps the large icon
      // small in memory.
      Bitmap bitmap = VideoderUtils.decodeSampledBitmap(cacheFile.getAbsolutePath(), (int) (AppUtils.getScreenWidth(context) / 5f), (int) (AppUtils.getScreenWidth(context) / 5f));
      ImageLoader.getInstance().getMemoryCache().put(imageUrl, bitmap);
      if (bitmap != null) return bitmap;
    }

    return null;
  }

  /**
   * Returns the narrowest bitmap in the list; -99 marks that no width has been seen yet, so the
   * first bitmap always sets the starting point. Ties keep the earlier entry, so widths 300, 120,
   * 120 give index 1.
   */
  private Bitmap pickSmallestBitmap(List<Bitmap> bitmaps) {
    if (VideoderUtils.isNullOrEmpty((Collection) bitmaps)) return null;

    int smallestWidthBitmapIndex = -1;
    int smallestBitmapWidth = -99;

    for (int i = 0; i < bitmaps.size(); i++) {
      Bitmap bitmap = bitmaps.get(i);
      int currentBitmapWidth = bitmap.getWidth();

      if (smallestBitmapWidth == -99 || (currentBitmapWidth < smallestBitmapWidth)) {
        smallestBitmapWidth = currentBitmapWidth;
        smallestWidthBitmapIndex = i;
      }
    }

    return bitmaps.get(smallestWidthBitmapIndex);
  }

  /**
   * Has only empty callbacks and is passed to loadImage just so the load runs and fills the
   * caches; nothing reacts to the outcome.
   */
  private class EmptyImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
  }
}
