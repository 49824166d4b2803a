/*
 * Shows a themed modal dialog for one download task. The top of the dialog is a header row bound
 * through the downloads list's view holder. Below it is a vertical list of action rows, chosen
 * from the task's detailed state and its last recorded error. While the fragment is resumed it
 * listens to the task event dispatcher: it closes when the same task is added again, and when the
 * task changes or is removed it swaps in a new copy, rebinds the header and rebuilds the rows.
 * onCreateDialog must run first, because it sets contentView and topHolder, which the rebuild
 * uses. A tap on a row only forwards the option's int code and the host activity to the listener
 * passed to newInstance.
 */
package com.welrabex.videoderbeta.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoginInfoExtractor;
import com.welrabex.videoderbeta.extractor.task.ExtractTask;
import com.welrabex.videoderbeta.fragments.downloads.DownloadsAdapter;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskListener;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.FormatInfoMediaType;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.ui.customviews.ChunksProgressView;
import com.welrabex.videoderbeta.utils.AppUtils;

import minelio.norderia.com.internal.api.download.config.DownloadConfig;
import minelio.norderia.com.internal.model.LoginInfo;
import minelio.norderia.com.internal.model.Media;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogDownloadItemOptions extends DialogFragment {
    /**
     * Root of the dialog's custom layout, taken from the MaterialDialog in onCreateDialog; it
     * stays null until then, and both setupTopView and populateOptions look up child views in it.
     */
    private View contentView;
    /**
     * Task currently shown. It is read from the arguments in onCreate and then replaced by the
     * listener callbacks. It must not be null once the dialog is built, because populateOptions
     * reads its detailed state without a check.
     */
    private VideoderTask task;
    /**
     * Header view holder, created once in setupTopView; updateTask rebinds it on every task
     * change.
     */
    private DownloadsAdapter.DownloadViewHolder topHolder;
    /**
     * Set only by newInstance and not stored in the arguments bundle, so a fragment re-created by
     * the system has it null and closes itself in setupTopView.
     */
    private OptionSelectedListener optionSelectedListener;
    /**
     * Defaults to true when the argument is absent; when true, SELECT_ITEM is appended after the
     * state-specific options.
     */
    private boolean showSelectItem = true;
    /**
     * Registered in onResume and removed in onPause, so it reacts only while the dialog is in the
     * foreground. Each callback matches tasks with isSameTask rather than by reference.
     */
    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onTasksAdded(VideoderTask... tasks) {
            // Any added task matching the shown one closes the dialog; the break stops after the
            // first match, so dismiss runs at most once per event.
            for (VideoderTask task : tasks) {
                if (task.isSameTask(getTask())) {
                    dismiss();
                    break;
                }
            }
        }

        @Override
        public void onTasksRemoved(VideoderTask... tasks) {
            for (VideoderTask task : tasks) {
                if (task.isSameTask(getTask())) {
                    // The removed task's data is wrapped in a new VideoderTask. The dialog stays
                    // open and shows that final state, with options rebuilt for it.
                    DialogDownloadItemOptions.this.task = new VideoderTask(task);
                    updateTask();
                    break;
                }
            }
        }

        @Override
        public void onTasksChanged(VideoderTask oldTask, VideoderTask newTask) {
            // oldTask is compared with the current field, so a change to any other task is ignored
            // and the header keeps its binding.
            if (oldTask.isSameTask(task)) {
                DialogDownloadItemOptions.this.task = new VideoderTask(newTask);
                updateTask();
            }
        }

        @Override
        public String getId() {
            // Fixed id string this listener reports to the dispatcher.
            return "Dialog Download Item Options";
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * The task and the flag go into the arguments bundle so they survive re-creation, but the
     * listener does not. The keys "arg_task" and "arg_show_select_item" must match the ones read
     * in onCreate.
     */
    public static DialogDownloadItemOptions newInstance(VideoderTask task, OptionSelectedListener optionSelectedListener, boolean showSelectItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_task", task);
        bundle.putBoolean("arg_show_select_item", showSelectItem);
        DialogDownloadItemOptions dialogDownloadItemOptions = new DialogDownloadItemOptions();
        dialogDownloadItemOptions.setArguments(bundle);
        dialogDownloadItemOptions.optionSelectedListener = optionSelectedListener;

        return dialogDownloadItemOptions;
    }

    public VideoderTask getTask() {
        return task;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Missing arguments leave task null and showSelectItem at its default of true; updateTask
        // later writes newer tasks back under the same key.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arg = getArguments();
            if (arg.containsKey("arg_task")) task = arg.getParcelable("arg_task");
            if (arg.containsKey("arg_show_select_item")) showSelectItem = arg.getBoolean("arg_show_select_item");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts here rather than in onCreate, so events that arrive while the fragment
        // is paused do not touch its views.
        TaskEventDispatcher.getInstance().addListener(taskListener);
    }

    @Override
    public void onPause() {
        // The listener is removed before super.onPause so no callback reaches the dialog once it
        // begins pausing.
        TaskEventDispatcher.getInstance().removeListener(taskListener);
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing false to customView means material-dialogs does not wrap the layout in a scroll
        // view; the rows are laid out directly in it.
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_downloads_screen, false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation3)
                .build();

        contentView = materialDialog.getCustomView();

        // -2 is WRAP_CONTENT for both width and height, so the window sizes to the header and
        // options.
        materialDialog.getWindow().setLayout(-2, -2);
        WindowManager.LayoutParams params = materialDialog.getWindow().getAttributes();
        // A dim amount of 0.5 darkens what is behind the dialog by half; it only takes effect
        // together with FLAG_DIM_BEHIND, which is added below.
        params.dimAmount = 0.5f;
        materialDialog.getWindow().setAttributes(params);

        materialDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // This must come after contentView is assigned, because setupTopView finds top_part_house
        // inside it.
        setupTopView();
        return materialDialog;
    }

    /**
     * Does nothing without an attached activity. Otherwise it inflates the header into
     * top_part_house, wraps it in a DownloadViewHolder (second argument null), styles it, binds
     * the task with false, and builds the option rows. The listener check comes last, so a
     * listener-less dialog is fully built and then closed.
     */
    private void setupTopView() {
        if (getActivity() == null) return;
        FrameLayout topPartHouse = (FrameLayout) contentView.findViewById(R.id.top_part_house);
        View topView = LayoutInflater.from(topPartHouse.getContext()).inflate(R.layout.item_download_dialog_top, topPartHouse, false);
        topPartHouse.addView(topView);
        topHolder = new DownloadsAdapter.DownloadViewHolder(topView, null);
        styleTopHolder(topHolder);

        topHolder.bind(task, false);

        populateOptions();

        if (optionSelectedListener == null) dismiss();
    }

    /**
     * Colors the header from the theme store: the title gets the primary color as background,
     * while the status text, chunk progress bar and icon get the accent color.
     */
    private void styleTopHolder(DownloadsAdapter.DownloadViewHolder topHolder) {
        int bgColor = ThemeStore.primaryColor(getActivity());
        int accentColor = ThemeStore.accentColor(getActivity());
        // This flag holds whether the primary color is light, and it is what the title text color
        // is picked from below.
        boolean dark = ColorUtil.isColorLight(bgColor);


        TextView titleTextView = (TextView) topHolder.itemView.findViewById(R.id.title_text_view);
        titleTextView.setBackgroundColor(bgColor);
        titleTextView.setTextColor(MaterialValueHelper.getPrimaryTextColor(getActivity(), dark));

        TextView statusTextView = (TextView) topHolder.itemView.findViewById(R.id.status_text_view);
        statusTextView.setTextColor(accentColor);

        ProgressBar indeterminateProgressBar = (ProgressBar) topHolder.itemView.findViewById(R.id.indeterminate_progress_bar);
        AppUtils.applyThemeToHorizontalProgress(indeterminateProgressBar);

        ChunksProgressView chunksProgressView = (ChunksProgressView) topHolder.itemView.findViewById(R.id.chunks_progress_bar);
        chunksProgressView.setProgressColor(accentColor);
        // The track color is resolved from a theme attribute in the header's own context, not the
        // activity's.
        chunksProgressView.setTrackColor(ATHUtil.resolveColor(topHolder.itemView.getContext(), R.attr.dividerBackgroundElevation3));

        ImageView iconImageView = (ImageView) topHolder.itemView.findViewById(R.id.icon_image_view);
        TintHelper.setTint(iconImageView, accentColor);
    }

    /**
     * Runs after every accepted task event. It rebinds the header, rebuilds the rows, and writes
     * the task back to the arguments so a re-created dialog starts from the latest state instead
     * of the one given to newInstance.
     */
    private void updateTask() {
        topHolder.bind(task, false);
        populateOptions();
        if (getArguments() != null) getArguments().putParcelable("arg_task", task);
    }

    /**
     * Builds an ordered list of OptionType codes, and that order is the order of the rows on
     * screen. For example, GENERAL_DOWNLOAD_INTERRUPTED with PERMISSION_DENIED yields
     * CHOOSE_ANOTHER_LOCATION, REMOVE_FROM_LIST, DELETE_FILE, SHOW_DOWNLOAD_LOCATION, then
     * SELECT_ITEM if enabled, before filtering. A state with no case here adds nothing, leaving
     * only SELECT_ITEM or no rows.
     */
    private void populateOptions() {
        if (getActivity() == null) return;
        ArrayList<Integer> options = new ArrayList<>();
        switch (task.getDetailedState()) {
            case GENERAL_DOWNLOAD_RUNNING:
                // Running and waiting states offer PAUSE when the relevant download is resumable
                // and STOP_DOWNLOAD otherwise; interrupted states mirror this with RESUME versus
                // RESTART.
                options.add(task.getGeneralDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case GENERAL_DOWNLOAD_INTERRUPTED:
                // The null check comes before equals, so an interruption with no recorded error
                // falls through to resume or restart.
                if (task.getGeneralDownload().getLastGeneralDownloadError() != null && task.getGeneralDownload().getLastGeneralDownloadError().equals(DownloadError.PERMISSION_DENIED)) {
                    options.add(OptionType.CHOOSE_ANOTHER_LOCATION);
                } else {
                    options.add(task.getGeneralDownload().isResumable() ? OptionType.RESUME : OptionType.RESTART);
                }
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case GENERAL_DOWNLOAD_COMPLETE:
                options.add(OptionType.OPEN_FILE);
                options.add(OptionType.SHARE_LINK);
                options.add(OptionType.SEND_FILE);
                // Putting the literal first makes a null extension count as a non-audio file
                // instead of throwing.
                if ("mp3".equals(task.getGeneralDownload().getFileExtension()) || "m4a".equals(task.getGeneralDownload().getFileExtension())) {
                    options.add(OptionType.EDIT_AUDIO_TAGS);
                }
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case GENERAL_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN:
                options.add(task.getGeneralDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED:
                // Errors not named in this switch add nothing here, so only REMOVE_FROM_LIST
                // follows them; a null error offers a plain retry of link generation.
                if (task.getPreferredDownload().getLastPreferredError() != null) {
                    switch (task.getPreferredDownload().getLastPreferredError()) {
                        case NEAREST_MATCH_NOT_FOUND:
                        case COUNTRY_BAN:
                        case UNSUPPORTED_STREAM:
                        case RENTAL_VIDEO:
                            options.add(OptionType.CHOOSE_OTHER_RES);
                            break;
                        case AGE_APPROVAL_REQUIRED:
                        case LOGIN_REQUIRED:
                            // Login-gated errors offer RESUME if the media's login info reports
                            // logged in, otherwise LOGIN, followed by another resolution.
                            addLoginOrResumeOption(options);
                            options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                            break;
                        case INFO_EXTRACTION_FAILED:
                        case NO_INTERNET:
                        case UNKNOWN_ERROR:
                        case DOWNLOAD_PAUSED:
                            options.add(OptionType.RETRY_LINK_GENERATION);
                            options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                            break;
                    }
                } else {
                    options.add(OptionType.RETRY_LINK_GENERATION);
                }
                options.add(OptionType.REMOVE_FROM_LIST);
                break;
            case PREFERRED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN:
                options.add(OptionType.STOP_LINK_GENERATION);
                break;
            case PREFERRED_DOWNLOAD_GENERATING_LINKS:
                options.add(OptionType.STOP_LINK_GENERATION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_RUNNING:
                // For the mux pipeline, the video-running and both waiting states use the video
                // part's resumability, while the audio-running state uses the audio part's.
                options.add(task.getMuxingTask().getVideoToMux().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_RUNNING:
                options.add(task.getMuxingTask().getAudioToMux().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_WAITING_FOR_DOWNLOAD_TURN:
                options.add(task.getMuxingTask().getVideoToMux().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_REFRESHING_DOWNLOAD_LINKS:
                options.add(OptionType.STOP_LINK_GENERATION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_WAITING_FOR_LINK_REFRESHER_TURN:
                options.add(task.getMuxingTask().getVideoToMux().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_MUXING_RUNNING:
                options.add(OptionType.STOP_MIXING);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_WAITING_FOR_FFMPEG:
            case DOWNLOAD_AND_MUX_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION:
                options.add(OptionType.STOP_MIXING);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED:
                // The mux error is checked in this order: permission denied, then login required,
                // then a resume or restart judged by the video part. The remaining rows are the
                // same for all three branches.
                if (task.getMuxingTask().getLastMuxingError() != null && task.getMuxingTask().getLastMuxingError().equals(MuxingError.PERMISSION_DENIED)) {
                    options.add(OptionType.CHOOSE_ANOTHER_LOCATION);
                } else if (task.getMuxingTask().getLastMuxingError() != null && task.getMuxingTask().getLastMuxingError().equals(MuxingError.LOGIN_REQUIRED)) {
                    addLoginOrResumeOption(options);
                } else {
                    options.add(task.getMuxingTask().getVideoToMux().isResumable() ? OptionType.RESUME : OptionType.RESTART);
                }
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED:
                // Same order as the video interruption, but the resume or restart choice follows
                // the audio part's resumability.
                if (task.getMuxingTask().getLastMuxingError() != null && task.getMuxingTask().getLastMuxingError().equals(MuxingError.PERMISSION_DENIED)) {
                    options.add(OptionType.CHOOSE_ANOTHER_LOCATION);
                } else if (task.getMuxingTask().getLastMuxingError() != null && task.getMuxingTask().getLastMuxingError().equals(MuxingError.LOGIN_REQUIRED)) {
                    addLoginOrResumeOption(options);
                } else {
                    options.add(task.getMuxingTask().getAudioToMux().isResumable() ? OptionType.RESUME : OptionType.RESTART);
                }
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_MUX_MUXING_INTERRUPTED:
                options.add(OptionType.START_MIXING);
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_RUNNING:
                options.add(task.getConversionTask().getDownloadToConvert().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED:
                // The conversion pipeline uses ConversionError constants and the resumability of
                // the download being converted.
                if (task.getConversionTask().getLastConversionError() != null && task.getConversionTask().getLastConversionError().equals(ConversionError.PERMISSION_DENIED)) {
                    options.add(OptionType.CHOOSE_ANOTHER_LOCATION);
                } else if (task.getConversionTask().getLastConversionError() != null && task.getConversionTask().getLastConversionError().equals(ConversionError.LOGIN_REQUIRED)) {
                    addLoginOrResumeOption(options);
                } else {
                    options.add(task.getConversionTask().getDownloadToConvert().isResumable() ? OptionType.RESUME : OptionType.RESTART);
                }
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_INTERRUPTED:
                options.add(OptionType.START_CONVERSION);
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN:
                options.add(task.getConversionTask().getDownloadToConvert().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_CONVERSION_RUNNING:
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_FFMPEG:
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION:
                options.add(OptionType.STOP_CONVERSION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS:
                options.add(OptionType.STOP_LINK_GENERATION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN:
                options.add(task.getConversionTask().getDownloadToConvert().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_DOWNLOAD_RUNNING:
                options.add(task.getHlsTask().getDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_CONVERSION_INTERRUPTED:
                options.add(OptionType.START_CONVERSION);
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_DOWNLOAD_INTERRUPTED:
                // The HLS task's last error is compared against ConversionError constants.
                if (task.getHlsTask().getLastError() != null && task.getHlsTask().getLastError().equals(ConversionError.PERMISSION_DENIED)) {
                    options.add(OptionType.CHOOSE_ANOTHER_LOCATION);
                } else if (task.getHlsTask().getLastError() != null && task.getHlsTask().getLastError().equals(ConversionError.LOGIN_REQUIRED)) {
                    addLoginOrResumeOption(options);
                } else {
                    options.add(task.getHlsTask().getDownload().isResumable() ? OptionType.RESUME : OptionType.RESTART);
                }
                options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_WAITING_FOR_DOWNLOAD_TURN:
                options.add(task.getHlsTask().getDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_CONVERSION_RUNNING:
                options.add(OptionType.STOP_CONVERSION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_REFRESHING_DOWNLOAD_LINKS:
                options.add(OptionType.STOP_LINK_GENERATION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_WAITING_FOR_LINK_REFRESHER_TURN:
                options.add(task.getHlsTask().getDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case HLS_TASK_WAITING_FOR_FFMPEG:
            case HLS_TASK_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION:
                options.add(OptionType.STOP_CONVERSION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case SIMPLE_HACKED_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS:
                options.add(OptionType.STOP_LINK_GENERATION);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_LINK_REFRESHER_TURN:
                // This waiting state offers only pause or stop, with no SHOW_DOWNLOAD_LOCATION
                // row.
                options.add(task.getSimpleHackedDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                break;
            case SIMPLE_HACKED_DOWNLOAD_INTERRUPTED:
                // The link download's error is compared against LinkDownloadError constants, in
                // the same permission, login, resume order.
                if (task.getSimpleHackedDownload().getLastSimpleHackedError() != null && task.getSimpleHackedDownload().getLastSimpleHackedError().equals(LinkDownloadError.PERMISSION_DENIED)) {
                    options.add(OptionType.CHOOSE_ANOTHER_LOCATION);
                } else if (task.getSimpleHackedDownload().getLastSimpleHackedError() != null && task.getSimpleHackedDownload().getLastSimpleHackedError().equals(LinkDownloadError.LOGIN_REQUIRED)) {
                    addLoginOrResumeOption(options);
                } else {
                    options.add(task.getSimpleHackedDownload().isResumable() ? OptionType.RESUME : OptionType.RESTART);
                }
                // media type 5 never offers another resolution
                if (FormatInfoMediaType.getMediaType(task.getSimpleHackedDownload().getFormatInfo()) != 5) {
                    options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                }
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case SIMPLE_HACKED_DOWNLOAD_RUNNING:
                options.add(task.getSimpleHackedDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case SIMPLE_HACKED_DOWNLOAD_COMPLETE:
                options.add(OptionType.OPEN_FILE);
                // only media type 3 can be converted to audio
                if (FormatInfoMediaType.getMediaType(task.getSimpleHackedDownload().getFormatInfo()) == 3) {
                    options.add(OptionType.CONVERT_TO_AUDIO);
                }
                if (FormatInfoMediaType.getMediaType(task.getSimpleHackedDownload().getFormatInfo()) != 5) {
                    options.add(OptionType.DOWNLOAD_IN_OTHER_RES);
                }
                options.add(OptionType.SHARE_LINK);
                options.add(OptionType.SEND_FILE);
                options.add(OptionType.RENAME_FILE);
                // The extension here comes from the format info, not from a general download as in
                // GENERAL_DOWNLOAD_COMPLETE.
                if ("mp3".equals(task.getSimpleHackedDownload().getFormatInfo().getExtension()) || "m4a".equals(task.getSimpleHackedDownload().getFormatInfo().getExtension())) {
                    options.add(OptionType.EDIT_AUDIO_TAGS);
                }
                options.add(OptionType.REMOVE_FROM_LIST);
                options.add(OptionType.DELETE_FILE);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case SIMPLE_HACKED_DOWNLOAD_WAITING_FOR_DOWNLOAD_TURN:
                options.add(task.getSimpleHackedDownload().isResumable() ? OptionType.PAUSE : OptionType.STOP_DOWNLOAD);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
            case SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_RUNNING:
            case SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_FFMPEG:
            case SIMPLE_HACKED_DOWNLOAD_SUBTITLE_MIXING_WAITING_FOR_AUDIO_PLUGIN_INSTALLATION:
                // All three subtitle-mixing states share the generic STOP code instead of
                // STOP_MIXING or STOP_CONVERSION.
                options.add(OptionType.STOP);
                options.add(OptionType.SHOW_DOWNLOAD_LOCATION);
                break;
        }

        // SELECT_ITEM is appended after the state switch, so when shown it is always the last row.
        if (showSelectItem) options.add(OptionType.SELECT_ITEM);

        // Filtering runs after SELECT_ITEM is added; that code is never in the removal list, so it
        // always survives.
        removeUnsupportedOptions(options);

        LinearLayout optionsHouse = (LinearLayout) contentView.findViewById(R.id.options_house);
        // Clearing first makes each rebuild from updateTask replace the rows rather than append a
        // second set.
        optionsHouse.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (int i : options) {
            int option = i;
            View item = layoutInflater.inflate(R.layout.item_download_option, optionsHouse, false);
            TextView textView = (TextView) item.findViewById(R.id.text_view);
            // CHOOSE_OTHER_RES and DOWNLOAD_IN_OTHER_RES show the same label but keep distinct
            // codes, so the listener can tell them apart.
            switch (option) {
                case OptionType.PAUSE:
                    textView.setText(R.string.pause_download);
                    break;
                case OptionType.STOP_DOWNLOAD:
                    textView.setText(R.string.stop_download);
                    break;
                case OptionType.RESUME:
                    textView.setText(R.string.resume);
                    break;
                case OptionType.OPEN_FILE:
                    textView.setText(R.string.open_file);
                    break;
                case OptionType.SHARE_LINK:
                    textView.setText(R.string.share_link);
                    break;
                case OptionType.SEND_FILE:
                    textView.setText(R.string.send_file);
                    break;
                case OptionType.REMOVE_FROM_LIST:
                    textView.setText(R.string.remove_from_list);
                    break;
                case OptionType.DELETE_FILE:
                    textView.setText(R.string.delete_file);
                    break;
                case OptionType.SHOW_DOWNLOAD_LOCATION:
                    textView.setText(R.string.show_download_location);
                    break;
                case OptionType.SELECT_ITEM:
                    textView.setText(R.string.select_item);
                    break;
                case OptionType.RESTART:
                    textView.setText(R.string.restart);
                    break;
                case OptionType.RETRY_LINK_GENERATION:
                    textView.setText(R.string.retry_link_generation);
                    break;
                case OptionType.STOP_LINK_GENERATION:
                    textView.setText(R.string.stop_link_generation);
                    break;
                case OptionType.LOGIN:
                    textView.setText(R.string.login);
                    break;
                case OptionType.DOWNLOAD_IN_OTHER_RES:
                    textView.setText(R.string.download_in_other_res);
                    break;
                case OptionType.CHOOSE_OTHER_RES:
                    textView.setText(R.string.download_in_other_res);
                    break;
                case OptionType.START_CONVERSION:
                    textView.setText(R.string.start_conversion);
                    break;
                case OptionType.STOP_CONVERSION:
                    textView.setText(R.string.stop_conversion);
                    break;
                case OptionType.START_MIXING:
                    textView.setText(R.string.start_mixing);
                    break;
                case OptionType.STOP_MIXING:
                    textView.setText(R.string.stop_mixing);
                    break;
                case OptionType.CHOOSE_ANOTHER_LOCATION:
                    textView.setText(R.string.choose_another_location);
                    break;
                case OptionType.CONVERT_TO_AUDIO:
                    textView.setText(R.string.convert_to_audio);
                    break;
                case OptionType.EDIT_AUDIO_TAGS:
                    textView.setText(R.string.edit_audio_tags);
                    break;
                case OptionType.RENAME_FILE:
                    textView.setText(R.string.rename_file);
                    break;
                case OptionType.STOP:
                    textView.setText(R.string.stop);
                    break;
            }
            // The click handler is set on the text view inside the row, and each handler captures
            // its own code.
            textView.setOnClickListener(new OptionClickListener(option));
            optionsHouse.addView(item);
        }
    }

    // Drops the options that the site's download config turns off.
    private void removeUnsupportedOptions(List<Integer> options) {
        // Leaves the list unchanged when it is empty, when the task has no IE info, or when no
        // config or file options exist for that IE id. For example, a config with isShowRenameFile
        // and isShowSendFile both false strips RENAME_FILE and SEND_FILE from a
        // SIMPLE_HACKED_DOWNLOAD_COMPLETE list, and keeps the other rows in order.
        if (AppUtils.isNullOrEmpty(options)) return;
        IEInfo ieInfo = DownloadTaskUtils.getIeInfo(task);
        if (ieInfo == null) return;
        String path = ieInfo.getId();
        // The config is looked up by the IE info's id, with null as the third argument; only its
        // file options are used.
        DownloadConfig copyrightKey = ExtractTask.ExtractorFacade.getCopyrightKey(getContext(), path, null);
        if (copyrightKey == null || copyrightKey.getFileOptions() == null) return;
        List<Integer> incompatibleOptions = new ArrayList<>();
        DownloadConfig.FileOptions fileOptions = copyrightKey.getFileOptions();
        if (!fileOptions.isShowConvertToAudio()) incompatibleOptions.add(OptionType.CONVERT_TO_AUDIO);
        if (!fileOptions.isShowDownloadLocation()) incompatibleOptions.add(OptionType.SHOW_DOWNLOAD_LOCATION);
        if (!fileOptions.isShowRenameFile()) incompatibleOptions.add(OptionType.RENAME_FILE);
        if (!fileOptions.isShowSendFile()) incompatibleOptions.add(OptionType.SEND_FILE);
        if (!fileOptions.isShowShareLink()) incompatibleOptions.add(OptionType.SHARE_LINK);
        // If all five flags allow their option, nothing is collected and the walk below is
        // skipped.
        if (AppUtils.isNullOrEmpty(incompatibleOptions)) return;


        // Removal goes through the iterator, so deleting while traversing does not raise
        // ConcurrentModificationException; duplicates of a code are all removed.
        for (Iterator<Integer> iterator = options.iterator(); iterator.hasNext(); ) {
            int options1 = iterator.next();
            boolean remove = false;
            for (int op : incompatibleOptions) {
                if (op == options1) {
                    remove = true;
                    break;
                }
            }
            if (remove) iterator.remove();
        }
    }

    /**
     * Answers false whenever the task has no media or the extractor returns no login info; only a
     * present LoginInfo can make it true.
     */
    private boolean isLoggedIn() {
        Media media = DownloadTaskUtils.getMedia(task);
        if (media != null) {
            LoginInfoExtractor loginInfoExtractor = new LoginInfoExtractor(getContext(), media);
            LoginInfo loginInfo = loginInfoExtractor.getLoginInfo();
            if (loginInfo != null) {
                return loginInfo.isLoggedIn();
            }
        }

        return false;
    }

    /**
     * Adds exactly one code, RESUME or LOGIN. Each call builds a new LoginInfoExtractor through
     * isLoggedIn, so the login state is read again on every rebuild.
     */
    private void addLoginOrResumeOption(ArrayList<Integer> options) {
        if (isLoggedIn()) {
            options.add(OptionType.RESUME);
        } else {
            options.add(OptionType.LOGIN);
        }
    }

    /**
     * Source-retention annotation whose int fields act as the option codes. These values are what
     * OptionSelectedListener receives, and the label switch and the filter both match on them, so
     * they must stay distinct; changing a value changes what listeners get.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionType {
        int PAUSE = 1;
        int STOP_DOWNLOAD = 2;
        int RESUME = 3;
        int OPEN_FILE = 13;
        int CONVERT_TO_AUDIO = 5;
        int START_CONVERSION = 6;
        int START_MIXING = 7;
        int SHARE_LINK = 8;
        int SEND_FILE = 9;
        int REMOVE_FROM_LIST = 10;
        int DELETE_FILE = 11;
        int DOWNLOAD_IN_OTHER_RES = 12;
        int SELECT_ITEM = 14;
        int RESTART = 15;
        int RETRY_LINK_GENERATION = 16;
        int STOP_CONVERSION = 17;
        int STOP_LINK_GENERATION = 18;
        int STOP_MIXING = 19;
        int LOGIN = 20;
        int CHOOSE_OTHER_RES = 21;
        int CHOOSE_ANOTHER_LOCATION = 22;
        int SHOW_DOWNLOAD_LOCATION = 23;
        int RENAME_FILE = 24;
        int EDIT_AUDIO_TAGS = 25;
        int STOP = 26;
    }

    /**
     * One instance per row, holding that row's code.
     */
    private class OptionClickListener implements View.OnClickListener {
        private int option;

        public OptionClickListener(int option) {
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            // Forwarding does not close the dialog, so the listener decides whether to dismiss.
            // The activity is cast to AppCompatActivity, so the host must be one. Without a
            // listener, a tap just closes the dialog.
            if (optionSelectedListener != null)
                optionSelectedListener.onOptionSelected(option, (AppCompatActivity) getActivity());
            else
                dismiss();
        }
    }

    /**
     * Receives the chosen OptionType code along with the activity hosting the dialog.
     */
    public interface OptionSelectedListener {
        void onOptionSelected(int option, AppCompatActivity appCompatActivity);
    }
}
