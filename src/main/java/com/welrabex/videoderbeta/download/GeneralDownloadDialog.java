/*
 * Shows a dialog for downloading an arbitrary URI: the user edits a prefilled file name, picks a
 * target folder and a chunk count, and can save a changed folder or chunk count as the new
 * default. show() must be called first: it loads the defaults, builds the dialog and binds the
 * views, after which the folder picker callback and the seek bar update the shared
 * downloadLocation and threadCount fields that updateViews and updateVisibility read. A confirmed
 * positive click validates the name, builds a GeneralDownload task, hands it to TaskManagerService
 * and reports onSuccess(null). Any other dismissal reports onError with this dialog object.
 */
package com.welrabex.videoderbeta.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.regex.NamedMatcher;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.libs.text.StringUtils;

import java.net.URL;
import java.net.URLDecoder;

/**
 * One instance can be shown more than once; each show() resets the per-dialog state.
 */
public class GeneralDownloadDialog implements View.OnClickListener, MaterialDialog.SingleButtonCallback, DiscreteSeekBar.OnProgressChangeListener {
    private MaterialDialog dialog;
    private Uri uri;
    private String thumbnailUrl;
    private TextInputEditText fileNameInput;
    private TextInputLayout fileNameLayout;
    private String downloadLocation;
    private TextView threadCountText;
    private TextView locationText;
    /**
     * The default values are kept beside the working values so updateVisibility can tell whether
     * the user changed them.
     */
    private int defaultThreadCount;
    private int threadCount;
    private View locationSwitchContainer;
    private View chunksSwitchContainer;
    private SwitchCompat locationSwitch;
    private SwitchCompat chunksSwitch;
    private String defaultLocation;
    private AppCompatActivity activity;
    private String forcedExtension;
    private String fileName;
    /**
     * Set only after the file name passes validation on a positive click; the dismiss listener
     * reads it to decide whether to report onError.
     */
    private boolean confirmed = false;
    private DualCallback listener;

    /**
     * Replaces the working location, then refreshes the label and the "save as default" switch
     * visibility.
     */
    private FolderPicker.FolderPickerCallback folderPickerListener = new FolderPicker.FolderPickerCallback() {
        @Override
        public void onFolderSelected(LocalFile folder) {
            downloadLocation = folder.getAbsolutePath();
            updateViews();
            updateVisibility();
        }
    };

    // Appends "(n)" to the name until no file with that name exists in the folder
    public static String uniqueFileName(String name, String extension, String folder) {
        // Example: name "video", extension "mp4", and the folder holds video.mp4 and video(1).mp4;
        // the loop tries video(1).mp4, then video(2).mp4, and returns "video(2)".
        String fName;
        // The name is sanitised before any path is built, so the existence check runs on the same
        // name that is returned.
        name = VideoderUtils.sanitizeFileName(name);
        LocalFile f = new LocalFile(folder + LocalFile.separator + name +
                (AppUtils.StringUtils.isBlankOrInvalid(extension) ? "" : ("." + extension)));
        if (f.exists()) {
            int count = 1;
            while (true) {
                f = new LocalFile(folder + LocalFile.separator + name + "(" + count + ")" +
                        (AppUtils.StringUtils.isBlankOrInvalid(extension) ? "" : ("." + extension)));
                if (!f.exists()) {
                    break;
                }
                count++;
            }
            // The loop's file name includes the extension; it is cut at the last dot because
            // callers append the extension themselves.
            String fileName = f.getName();
            int extensionDot = fileName.lastIndexOf(".");
            if (extensionDot >= 0) {
                fileName = fileName.substring(0, extensionDot);
            }
            fName = fileName;
        } else {
            fName = name;
        }
        return VideoderUtils.sanitizeFileName(fName);
    }

    public void show(Uri uri, String fileName, String forcedExtension, String thumbnailUrl,
                     AppCompatActivity activity, final DualCallback listener) {
        this.uri = uri;
        this.thumbnailUrl = thumbnailUrl;
        this.activity = activity;
        this.fileName = fileName;
        this.forcedExtension = forcedExtension;
        this.listener = listener;
        // Defaults must be loaded before bindViews, which reads threadCount and downloadLocation.
        loadDefaults(activity.getApplicationContext());
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Resets the flag from any earlier use of this instance, so an earlier confirmation does
        // not hide a later cancellation.
        confirmed = false;
        // autoDismiss(false) keeps the dialog open when the name fails validation; onClick
        // dismisses it explicitly in every other case.
        dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_general_download, false)
                .positiveText(R.string.start_download)
                .negativeText(R.string.cancel)
                .onPositive(this)
                .onNegative(this)
                .autoDismiss(false)
                .build();

        // Cancel, and any dismissal that was not a confirmed positive click, reach this listener
        // and report onError.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (confirmed) {
                    return;
                }
                if (listener != null) {
                    listener.onError(GeneralDownloadDialog.this);
                }
            }
        });
        bindViews(dialog.getCustomView());
        dialog.show();
    }

    /**
     * Working and default values start equal, so both "save as default" switches start hidden.
     */
    private void loadDefaults(Context context) {
        downloadLocation = AppPreferences.getDefaultDownloadLocation();
        threadCount = AppPreferences.getDefaultChunksCount();
        defaultThreadCount = threadCount;
        defaultLocation = downloadLocation;
    }

    private void bindViews(View rootView) {
        fileNameInput = (TextInputEditText) rootView.findViewById(R.id.file_name_input);
        fileNameInput.setText(defaultFileName());
        fileNameLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_layout);
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clears the error set by validateFileName once the user types something.
                if (fileNameInput.getText().length() > 0) {
                    fileNameLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        View locationPickerHouse = rootView.findViewById(R.id.dialog_video_download_download_location_picker_house);
        locationText = (TextView) rootView.findViewById(R.id.dialog_video_download_download_location_text);
        chunksSwitch = (SwitchCompat) rootView.findViewById(R.id.set_default_chunks_switch);
        chunksSwitchContainer = rootView.findViewById(R.id.set_default_chunks_switch_house);
        locationSwitch = (SwitchCompat) rootView.findViewById(R.id.set_default_location_switch);
        locationSwitchContainer = rootView.findViewById(R.id.set_default_location_switch_house);

        threadCountText = (TextView) rootView.findViewById(R.id.dialog_video_download_thread_count_title_text);
        DiscreteSeekBar seekBar = (DiscreteSeekBar) rootView.findViewById(R.id.dialog_video_download_threads_seekbar);

        // Labels are filled before the seek bar is configured, so they show the loaded defaults
        // right away.
        updateViews();

        // Min and max are set before setProgress so the stored count is applied within the range 1
        // to the maximum allowed count.
        seekBar.setMin(1);
        seekBar.setMax(AppPreferences.getMaxAllowedChunksCount());
        seekBar.setProgress(threadCount);

        locationPickerHouse.setOnClickListener(this);
        // The progress listener is attached after setProgress, so the initial value does not pass
        // through onProgressChanged.
        seekBar.setOnProgressChangeListener(this);
        SimpleDraweeView draweeView = (SimpleDraweeView) rootView.findViewById(R.id.thumbnail_image_view);
        // With no usable thumbnail URL the image view is hidden instead of showing an empty
        // placeholder.
        if (AppUtils.StringUtils.isBlankOrInvalid(thumbnailUrl)) {
            draweeView.setVisibility(View.GONE);
        } else {
            draweeView.setVisibility(View.VISIBLE);
            draweeView.getHierarchy().setPlaceholderImage(
                    new ColorDrawable(ATHUtil.resolveColor(activity, R.attr.colorBackgroundElevation3)));
            draweeView.setImageURI(thumbnailUrl);
        }
        applyTheme(rootView);
    }

    /**
     * The header and input area take the theme's primary colour, and text colours follow from its
     * lightness for contrast; switches and the seek bar use the accent colour, and the seek bar's
     * popup text is chosen from the accent's lightness.
     */
    private void applyTheme(View rootView) {
        int accentColor = ThemeStore.accentColor(rootView.getContext());
        int btnColor = accentColor;
        boolean isDark = !ColorUtil.isColorLight(accentColor);

        int backgroundColor = ThemeStore.primaryColor(rootView.getContext());

        boolean isDarkMode = !ColorUtil.isColorLight(backgroundColor);
        int primaryTextColor = MaterialValueHelper.getPrimaryTextColor(rootView.getContext(), !isDarkMode);
        int secondaryTextColor = MaterialValueHelper.getSecondaryTextColor(rootView.getContext(), !isDarkMode);
        rootView.findViewById(R.id.title_house).setBackgroundColor(backgroundColor);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setTextColor(primaryTextColor);
        TintHelper.setTint((ImageView) rootView.findViewById(R.id.app_icon), MaterialValueHelper.getPrimaryTextColor(rootView.getContext(), !isDarkMode));
        TextInputEditText textInputEditText = (TextInputEditText) rootView.findViewById(R.id.file_name_input);
        textInputEditText.setTextColor(primaryTextColor);
        textInputEditText.setHintTextColor(secondaryTextColor);
        TintHelper.setTint(textInputEditText, accentColor, isDarkMode);
        TextInputLayout textInputLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_layout);
        textInputLayout.setErrorTextAppearance(isDarkMode ?
                R.style.general_download_error_text_appearance_white :
                R.style.general_download_error_text_appearance_black);
        rootView.findViewById(R.id.thumb_input_house).setBackgroundColor(backgroundColor);
        SwitchCompat locationSwitch = (SwitchCompat) rootView.findViewById(R.id.set_default_location_switch);
        TintHelper.setTint(locationSwitch, btnColor, false);
        SwitchCompat chunksSwitch = (SwitchCompat) rootView.findViewById(R.id.set_default_chunks_switch);
        TintHelper.setTint(chunksSwitch, btnColor, false);

        DiscreteSeekBar threadsSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.dialog_video_download_threads_seekbar);
        threadsSeekBar.setScrubberColor(btnColor);
        threadsSeekBar.setThumbColor(btnColor, btnColor);
        threadsSeekBar.getPopupIndicator().getPopupView().getMarker().getTextView().setTextColor(
                MaterialValueHelper.getPrimaryTextColor(rootView.getContext(),
                        !isDark));
    }

    private void updateViews() {
        // The two strings are the labels shown in place of the external and internal storage root
        // paths.
        locationText.setText(new LocalFile(downloadLocation).getDisplayPath(
                activity.getString(R.string.external_storage), activity.getString(R.string.internal_storage)));
        // A count of 1 shows the "don't accelerate" text; otherwise the count goes into the title,
        // e.g. 4 chunks passes "4".
        threadCountText.setText(threadCount == 1 ? threadCountText.getResources().getString(R.string.video_download_dialog_dont_accel, "") :
                threadCountText.getResources().getString(R.string.video_download_dialog_accel_title, threadCount + "", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_video_download_download_location_picker_house:
                openFolderPicker();
                break;
        }
    }

    /**
     * A "save as default" switch appears only while its value differs from the loaded default;
     * e.g. default 3 chunks and a chosen 5 shows the chunks switch.
     */
    private void updateVisibility() {
        locationSwitchContainer.setVisibility(defaultLocation.equals(downloadLocation) ? View.GONE : View.VISIBLE);
        chunksSwitchContainer.setVisibility(defaultThreadCount == threadCount ? View.GONE : View.VISIBLE);
    }

    /**
     * The picker opens at the current location; the ResultCallback given with the initial path
     * shows the storage-access dialog when the picker invokes it.
     */
    private void openFolderPicker() {
        FolderPicker.newInstance(
                new FolderPickerConfig.FolderPickerConfigBuilder().setInitialPath(downloadLocation, new ResultCallback() {
                    @Override
                    public void onResult(Object object) {
                        StorageAccessHelper.getInstance().showAccessDialog(activity, null);
                    }
                })
                        .setAllowCreateFolder(true)
                        .setShowFiles(false)
                        .setShowHidden(true)
                        .build()
        )
                .setCallback(folderPickerListener).show(activity);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // threadCount follows every change, but the label is refreshed only for user changes;
        // visibility is refreshed when tracking stops.
        threadCount = value;
        if (fromUser) {
            updateViews();
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Switch visibility is updated only here, once the user releases the seek bar.
        updateVisibility();
        updateViews();
    }

    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        switch (dialogAction) {
            case POSITIVE:
                // An invalid name returns without dismissing, leaving the dialog open with the
                // error shown.
                if (!validateFileName()) {
                    return;
                }
                // Set before dismiss(), so the dismiss listener sees a confirmed dialog and does
                // not report onError.
                confirmed = true;
                // A default is saved only if its switch is both visible, meaning the value differs
                // from the default, and checked.
                if (locationSwitchContainer.getVisibility() == View.VISIBLE && locationSwitch.isChecked()) {
                    AppPreferences.setDefaultDownloadLocation(downloadLocation);
                }
                if (chunksSwitchContainer.getVisibility() == View.VISIBLE && chunksSwitch.isChecked()) {
                    AppPreferences.setDefaultChunksCount(threadCount);
                }
                // Runs before activity is cleared below, because startDownload needs the activity
                // for the toast and the service intent.
                startDownload();
                materialDialog.dismiss();
                if (listener != null) {
                    listener.onSuccess(null);
                }
                // Drops the activity reference after the download has been handed off.
                activity = null;
                break;
            case NEGATIVE:
                // Dismissal goes through the dismiss listener, which reports onError because
                // confirmed is still false.
                materialDialog.dismiss();
                break;
        }
    }

    private boolean validateFileName() {
        // The name is sanitised and its spaces removed only for this check; startDownload reads
        // the field again.
        String fileName = VideoderUtils.sanitizeFileName(fileNameInput.getText().toString());
        fileName = fileName.replaceAll(" ", "");
        // Rejects an empty result, or a name that is only an extension, e.g. ".mp4", whose last
        // dot is at index 0.
        if (fileName.length() == 0 || fileName.lastIndexOf(".") == 0) {
            fileNameLayout.setError(activity.getString(R.string.enter_file_name));
            return false;
        }
        return true;
    }

    private void startDownload() {
        CustomToast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        String fileName = fileNameInput.getText().toString();
        String extension = "";
        // Splits at the last dot, e.g. "Clip.MP4" gives name "Clip" and extension "mp4"; a name
        // with no dot keeps an empty extension.
        int extensionDot = fileName.lastIndexOf(".");
        if (extensionDot >= 0) {
            extension = fileName.substring(extensionDot + 1).toLowerCase();
            fileName = fileName.substring(0, extensionDot);
        }
        // Makes the name unique in the chosen folder so an existing file is not reused.
        fileName = uniqueFileName(fileName, extension, downloadLocation);
        GeneralDownload download = new GeneralDownload(uri.toString(), fileName, extension,
                downloadLocation, threadCount, thumbnailUrl, null);
        VideoderTask task = new VideoderTask(download);
        EventTracker.trackDownloadStart("general_download_dialog", task);
        if (activity != null) {
            // The task travels to TaskManagerService as an intent extra wrapped in a
            // TaskManagerTask.
            Intent intent = new Intent(activity.getApplicationContext(), TaskManagerService.class);
            intent.putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(task));
            activity.startService(intent);
        }
    }

    private String defaultFileName() {
        try {
            String url = uri.toString();
            // Data URIs take "image" plus the media subtype, e.g. "data:image/png;base64,..."
            // gives "image.png"; "jpg" is the fallback when the pattern does not match.
            if (url.startsWith("data:")) {
                String ext = "jpg";
                NamedPattern p = NamedPattern.compile("data:\\w+/(\\w+).*");
                NamedMatcher m = p.matcher(url);
                if (m.find()) {
                    ext = m.group(1);
                }
                String filename = "image" + (!TextUtils.isEmpty(ext) ? "." + ext : "");

                return filename;
            }
            // For path "/a/b/My%20File.MP4": stripping gives "a/b/My%20File.MP4", decoding gives
            // "a/b/My File.MP4", the last segment is "My File.MP4", and the split gives name "My
            // File" and extension "mp4".
            URL urlX = new URL(uri.toString());
            String filename = StringUtils.strip(urlX.getPath(), " \n/\\" + LocalFile.separator);
            try {
                filename = URLDecoder.decode(filename, "UTF-8");
            } catch (Exception e) {
                // keep the undecoded name
            }
            int unixSep = filename.lastIndexOf("/");
            if (unixSep != -1) {
                filename = filename.substring(unixSep + 1);
            }
            filename = filename.split("\\?")[0];
            String ext = null;
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex != -1) {
                ext = filename.substring(dotIndex + 1).toLowerCase();
                filename = filename.substring(0, dotIndex);
            }
            // A forced extension replaces whatever extension the URL path had.
            if (!AppUtils.StringUtils.isBlankOrInvalid(forcedExtension)) {
                ext = forcedExtension;
            }
            // A caller-supplied name takes precedence over the name taken from the URL, but still
            // gets the chosen extension.
            if (!AppUtils.StringUtils.isBlankOrInvalid(fileName)) {
                return fileName + (!AppUtils.StringUtils.isBlankOrInvalid(ext) ? "." + ext : "");
            } else {
                return filename + (!AppUtils.StringUtils.isBlankOrInvalid(ext) ? "." + ext : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing throws, for example when java.net.URL rejects the URI's scheme, the URI's
        // last path segment is used as-is.
        return uri.getLastPathSegment();
    }
}
