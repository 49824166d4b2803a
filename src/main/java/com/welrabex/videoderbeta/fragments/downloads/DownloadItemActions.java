/*
 * Runs the actions a user can apply to download tasks, from a per-task options dialog and from an
 * overflow popup that works on a list of tasks. The options dialog reports a numeric option to
 * onOptionSelected, which either hands the task to TaskManager or TaskManagerService, or works on
 * the task's file: open, share, rename, edit metadata, show its location, remove it or delete it.
 * When the expected file is missing, open, rename and metadata go through promptRelocate, a
 * background search of the storage roots, and onFileFound, which rebuilds the task at the new
 * path, swaps it in the database and repeats the chosen option. One shared instance holds the
 * current options, progress, metadata and popup windows, so showing one of a kind replaces the one
 * before. Slow work runs on plain threads and finishes through TaskEventDispatcher callbacks that
 * dismiss the progress dialog and show a toast.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android_file.io.LocalFile;
import android_file.io.storage.StorageItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.MaxWidthAdapter;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityVideoPlayer;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.download.GeneralDownloadDialog;
import com.welrabex.videoderbeta.download.VideoDownloadDialog;
import com.welrabex.videoderbeta.fragments.DialogDownloadItemOptions;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.metadataeditor.MetaDataEditorDialog;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.cleanup.CleanupTask;
import com.welrabex.videoderbeta.utils.filesearch.FileSearchConfig;
import com.welrabex.videoderbeta.utils.filesearch.FileSearcher;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Listens to the per-task options dialog; onOptionSelected receives the chosen option number
 * together with the activity that hosts the dialog.
 */
public class DownloadItemActions implements DialogDownloadItemOptions.OptionSelectedListener {

    /**
     * The options dialog shown last. Most option handlers read their task back from it, so it has
     * to be set by showOptions before onOptionSelected runs.
     */
    private DialogDownloadItemOptions itemOptionsDialog;
    /**
     * Time in milliseconds of the last successful show; -1 until then. showOptions compares it
     * with the current time to drop repeated requests.
     */
    private long lastOptionsShownTime = -1;

    /**
     * Created on the first getInstance call and then kept in this static field, so every caller
     * shares the dialog fields below.
     */
    private static DownloadItemActions instance;

    public static DownloadItemActions getInstance() {
        if (instance == null) {
            instance = new DownloadItemActions();
        }
        return instance;
    }

    public void showOptions(AppCompatActivity context, VideoderTask task, boolean addSubTitlePlayOption) {
        // Ignore a repeated request for the same task shortly after the dialog was shown
        if (itemOptionsDialog != null && System.currentTimeMillis() - lastOptionsShownTime < 200
                && itemOptionsDialog.getTask() != null && itemOptionsDialog.getTask().isSameTask(task)) {
            // Example: two taps on the same task at 1000 ms and 1150 ms show the dialog once; a
            // third tap at 1250 ms is more than 200 ms after the show, so the dialog is closed and
            // reopened.
            return;
        }
        // Closes any open options or progress dialog before itemOptionsDialog is overwritten, so
        // at most one options dialog stays reachable from this instance.
        dismissAllDialogs();
        itemOptionsDialog = DialogDownloadItemOptions.newInstance(task, this, addSubTitlePlayOption);
        try {
            itemOptionsDialog.show(
                    context.getSupportFragmentManager(), "Dialog Download Item Options");
            // The time is recorded only after show returns normally, so a failed show does not
            // block the next request for 200 ms.
            lastOptionsShownTime = System.currentTimeMillis();
        } catch (Exception e) {
            // A failed show, for example from the fragment manager's state, is reported to the
            // crash log and the dialog is simply not shown.
            Crashlytics.logException(e);
        }
    }

    /**
     * The single indeterminate "please wait" dialog used by delete, remove, search, rename and the
     * bulk actions; showProgressDialog replaces it and the completion callbacks dismiss it.
     */
    private Dialog progressDialog;

    /**
     * Closes the options dialog and the progress dialog. showOptions calls this before it opens a
     * new options dialog.
     */
    private void dismissAllDialogs() {
        dismissOptionsDialog();
        dismissProgressDialog();
    }

    /**
     * Any exception from dismiss is printed and ignored, including a null itemOptionsDialog before
     * the first showOptions. Callers can therefore call it freely and more than once.
     */
    private void dismissOptionsDialog() {
        try {
            itemOptionsDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing. A failure is printed and logged
     * instead of thrown, because this runs inside completion callbacks.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Maps the option number to an action. Options 1, 2, 17, 18, 19 and 26 send the task to
     * TaskManager; 3, 6, 7, 15 and 16 start TaskManagerService with it. Both groups then dispatch
     * a TaskRequest carrying the task id and close the dialog. Options 8–11, 13 and 23–25 leave
     * closing to the action they start. A number with no case, such as 4, does nothing. Any
     * exception is printed and logged, so a failed action never reaches the dialog.
     */
    @Override
    public void onOptionSelected(int option, final AppCompatActivity context) {
        try {
            switch (option) {
                case 1:
                    // Direct path: the command goes to the in-process TaskManager instead of
                    // through the service intent used by options 3, 6, 7, 15 and 16.
                    startTask(itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 2:
                    startTask(itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 3:
                    // Service path: the task is cleared of file paths and sent to
                    // TaskManagerService in an intent; see startTaskService.
                    startTaskService(context, itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 5:
                    // Starts a conversion of the task's simple download to AudioFormat.mp3_copy on
                    // the service; convertToMp3 also dispatches the list update.
                    convertToMp3(context, itemOptionsDialog.getTask().getSimpleHackedDownload());
                    dismissOptionsDialog();
                    break;
                case 6:
                    startTaskService(context, itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 7:
                    startTaskService(context, itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 8:
                    // Shares a link for the task's media through MainView.shareText. The options
                    // dialog stays open.
                    openInBrowser(context, itemOptionsDialog.getTask());
                    break;
                case 9:
                    shareFile(context, itemOptionsDialog.getTask());
                    break;
                case 10:
                    // Remove from the list only: asks for confirmation, then deletes the record
                    // and runs the DownloadTaskUtils cleanup without deleting the main output
                    // file.
                    confirmRemove(context, itemOptionsDialog.getTask());
                    break;
                case 11:
                    // Delete from storage: asks for confirmation, then also deletes the task's
                    // files through deleteFiles.
                    confirmDelete(context, itemOptionsDialog.getTask());
                    break;
                case 12:
                    // Passes null as relocatedMedia; option 21 below passes the task itself.
                    openInOtherFormat(context, itemOptionsDialog.getTask(), null);
                    dismissOptionsDialog();
                    break;
                case 13:
                    // Passes the option number on so that, if the file is missing and gets
                    // relocated, onFileFound reopens it with the same option.
                    openTask(context, itemOptionsDialog.getTask(), option);
                    break;
                case 14:
                    // Adds the task to the multi-select state or takes it out.
                    DownloadSelectionManager.getInstance().toggleSelection(itemOptionsDialog.getTask());
                    dismissOptionsDialog();
                    break;
                case 15:
                    startTaskService(context, itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 16:
                    startTaskService(context, itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    dismissOptionsDialog();
                    break;
                case 17:
                    startTask(itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 18:
                    startTask(itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                case 19:
                    startTask(itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
                // The activity is cast to MainView, so this option needs an activity that
                // implements it; options 8, 12 and 21 cast the same way.
                case 20:
                    ((MainView) context).showSignInDialog(itemOptionsDialog.getTask());
                    dismissOptionsDialog();
                    break;
                case 21:
                    openInOtherFormat(context, itemOptionsDialog.getTask(), itemOptionsDialog.getTask());
                    dismissOptionsDialog();
                    break;
                case 22:
                    // Opens the download dialog for the task. On success the old record is deleted
                    // and listeners are told; onError does nothing, so the old task stays as it
                    // was.
                    new VideoDownloadDialog().show(itemOptionsDialog.getTask(), null, context, new DualCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // Reads the task from itemOptionsDialog when the callback runs, not
                            // when the download dialog was opened.
                            if (itemOptionsDialog.getTask() != null) {
                                TaskDbExecutor.getInstance().deleteNow(itemOptionsDialog.getTask());
                                TaskEventDispatcher.getInstance().notifyTasksAdded(null, itemOptionsDialog.getTask());
                            }
                            // Uses the boolean form of TaskRequest instead of one tied to a single
                            // task id, because the task's record has been replaced.
                            TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, true));
                            dismissOptionsDialog();
                        }

                        @Override
                        public void onError(Object error) {
                        }
                    });
                    break;
                case 23:
                    // Shows the path of the task's finished file in a dialog; see
                    // showFileLocation.
                    showFileLocation(context, itemOptionsDialog.getTask());
                    break;
                case 24:
                    // Rename passes code 24 to promptRelocate, which onFileFound maps back to
                    // renameFile.
                    renameFile(itemOptionsDialog.getTask(), context);
                    break;
                case 25:
                    // Metadata editing passes code 25 to promptRelocate, which onFileFound maps
                    // back to showMetaDataEditor.
                    showMetaDataEditor(context, itemOptionsDialog.getTask());
                    break;
                case 26:
                    startTask(itemOptionsDialog.getTask());
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, itemOptionsDialog.getTask().getVideoderTaskId()));
                    dismissOptionsDialog();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Finds the finished file, the output file for simple downloads and the download file for
     * general ones. A missing file leads to the relocate prompt with code 25, so the editor opens
     * on the relocated task afterwards. A file that needs write access first shows the
     * storage-access dialog, which runs this method again through the runnable. Only then is the
     * editor dialog created.
     */
    private void showMetaDataEditor(final AppCompatActivity context, final VideoderTask task) {
        LocalFile media = null;
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                media = task.getSimpleHackedDownload().getOutputFile();
                break;
            case GENERAL_DOWNLOAD:
                media = task.getGeneralDownload().getDownloadFile();
                break;
        }
        if (!media.exists() || !media.isFile()) {
            promptRelocate(context, task, media, 25);
        } else {
            // The runnable starts the whole check again, including the existence test, instead of
            // opening the editor directly.
            if (media.needsWriteAccess()) {
                StorageAccessHelper.getInstance().showAccessDialog(context, new Runnable() {
                    @Override
                    public void run() {
                        showMetaDataEditor(context, task);
                    }
                });
            } else {
                // Closes an editor left open by an earlier call before the field is replaced;
                // errors from that close are ignored.
                if (metaDataEditorDialog != null) {
                    try {
                        metaDataEditorDialog.dismiss();
                    } catch (Exception e) { }
                }
                // metaDataEditorCallback closes the options dialog only when the editor reports
                // success.
                metaDataEditorDialog = MetaDataEditorDialog.newInstance(task, metaDataEditorCallback);
                metaDataEditorDialog.show(context.getSupportFragmentManager(), "META_DATA_EDITOR_DIALOG");
            }
        }
    }

    /**
     * The editor dialog shown last, kept so that the next showMetaDataEditor can close it first.
     */
    MetaDataEditorDialog metaDataEditorDialog;

    /**
     * Runs convertDownload with the mp3_copy format, then dispatches the boolean TaskRequest so
     * the list picks up the new conversion task.
     */
    private void convertToMp3(Context context, HackedDownload download) {
        convertDownload(context, download, AudioFormat.mp3_copy);
        TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, true));
    }

    /**
     * Command 1 sent with the task wrapped in a TaskManagerTask; options that use this path do not
     * go through TaskManagerService.
     */
    private void startTask(VideoderTask task) {
        TaskManager.getInstance().sendCommand(1, new TaskManagerTask(task));
    }

    /**
     * Wraps the download in a ConversionTask marked for direct conversion, puts that in a new
     * VideoderTask and sends it to TaskManagerService under the same extra key used by
     * startTaskService and ResumeAllAction. The toast is shown as soon as the service is started,
     * not when the conversion ends.
     */
    private void convertDownload(Context context, HackedDownload download, AudioFormat format) {
        ConversionTask ct = new ConversionTask(download, format, -1, -1, null);
        ct.setDirectConvert(true);
        VideoderTask task = new VideoderTask(ct);
        Intent intent = new Intent(context.getApplicationContext(), TaskManagerService.class);
        // File paths are cleared before the task is wrapped into the intent extra, the same order
        // that startTaskService uses.
        new DownloadTaskUtils().clearFilePaths(task);
        intent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(task));
        context.startService(intent);
        CustomToast.makeText(context.getApplicationContext(), R.string.conversion_started).show();
    }


    /**
     * Confirmation step for option 11; only the positive button starts deleteTask, and it uses the
     * dialog's own context.
     */
    private void confirmDelete(final Context context, final VideoderTask task) {
        new MaterialDialog.Builder(context)
                .title(R.string.are_you_sure)
                .content(R.string.cannot_be_undone)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteTask(dialog.getContext(), task);
                    }
                })
                .build().show();
    }

    /**
     * Runs on a new thread. The files on disk are deleted while the task still holds its paths,
     * then the database record, then the DownloadTaskUtils cleanup. The progress dialog shown
     * before the thread starts is dismissed by showDeletedMessage.
     */
    private void deleteTask(final Context context, final VideoderTask task) {
        dismissOptionsDialog();
        showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                DownloadItemActions.this.deleteFiles(task, context);
                TaskDbExecutor.getInstance().deleteNow(task);
                // Each DownloadTaskUtils call returns the utils object, so the four cleanup steps
                // chain on it for the same task.
                DownloadTaskUtils.getInstance().deleteDownloadedFiles(task).removeDownloads(task).removeHlsDownloads(task).deleteHlsFiles(task);
                showDeletedMessage(context, task);
            }
        }.start();
    }

    /**
     * Passes the deleted task to TaskEventDispatcher.notifyTasksAdded with a runnable that closes
     * the progress dialog and shows the result. The toast uses the application context, so it does
     * not depend on the activity that started the delete.
     */
    private void showDeletedMessage(final Context context, final VideoderTask task) {
        TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                CustomToast.makeText(context.getApplicationContext(), R.string.files_deleted_successfully).show();
            }
        }, task);
    }

    /**
     * Replaces any current progress dialog. progress(true, 0) makes it indeterminate, and
     * disabling cancel and outside touch keeps the user from closing it while background work
     * runs.
     */
    private void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = new MaterialDialog.Builder(context)
                .autoDismiss(true).progress(true, 0).content(R.string.please_wait)
                .cancelable(false).canceledOnTouchOutside(false).build();
        progressDialog.show();
    }

    /**
     * Finds the Media behind the task for the five types that carry one. A general download has no
     * Media, so nothing happens for it. Otherwise MainView opens a media detail of type 2 tagged
     * "download_in_other_format", with relocatedMedia, which can be null, given to
     * MediaDetailVideoderTasks first.
     */
    private void openInOtherFormat(final Context context, VideoderTask task, final VideoderTask relocatedMedia) {
        Media media = null;
        switch (task.getType()) {
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                media = task.getConversionTask().getDownloadToConvert().getMedia();
                break;
            case HACKED_DOWNLOAD_MUX:
                media = task.getMuxingTask().getVideoToMux().getMedia();
                break;
            case HLS_TASK:
                media = task.getHlsTask().getDownload().getMedia();
                break;
            case PREFERRED_HACKED_DOWNLOAD:
                media = task.getPreferredDownload().getMedia();
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                media = task.getSimpleHackedDownload().getMedia();
                break;
        }
        if (media != null) {
            MediaDetailResult result = new MediaDetailResult(media, "download_in_other_format");
            result.setType(2);
            new MediaDetailVideoderTasks().setTask(relocatedMedia);
            ((MainView)(context)).showMediaDetail(result);
        }
    }

    /**
     * Builds the expected file path from location, file name and extension. Example: location /dl,
     * name clip, extension mp4 gives /dl/clip.mp4; a general download with an empty extension
     * gives /dl/clip, with no dot. Other task types get no file and only close the dialog. A
     * missing file goes to the relocate prompt. Otherwise the file plays in the app with
     * subtitles, the subtitle warning is shown, or the file opens in an outside app.
     */
    private void openTask(final AppCompatActivity context, VideoderTask task, int optionType) {
        LocalFile media = null;
        FormatInfo info = null;
        String extension = null;
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                media = new LocalFile(task.getSimpleHackedDownload().getDownloadLocation(), task.getSimpleHackedDownload().getFileName() + "." + task.getSimpleHackedDownload().getFormatInfo().getExtension());
                info = task.getSimpleHackedDownload().getFormatInfo();
                extension = task.getSimpleHackedDownload().getFormatInfo().getExtension();
                break;
            case GENERAL_DOWNLOAD:
                media = new LocalFile(task.getGeneralDownload().getDownloadLocation(), task.getGeneralDownload().getFileName() + (TextUtils.isEmpty(task.getGeneralDownload().getFileExtension()) ? "" : ("." + task.getGeneralDownload().getFileExtension())));
                extension = task.getGeneralDownload().getFileExtension();
                break;
        }
        if (media == null) {
            dismissOptionsDialog();
        } else if (!media.exists() || !media.isFile()) {
            promptRelocate(context, task, media, optionType);
        } else {
            // The in-app player is used when VideoderUtils allows it for the subtitle-file state
            // of this task; the format info passed on comes from DownloadTaskUtils.
            if (VideoderUtils.canPlayWithSubtitles(context, DownloadTaskUtils.SubtitleHelper.hasSubtitleFile(task, context))) {
                Media mediaForTask = DownloadTaskUtils.getMedia(task);
                String thumb = mediaForTask != null ? mediaForTask.getThumbnailUrl() : null;
                playWithSubtitles(context, media, DownloadTaskUtils.getFormatInfo(task), thumb);
                dismissOptionsDialog();
            } else if (DownloadTaskUtils.SubtitleHelper.isAvailable(info) && !VideoderUtils.isAppInstalled(context, "org.videolan.vlc") && !VideoderUtils.isAppInstalled(context, "com.mxtech.videoplayer.ad") && !AppPreferences.getBoolean("open_file_with_sub_vp_msg_shown")) {
                AppPreferences.putBoolean("open_file_with_sub_vp_msg_shown", true);
                final LocalFile finalMedia = media;
                final String finalExtension = extension;
                new MaterialDialog.Builder(context)
                        .content(R.string.open_subs_video_warning)
                        .positiveText(R.string.open_file)
                        .neutralText(R.string.download_vlc)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    // Errors from opening the file out of this dialog are dropped
                                    // without a toast.
                                    openFileExternally(context, finalMedia, finalExtension);
                                } catch (Exception ex) { }
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The neutral button opens the store page for the first of the two
                                // player packages checked above.
                                VideoderUtils.openPlayStore(context, "org.videolan.vlc");
                            }
                        })
                        .build().show();
            } else {
                openFileExternally(context, media, extension);
            }
        }
    }

    /**
     * Does nothing unless the context, an existing file and a subtitle format are all present.
     * Otherwise it builds a PreviewInfo with one language group, taken from the format's language
     * code and name, holding one packet for the local file path. It starts the player at index 0
     * with the thumbnail, which can be null.
     */
    private void playWithSubtitles(Context context, LocalFile media, FormatInfo subFormat, String thumb) {
        if (context != null && media != null && media.isFile() && media.exists() && subFormat != null) {
            List<PreviewViewHelper.PreviewInfo.PreviewPacket> previewPackets = new ArrayList<>();
            previewPackets.add(new PreviewViewHelper.PreviewInfo.PreviewPacket(media.getPath(), subFormat, null, false));
            List<PreviewViewHelper.PreviewInfo.LocaledPackets> translations = new ArrayList<>();
            MediaLanguage trLang = new MediaLanguage(subFormat.getLanguageCode(), subFormat.getLanguageName());
            translations.add(new PreviewViewHelper.PreviewInfo.LocaledPackets(trLang, previewPackets));
            PreviewViewHelper.PreviewInfo info = new PreviewViewHelper.PreviewInfo(media.getName(), translations, 0, thumb);
            Intent intent = new Intent(context,ActivityVideoPlayer.class);
            intent.putExtra("extra_preview_info", info);
            context.startActivity(intent);
        }
    }

    /**
     * Asks before searching; optionType is carried through so that onFileFound can repeat the
     * action the user started.
     */
    private void promptRelocate(final AppCompatActivity context, final VideoderTask task, final LocalFile media, final int optionType) {
        new MaterialDialog.Builder(context)
                .title(R.string.file_not_found)
                .content(R.string.media_relocate_question)
                .positiveText(R.string.relocate_media)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        searchForMedia(context, task, media, optionType);
                    }
                })
                .build().show();
    }

    /**
     * Searches each storage root on a new thread for a file with the same name, at most 3 levels
     * deep, and stops at the first hit. The match is by name only, so the first root in the order
     * getStorageItems returns that has such a file wins. Both outcomes run on this worker thread,
     * and each moves its UI work to the main thread itself.
     */
    private void searchForMedia(final AppCompatActivity context, final VideoderTask task, final LocalFile media, final int optionType) {
        showProgressDialog(context);
        new Thread() {
            @Override
            public void run() {
                List<StorageItem> storageItems = LocalFile.getStorageItems(
                        context.getString(R.string.external_storage),
                        context.getString(R.string.internal_storage));
                // With no storage roots there is nothing to search, so the user goes straight to
                // the remove prompt.
                if (storageItems == null || storageItems.size() == 0) {
                    promptRemoveMissing(context, task);
                    return;
                }
                for (StorageItem item : storageItems) {
                    FileSearchConfig searchConfig = new FileSearchConfig.Builder()
                            .setRootPath(item.getRootDirectory().getPath()).setMaxDepth(3).setMaxResults(1).setRecursive(true).build();
                    FileSearcher searcher = new FileSearcher(searchConfig, null);
                    searcher.search(media.getName(), true);
                    List<LocalFile> foundIn = searcher.getResults();
                    if (foundIn != null && foundIn.size() > 0) {
                        // Only the first result is used, since the search is set to return at most
                        // one.
                        onFileFound(context, foundIn.get(0).getPath(), task, optionType);
                        return;
                    }
                }
                // No root held the file, so the same remove prompt as for an empty root list is
                // shown.
                promptRemoveMissing(context, task);
            }
        }.start();
    }

    // Rebuilds the task around the file found at its new location and repeats the chosen option
    private void onFileFound(final AppCompatActivity context, String searchedFile, VideoderTask task, final int optionType) {
        // Runs on the search thread, so the progress dialog is closed through the dispatcher's
        // main-thread runner before the rebuild starts.
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
        VideoderTask newTask = null;
        LocalFile foundFile = new LocalFile(searchedFile);
        String name = foundFile.getName();
        String directory = foundFile.getParentFile().getPath();
        // Splits the found name at its last dot. Example: "clip.v2.mp4" gives name "clip.v2" and
        // extension "mp4". Because the test is i > 0, a name such as ".mp4" or one without a dot
        // keeps an empty extension.
        int i = name.lastIndexOf('.');
        String extension = "";
        if (i > 0) {
            extension = name.substring(i + 1);
            name = name.substring(0, i);
        }
        // A found file without an extension, name or parent directory cannot be rebuilt into a
        // task, so the user gets the remove prompt instead.
        if (TextUtils.isEmpty(extension) || TextUtils.isEmpty(directory) || TextUtils.isEmpty(name)) {
            promptRemoveMissing(context, task);
            return;
        }
        // A general download is rebuilt with the found name, extension and directory, and keeps
        // its link, chunk state, size, up time, resumable flag and task timestamps. The new record
        // is saved before the old one is deleted, and listeners are told that the old task was
        // replaced by the new one.
        if (task.getType().equals(VideoderTask.TaskType.GENERAL_DOWNLOAD)) {
            GeneralDownload old = task.getGeneralDownload();
            GeneralDownload download = new GeneralDownload(old.getDownloadLink(), name, extension, directory, old.getMaxChunksCount(), old.getThumbUrl(), old.getLastGeneralDownloadError());
            download.setSize(old.getSize());
            download.setChunksCurrentLengths(old.getChunksCurrentLengths());
            download.setUpTime(old.getUpTime());
            download.setChunksSizes(old.getChunksSizes());
            download.setResumable(old.isResumable());
            newTask = new VideoderTask(download);
            newTask.setMajorChangeTimeStamp(task.getMajorChangeTimeStamp());
            newTask.setAddOnPriority(task.isAddOnPriority());
            newTask.setDetailedState(task.getDetailedState());
            TaskDbExecutor.getInstance().saveNow(newTask);
            TaskDbExecutor.getInstance().deleteNow(task);
            TaskEventDispatcher.getInstance().notifyTasksChanged(task, newTask, null);
        } else if (task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)) {
            HackedDownload old = task.getSimpleHackedDownload();
            FormatInfo fi = new FormatInfo(old.getFormatInfo());
            HackedDownload download = new HackedDownload(old.getMedia(), fi, old.getIeInfo(), old.getDownloadLink(), old.getHeaders(), old.getSize(), directory, old.getFileName(), old.getMaxChunksCount(), old.getSubtitle(), old.getLastSimpleHackedError());
            download.setUpTime(old.getUpTime());
            download.setResumable(old.isResumable());
            download.setDownloadLinkExpirable(old.isDownloadLinkExpirable());
            download.setChunksSizes(old.getChunksSizes());
            download.setChunksCurrentLengths(old.getChunksCurrentLengths());
            newTask = new VideoderTask(download);
            newTask.setMajorChangeTimeStamp(task.getMajorChangeTimeStamp());
            newTask.setAddOnPriority(task.isAddOnPriority());
            newTask.setDetailedState(task.getDetailedState());
            TaskDbExecutor.getInstance().saveNow(newTask);
            TaskDbExecutor.getInstance().deleteNow(task);
            TaskEventDispatcher.getInstance().notifyTasksChanged(task, newTask, null);
            DownloadTaskUtils.getInstance().deleteDownloadedFiles(task).removeDownloads(task).removeHlsDownloads(task).deleteHlsFiles(task);
        }
        // For any other task type newTask stays null, and the only effect is the progress dialog
        // closed above.
        if (newTask != null) {
            final VideoderTask relocatedTask = newTask;
            TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    CustomToast.makeText(context.getApplicationContext(), R.string.file_searched_successfully).show();
                    try {
                        // Code 24 reopens rename and 25 reopens the metadata editor; any other
                        // code reopens the file with openTask. If the rebuilt path is still
                        // missing, these methods prompt to relocate again.
                        if (optionType == 24)
                            renameFile(relocatedTask, context);
                        else if (optionType == 25)
                            showMetaDataEditor(context, relocatedTask);
                        else
                            openTask(context, relocatedTask, optionType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Can be called from a worker thread, so everything runs through runOnMainThread. Choosing
     * remove shows progress, closes the options dialog and deletes the record asynchronously. The
     * DownloadTaskUtils cleanup then runs on the removed task, and the toast comes from the
     * notifyTasksAdded runnable.
     */
    private void promptRemoveMissing(final Context context, final VideoderTask task) {
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgressDialog();
                    new MaterialDialog.Builder(context)
                            .title(R.string.file_not_found)
                            .content(R.string.sorry_but_search_failed)
                            .positiveText(R.string.remove_from_list)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showProgressDialog(dialog.getContext());
                                    dismissOptionsDialog();
                                    TaskDbExecutor.getInstance().deleteAsync(task, new AsyncOperation.ResponseCallback<VideoderTask>() {
                                        @Override
                                        public void onResponse(VideoderTask response) {
                                            handleRemoved(response);
                                        }

                                        public void handleRemoved(final VideoderTask removed) {
                                            DownloadTaskUtils.getInstance().deleteDownloadedFiles(removed).removeDownloads(removed).removeHlsDownloads(removed).deleteHlsFiles(removed);
                                            TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CustomToast.makeText(context.getApplicationContext(), R.string.removed_successfully).show();
                                                    dismissProgressDialog();
                                                }
                                            }, removed);
                                        }
                                    });
                                }
                            })
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    /**
     * Sends ACTION_VIEW for the file's Uri. With an extension, the MIME type comes from
     * MimeTypeMap, and an unknown extension yields a null type. The options dialog closes before
     * the activity starts. Only ActivityNotFoundException is turned into a "no app" toast; any
     * other exception goes to the caller.
     */
    private void openFileExternally(Context context, LocalFile media, String extension) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (TextUtils.isEmpty(extension)) {
                intent.setData(Uri.fromFile(media.getFile()));
            } else {
                String mime = MimeTypeMap.getSingleton().
                        getMimeTypeFromExtension(extension);
                intent.setDataAndType(Uri.fromFile(media.getFile()), mime);
            }
            dismissOptionsDialog();
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            CustomToast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation step for option 10; the positive button starts removeTask with the dialog's
     * context.
     */
    private void confirmRemove(final Context context, final VideoderTask task) {
        new MaterialDialog.Builder(context)
                .title(R.string.are_you_sure)
                .content(R.string.cannot_be_undone)
                .positiveText(R.string.remove_from_list)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        removeTask(dialog.getContext(), task);
                    }
                })
                .build().show();
    }

    /**
     * Unlike deleteTask, this never calls deleteFiles. Only the record is deleted, asynchronously,
     * after which the DownloadTaskUtils cleanup and the removed message follow in the response
     * callback.
     */
    private void removeTask(final Context context, final VideoderTask task) {
        dismissOptionsDialog();
        showProgressDialog(context);
        TaskDbExecutor.getInstance().deleteAsync(task, new AsyncOperation.ResponseCallback<VideoderTask>() {
            @Override
            public void onResponse(VideoderTask response) {
                handleRemoved(response);
            }

            public void handleRemoved(VideoderTask removed) {
                DownloadTaskUtils.getInstance().deleteDownloadedFiles(removed).removeDownloads(removed).removeHlsDownloads(removed).deleteHlsFiles(removed);
                showRemovedMessage(context, removed);
            }
        });
    }

    /**
     * Same completion as showDeletedMessage but with the "removed" text: the runnable passed to
     * notifyTasksAdded closes the progress dialog and shows the toast.
     */
    private void showRemovedMessage(final Context context, final VideoderTask removed) {
        TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                CustomToast.makeText(context.getApplicationContext(), R.string.removed_successfully).show();
            }
        }, removed);
    }

    /**
     * Static, so applyToAllTasks and other code can use it without this instance's dialogs. It
     * first deletes the task's subtitle file, then the main file built from location, name and
     * extension. A mux task deletes both its video and its audio input. A type with no case, such
     * as PREFERRED_HACKED_DOWNLOAD, only loses its subtitle file here. The results of delete are
     * ignored.
     */
    public static void deleteFiles(VideoderTask task, Context context) {
        DownloadTaskUtils.SubtitleHelper.deleteSubtitleFile(task, context);
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                new LocalFile(task.getSimpleHackedDownload().getDownloadLocation(), task.getSimpleHackedDownload().getFileName() + "." + task.getSimpleHackedDownload().getFormatInfo().getExtension()).delete();
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                new LocalFile(task.getConversionTask().getDownloadToConvert().getDownloadLocation(), task.getConversionTask().getDownloadToConvert().getFileName() + "." + task.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension()).delete();
                break;
            case HACKED_DOWNLOAD_MUX:
                new LocalFile(task.getMuxingTask().getVideoToMux().getDownloadLocation(), task.getMuxingTask().getVideoToMux().getFileName() + "." + task.getMuxingTask().getVideoToMux().getFormatInfo().getExtension()).delete();
                new LocalFile(task.getMuxingTask().getAudioToMux().getDownloadLocation(), task.getMuxingTask().getAudioToMux().getFileName() + "." + task.getMuxingTask().getAudioToMux().getFormatInfo().getExtension()).delete();
                break;
            case HLS_TASK:
                new LocalFile(task.getHlsTask().getDownload().getDownloadLocation(), task.getHlsTask().getDownload().getFileName() + "." + task.getHlsTask().getDownload().getFormatInfo().getExtension()).delete();
                break;
            case GENERAL_DOWNLOAD:
                new LocalFile(task.getGeneralDownload().getDownloadLocation(), task.getGeneralDownload().getFileName() + (TextUtils.isEmpty(task.getGeneralDownload().getFileExtension()) ? "" : ("." + task.getGeneralDownload().getFileExtension()))).delete();
                break;
        }
    }

    /**
     * Clears the task's file paths, wraps it in a TaskManagerTask under the extra key read by
     * TaskManagerService, and starts the service with the application context.
     */
    private void startTaskService(Context context, VideoderTask task) {
        Intent intent = new Intent(context.getApplicationContext(), TaskManagerService.class);
        new DownloadTaskUtils().clearFilePaths(task);
        intent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(task));
        context.startService(intent);
    }

    private void shareFile(Context activityContext, VideoderTask task) {
        try {
            if (VideoderUtils.isCopyrightProtected(activityContext, task)) {
                CustomToast.makeText(activityContext, activityContext.getString(R.string.cannot_share_copyright), Toast.LENGTH_LONG).show();
                return;
            }
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            LocalFile media = null;
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    media = new LocalFile(task.getSimpleHackedDownload().getDownloadLocation(), task.getSimpleHackedDownload().getFileName() + "." + task.getSimpleHackedDownload().getFormatInfo().getExtension());
                    break;
                case GENERAL_DOWNLOAD:
                    media = new LocalFile(task.getGeneralDownload().getDownloadLocation(), task.getGeneralDownload().getFileName() + (TextUtils.isEmpty(task.getGeneralDownload().getFileExtension()) ? "" : ("." + task.getGeneralDownload().getFileExtension())));
                    break;
            }
            if (media != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media.getFile()));
                activityContext.startActivity(Intent.createChooser(sharingIntent, activityContext.getString(R.string.share_via)));
            } else
                CustomToast.makeText(activityContext, R.string.app_unavail, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(activityContext, R.string.app_unavail, Toast.LENGTH_SHORT).show();
        }
    }

    private void openInBrowser(Context context, VideoderTask task) {
        String computedUrl = null;
        try {
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    // Each case reads the Media object of that task type; computedUrl stays null
                    // for a type with no case.
                    task.getSimpleHackedDownload().getMedia().getTitle();
                    computedUrl = task.getSimpleHackedDownload().getMedia().getUrl();
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    task.getConversionTask().getDownloadToConvert().getMedia().getTitle();
                    computedUrl = task.getConversionTask().getDownloadToConvert().getMedia().getUrl();
                    break;
                case HACKED_DOWNLOAD_MUX:
                    task.getMuxingTask().getVideoToMux().getMedia().getTitle();
                    computedUrl = task.getMuxingTask().getVideoToMux().getMedia().getUrl();
                    break;
                case HLS_TASK:
                    task.getHlsTask().getDownload().getMedia().getTitle();
                    computedUrl = task.getHlsTask().getDownload().getMedia().getUrl();
                    break;
                case PREFERRED_HACKED_DOWNLOAD:
                    task.getPreferredDownload().getMedia().getTitle();
                    computedUrl = task.getPreferredDownload().getMedia().getUrl();
                    break;
            }
            // A general download shares its raw download link. The other types share a page
            // address built by appending computedUrl as its url parameter. Any exception, such as
            // a null Media, is only logged.
            if (task.getType().equals(VideoderTask.TaskType.GENERAL_DOWNLOAD)) {
                HttpUrl.parse("https://www.mediahub.example/download/general").newBuilder()
                        .setQueryParameter("url", task.getGeneralDownload().getDownloadLink())
                        .setQueryParameter("title", task.getGeneralDownload().getFileName())
                        .build();
                ((MainView)context).shareText(task.getGeneralDownload().getDownloadLink());
            } else {
                ((MainView)context).shareText("https://www.mediahub.example/media?mode=2&url=" + computedUrl);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles "delete all" for a list of tasks. When removefromListOnly is true, records are
     * deleted and the DownloadTaskUtils cleanup runs; when false, deleteFiles also removes the
     * files first. Tasks whose detailed state is running are skipped. Only the tasks actually
     * handled are passed to notifyTasksAdded, and this also happens after an exception, so the
     * list shows the partial result.
     */
    public void applyToAllTasks(final Context context, final boolean removefromListOnly, final List<VideoderTask> tasks) {
        showProgressDialog(context);
        if (removefromListOnly) {
            new Thread() {
                @Override
                public void run() {
                    ArrayList<VideoderTask> foundInMemory = new ArrayList<>();
                    try {
                        // The caller's list is read on the worker thread, so it must not be
                        // changed while the thread runs.
                        Iterator<VideoderTask> i = tasks.iterator();
                        while (i.hasNext()) {
                            VideoderTask task = i.next();
                            if (!DownloadTaskUtils.getInstance().isRunning(task.getDetailedState())) {
                                DownloadTaskUtils.getInstance().deleteDownloadedFiles(task).removeDownloads(task).removeHlsDownloads(task).deleteHlsFiles(task);
                                TaskDbExecutor.getInstance().deleteNow(task);
                                foundInMemory.add(task);
                            }
                        }
                        TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // Clearing the selection ends the multi-select the bulk action
                                // came from, whether it succeeded or not.
                                DownloadSelectionManager.getInstance().clearSelection(true);
                                CustomToast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
                            }
                        }, foundInMemory.toArray(new VideoderTask[0]));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                DownloadSelectionManager.getInstance().clearSelection(true);
                                CustomToast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }, foundInMemory.toArray(new VideoderTask[0]));
                    }
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    ArrayList<VideoderTask> foundInMemory = new ArrayList<>();
                    try {
                        Iterator<VideoderTask> i = tasks.iterator();
                        while (i.hasNext()) {
                            VideoderTask task = i.next();
                            if (!DownloadTaskUtils.getInstance().isRunning(task.getDetailedState())) {
                                deleteFiles(task, context);
                                DownloadTaskUtils.getInstance().deleteDownloadedFiles(task).removeDownloads(task).removeHlsDownloads(task).deleteHlsFiles(task);
                                TaskDbExecutor.getInstance().deleteNow(task);
                                foundInMemory.add(task);
                            }
                        }
                        TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                DownloadSelectionManager.getInstance().clearSelection(true);
                                CustomToast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
                            }
                        }, foundInMemory.toArray(new VideoderTask[0]));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        TaskEventDispatcher.getInstance().notifyTasksAdded(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                DownloadSelectionManager.getInstance().clearSelection(true);
                                CustomToast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }, foundInMemory.toArray(new VideoderTask[0]));
                    }
                }
            }.start();
        }
        // Started on the calling thread right after the worker thread begins, so the cleanup runs
        // alongside the deletes, not after them.
        CleanupTask.start(true, context.getApplicationContext());
    }

    /**
     * Passed to each MetaDataEditorDialog; a failed edit leaves the options dialog open so the
     * user can try another action.
     */
    private AsyncOperation.ResponseCallback<MetaDataEditorDialog.IntegerTask> metaDataEditorCallback = new AsyncOperation.ResponseCallback<MetaDataEditorDialog.IntegerTask>() {
        @Override
        public void onResponse(MetaDataEditorDialog.IntegerTask response) {
            handleResult(response);
        }

        public void handleResult(MetaDataEditorDialog.IntegerTask task) {
            if (task.isSuccess()) {
                dismissOptionsDialog();
            }
        }
    };

    /**
     * Finds the current file and name for simple and general downloads. A missing file leads to
     * the relocate prompt with code 24. A blank or invalid old name shows nothing. The dialog uses
     * autoDismiss(false) so that an invalid typed name keeps it open with an error toast. A valid
     * name closes it and does the move on a new thread.
     */
    private void renameFile(final VideoderTask task, final AppCompatActivity context) {
        LocalFile media = null;
        String oldName = null;
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                media = task.getSimpleHackedDownload().getOutputFile();
                oldName = task.getSimpleHackedDownload().getFileName();
                break;
            case GENERAL_DOWNLOAD:
                media = task.getGeneralDownload().getDownloadFile();
                oldName = task.getGeneralDownload().getFileName();
                break;
        }
        if (!media.exists() || !media.isFile()) {
            promptRelocate(context, task, media, 24);
        } else {
            if (!AppUtils.StringUtils.isBlankOrInvalid(oldName)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                final MaterialDialog dialog = builder.title(context.getString(R.string.rename_file))
                        .customView(R.layout.dialog_rename_file, false)
                        .positiveText(context.getString(R.string.rename))
                        .negativeText(context.getString(R.string.cancel))
                        .autoDismiss(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                final String fileName = ((EditText)dialog.findViewById(R.id.file_name)).getText().toString();
                                if (!AppUtils.StringUtils.isBlankOrInvalid(fileName)) {
                                    showProgressDialog(dialog.getContext());
                                    dialog.dismiss();

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            boolean success = false;
                                            try {
                                                switch (task.getType()) {
                                                    case SIMPLE_HACKED_DOWNLOAD:
                                                        // getOutputFile is read again after setFileName to
                                                        // get the destination path, so the old file has to
                                                        // be captured first.
                                                        LocalFile bak = task.getSimpleHackedDownload().getOutputFile();
                                                        String dir = task.getSimpleHackedDownload().getDownloadLocation();
                                                        String extension = task.getSimpleHackedDownload().getFormatInfo().getExtension();
                                                        // Typing the current name counts as success without
                                                        // moving anything.
                                                        if (!task.getSimpleHackedDownload().getFileName().equals(String.valueOf(fileName))) {
                                                            // The stored name is what uniqueFileName returns for
                                                            // the typed name, extension and directory, which
                                                            // need not be the exact text typed.
                                                            task.getSimpleHackedDownload().setFileName(GeneralDownloadDialog.uniqueFileName(String.valueOf(fileName), extension, dir));
                                                            bak.moveTo(task.getSimpleHackedDownload().getOutputFile(), true);
                                                            // The record is saved only after the move returns; a
                                                            // move that throws skips the save and the
                                                            // media-store updates and reports an error.
                                                            TaskDbExecutor.getInstance().saveNow(task);
                                                            task.getSimpleHackedDownload().getOutputFile().notifyMediaStore();
                                                            bak.removeFromMediaStore();
                                                        }
                                                        success = true;
                                                        break;
                                                    case GENERAL_DOWNLOAD:
                                                        LocalFile generalBak = task.getGeneralDownload().getDownloadFile();
                                                        if (!task.getGeneralDownload().getFileName().equals(String.valueOf(fileName))) {
                                                            task.getGeneralDownload().setFileName(GeneralDownloadDialog.uniqueFileName(String.valueOf(fileName), task.getGeneralDownload().getFileExtension(), task.getGeneralDownload().getDownloadLocation()));
                                                            generalBak.moveTo(task.getGeneralDownload().getDownloadFile(), true);
                                                            TaskDbExecutor.getInstance().saveNow(task);
                                                            task.getGeneralDownload().getDownloadFile().notifyMediaStore();
                                                            generalBak.removeFromMediaStore();
                                                        }
                                                        success = true;
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                success = false;
                                            }
                                            final boolean finalSuccess = success;
                                            // The task is reported as changed to itself, since it
                                            // was renamed in place and not replaced; the runnable
                                            // shows the result toast.
                                            TaskEventDispatcher.getInstance().notifyTasksChanged(task, task, new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    if (finalSuccess) {
                                                        dismissOptionsDialog();
                                                        CustomToast.makeText(dialog.getContext(), R.string.renamed, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        CustomToast.makeText(dialog.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }.start();
                                } else {
                                    // An invalid name keeps the dialog open because autoDismiss is
                                    // off.
                                    CustomToast.makeText(context, context.getString(R.string.error_file_name), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).build();
                // The field is styled and filled after show, with the old name without its
                // extension.
                dialog.show();
                TextInputEditText editText = (TextInputEditText) dialog.findViewById(R.id.file_name);
                editText.setTextColor(ATHUtil.resolveColor(context, android.R.attr.textColorPrimary));
                editText.setHintTextColor(ATHUtil.resolveColor(context, android.R.attr.textColorSecondary));
                TintHelper.setTint(editText, ThemeStore.accentColor(context), false);
                editText.setText(oldName);
                ((TextInputLayout) dialog.findViewById(R.id.file_name_text_input_layout)).setHintTextAppearance(
                        ThemeStore.isDark(context) ?
                                R.style.general_download_error_text_appearance_white :
                                R.style.general_download_error_text_appearance_black);
                // The keyboard request is posted 200 ms later on the field instead of being made
                // straight after show.
                dialog.findViewById(R.id.file_name).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoderUtils.showKeyboard(dialog.findViewById(R.id.file_name));
                    }
                }, 200);
            }
        }
    }

    /**
     * The overflow popup shown last, kept so that the next showOverflowMenu and the item click can
     * close it.
     */
    ListPopupWindow optionsPopup;
    /**
     * The mode chooses labels and actions in the same order, so a clicked position indexes both
     * lists. Mode 0 offers resume, stop and delete; 1 stop; 2 delete; 3 resume and delete.
     * Example: in mode 3, position 1 runs DeleteAllAction. In mode 0 the adapter adds storage rows
     * after the labels; their positions are at or past actions.size(), so clicking them does
     * nothing.
     */
    public void showOverflowMenu(final View anchor, Context context, int mode, final List<VideoderTask> tasks) {
        dismissOverflowMenu();
        optionsPopup = new ListPopupWindow(context);

        int[] optionResourceIds = null;
        final List<ResultCallback> actions = new ArrayList<>();
        switch (mode) {
            case 0:
                optionResourceIds = new int[] {R.string.resume_all, R.string.stop_all, R.string.delete_all};
                actions.add(new ResumeAllAction(context, tasks, mode));
                actions.add(new StopAllAction(context, tasks, mode));
                actions.add(new DeleteAllAction(context, tasks, mode));
                break;
            case 1:
                optionResourceIds = new int[] {R.string.stop_all};
                actions.add(new StopAllAction(context, tasks, mode));
                break;
            case 2:
                optionResourceIds = new int[] {R.string.delete_all};
                actions.add(new DeleteAllAction(context, tasks, mode));
                break;
            case 3:
                optionResourceIds = new int[] {R.string.resume_all, R.string.delete_all};
                actions.add(new ResumeAllAction(context, tasks, mode));
                actions.add(new DeleteAllAction(context, tasks, mode));
        }

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < optionResourceIds.length; i++) {
            int resId = optionResourceIds[i];
            labels.add(context.getResources().getString(resId));
        }
        optionsPopup.setAdapter(new StorageMenuAdapter(context, labels, mode == 0));
        optionsPopup.setContentWidth((int) context.getResources().getDimension(R.dimen.download_overflow_popup_width));
        optionsPopup.setAnchorView(anchor);
        optionsPopup.setInputMethodMode(1);
        optionsPopup.setModal(true);
        optionsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < actions.size()) {
                    dismissOverflowMenu();
                    actions.get(position).onResult(null);
                }
            }
        });
        // API levels up to 15 get a negative vertical offset from the dimension resource; newer
        // ones get 0.
        optionsPopup.setVerticalOffset(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? -(int)(context.getResources().getDimension(R.dimen.download_overflow_popup_offset)) : 0);
        optionsPopup.show();
        // ListPopupWindow creates its list view in show, so the selector and cache hint are set
        // after it; a failure here is only printed.
        try {
            optionsPopup.getListView().setSelector(R.drawable.empty);
            optionsPopup.getListView().setCacheColorHint(Color.TRANSPARENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the popup only when one exists and is showing, so it is safe to call before the first
     * showOverflowMenu.
     */
    private void dismissOverflowMenu() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    /**
     * Conversion, mux and HLS tasks are rebuilt through FFmpegExecutor, and the path is taken from
     * the output of the rebuilt simple download. A null rebuild, or a type with no case, leaves
     * the location null, and then no dialog appears.
     */
    private void showFileLocation(Context context, VideoderTask task) {
        String location = null;
        switch (task.getType()) {
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                VideoderTask audioTask = FFmpegExecutor.rebuildForConversion(task);
                if (audioTask != null) {
                    location = audioTask.getSimpleHackedDownload().getOutputFile().getPath();
                }
                break;
            case HACKED_DOWNLOAD_MUX:
                VideoderTask muxedTask = FFmpegExecutor.rebuildForMux(task);
                if (muxedTask != null) {
                    location = muxedTask.getSimpleHackedDownload().getOutputFile().getPath();
                }
                break;
            case HLS_TASK:
                VideoderTask hlsTask = FFmpegExecutor.rebuildForHls(task);
                if (hlsTask != null) {
                    location = hlsTask.getSimpleHackedDownload().getOutputFile().getPath();
                }
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                location = task.getSimpleHackedDownload().getOutputFile().getPath();
                break;
            case GENERAL_DOWNLOAD:
                location = task.getGeneralDownload().getDownloadFile().getPath();
                break;
        }
        if (!AppUtils.StringUtils.isBlankOrInvalid(location)) {
            new MaterialDialog.Builder(context)
                    .title(R.string.download_location)
                    .content(location)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Rows are the action labels first, then storage roots, which are loaded only when
     * includeStorage is true. Example: mode 0 with two roots gives 3 labels plus 2 storage rows, 5
     * in total, with positions 3 and 4 showing storage.
     */
    private static class StorageMenuAdapter extends MaxWidthAdapter<String> {
        private List<String> labels;
        private List<StorageItem> storageItems;

        public StorageMenuAdapter(Context context, List<String> labels, boolean includeStorage) {
            super(context, R.layout.item_toolbar_menu);
            this.labels = labels;
            this.storageItems = new ArrayList<>();
            if (includeStorage) {
                List<StorageItem> items = LocalFile.getStorageItems(context.getString(R.string.external_storage), context.getString(R.string.internal_storage));
                if (!VideoderUtils.isEmpty((Collection) items)) {
                    for (StorageItem item : items) {
                        storageItems.add(item);
                    }
                }
            }
        }

        /**
         * One layout serves both kinds of row, and the holder is stored in the view's tag so
         * recycled views reuse it. Label rows get the selectable background; storage rows get
         * none, since clicking them has no action.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_download_storage_size_item, parent, false);
            }
            if (view.getTag() == null) {
                view.setTag(new StorageMenuViewHolder(view));
            }
            StorageMenuViewHolder holder = (StorageMenuViewHolder) view.getTag();
            if (position < labels.size()) {
                VideoderUtils.setBackground(view, ATHUtil.resolveDrawable(view.getContext(), R.attr.selectableItemBackground));
                // -99 hides the icon, and true selects the 16 dip label size.
                holder.setContent(labels.get(position), -99, true);
            } else {
                VideoderUtils.setBackground(view, (Drawable) null);
                holder.bindStorageItem(storageItems.get(position - labels.size()));
            }
            return view;
        }

        /**
         * Must match the positions getView handles: every label, then every storage item.
         */
        @Override
        public int getCount() {
            return labels.size() + storageItems.size();
        }

        private static class StorageMenuViewHolder {
            private ImageView icon;
            private TextView label;

            public StorageMenuViewHolder(View view) {
                icon = (ImageView)view.findViewById(R.id.icon);
                label = (TextView)view.findViewById(R.id.text);
                tintIcon();
            }

            /**
             * The icon is tinted once, with the theme's primary text colour, when the holder is
             * created.
             */
            private void tintIcon() {
                TintHelper.setTint(icon, ATHUtil.resolveColor(icon.getContext(), android.R.attr.textColorPrimary));
            }

            /**
             * Type 1 gets the hard-disk icon and type 2 the SD icon; any other type keeps no icon.
             * The text has the form free, the upper-cased "free" string, a slash, then total, and
             * it stays empty when either size formats as "--".
             */
            public void bindStorageItem(StorageItem item) {
                // -99 means no icon
                int iconId = -99;
                switch (item.getType()) {
                    case 1:
                        iconId = R.drawable.ic_hard_disk;
                        break;
                    case 2:
                        iconId = R.drawable.ic_sd_storage;
                        break;
                }
                LocalFile media = item.getRootDirectory();
                long total = media.getTotalSpace();
                long free = media.getFreeSpace();
                String totalFormatted = VideoderUtils.formatSize(total, "");
                String freeFormatted = VideoderUtils.formatSize(free, "");
                String content = "";
                if (!totalFormatted.equals("--") && !freeFormatted.equals("--"))
                    content = freeFormatted + " " + label.getContext().getString(R.string.free).toUpperCase() + " / " + totalFormatted;
                setContent(content, iconId, false);
            }

            /**
             * Storage rows use 12 dip text and label rows 16 dip; any icon id other than -99 is
             * shown.
             */
            public void setContent(String content, @DrawableRes int iconId, boolean isLabel) {
                if (iconId == -99) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(iconId);
                }
                label.setText(content);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isLabel ? 16 : 12);
            }
        }
    }

    /**
     * Base for the overflow actions. The task list is filtered through TaskFilter with the menu
     * mode when the action is built, so a click acts on the tasks as they were when the menu
     * opened.
     */
    private abstract static class OptionAction implements ResultCallback {
        protected List<VideoderTask> tasks;
        protected Context context;
        protected int optionType;

        public OptionAction(Context context, List<VideoderTask> tasks, int optionType) {
            this.context = context;
            this.optionType = optionType;
            this.tasks = TaskFilter.getInstance().filterList(tasks, null, true, optionType);
        }
    }

    /**
     * Asks for confirmation, then resumes the filtered tasks whose state counts as interrupted. A
     * preferred download whose last error is not auto-resumable is skipped, and each task left has
     * its file paths cleared before it is sent.
     */
    private class ResumeAllAction extends OptionAction implements MaterialDialog.SingleButtonCallback {

        public ResumeAllAction(Context context, List<VideoderTask> tasks, int optionType) {
            super(context, tasks, optionType);
        }

        @Override
        public void onResult(Object result) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.are_you_sure);
            builder.content(R.string.resume_all_des);
            builder.positiveText(R.string.resume_all);
            builder.negativeText(R.string.cancel);
            builder.onPositive(this);
            builder.show();
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (which.equals(DialogAction.POSITIVE)) {
                if (tasks.size() == 0) {
                    return;
                }
                ArrayList<VideoderTask> toStart = new ArrayList<>();
                for (VideoderTask task : tasks) {
                    DownloadState state = task.getDetailedState();
                    if (DownloadTaskUtils.getInstance().isInterrupted(state)) {
                        if (task.getType().equals(VideoderTask.TaskType.PREFERRED_HACKED_DOWNLOAD) && task.getPreferredDownload().getLastPreferredError() != null && !task.getPreferredDownload().getLastPreferredError().isAutoResumable()) {
                            continue;
                        }
                        DownloadTaskUtils.getInstance().clearFilePaths(task);
                        toStart.add(task);
                    }
                }
                // The toast and the list update happen only when at least one task was sent;
                // otherwise the click has no visible effect.
                if (toStart.size() > 0) {
                    // Hand the tasks to the service in batches of at most 30
                    while (toStart.size() > 0) {
                        ArrayList<VideoderTask> processed = new ArrayList<>();
                        int count = 0;
                        Iterator<VideoderTask> i = toStart.iterator();
                        // Example: 65 tasks give batches of 30, 30 and 5, which means three
                        // startService calls, each carrying one TaskManagerTask built from its
                        // batch.
                        while (i.hasNext() && count < 30) {
                            processed.add(i.next());
                            i.remove();
                            count++;
                        }
                        Intent intent = new Intent(context.getApplicationContext(), TaskManagerService.class);
                        intent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(processed));
                        context.startService(intent);
                    }
                    CustomToast.makeText(context, R.string.resumed, Toast.LENGTH_SHORT).show();
                    TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, true));
                }
            }
        }
    }

    /**
     * Offers two choices, remove from list (index 0) or delete from storage (index 1), then asks
     * for confirmation before running applyToAllTasks on the filtered tasks. The choice list
     * closes only after a confirmation; cancel leaves it open.
     */
    private class DeleteAllAction extends OptionAction {

        public DeleteAllAction(Context context, List<VideoderTask> tasks, int optionType) {
            super(context, tasks, optionType);
        }

        @Override
        public void onResult(Object result) {
            new MaterialDialog.Builder(context)
                    .title(R.string.delete_all_downloads)
                    .items(new CharSequence[] {context.getString(R.string.remove_from_list), context.getString(R.string.delete_from_storage)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(final MaterialDialog listDialog, View itemView, final int which, CharSequence text) {
                            new MaterialDialog.Builder(context)
                                    .title(R.string.are_you_sure)
                                    .content(R.string.cannot_be_undone)
                                    .positiveText(R.string.delete)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                                            if (which == 0) {
                                                applyToAllTasks(context, true, tasks);
                                            } else {
                                                applyToAllTasks(context, false, tasks);
                                            }
                                            listDialog.dismiss();
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .show();
                        }
                    }).build().show();
        }
    }

    /**
     * Asks for confirmation, then sends TaskManager command 2 with no task argument and shows the
     * stopped toast.
     */
    private class StopAllAction extends OptionAction implements MaterialDialog.SingleButtonCallback {

        public StopAllAction(Context context, List<VideoderTask> tasks, int optionType) {
            super(context, tasks, optionType);
        }

        @Override
        public void onResult(Object result) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.are_you_sure);
            builder.content(R.string.stop_all_des);
            builder.positiveText(R.string.stop_all);
            builder.negativeText(R.string.cancel);
            builder.onPositive(this);
            builder.show();
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (which.equals(DialogAction.POSITIVE)) {
                TaskManager.getInstance().sendCommand(2);
                CustomToast.makeText(context, R.string.stopped, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
