/*
 * Shows a dialog where the user picks a save folder and a chunk count for a batch of downloads,
 * then starts them. show() loads the stored defaults, builds the dialog and wires its views. The
 * folder picker callback and the seek bar listener then update downloadLocation and threadCount,
 * and updateVisibility reveals each "set as default" switch only while its value differs from the
 * default loaded at show time. On the positive button the chosen values may be saved as new
 * defaults, and each download is copied with the chosen folder and count into a task. The task
 * list is then sent to TaskManagerService in one intent.
 */
package com.welrabex.videoderbeta.download;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.folderpicker.FolderPicker;
import com.welrabex.videoderbeta.folderpicker.FolderPickerConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import android_file.io.LocalFile;

import java.util.ArrayList;

public class DownloadDialog implements View.OnClickListener, MaterialDialog.SingleButtonCallback, DiscreteSeekBar.OnProgressChangeListener {
    private ArrayList<PreferredDownload> downloads;
    private DualCallback callback;
    private TextView threadCountTitle;
    private String downloadLocation;
    private int threadCount;
    private TextView locationText;
    private SwitchCompat locationSwitch;
    private SwitchCompat chunksSwitch;
    private View locationSwitchHouse;
    private View chunksSwitchHouse;
    /**
     * Snapshot of the stored defaults taken in loadDefaults; updateVisibility compares the live
     * values against these to decide whether the default switches are shown.
     */
    private String originalLocation;
    private int originalThreadCount;
    private MaterialDialog dialog;
    private AppCompatActivity activity;
    /**
     * Stores the picked path, refreshes the location label and shows the location default switch
     * if the path now differs from originalLocation.
     */
    private FolderPicker.FolderPickerCallback folderPickerListener = new FolderPicker.FolderPickerCallback() {
        @Override
        public void onFolderSelected(LocalFile folder) {
            downloadLocation = folder.getPath();
            updateLabels();
            updateVisibility();
        }
    };

    /**
     * Must run before any listener fires, because setupViews, updateLabels and onClick read
     * downloads, activity and the views it wires. Calling it again on the same instance dismisses
     * the earlier dialog and reloads the defaults, so values picked in an earlier showing are
     * dropped.
     */
    public void show(final ArrayList<PreferredDownload> downloads, final AppCompatActivity activity, final DualCallback callback) {
        this.downloads = downloads;
        this.callback = callback;
        this.activity = activity;
        // Runs before setupViews so the labels and seek bar start from the stored defaults.
        loadDefaults(activity.getApplicationContext());
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_selections_download, false)
                .positiveText(R.string.start_download)
                .negativeText(R.string.cancel)
                .onPositive(this)
                .build();
        // The custom view only exists after build(), so views are wired between build and show.
        setupViews(dialog.getCustomView());
        dialog.show();
    }

    private void loadDefaults(final Context applicationContext) {
        downloadLocation = AppPreferences.getDefaultDownloadLocation();
        threadCount = AppPreferences.getDefaultChunksCount();
        // Both pairs start equal, so both default switches stay hidden until the user changes a
        // value.
        originalThreadCount = threadCount;
        originalLocation = downloadLocation;
    }

    private void setupViews(final View contentView) {
        TextView dialogHeaderText = (TextView) contentView.findViewById(R.id.dialog_video_download_title);
        ((TextView) contentView.findViewById(R.id.recommended_text_view)).setText(contentView.getResources().getString(R.string.n_recommended, String.valueOf(4)));
        View downloadLocationPickerContainer = contentView.findViewById(R.id.dialog_video_download_download_location_picker_house);
        locationText = (TextView) contentView.findViewById(R.id.dialog_video_download_download_location_text);
        chunksSwitch = (SwitchCompat) contentView.findViewById(R.id.set_default_chunks_switch);
        chunksSwitchHouse = contentView.findViewById(R.id.set_default_chunks_switch_house);
        locationSwitch = (SwitchCompat) contentView.findViewById(R.id.set_default_location_switch);
        locationSwitchHouse = contentView.findViewById(R.id.set_default_location_switch_house);
        threadCountTitle = (TextView) contentView.findViewById(R.id.dialog_video_download_thread_count_title_text);
        DiscreteSeekBar threadCountDiscreteSeekBar = (DiscreteSeekBar) contentView.findViewById(R.id.dialog_video_download_threads_seekbar);
        dialogHeaderText.setText(buildTitleText(contentView.getContext()));
        // activity is already set by show, so this call fills the labels with the default values.
        updateLabels();
        threadCountDiscreteSeekBar.setMin(1);
        threadCountDiscreteSeekBar.setMax(AppPreferences.getMaxAllowedChunksCount());
        // Progress is set before the listener is attached, so this initial value never reaches
        // onProgressChanged.
        threadCountDiscreteSeekBar.setProgress(threadCount);
        downloadLocationPickerContainer.setOnClickListener(this);
        threadCountDiscreteSeekBar.setOnProgressChangeListener(this);
        applyTheme(contentView);
    }

    private void applyTheme(View contentView) {
        final int accentColor = ThemeStore.accentColor(contentView.getContext());
        final boolean accentColorLight = !ColorUtil.isColorLight(accentColor);
        final int contrastAccentColor = ThemeStore.primaryColor(contentView.getContext());
        final boolean contrastAccentColorLight = !ColorUtil.isColorLight(contrastAccentColor);
        TextView dialogHeaderText = (TextView) contentView.findViewById(R.id.dialog_video_download_title);
        dialogHeaderText.setBackgroundColor(contrastAccentColor);
        // The header text color is chosen from the lightness of the primary color used as the
        // header background.
        dialogHeaderText.setTextColor(MaterialValueHelper.getPrimaryTextColor(contentView.getContext(), !contrastAccentColorLight));
        TintHelper.setTint((SwitchCompat) contentView.findViewById(R.id.set_default_location_switch), accentColor, false);
        TintHelper.setTint((SwitchCompat) contentView.findViewById(R.id.set_default_chunks_switch), accentColor, false);
        DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) contentView.findViewById(R.id.dialog_video_download_threads_seekbar);
        discreteSeekBar.setScrubberColor(accentColor);
        discreteSeekBar.setThumbColor(accentColor, accentColor);
        discreteSeekBar.getPopupIndicator().getPopupView().getMarker().getTextView().setTextColor(MaterialValueHelper.getPrimaryTextColor(contentView.getContext(), !accentColorLight));
    }

    @NonNull
    private String buildTitleText(Context context) {
        // Any count other than a value above 1, including 0, takes the singular string; for
        // example 3 downloads give the plural string formatted with 3.
        int count = downloads.size();
        String baseText;
        if (count > 1) {
            baseText = context.getResources().getString(R.string.start_downloading_files_plural, count);
        } else {
            baseText = context.getResources().getString(R.string.start_downloading_files_singular, count);
        }
        return baseText;
    }

    private void updateLabels() {
        // activity is cleared once downloads start, so later calls leave the labels untouched.
        if (activity != null) {
            locationText.setText(new LocalFile(downloadLocation).getDisplayPath(activity.getString(R.string.external_storage), activity.getString(R.string.internal_storage)));
            // A count of 1 shows the "don't accelerate" text; any other count, e.g. 4, fills the
            // acceleration title with "4".
            threadCountTitle.setText(threadCount == 1 ?
                    threadCountTitle.getResources().getString(R.string.video_download_dialog_dont_accel, "") :
                    threadCountTitle.getResources().getString(R.string.video_download_dialog_accel_title, String.valueOf(threadCount), "")
            );
        }
    }

    @Override
    public void onClick(View view) {
        // Only the location picker container registers this listener.
        switch (view.getId()) {
            case R.id.dialog_video_download_download_location_picker_house:
                openFolderPicker();
                break;
        }
    }

    private void updateVisibility() {
        // Relies on originalLocation being non-null, since equals is called on it.
        locationSwitchHouse.setVisibility(originalLocation.equals(downloadLocation) ? View.GONE : View.VISIBLE);
        chunksSwitchHouse.setVisibility(originalThreadCount == threadCount ? View.GONE : View.VISIBLE);
    }

    private void openFolderPicker() {
        FolderPicker
                .newInstance(new FolderPickerConfig.FolderPickerConfigBuilder()
                        .setInitialPath(downloadLocation, new ResultCallback() {
                            @Override
                            public void onResult(Object result) {
                                StorageAccessHelper.getInstance().showAccessDialog(activity, null);
                            }
                        })
                        .setAllowCreateFolder(true)
                        .setShowFiles(false)
                        .setRequireWritable(true)
                        .build()
                )
                .setCallback(folderPickerListener)
                .show(activity);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Every change is stored, but the label is refreshed only for user drags; switch
        // visibility waits for onStopTrackingTouch.
        threadCount = value;
        if (fromUser) {
            updateLabels();
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Once the thumb is released the chunks default switch is shown or hidden against
        // originalThreadCount, and the labels are refreshed.
        updateVisibility();
        updateLabels();
    }

    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
        // A cleared activity means this dialog already started its downloads, so a repeated
        // positive press does nothing.
        if (activity == null) return;
        try {
            switch (which) {
                case POSITIVE:
                    // A default is saved only when its switch is visible, meaning the value
                    // differs from the old default, and the user checked it.
                    if (locationSwitchHouse.getVisibility() == View.VISIBLE && locationSwitch.isChecked()) {
                        AppPreferences.setDefaultDownloadLocation(downloadLocation);
                    }
                    if (chunksSwitchHouse.getVisibility() == View.VISIBLE && chunksSwitch.isChecked()) {
                        AppPreferences.setDefaultChunksCount(threadCount);
                    }
                    // Adding the loop index gives strictly increasing timestamps even within one
                    // millisecond: three downloads at time t get t, t+1 and t+2.
                    int timeCounter = 0;
                    ArrayList<VideoderTask> tasks = new ArrayList<>();
                    for (PreferredDownload preferredDownload : downloads) {
                        // Media, type, fallback flag and last error are kept, while folder and
                        // chunk count are replaced by the dialog's values; the caller's list
                        // itself is not modified.
                        PreferredDownload sanitized = new PreferredDownload(preferredDownload.getMedia(), preferredDownload.getPreferredType(),
                                preferredDownload.isUseResolutionFallbackLogic(), downloadLocation, threadCount, preferredDownload.getLastPreferredError());
                        tasks.add(new VideoderTask(sanitized, System.currentTimeMillis() + timeCounter));
                        timeCounter++;
                    }
                    Intent intent = new Intent(materialDialog.getContext(), TaskManagerService.class);
                    TaskManagerTask task = new TaskManagerTask(tasks);
                    intent.putExtra("com.videoder.extrataskmanagertask", task);
                    materialDialog.getContext().startService(intent);
                    EventTracker.trackDownloadStart("selections", tasks.toArray(new VideoderTask[tasks.size()]));
                    AppPreferences.setHasUsedMultiselect(true);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    // Clearing activity marks the batch as started and makes updateLabels a no-op.
                    activity = null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
