/*
 * Runs queued task-manager work as a started, unbound service. onStartCommand reads a
 * TaskManagerTask from the intent extra, attaches this service to the TaskManager singleton,
 * registers it with TaskEventDispatcher and hands the task over. The application's wake lock is
 * taken in onCreate and released in onDestroy, so it is held for the whole life of the service. Of
 * the listener callbacks, only onFinished acts: it detaches and stops the service, which leads to
 * onDestroy unregistering the listener and clearing notifications.
 */
package com.welrabex.videoderbeta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.main.VideoderApplication;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskListener;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.completion.DownloadNotifier;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.Logger;

public class TaskManagerService extends Service implements TaskListener {

  @Override
  public void onCreate() {
    super.onCreate();
    acquireWakeLock();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.log("Task Manager Service", "on start command called");
    // A null intent, or one without the extra, attaches nothing, registers nothing and queues
    // nothing.
    if(intent != null) {
      TaskManagerTask taskManagerTask = intent.getParcelableExtra("com.videoder.extrataskmanagertask");
      if(taskManagerTask != null) {
        // Attaching and registering come before addTasks, so the listener is already in place for
        // any events the new tasks raise.
        TaskManager.getInstance().attachService(this);
        TaskEventDispatcher.getInstance().addListener(this);
        TaskManager.getInstance().addTasks(taskManagerTask);
      }
    }
    // If the process is killed, the system does not recreate the service until it is started again
    // explicitly.
    return START_NOT_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  void acquireWakeLock(){
    // The cast requires the application class to be VideoderApplication.
    if(getApplicationContext() != null) {
      ((VideoderApplication) getApplicationContext()).acquireWakeLock();
    }
  }

  void releaseWakeLock(){
    if(getApplicationContext() != null) {
      ((VideoderApplication) getApplicationContext()).releaseWakeLock();
    }
  }

  @Override
  public void onDestroy() {
    // The foreground state and the notifier's foreground notification are dropped before the wake
    // lock is released. Then every download notification is cancelled.
    stopForeground(true);
    TaskEventDispatcher.getInstance().removeListener(this);
    DownloadNotifier.getInstance().stopForegroundNotification(this);
    releaseWakeLock();
    DownloadNotifier.getInstance().cancelAllNotifications(getApplicationContext());
    super.onDestroy();
  }

  @Override
  public void onStarted() {

  }

  @Override
  public String getId() {
    // The fixed id is the same text as the log tag in onStartCommand.
    return "Task Manager Service";
  }

  /**
   * Once the queues have finished, the service detaches and stops itself.
   */
  @Override
  public void onFinished() {
    TaskManager.getInstance().detachService();
    stopForeground(true);
    stopSelf();
  }

  @Override
  public void onTasksChanged(VideoderTask first, VideoderTask second) {

  }

  @Override
  public void onTasksAdded(VideoderTask... tasks) {

  }

  @Override
  public void onTasksRemoved(VideoderTask... tasks) {

  }

  @Override
  public void onProgress(int progress) {

  }
}
