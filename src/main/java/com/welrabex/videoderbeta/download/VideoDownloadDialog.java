/*
 * Shows a download-options dialog for an already prepared VideoderTask and, once confirmed, sends
 * a rebuilt copy of that task to TaskManagerService. show() loads the saved defaults and the
 * extractor's dialog options, inflates the custom view, fills in the file name, format and
 * resolution labels, and wires up the folder picker and the thread-count seek bar. The picker
 * callback and the seek bar write into the shared downloadPath and threadCount fields.
 * updateLabels and updateVisibility read those fields back to refresh the text, and they reveal
 * each save-as-default switch only while its value differs from the default. On the positive
 * button, buildTask copies each download of the original task with the chosen name, folder and
 * thread count; the selected subtitle is then either attached or queued as its own download, and
 * the service is started. show() must run first, because every other method reads views and fields
 * that it sets.
 */
package com.welrabex.videoderbeta.download;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.ResultCallback;
import com.welrabex.videoderbeta.extractor.task.ExtractTask;
import com.welrabex.videoderbeta.folderpicker.FolderPicker;
import com.welrabex.videoderbeta.folderpicker.FolderPickerConfig;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.evrolix.simpletutorialtooltip.Tooltip;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.download.config.DownloadConfig;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Subtitle;

/**
 * One instance serves as the click listener for the folder row, the positive-button callback and
 * the seek bar listener, so all three work on the same fields.
 */
public class VideoDownloadDialog implements View.OnClickListener, MaterialDialog.SingleButtonCallback, DiscreteSeekBar.OnProgressChangeListener {

    /**
     * The dialog currently built; show() dismisses any earlier one, so reusing an instance
     * replaces the dialog rather than stacking a second one.
     */
    private MaterialDialog dialog;
    private TextInputEditText fileNameInput;
    private TextView locationText;
    private SwitchCompat locationSwitch;
    private View locationSwitchHouse;
    private SwitchCompat chunksSwitch;
    private View chunksSwitchHouse;
    private TextView threadCountTitle;
    /**
     * Chunk count chosen on the seek bar. Every progress change writes here, including the initial
     * setProgress in setupViews, and buildTask hands it to each copied download.
     */
    private int threadCount;
    /**
     * Saved chunk count captured in loadDefaults; updateVisibility compares it with threadCount to
     * decide whether the save-as-default chunks switch is offered.
     */
    private int defaultThreadCount;
    /**
     * Folder the download will go to; it starts at the saved default and the folder picker
     * replaces it, but buildTask can still swap in an extractor-specific stored folder.
     */
    private String downloadPath;
    /**
     * Saved folder captured in loadDefaults, kept separate from downloadPath so updateVisibility
     * can tell whether the user moved away from it.
     */
    private String defaultPath;
    /**
     * Task passed to show(); it is only read, and buildTask returns a new VideoderTask built from
     * copies for the four handled types.
     */
    private VideoderTask task;
    /**
     * Set to null once a download has started, which turns updateLabels into a no-op and makes a
     * repeated positive click return early.
     */
    private AppCompatActivity activity;
    private DualCallback listener;
    /**
     * Extractor dialog options; only isRenameAllowed is read, to lock the name field and hide the
     * folder row.
     */
    private DownloadConfig.DialogOptions downloadHelper;
    /**
     * May be null, in which case no subtitle is attached or queued.
     */
    private MediaSubtitleOptionViewModel subtitleOptions;
    /**
     * Receives the folder chosen in the picker, stores it and refreshes the location text and the
     * switch rows.
     */
    private FolderPicker.FolderPickerCallback folderPickerCallback = new FolderPicker.FolderPickerCallback() {
        @Override
        public void onFolderSelected(LocalFile folder) {
            downloadPath = folder.getAbsolutePath();
            updateLabels();
            updateVisibility();
        }
    };


    /**
     * Stores the inputs, loads defaults, then builds and shows the dialog. The order matters
     * because setupViews reads downloadHelper and threadCount, which loadDefaults sets. Any
     * exception is printed and logged to Crashlytics, and the dialog then stays unshown without
     * the caller being told.
     */
    public void show(VideoderTask task, MediaSubtitleOptionViewModel subtitleOptions, AppCompatActivity activity, DualCallback listener) {
        try {
            this.task = task;
            this.subtitleOptions = subtitleOptions;
            this.listener = listener;
            this.activity = activity;
            loadDefaults(activity.getApplicationContext());
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new MaterialDialog.Builder(activity)
                    .customView(R.layout.dialog_video_detail_download, false)
                    .positiveText(R.string.start_download)
                    .negativeText(R.string.cancel)
                    .onPositive(this)
                    .build();
            setupViews(dialog.getCustomView());
            dialog.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            Crashlytics.logException(ignored);
        }
    }

    /**
     * Reads the saved folder and chunk count, then asks the extractor facade for dialog options
     * keyed by the task's extractor id. When there is no extractor info, or the lookup gives null,
     * options built from the download path are used. The field is only reassigned when the lookup
     * runs or when it is still null, so a value from an earlier show() on the same instance stays
     * when the lookup is skipped.
     */
    private void loadDefaults(Context ctx) {
        downloadPath = AppPreferences.getDefaultDownloadLocation();
        // Both start equal, so the chunks switch stays hidden until the seek bar moves away from
        // the saved count.
        defaultThreadCount = threadCount = AppPreferences.getDefaultChunksCount();
        defaultPath = downloadPath;
        IEInfo ieInfo = DownloadTaskUtils.getIeInfo(task);
        if (ieInfo != null) {
            downloadHelper = ExtractTask.ExtractorFacade.getCopyrightKey(activity, ieInfo.getId(), AppPreferences.getDefaultDownloadLocation()).getDialogOptions();
        }
        if (downloadHelper == null) {
            downloadHelper = VideoderUtils.createExtractorOptions(downloadPath).getDialogOptions();
        }
    }

    /**
     * Finds the views, fills the labels, sets the seek bar range and listeners, then applies
     * padding and theme. Last, it either locks renaming or schedules the rename tooltip, depending
     * on the extractor options.
     */
    private void setupViews(View contentView) {
        final View view = contentView;

        TextView fileTypeText = (TextView) view.findViewById(R.id.dialog_video_download_format);
        TextView qualityText = (TextView) view.findViewById(R.id.dialog_video_download_resolution);
        TextView recommendedText = (TextView) view.findViewById(R.id.recommended_text_view);
        recommendedText.setText(view.getResources().getString(R.string.n_recommended, String.valueOf(4)));
        View locationPickerHouse = view.findViewById(R.id.dialog_video_download_download_location_picker_house);
        locationText = (TextView) view.findViewById(R.id.dialog_video_download_download_location_text);
        chunksSwitch = (SwitchCompat) view.findViewById(R.id.set_default_chunks_switch);
        chunksSwitchHouse = view.findViewById(R.id.set_default_chunks_switch_house);
        locationSwitch = (SwitchCompat) view.findViewById(R.id.set_default_location_switch);
        locationSwitchHouse = view.findViewById(R.id.set_default_location_switch_house);
        threadCountTitle = (TextView) view.findViewById(R.id.dialog_video_download_thread_count_title_text);
        DiscreteSeekBar threadCountSeekBar = (DiscreteSeekBar) view.findViewById(R.id.dialog_video_download_threads_seekbar);
        fileNameInput = (TextInputEditText) view.findViewById(R.id.file_name_input);
        // Prefills the default name for the task type; the same value is the baseline that
        // isFileNameEdited compares against.
        fileNameInput.setText(getFileName());
        // Posted so the cursor is placed after the text has been laid out, which leaves it at the
        // end of the prefilled name.
        fileNameInput.post(new Runnable() {
            @Override
            public void run() {
                fileNameInput.setSelection(fileNameInput.getText().length());
            }
        });
        // One-shot handler for the first tap. ACTION_DOWN selects the whole name once, with the
        // tag marking that it has happened; ACTION_UP opens the keyboard and removes this
        // listener, so later touches get normal EditText handling. Returning true consumes the
        // events, so the default cursor placement does not run during this first gesture.
        fileNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && fileNameInput.getTag() == null) {
                    fileNameInput.selectAll();
                    fileNameInput.setTag(new Object());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    VideoderUtils.showSoftKeyboard(v);
                    fileNameInput.setOnTouchListener(null);
                }
                return true;
            }
        });

        fileTypeText.setText(getFormatLabel());
        qualityText.setText(getResolutionLabel());
        updateLabels();


        // Range runs from one chunk to the preference maximum. setProgress fires onProgressChanged
        // with fromUser false, which updates threadCount without touching the labels already set
        // above.
        threadCountSeekBar.setMin(1);
        threadCountSeekBar.setMax(AppPreferences.getMaxAllowedChunksCount());
        threadCountSeekBar.setProgress(threadCount);
        locationPickerHouse.setOnClickListener(this);
        threadCountSeekBar.setOnProgressChangeListener(this);
        // Must run after the dialog is built, because applyBottomPadding looks up views through
        // the dialog.
        applyBottomPadding();
        applyTheme(contentView);
        // When the extractor disallows renaming, the name field is disabled and loses its
        // background and hint, and the folder row is hidden, so only the chunk count can be
        // changed.
        if (!downloadHelper.isRenameAllowed()) {
            fileNameInput.setEnabled(false);
            view.findViewById(R.id.dialog_video_download_download_location_picker_house).setVisibility(View.GONE);
            VideoderUtils.setBackgroundCompat(fileNameInput, null);
            TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
            layout.setHintEnabled(false);
        } else {
            // The tooltip is deferred 100 ms so the view has been measured before its width is
            // used; any failure is swallowed so the dialog still works without the hint.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showFileNameTooltip(view);
                    } catch (Exception ignored) {
                    }
                }
            }, 100);
        }
    }

    /**
     * Shows the rename hint only when the user has at least two downloads, has never used a custom
     * name and has not seen the hint before. The hint is marked as shown 700 ms later rather than
     * straight away. Tapping it forwards a tap to the name field through TooltipTouchForwarder.
     * The cast requires the content view to be a ViewGroup; a failure here is caught by the
     * caller.
     */
    private void showFileNameTooltip(View view) {
        if (AppPreferences.getTotalDownloads() >= 2 && !AppPreferences.isTaskDone("file_name_change_used") && !AppPreferences.isTaskDone("file_name_change_tooltip_shown")) {
            Tooltip tooltip = new Tooltip.TooltipBuilder(view.getContext())
                    .setAnchorView(fileNameInput)
                    .setParent((ViewGroup) view)
                    .setVerticalMargin(0)
                    .setBackgroundColorRes(R.color.default_day_accent_color)
                    .setAutoDismissDelay(8000L)
                    .setShowDelay(1000L)
                    .setGravity(3)
                    .setMaxTextWidth(view.getMeasuredWidth() - AppUtils.dpToPx(75.0F))
                    .setText(R.string.change_file_name_tooltip_text)
                    .build();
            tooltip.setOnClickListener(new TooltipTouchForwarder(tooltip, fileNameInput));
            tooltip.show();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppPreferences.setTaskDone("file_name_change_tooltip_shown", true);
                }
            }, 700);
        }
    }

    /**
     * For HLS tasks only, hides the chunk seek bar row and adds 30dp to the content's bottom
     * padding; other task types keep the layout as inflated. Each view is null-checked, so a
     * missing view just skips that step.
     */
    private void applyBottomPadding() {
        if (task.getHlsTask() != null) {
            View house = dialog.findViewById(R.id.seek_bar_house);
            if (house != null) {
                house.setVisibility(View.GONE);
            }
            View contentView = dialog.getCustomView();
            if (contentView != null) {
                dialog.getCustomView().setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), (contentView.getPaddingBottom() + AppUtils.dpToPx(30.0F)));
            }
        }
    }

    /**
     * Colours the dialog from the theme's accent and primary colours and picks light or dark text
     * by whether each background is light. The name field and its hint and error styles follow the
     * primary colour. The format and resolution row sits on a darkened primary and picks its text
     * colour from that shade. The switches and the seek bar use the accent.
     */
    private void applyTheme(View view) {
        int cachedAccent = ThemeStore.accentColor(view.getContext());
        boolean darkAccent = !ColorUtil.isColorLight(cachedAccent);

        int cachedCardBg = ThemeStore.primaryColor(view.getContext());
        boolean darkCardBg = !ColorUtil.isColorLight(cachedCardBg);
        TextInputEditText input = (TextInputEditText) view.findViewById(R.id.file_name_input);
        input.setTextColor(MaterialValueHelper.getPrimaryTextColor(view.getContext(), !darkCardBg));
        input.setHintTextColor(MaterialValueHelper.getSecondaryTextColor(view.getContext(), !darkCardBg));
        TintHelper.setTint(input, darkCardBg ? 0x88FFFFFF : 0x44000000, false);

        TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
        inputLayout.setBackgroundColor(cachedCardBg);
        inputLayout.setHintTextAppearance(darkCardBg ? R.style.general_download_hint_text_appearance_white : R.style.general_download_hint_text_appearance_black);
        inputLayout.setErrorTextAppearance(darkCardBg ? R.style.general_download_error_text_appearance_white : R.style.general_download_error_text_appearance_black);

        // The darker shade gets its own lightness check, because darkening can turn a light
        // primary dark enough to need light text.
        int cachedSubBg = ColorUtil.darkenColor(cachedCardBg);
        boolean darkSubBg = !ColorUtil.isColorLight(cachedSubBg);
        view.findViewById(R.id.sub_house).setBackgroundColor(cachedSubBg);
        ((TextView) view.findViewById(R.id.dialog_video_download_format)).setTextColor(MaterialValueHelper.getPrimaryTextColor(view.getContext(), !darkSubBg));
        ((TextView) view.findViewById(R.id.dialog_video_download_resolution)).setTextColor(MaterialValueHelper.getPrimaryTextColor(view.getContext(), !darkSubBg));

        TintHelper.setTint((SwitchCompat) view.findViewById(R.id.set_default_location_switch), cachedAccent, false);
        TintHelper.setTint((SwitchCompat) view.findViewById(R.id.set_default_chunks_switch), cachedAccent, false);

        DiscreteSeekBar fastRewindSeekBar5 = (DiscreteSeekBar) view.findViewById(R.id.dialog_video_download_threads_seekbar);
        fastRewindSeekBar5.setScrubberColor(cachedAccent);
        fastRewindSeekBar5.setThumbColor(cachedAccent, cachedAccent);
        // Marker text colour is chosen for contrast against the accent colour.
        fastRewindSeekBar5.getPopupIndicator().getPopupView().getMarker().getTextView().setTextColor(MaterialValueHelper.getPrimaryTextColor(view.getContext(), !darkAccent));
    }

    /**
     * Default file name for the task. It comes straight from the simple download, or, for
     * conversion, HLS and mux tasks, from the download returned by FFmpegExecutor's matching
     * rebuild helper. Other task types give an empty string. isFileNameEdited calls this again, so
     * the rebuild helpers run once more at confirmation.
     */
    private String getFileName() {
        String fileName = "";
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                fileName = task.getSimpleHackedDownload().getFileName();
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                fileName = FFmpegExecutor.rebuildForConversion(task).getSimpleHackedDownload().getFileName();
                break;
            case HLS_TASK:
                fileName = FFmpegExecutor.rebuildForHls(task).getSimpleHackedDownload().getFileName();
                break;
            case HACKED_DOWNLOAD_MUX:
                fileName = FFmpegExecutor.rebuildForMux(task).getSimpleHackedDownload().getFileName();
                break;
        }
        return fileName;
    }

    /**
     * Extension shown in the format label: the conversion target's for conversions, the video
     * stream's for muxing, and the download's own format otherwise. Other types give an empty
     * string.
     */
    private String getFormatLabel() {
        String fileType = "";
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                fileType = task.getSimpleHackedDownload().getFormatInfo().getExtension();
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                fileType = task.getConversionTask().getConvertTo().getExtension();
                break;
            case HLS_TASK:
                fileType = task.getHlsTask().getDownload().getFormatInfo().getExtension();
                break;
            case HACKED_DOWNLOAD_MUX:
                fileType = task.getMuxingTask().getVideoToMux().getFormatInfo().getExtension();
                break;
        }
        return fileType;
    }

    /**
     * Builds the quality text per task type. For stream dimensions: both zero falls back to the
     * format's quality text, or to empty; a positive width formats i18_resolution with width and
     * height; a zero width with a non-zero height gives the height alone. For example, 1280 and
     * 720 give the formatted resolution, while 0 and 720 give "720".
     */
    private String getResolutionLabel() {
        String quality = "";
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                // Media type codes come from FormatInfoMediaType. Code 2 reads the audio bitrate,
                // 3 reads the video dimensions and 5 reads the image dimensions.
                switch (FormatInfoMediaType.getMediaType(task.getSimpleHackedDownload().getFormatInfo())) {
                    case 2:
                        // A bitrate of zero or less gives an empty label rather than "0".
                        quality = task.getSimpleHackedDownload().getFormatInfo().getAudioBitrate() > 0 ? String.valueOf(task.getSimpleHackedDownload().getFormatInfo().getAudioBitrate()) + "" : "";
                        break;
                    case 3: {
                        int w = task.getSimpleHackedDownload().getFormatInfo().getVideoWidth();
                        int h = task.getSimpleHackedDownload().getFormatInfo().getVideoHeight();
                        if (w == 0 && h == 0) {
                            String q = task.getSimpleHackedDownload().getFormatInfo().getQuality();
                            quality = (TextUtils.isEmpty(q)) ? "" : q;
                        } else {
                            quality = w > 0 ? activity.getString(R.string.i18_resolution, w, h) : String.valueOf(h) + "";
                        }
                    }
                    break;
                    case 5: {
                        int w = task.getSimpleHackedDownload().getFormatInfo().getImageWidth();
                        int h = task.getSimpleHackedDownload().getFormatInfo().getImageHeight();
                        if (w == 0 && h == 0) {
                            String q = task.getSimpleHackedDownload().getFormatInfo().getQuality();
                            quality = (TextUtils.isEmpty(q)) ? "" : q;
                        } else {
                            quality = w > 0 ? activity.getString(R.string.i18_resolution, w, h) : String.valueOf(h) + "";
                        }
                    }
                    break;
                    default: {
                        // Other media types (a video-only stream) show the format's quality text
                        String q = task.getSimpleHackedDownload().getFormatInfo().getQuality();
                        quality = (TextUtils.isEmpty(q)) ? "" : q;
                    }
                    break;
                }
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                // Conversions show FFmpegExecutor's output size for the conversion task as plain
                // text.
                quality = String.valueOf(FFmpegExecutor.getOutputSize(task.getConversionTask())) + "";
                break;
            case HLS_TASK: {
                int w = task.getHlsTask().getDownload().getFormatInfo().getVideoWidth();
                int h = task.getHlsTask().getDownload().getFormatInfo().getVideoHeight();
                if (w == 0 && h == 0) {
                    String q = task.getHlsTask().getDownload().getFormatInfo().getQuality();
                    quality = (TextUtils.isEmpty(q)) ? "" : q;
                } else {
                    quality = w > 0 ? activity.getString(R.string.i18_resolution, w, h) : String.valueOf(h) + "";
                }
            }
            break;
            // Unlike the other branches, any non-zero dimension here goes straight to the
            // formatted resolution string with both values, without a separate width check.
            case HACKED_DOWNLOAD_MUX: {
                int w = task.getMuxingTask().getVideoToMux().getFormatInfo().getVideoWidth();
                int h = task.getMuxingTask().getVideoToMux().getFormatInfo().getVideoHeight();
                if (w == 0 && h == 0) {
                    String q = task.getMuxingTask().getVideoToMux().getFormatInfo().getQuality();
                    quality = (TextUtils.isEmpty(q)) ? "" : q;
                } else {
                    quality = activity.getString(R.string.i18_resolution, w, h);
                }
            }
            break;
        }
        return quality;
    }

    /**
     * Writes the location's display text and the thread title. With one chunk the no-acceleration
     * text is used; otherwise the acceleration title gets the count, so 4 chunks passes "4". It
     * does nothing once activity is null, which happens after a download starts.
     */
    private void updateLabels() {
        if (activity != null) {
            locationText.setText(new LocalFile(downloadPath).getDisplayPath(activity.getString(R.string.external_storage), activity.getString(R.string.internal_storage)));
            threadCountTitle.setText(threadCount == 1
                    ? threadCountTitle.getResources().getString(R.string.video_download_dialog_dont_accel, "")
                    : threadCountTitle.getResources().getString(R.string.video_download_dialog_accel_title, String.valueOf(threadCount), ""));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the folder row registers this listener, so there is just this one case.
        switch (v.getId()) {
            case R.id.dialog_video_download_download_location_picker_house:
                openFolderPicker();
                break;
        }
    }

    /**
     * Shows each save-as-default switch only while its value differs from the default captured in
     * loadDefaults. With a default of 3 chunks, sliding to 5 shows the switch and sliding back to
     * 3 hides it again. The positive button saves only from visible switches, so a hidden switch
     * that is still checked has no effect.
     */
    private void updateVisibility() {
        locationSwitchHouse.setVisibility(defaultPath.equals(downloadPath) ? View.GONE : View.VISIBLE);
        chunksSwitchHouse.setVisibility(defaultThreadCount == threadCount ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens a folders-only picker starting at the current download path, with the storage chooser
     * and folder creation turned on. The callback given with the initial path opens the storage
     * access dialog when the picker invokes it. The chosen folder comes back through
     * folderPickerCallback.
     */
    private void openFolderPicker() {
        FolderPickerConfig config = new FolderPickerConfig.FolderPickerConfigBuilder().setInitialPath(downloadPath, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                StorageAccessHelper.getInstance().showAccessDialog(activity, null);
            }
        }).setShowStorageChooser(true).setShowFiles(false).setAllowCreateFolder(true).build();
        FolderPicker.newInstance(config).setCallback(folderPickerCallback).show(activity);
    }

    /**
     * Records every change, but refreshes the labels only for user drags; switch visibility waits
     * for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        threadCount = value;
        if (fromUser)
            updateLabels();
    }

    /**
     * Hides the keyboard opened from the name field as soon as a drag begins.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        VideoderUtils.hideSoftKeyboard(fileNameInput);
    }

    /**
     * Final refresh after a drag, including whether the chunks switch should now be offered.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        updateLabels();
        updateVisibility();
    }

    /**
     * Handles the positive button. It saves any checked and visible default switches, rebuilds the
     * task, resolves the subtitle and sends the task to TaskManagerService inside a
     * TaskManagerTask extra. activity is cleared at the end, so the early return blocks a second
     * start from the same dialog. Exceptions are printed and logged, and the dialog is left as it
     * is.
     */
    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull com.afollestad.materialdialogs.DialogAction dialogAction) {
        if (activity == null) {
            return;
        }
        try {
            switch (dialogAction) {
                case POSITIVE: {
                    if (locationSwitchHouse.getVisibility() == View.VISIBLE && locationSwitch.isChecked()) {
                        AppPreferences.setDefaultDownloadLocation(downloadPath);
                    }
                    if (chunksSwitchHouse.getVisibility() == View.VISIBLE && chunksSwitch.isChecked()) {
                        AppPreferences.setDefaultChunksCount(threadCount);
                    }
                    EventTracker.trackDownloadStart("media_detail", task);
                    Intent i = new Intent(activity, TaskManagerService.class);
                    // buildTask runs before the subtitle step, so the subtitle is set on the
                    // rebuilt task and never on the original.
                    VideoderTask videoderTask = buildTask();
                    Subtitle subtitle = subtitleOptions == null ? null : subtitleOptions.getSelectedSubtitle();
                    // Mode 1 attaches the subtitle to the media download itself; any other mode
                    // queues it as a separate download and clears it from the task. Without
                    // options the mode is 1, but the subtitle is then null as well.
                    int subtitleDownloadMode = subtitleOptions == null ? 1 : subtitleOptions.getDownloadMode();
                    if (subtitle != null) {
                        if (subtitleDownloadMode == 1) {
                            applySubtitle(videoderTask, subtitle);
                        } else {
                            queueSubtitleDownload(subtitle);
                            applySubtitle(videoderTask, null);
                        }
                    } else {
                        // Clearing is needed because copyDownload carries the original download's
                        // subtitle over into the rebuilt task.
                        applySubtitle(videoderTask, null);
                    }
                    i.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(videoderTask));
                    activity.startService(i);
                    if (listener != null) {
                        // The listener receives this dialog instance once the service has been
                        // asked to start.
                        listener.onSuccess(this);
                    }
                    activity = null;
                }
                break;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            Crashlytics.logException(ignored);
        }
    }

    /**
     * Queues the subtitle as its own general download, named "<media title> <label>" and made
     * unique in downloadPath, with an empty extension when the subtitle has none. It uses
     * downloadPath and threadCount directly, not the extractor-specific folder buildTask may pick.
     * Its service start happens before the caller starts the main task.
     */
    private void queueSubtitleDownload(Subtitle subtitle) {
        String fileName = DownloadTaskUtils.getMedia(task).getTitle() + " " + subtitle.getLabel();
        String ext = TextUtils.isEmpty(subtitle.getExtension()) ? "" : subtitle.getExtension();
        fileName = GeneralDownloadDialog.uniqueFileName(fileName, ext, downloadPath);
        GeneralDownload download = new GeneralDownload(subtitle.getDownloadLink(), fileName, ext, downloadPath, threadCount, null, null);
        VideoderTask videoderTask = new VideoderTask(download);
        EventTracker.trackDownloadStart("media_detail", videoderTask);
        Intent i = new Intent(activity.getApplicationContext(), TaskManagerService.class);
        i.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(videoderTask));
        activity.startService(i);
    }

    /**
     * Sets or clears the subtitle on the download that carries it for each task type; conversion
     * tasks and other types are left exactly as buildTask produced them.
     */
    private void applySubtitle(VideoderTask videoderTask, Subtitle subtitle) {
        switch (videoderTask.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                videoderTask.getSimpleHackedDownload().setSubtitle(subtitle);
                break;
            case HLS_TASK:
                videoderTask.getHlsTask().getDownload().setSubtitle(subtitle);
                break;
            case HACKED_DOWNLOAD_MUX:
                videoderTask.getMuxingTask().getVideoToMux().setSubtitle(subtitle);
                break;
        }
    }

    /**
     * An empty field counts as unedited, so clearing the name keeps the default. Otherwise any
     * exact difference from getFileName() counts as an edit, including added spaces.
     */
    private boolean isFileNameEdited() {
        if (TextUtils.isEmpty(fileNameInput.getText().toString())) {
            return false;
        } else {
            return !fileNameInput.getText().toString().equals(getFileName());
        }
    }

    /**
     * Delegates to GeneralDownloadDialog.uniqueFileName with the folder moved to the last
     * argument.
     */
    private String buildFileName(String location, String fileName, String ext) {
        return GeneralDownloadDialog.uniqueFileName(fileName, ext, location);
    }

    /**
     * Produces the task to run. For each handled type it builds a new VideoderTask that keeps the
     * original's change timestamp and priority flag. Every download is copied by copyDownload with
     * the chosen thread count, the final folder, and either a unique edited name or null when the
     * name was not edited. Unhandled types return the original task unchanged.
     */
    private VideoderTask buildTask() {
        String fileName;
        String location = downloadPath;
        VideoderTask videoderTask = task;
        // A folder stored under the extractor id overrides the chosen path when it is valid and
        // different. The folder is created with a .nomedia marker so Android's media scanner skips
        // it, and a failure to create the marker is ignored.
        if (dialog != null && DownloadTaskUtils.getIeInfo(task) != null) {
            final String stored = VideoderUtils.getStoredStringOrDefault(dialog.getContext(), DownloadTaskUtils.getIeInfo(task).getId(), location);
            if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{stored}) && !location.equals(stored)) {
                location = stored;
                final LocalFile downloadDir = new LocalFile(stored);
                downloadDir.mkdirs();
                LocalFile noMedia = new LocalFile(downloadDir, ".nomedia");
                try {
                    noMedia.createNewFile();
                } catch (Exception ignored) {
                }
            }
        }

        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD: {
                fileName = null;
                if (isFileNameEdited()) {
                    // Records that the user has renamed a file; showFileNameTooltip checks this
                    // flag and no longer shows the hint.
                    markFileNameChangeUsed();
                    fileName = buildFileName(location, fileNameInput.getText().toString(), task.getSimpleHackedDownload().getFormatInfo().getExtension());
                }
                HackedDownload download = copyDownload(task.getSimpleHackedDownload(), fileName, location, threadCount);
                videoderTask = new VideoderTask(download, task.getMajorChangeTimeStamp(), task.isAddOnPriority());
            }
            break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO: {
                fileName = null;
                if (isFileNameEdited()) {
                    markFileNameChangeUsed();
                    fileName = buildFileName(location, fileNameInput.getText().toString(), task.getConversionTask().getDownloadToConvert().getFormatInfo().getExtension());
                }
                // The download goes under a path built from the folder plus the title, target
                // extension, output size and encoding extra. The conversion target, bitrate,
                // quality, last error and direct-convert flag are carried over unchanged.
                HackedDownload d = copyDownload(task.getConversionTask().getDownloadToConvert(),
                        fileName,
                        DownloadTaskFactory.appendConversionPath(
                                location,
                                task.getConversionTask().getDownloadToConvert().getMedia().getTitle(),
                                task.getConversionTask().getConvertTo().getExtension(),
                                FFmpegExecutor.getOutputSize(task.getConversionTask()),
                                task.getConversionTask().getConvertTo().getAudioEncodingExtra()),
                        threadCount);
                ConversionTask conversionTask = new ConversionTask(d, task.getConversionTask().getConvertTo(), task.getConversionTask().getOutputBitrate(), task.getConversionTask().getOutputQuality(), task.getConversionTask().getLastConversionError());
                conversionTask.setDirectConvert(task.getConversionTask().isDirectConvert());
                videoderTask = new VideoderTask(conversionTask, task.getMajorChangeTimeStamp(), task.isAddOnPriority());
            }
            break;
            case HLS_TASK: {
                fileName = null;
                if (isFileNameEdited()) {
                    markFileNameChangeUsed();
                    fileName = buildFileName(location, fileNameInput.getText().toString(), task.getHlsTask().getDownload().getFormatInfo().getExtension());
                }
                // HLS downloads go under the HLS path derived from the folder, and the last HLS
                // error is kept.
                HackedDownload d = copyDownload(task.getHlsTask().getDownload(),
                        fileName,
                        DownloadTaskFactory.appendHlsPath(location),
                        threadCount);
                HlsTask hlsTask = new HlsTask(d, task.getHlsTask().getLastError());
                videoderTask = new VideoderTask(hlsTask, task.getMajorChangeTimeStamp(), task.isAddOnPriority());
            }
            break;
            case HACKED_DOWNLOAD_MUX: {
                fileName = null;
                if (isFileNameEdited()) {
                    markFileNameChangeUsed();
                    fileName = buildFileName(location, fileNameInput.getText().toString(), task.getMuxingTask().getVideoToMux().getFormatInfo().getExtension());
                }
                // The video and audio downloads both get the same edited name and the same mux
                // path, built from the video's title and dimensions; the last muxing error is
                // kept.
                HackedDownload video = copyDownload(task.getMuxingTask().getVideoToMux(),
                        fileName,
                        DownloadTaskFactory.appendMuxingPath(
                                location,
                                task.getMuxingTask().getVideoToMux().getMedia().getTitle(),
                                task.getMuxingTask().getVideoToMux().getFormatInfo().getVideoWidth(),
                                task.getMuxingTask().getVideoToMux().getFormatInfo().getVideoHeight()),
                        threadCount);
                HackedDownload audio = copyDownload(task.getMuxingTask().getAudioToMux(),
                        fileName,
                        DownloadTaskFactory.appendMuxingPath(
                                location,
                                task.getMuxingTask().getVideoToMux().getMedia().getTitle(),
                                task.getMuxingTask().getVideoToMux().getFormatInfo().getVideoWidth(),
                                task.getMuxingTask().getVideoToMux().getFormatInfo().getVideoHeight()),
                        threadCount);
                MuxingTask muxingTask = new MuxingTask(video, audio, task.getMuxingTask().getLastMuxingError());
                videoderTask = new VideoderTask(muxingTask, task.getMajorChangeTimeStamp(), task.isAddOnPriority());
            }
            break;
        }
        return videoderTask;
    }

    /**
     * Stores the flag that showFileNameTooltip checks before offering the rename hint.
     */
    private void markFileNameChangeUsed() {
        AppPreferences.setTaskDone("file_name_change_used", true);
    }

    /**
     * Returns a new HackedDownload for the given download in which only the location, file name
     * and chunk count are replaced. The format info is rebuilt field by field from the old one.
     * Progress state is set on the new object from the old one's getters, so a partly done task
     * keeps its progress fields: chunk lengths and sizes, size, up time, speed, link and link
     * expiry, resumability and the fast-downloader id. The maximum chunk count also follows the
     * new thread count.
     */
    private HackedDownload copyDownload(HackedDownload download, String fileName, String location, int threadCount) {
        FormatInfo formatInfo = new FormatInfo(download.getFormatInfo().getTag(),
                download.getFormatInfo().getQuality(),
                download.getMedia().getUrl(),
                download.getFormatInfo().getHasVideoStream(),
                download.getFormatInfo().getVideoWidth(),
                download.getFormatInfo().getVideoHeight(),
                download.getFormatInfo().getVideoCodec(),
                download.getFormatInfo().getVideoEncodingExtra(),
                download.getFormatInfo().getVideoBitrate(),
                download.getFormatInfo().getVideoFrameRate(),
                download.getFormatInfo().getHasAudioStream(),
                download.getFormatInfo().getAudioCodec(),
                download.getFormatInfo().getAudioEncodingExtra(),
                download.getFormatInfo().getAudioBitrate(),
                download.getFormatInfo().getHasImageStream(),
                download.getFormatInfo().getImageWidth(),
                download.getFormatInfo().getImageHeight(),
                download.getFormatInfo().getContainerFormat(),
                download.getFormatInfo().getContainerFormatExtra(),
                download.getFormatInfo().getTotalBitrate(),
                download.getFormatInfo().getExtension(),
                download.getFormatInfo().getHasSubtitleStream(),
                download.getFormatInfo().getSubtitleLanguageCode(),
                download.getFormatInfo().getMimeType(),
                download.getFormatInfo().getLanguageCode(),
                download.getFormatInfo().getLanguageLabel());
        HackedDownload c = new HackedDownload(download.getMedia(),
                formatInfo,
                download.getIeInfo(),
                download.getDownloadLink(),
                download.getHeaders(),
                download.getSize(),
                location,
                fileName,
                threadCount,
                download.getSubtitle(),
                download.getLastSimpleHackedError());
        c.setChunksCurrentLengths(download.getChunksCurrentLengths());
        c.setSize(download.getSize());
        c.setUpTime(download.getUpTime());
        c.setChunksSizes(download.getChunksSizes());
        c.setCurrentDownloadSpeed(download.getCurrentDownloadSpeed());
        c.setDirectlyConverted(download.isDirectlyConverted());
        c.setDownloadLink(download.getDownloadLink());
        c.setDownloadLinkExpirable(download.isDownloadLinkExpirable());
        c.setFastDownloaderTaskId(download.getFastDownloaderTaskId());
        c.setLastSimpleHackedError(download.getLastSimpleHackedError());
        c.setMaxChunksCount(threadCount);
        c.setResumable(download.isResumable());
        return c;
    }

    /**
     * Turns a tap on the tooltip into a synthetic down and up on the name field at (0,0), then
     * dismisses the tooltip. If the field's one-time touch listener is still attached, this
     * selects the whole name and opens the keyboard just as a real first tap would. Any error is
     * swallowed.
     */
    private static class TooltipTouchForwarder implements View.OnClickListener {

        private EditText editText;
        private Tooltip tooltip;

        public TooltipTouchForwarder(Tooltip tooltip, EditText editText) {
            this.tooltip = tooltip;
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            try {
                // Down must come before up, because the field's listener selects the text on down
                // and then opens the keyboard and detaches itself on up.
                editText.dispatchTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                tooltip.dismiss();
            } catch (Exception ignored) {

            }
        }
    }

}
