/*
 * Lets the user give one artist, album and cover to a whole batch of audio tasks and then write
 * those tags to every file. The task list arrives through the fragment arguments. The edited
 * values live in tagData, an immutable Metadata that text watchers, cover picks and checkbox
 * toggles replace through toBuilder, while three change flags record which fields to overwrite.
 * After setup the dialog either waits for the ffmpeg plugin (finished by the broadcast receiver or
 * onResume) or loads name suggestions. Applying shows a summary, then saveTags starts a
 * MetadataSaveTask whose progress feeds the overlay until completion dismisses the dialog.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android_file.io.LocalFile;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.MaxWidthAdapter;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.metadataeditor.imagesearch.ImageSearchDialog;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.customviews.TextInputAutoCompleteTextView;
import com.welrabex.videoderbeta.utils.AlbumArtUtils;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.welrabex.videoderbeta.utils.SimpleTextWatcher;
import com.synovel.task.metadata.Metadata;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchImage;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BatchMetaEditorDialog extends DialogFragment {
    /**
     * Set in onAttach by casting the context, so the hosting activity must implement MainView or
     * onAttach throws ClassCastException; it is nulled in onDetach after its last use.
     */
    private MainView host;
    /**
     * Null whenever the dialog's UI is gone, since the dismiss listener, onDestroyView and
     * onDestroy clear it; posted callbacks check it and postToUi drops work while it is null.
     */
    private EditorViews views;
    private PromptOverlay coverPreview;
    private ProcessOverlay progressNotifier;
    private AutoCompleteLoader albumSuggestions;
    private AutoCompleteLoader artistSuggestions;
    private ArrayList<VideoderTask> tasks;
    /**
     * Holds only the values the user chose, not any file's current tags; every edit replaces it
     * with a rebuilt copy instead of mutating it.
     */
    private Metadata tagData;
    /**
     * True when the artist "keep original" box is unchecked; both the confirmation summary and
     * saveTags read it.
     */
    private boolean changeArtist;
    /**
     * Kept so that a back press can ask for confirmation while a save runs, and so that every
     * teardown path can cancel it.
     */
    private MetadataSaveTask tagWriter;
    /**
     * Replaced on each showCoverMenu call; the previous popup is closed first so no more than one
     * is open.
     */
    ListPopupWindow coverMenu;
    private MaterialDialog confirmDialog;
    private boolean changeAlbum;
    /**
     * Set by downloadAudioPlugin while the dialog waits for ffmpeg; the receiver and onResume
     * clear it before calling restartTagging, so whichever sees the plugin first resumes the flow
     * and the other skips it.
     */
    private boolean pendingPluginInstall = false;
    private boolean changeCover;

    /**
     * Receives progress from the tag writer and hops to the UI thread through postToUi, so updates
     * stop once views is cleared.
     */
    private MetadataSaveTask.ProgressListener tagCallback = new MetadataSaveTask.ProgressListener() {
        @Override
        public void onProgress(final int progress) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if (views != null) {
                        // Scales the reported value against the number of tasks; the float cast
                        // keeps integer division from giving 0. For example, 3 of 12 tasks gives
                        // (3 / 12) * 100 = 25.
                        progressNotifier.setProgress((int) (((float) progress / tasks.size()) * 100));
                    }
                }
            });
        }

        @Override
        public void onComplete() {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if (views != null) {
                        progressNotifier.setTitle(R.string.done);
                        // batchTitle is used only as a handler to post on; the 1000 ms delay keeps
                        // the "done" title on screen before the dialog closes.
                        views.batchTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again because the dialog may have been dismissed
                                    // during the second of delay.
                                    if (views != null) {
                                        showRestartMessage();
                                        dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }
    };

    /**
     * Puts the tasks into the argument bundle under the key onCreate reads, so the list is
     * restored if the fragment is recreated.
     */
    public static BatchMetaEditorDialog newInstance(ArrayList<VideoderTask> tasks) {
        BatchMetaEditorDialog dialog = new BatchMetaEditorDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_videoder_tasks", tasks);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, ThemeStore.activityTheme(getActivity(), true));
        // tasks stays null when the key is absent; the rest of the class reads tasks.size()
        // freely, so instances are expected to come from newInstance.
        if (getArguments().containsKey("arg_videoder_tasks")) {
            this.tasks = getArguments().getParcelableArrayList("arg_videoder_tasks");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (MainView) context;
    }

    @Override
    public void onDetach() {
        // Hides the keyboard through the host before the reference is dropped.
        host.hideKeyboard();
        host = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Clearing the view references makes posted callbacks and suggestion loaders see the UI as
        // gone; the writer is cancelled so it stops reporting into a destroyed view.
        views = null;
        progressNotifier = null;
        coverPreview = null;
        if (tagWriter != null) {
            tagWriter.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same teardown as onDestroyView and the dismiss listener, so the writer is cancelled
        // whichever of these paths runs.
        views = null;
        progressNotifier = null;
        coverPreview = null;
        if (tagWriter != null) {
            tagWriter.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds the view holder and both overlays, wires every listener, seeds tagData and checks all
     * three keep boxes. After 200 ms it chooses between the plugin download and suggestion
     * loading. It is called from onCreateDialog with the dialog's custom view.
     */
    private void setupViews(View root) {
        views = new EditorViews(root);
        views.addChangeCover.setOnClickListener(coverClickListener);
        coverPreview = new PromptOverlay(root);
        progressNotifier = new ProcessOverlay(root);

        views.artistInput.addTextChangedListener(artistWatcher);
        views.albumInput.addTextChangedListener(albumWatcher);

        views.applyButton.setOnClickListener(confirmClickListener);
        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        views.keepOriginalArtist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A kept field is dimmed to 0.3 alpha and its input disabled; unchecking restores
                // full opacity.
                views.artistHeader.setAlpha(isChecked ? 0.3f : 1);
                views.artistInput.setAlpha(!isChecked ? 1 : 0.3f);
                views.artistInput.setEnabled(!isChecked);
                if (isChecked) {
                    // Clearing the text runs artistWatcher, which stores a null artist, so a field
                    // switched back to "keep original" carries no leftover value.
                    views.artistInput.setText("");
                }
                changeArtist = !isChecked;
                // Relies on views being set, since hideKeyboard reads views.albumInput.
                hideKeyboard();
            }
        });

        views.keepOriginalAlbum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.albumHeader.setAlpha(isChecked ? 0.3f : 1);
                views.albumInput.setAlpha(!isChecked ? 1 : 0.3f);
                views.albumInput.setEnabled(!isChecked);
                if (isChecked) {
                    views.albumInput.setText("");
                }
                changeAlbum = !isChecked;
                hideKeyboard();
            }
        });

        views.keepOriginalCover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                views.addChangeCover.setAlpha(isChecked ? 0.3f : 1);
                views.coverHeader.setAlpha(!isChecked ? 1 : 0.3f);
                views.addChangeCover.setEnabled(!isChecked);
                views.addChangeCover.setClickable(!isChecked);
                if (isChecked) {
                    // Keeping the original cover drops any picked image, so the later save has no
                    // replacement cover.
                    tagData = tagData.toBuilder().setCover(null).build();
                }
                changeCover = !isChecked;
                // bindTags also rewrites both text inputs from tagData; their watchers then
                // rebuild tagData with the same values.
                views.bindTags(tagData, tasks);
                hideKeyboard();
            }
        });

        // Must run before the setChecked calls, because checking the cover box runs a listener
        // that calls tagData.toBuilder. The file and title are placeholders; the dialog itself
        // only sets and reads artist, album and cover.
        tagData = new Metadata.Builder(new LocalFile("temp", "temp")).setTitle(null).build();

        // Starting with every box checked leaves all three change flags false and all fields
        // disabled until the user opts in.
        views.keepOriginalCover.setChecked(true);
        views.keepOriginalArtist.setChecked(true);
        views.keepOriginalAlbum.setChecked(true);
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts the plugin download only when ffmpeg is supported but missing;
                    // otherwise it goes straight to suggestions, which also hides the overlay and
                    // binds tagData. Exceptions here are only printed.
                    if (FfmpegHelper.isFfmpegSupported() && !FfmpegHelper.isFfmpegInstalled(getContext())) {
                        downloadAudioPlugin();
                    } else {
                        startSuggestionLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Proceed button runs saveTags; Cancel just closes this confirmation and leaves
            // the editor open.
            MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                    .customView(R.layout.dialog_batch_meta_confirm, false)
                    .positiveText(R.string.proceed)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            saveTags();
                        }
                    })
                    .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                    .build();
            View root = dialog.getCustomView();
            TextView title = (TextView) root.findViewById(R.id.title);
            TextView message = (TextView) root.findViewById(R.id.text);
            // The title is formatted with the number of selected tasks.
            title.setText(getString(R.string.confirm_batch_meta_title, tasks.size()));
            String text = "";
            // Builds one bullet line per field: "keep original" when its flag is false, "deleted"
            // when the new value is missing, otherwise the new value in quotes. For example, with
            // only the artist box unchecked and "Foo" typed, the lines read cover keep original,
            // artist 'Foo', album keep original.
            if (changeCover) {
                if (tagData.getCover() == null) {
                    text += "• " + getString(R.string.cover) + " : " + getString(R.string.deleted);
                } else {
                    text += "• " + getString(R.string.cover) + " : " + getString(R.string.changed);
                }
            } else {
                text += "• " + getString(R.string.cover) + " : " + getString(R.string.keep_original);
            }
            text += "\n• ";
            if (changeArtist) {
                // A blank or invalid artist counts as a deletion, matching how artistWatcher
                // stores empty text as null.
                if (AppUtils.StringUtils.isBlankOrInvalid(tagData.getArtist())) {
                    text += getString(R.string.artist) + " : " + getString(R.string.deleted);
                } else {
                    text += getString(R.string.artist) + " : " + String.format("'%s'", tagData.getArtist());
                }
            } else {
                text += getString(R.string.artist) + " : " + getString(R.string.keep_original);
            }
            text += "\n• ";
            if (changeAlbum) {
                if (AppUtils.StringUtils.isBlankOrInvalid(tagData.getAlbum())) {
                    text += getString(R.string.album) + " : " + getString(R.string.deleted);
                } else {
                    text += getString(R.string.album) + " : " + String.format("'%s'", tagData.getAlbum());
                }
            } else {
                text += getString(R.string.album) + " : " + getString(R.string.keep_original);
            }
            message.setText(text);
            hideKeyboard();
            dialog.show();
        }
    };

    private View.OnClickListener pickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Offers the generic content picker, with the MediaStore gallery pick added as an
                // extra initial choice in the same chooser.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent2.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.select_image));
                chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent2});
                // Request code 2450 is what onActivityResult checks for to decode the chosen
                // image.
                startActivityForResult(chooserIntent, 2450);
            } catch (Exception e) {
                try {
                    CustomToast.makeText(getActivity(), R.string.no_app_found, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }
            hideKeyboard();
        }
    };

    /**
     * Runs on every text change, including setText calls from bindTags and the keep-original
     * listener. Empty text is stored as null, which the summary reports as "deleted".
     */
    private SimpleTextWatcher artistWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // tagData is still null while setupViews attaches the watchers, so early callbacks are
            // ignored.
            if (tagData != null) {
                String text = views.artistInput.getText().toString();
                if (TextUtils.isEmpty(text)) text = null;
                tagData = tagData.toBuilder().setArtist(text).build();
            }
        }
    };

    /**
     * Same rule as artistWatcher, applied to the album field.
     */
    private SimpleTextWatcher albumWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (tagData != null) {
                String text = views.albumInput.getText().toString();
                if (TextUtils.isEmpty(text)) text = null;
                tagData = tagData.toBuilder().setAlbum(text).build();
            }
        }
    };

    /**
     * Handles an image chosen in ImageSearchDialog. The image at its URL is loaded on a background
     * ThreadedTask while the overlay and progress bar are shown, then the result is posted back to
     * the UI thread to become the cover.
     */
    private AsyncOperation.ResponseCallback<ImageSearchImage> imageSearchCallback = new AsyncOperation.ResponseCallback<ImageSearchImage>() {
        @Override
        public void onResponse(ImageSearchImage response) {
            onImageSelected(response);
        }

        public void onImageSelected(final ImageSearchImage image) {
            if (views != null) {
                // A blank or invalid URL skips loading and only shows an error toast.
                if (!AppUtils.StringUtils.isBlankOrInvalid(image.getUrl())) {
                    views.showOverlay(true, 0);
                    views.showProgress(true, 0);
                    // The URL is passed as the task's argument and read back as arg inside
                    // fetchBitmap.
                    new ThreadedTask<String, Bitmap>(getActivity().getApplicationContext(), image.getUrl(), new AsyncOperation.ResponseCallback<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            onBitmapLoaded(response);
                        }

                        public void onBitmapLoaded(final Bitmap bitmap) {
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (views != null) {
                                        // Both the overlay and the progress bar are hidden whether
                                        // or not loading succeeded.
                                        views.showOverlay(false, 0);
                                        views.showProgress(false, 0);
                                        // A null bitmap means loading failed, since fetchBitmap
                                        // returns null when loadImageSync throws.
                                        if (bitmap == null) {
                                            CustomToast.makeText(getActivity(), R.string.error).show();
                                        } else {
                                            // The new cover goes into tagData, and bindTags shows
                                            // it and switches the button to its edit label.
                                            tagData = tagData.toBuilder().setCover(bitmap).build();
                                            views.bindTags(tagData, tasks);
                                        }
                                    }
                                }
                            });
                        }
                    }) {
                        @Override
                        protected Bitmap compute() {
                            return fetchBitmap();
                        }

                        protected Bitmap fetchBitmap() {
                            try {
                                // loadImageSync blocks, which is why it runs inside compute on the
                                // task's worker thread.
                                return ImageLoader.getInstance().loadImageSync(arg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }.start();
                } else {
                    CustomToast.makeText(getActivity(), R.string.error).show();
                }
            }
        }
    };

    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is anchored to the add/change cover button.
            showCoverMenu(views.addChangeCover);
            hideKeyboard();
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it only sees plugin updates while the
     * dialog is in the foreground.
     */
    private BroadcastReceiver pluginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && views != null) {
                if (VideoderUtils.isFfmpegInstalled()) {
                    // Passes the value from getFfmpegPluginVersion to the progress overlay
                    // whenever VideoderUtils reports ffmpeg installed.
                    progressNotifier.setProgress((int) VideoderUtils.getFfmpegPluginVersion());
                }
                // Resumes only when FfmpegHelper sees the plugin and the dialog is still waiting;
                // the flag is cleared first so onResume will not resume a second time.
                if (FfmpegHelper.isFfmpegInstalled(getActivity()) && pendingPluginInstall) {
                    pendingPluginInstall = false;
                    restartTagging();
                }
            }
        }
    };

    /**
     * Holds the editor's view references. It applies theme colours once, copies tagData into the
     * inputs and cover image, and fades the progress and overlay layers in or out.
     */
    private static class EditorViews {
        private TextView batchTitle;

        private View coverHouse;
        private TextView coverHeader;
        private View addChangeCover;
        private ImageView addChangeCoverIcon;
        private TextView addChangeCoverText;
        private TextView artistHeader;
        private TextView albumHeader;
        private TextInputAutoCompleteTextView albumInput;
        private TextInputAutoCompleteTextView artistInput;

        private View overlayHouse;
        private View progressHouse;
        private ViewFader progressTask;
        private ViewFader overlayTask;

        private ProgressBar progressBar;

        private ImageView coverImageView;
        private View coverBottomScrim;
        private TextView applyButton;
        private TextView cancelButton;

        private CheckBox keepOriginalAlbum;
        private CheckBox keepOriginalArtist;
        private CheckBox keepOriginalCover;

        public EditorViews(View root) {
            batchTitle = (TextView) root.findViewById(R.id.batch_title);
            coverHouse = root.findViewById(R.id.cover_house);
            coverHeader = (TextView) root.findViewById(R.id.cover_header);
            addChangeCover = root.findViewById(R.id.add_change_cover);
            addChangeCoverIcon = (ImageView) root.findViewById(R.id.add_change_cover_iv);
            addChangeCoverText = (TextView) root.findViewById(R.id.add_change_cover_tv);
            artistHeader = (TextView) root.findViewById(R.id.artist_header);
            albumHeader = (TextView) root.findViewById(R.id.album_header);
            albumInput = (TextInputAutoCompleteTextView) root.findViewById(R.id.album_input);
            artistInput = (TextInputAutoCompleteTextView) root.findViewById(R.id.artist_input);
            overlayHouse = root.findViewById(R.id.overlay_house);
            progressHouse = root.findViewById(R.id.progress_house);
            progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
            coverImageView = (ImageView) root.findViewById(R.id.cover_image_view);
            coverBottomScrim = root.findViewById(R.id.cover_bottom_scrim);
            applyButton = (TextView) root.findViewById(R.id.apply);
            cancelButton = (TextView) root.findViewById(R.id.cancel);

            overlayHouse.setOnTouchListener(new ConsumeTouchListener());

            keepOriginalAlbum = (CheckBox) root.findViewById(R.id.keep_original_album);
            keepOriginalArtist = (CheckBox) root.findViewById(R.id.keep_original_artist);
            keepOriginalCover = (CheckBox) root.findViewById(R.id.keep_original_cover);
            root.findViewById(R.id.album_house).setOnClickListener(new KeepOriginalClickListener(keepOriginalAlbum));
            root.findViewById(R.id.cover_edit_house).setOnClickListener(new KeepOriginalClickListener(keepOriginalCover));
            root.findViewById(R.id.artist_house).setOnClickListener(new KeepOriginalClickListener(keepOriginalArtist));

            VideoderUtils.applyThemeToHorizontalProgress(progressBar);
            // The bar spins indeterminately; percentages go to ProcessOverlay instead.
            progressBar.setIndeterminate(true);

            // Run once here so the cover button starts with the label for an empty image.
            updateCoverButton();
            applyTheme(root.getContext());
        }

        /**
         * Fills the cover area with the theme's accent colour and picks a primary text colour that
         * contrasts with a darkened version of it. It then tints the headers, inputs and album and
         * artist boxes with that same accent colour.
         */
        private void applyTheme(Context context) {
            int accent = ThemeStore.primaryColor(context);
            int background = ThemeStore.accentColor(context);
            boolean isDark = ThemeStore.isDark(context);

            int backgroundText = ColorUtil.darkenColor(background);
            // The light-or-dark decision uses the darkened colour, so text stays readable against
            // the area's darker shade.
            int textColor = MaterialValueHelper.getPrimaryTextColor(context, ColorUtil.isColorLight(backgroundText));

            ColorUtil.isColorLight(accent);
            ColorUtil.isColorLight(background);

            coverHouse.setBackgroundColor(background);
            batchTitle.setTextColor(textColor);
            addChangeCoverText.setTextColor(textColor);
            coverHeader.setTextColor(textColor);

            TintHelper.setTint(addChangeCoverIcon, textColor);

            // The cover checkbox sits on the coloured area, so it uses the contrast text colour
            // instead of the accent.
            TintHelper.setTint(keepOriginalCover, textColor, !ColorUtil.isColorLight(backgroundText));
            keepOriginalCover.setTextColor(textColor);

            VideoderUtils.setBackgroundCompat(addChangeCover, MaterialValueHelper.getSelectableBackground(context,
                    !ColorUtil.isColorLight(backgroundText), true));

            artistHeader.setTextColor(background);
            albumHeader.setTextColor(background);

            tintEditText(artistInput, background, isDark);
            tintEditText(albumInput, background, isDark);

            TintHelper.setTint(keepOriginalAlbum, background, isDark);
            TintHelper.setTint(keepOriginalArtist, background, isDark);

            MetaDataEditorDialog.applyRoundedStyle(cancelButton, true);
            MetaDataEditorDialog.applyRoundedStyle(applyButton, false);
        }

        /**
         * Cancels any pending fade first, so the most recent call wins. A delay of zero or less
         * posts at once; for example, showOverlay(false, 100) in startSuggestionLoading fades out
         * after 100 ms.
         */
        public void showProgress(boolean show, long delay) {
            if (progressTask != null) progressTask.cancel();
            progressTask = new ViewFader(progressHouse, show);
            if (delay <= 0) {
                progressHouse.post(progressTask);
            } else {
                progressHouse.postDelayed(progressTask, delay);
            }
        }

        public void showOverlay(boolean show, long delay) {
            if (overlayTask != null) overlayTask.cancel();
            overlayTask = new ViewFader(overlayHouse, show);
            if (delay <= 0) {
                overlayHouse.post(overlayTask);
            } else {
                overlayHouse.postDelayed(overlayTask, delay);
            }
        }

        private void tintEditText(EditText editText, int color, boolean darkTheme) {
            // ColorStateList picks the first state set that matches, so order matters: disabled,
            // then enabled while idle, and the empty set last catches every other case (pressed or
            // focused) with the given colour.
            ColorStateList editTextColorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_enabled,
                                    -android.R.attr.state_pressed,
                                    -android.R.attr.state_focused},
                            new int[]{}
                    },
                    new int[]{
                            ContextCompat.getColor(editText.getContext(), darkTheme ? R.color.ate_text_disabled_dark : R.color.ate_text_disabled_light),
                            ContextCompat.getColor(editText.getContext(), darkTheme ? R.color.ate_control_disabled_dark : R.color.ate_control_disabled_light),
                            color
                    });
            // AppCompat views take the support tint; plain EditTexts take the platform tint only
            // on Lollipop and later, and below that get only the TintHelper tint.
            if (editText instanceof AppCompatEditText) {
                ((AppCompatEditText) editText).setSupportBackgroundTintList(editTextColorStateList);
            } else if (editText instanceof AppCompatAutoCompleteTextView) {
                ((AppCompatAutoCompleteTextView) editText).setSupportBackgroundTintList(editTextColorStateList);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editText.setBackgroundTintList(editTextColorStateList);
            }
            TintHelper.setTint(editText, color);
        }

        /**
         * Shows the singular or plural count title, then copies artist, album and cover from tags,
         * clearing all three when tags is null. The setText calls fire the text watchers.
         */
        public void bindTags(Metadata tags, List<VideoderTask> tasks) {
            batchTitle.setText(tasks.size() == 1 ? batchTitle.getResources().getString(R.string.n_audio_files_selected_singular)
                    : batchTitle.getResources().getString(R.string.n_audio_files_selected_plural, tasks.size()));

            if (tags == null) {
                artistInput.setText("");
                albumInput.setText("");
                coverImageView.setImageDrawable(null);
            } else {
                artistInput.setText(TextUtils.isEmpty(tags.getArtist()) ? "" : tags.getArtist());
                albumInput.setText(TextUtils.isEmpty(tags.getAlbum()) ? "" : tags.getAlbum());
                if (tags.getCover() != null) {
                    coverImageView.setImageBitmap(tags.getCover());
                } else {
                    coverImageView.setImageDrawable(null);
                }
            }
            // Must follow the image update, because the button label is chosen from the
            // ImageView's current drawable.
            updateCoverButton();
        }

        private void updateCoverButton() {
            // Reads the drawable rather than tagData, so the label follows exactly what is shown.
            if (coverImageView.getDrawable() == null) {
                addChangeCoverText.setText(R.string.add_image);
                addChangeCoverIcon.setImageResource(R.drawable.ic_add);
            } else {
                addChangeCoverText.setText(R.string.edit_cover);
                addChangeCoverIcon.setImageResource(R.drawable.ic_mode_edit);
            }
        }
    }

    /**
     * Hides the overlay after 100 ms and binds tagData. It then starts two threads that load album
     * and artist names through AlbumArtUtils for the two inputs. isViewAttached reports false once
     * views is cleared or the fragment has no context. Each call builds new loaders and threads.
     */
    private void startSuggestionLoading() {
        views.showOverlay(false, 100);
        views.bindTags(this.tagData, this.tasks);
        albumSuggestions = new AutoCompleteLoader(views.albumInput) {
            @Override
            protected List<String> loadSuggestions() {
                return AlbumArtUtils.getAlbumNames(BatchMetaEditorDialog.this.getContext(), true);
            }

            @Override
            protected boolean isViewAttached() {
                return views != null && BatchMetaEditorDialog.this.getContext() != null;
            }

            @Override
            protected void postToUi(Runnable runnable) {
                BatchMetaEditorDialog.this.postToUi(runnable);
            }
        };
        artistSuggestions = new AutoCompleteLoader(views.artistInput) {
            @Override
            protected List<String> loadSuggestions() {
                return AlbumArtUtils.getArtistNames(BatchMetaEditorDialog.this.getContext(), true);
            }

            @Override
            protected boolean isViewAttached() {
                return views != null && BatchMetaEditorDialog.this.getContext() != null;
            }

            @Override
            protected void postToUi(Runnable runnable) {
                BatchMetaEditorDialog.this.postToUi(runnable);
            }
        };
        new Thread(albumSuggestions).start();
        new Thread(artistSuggestions).start();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches outside do not close the dialog, so a running save cannot be dismissed by
        // accident.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .canceledOnTouchOutside(false)
                .customView(R.layout.dialog_batch_meta_editor, false)
                .build();

        // Dismissal tears down like onDestroyView and also closes any open cancel confirmation, so
        // it cannot outlive the editor.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                views = null;
                progressNotifier = null;
                coverPreview = null;
                if (tagWriter != null) {
                    tagWriter.cancel();
                }
                dismissCancelConfirm();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up event is handled, so a single back press is acted on once. While
                // a save runs, back asks for confirmation and the event is consumed; otherwise
                // false lets the default back handling close the dialog.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (tagWriter != null && tagWriter.isRunning()) {
                        confirmCancel();
                        return true;
                    } else {
                        return false;
                    }
                } else return false;
            }
        });
        // Resizes the window when the keyboard opens so the inputs and buttons stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setupViews(dialog.getCustomView());
        // postToUi works here only because setupViews has just set views.
        postToUi(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        });
        return dialog;
    }

    /**
     * Closes any earlier confirmation first, so no more than one is shown. Answering yes dismisses
     * the whole editor, and its dismiss listener cancels the writer.
     */
    private void confirmCancel() {
        dismissCancelConfirm();
        confirmDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.are_you_sure_cancel_batch_meta)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BatchMetaEditorDialog.this.dismiss();
                    }
                })
                .build();
        confirmDialog.show();
    }

    /**
     * Exceptions from dismissing the confirmation are swallowed, so teardown continues regardless.
     */
    private void dismissCancelConfirm() {
        try {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Both branches mark the dialog as waiting. The download service is started only when
     * VideoderUtils does not already report ffmpeg; otherwise the dialog just waits for
     * FfmpegHelper's check in the receiver or onResume. The callback given to the overlay
     * dismisses the editor.
     */
    private void downloadAudioPlugin() {
        if (VideoderUtils.isFfmpegInstalled()) {
            pendingPluginInstall = true;
        } else {
            pendingPluginInstall = true;
            Intent downloadService = new Intent(getActivity(), PluginDownloadService.class);
            downloadService.putExtra("videoder.extra.data.plugin.packet", FfmpegHelper.createFfmpegPacket());
            getActivity().startService(downloadService);
        }
        progressNotifier.showProgress(R.string.downloading_audio_plugin, 0, new AsyncOperation.ResponseCallback<Void>() {
            @Override
            public void onResponse(Void response) {
                onDone(response);
            }

            public void onDone(Void v) {
                dismiss();
            }
        });
        // Resets the bar to 0 so the download starts from an empty progress display.
        progressNotifier.setProgress(0);
    }

    /**
     * Blocks the editor with the overlay, shows a progress view and starts a new MetadataSaveTask
     * over all tasks. The overlay callback asks for confirmation while the writer runs; otherwise
     * it cancels and dismisses. Kept fields are nulled in the copy sent to the writer, and the
     * cover choice goes as a separate flag.
     */
    private void saveTags() {
        views.showOverlay(true, 0);
        progressNotifier.showProgress(R.string.adding_tags, 0, new AsyncOperation.ResponseCallback<Void>() {
            @Override
            public void onResponse(Void response) {
                onDone(response);
            }

            public void onDone(Void v) {
                if (tagWriter != null && tagWriter.isRunning()) {
                    confirmCancel();
                } else {
                    if (tagWriter != null) {
                        tagWriter.cancel();
                    }
                    dismiss();
                }
            }
        });
        Metadata.Builder builder = this.tagData.toBuilder();
        // For example, with the artist kept and album "Live" entered, the writer receives a null
        // artist and album "Live". tagData itself is left unchanged.
        if (!changeAlbum) {
            builder.setAlbum(null);
        }
        if (!changeArtist) {
            builder.setArtist(null);
        }
        tagWriter = new MetadataSaveTask();
        // The third argument is true when the original covers should stay, in which case tagData's
        // cover is not meant to be written.
        tagWriter.start(tasks, builder.build(), !changeCover, getContext(), tagCallback);
    }

    private void showRestartMessage() {
        try {
            // The preference flag makes this message appear at most once; it is set only after the
            // dialog has been shown.
            if (!AppPreferences.isTaskDone("restart_music_cover_message")) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                        .content(R.string.restart_music_player_cover_message)
                        .positiveText(R.string.ok);
                builder.show();
                AppPreferences.setTaskDone("restart_music_cover_message", true);
            }
        } catch (Exception ignored) {
        }
    }

    private void hideKeyboard() {
        // Any view in the window can serve to hide the soft keyboard; albumInput is used, so views
        // must be set.
        VideoderUtils.hideSoftKeyboard(views.albumInput);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the image chooser, with success and data, are decoded.
        if (requestCode == 2450 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Read the bounds first so the sample size keeps the cover width near 500px
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream boundsStream = getActivity().getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(boundsStream, null, options);
                // The bounds decode has consumed its stream, so a fresh stream is opened below for
                // the real decode.
                AppUtils.closeQuietly(boundsStream);

                int IMAGE_MAX_SIZE = 500;
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                int scale = 1;
                // An image narrower than 500 px is decoded at full size. Otherwise the ratio is
                // rounded: 750 px gives 2 (375 px wide), and 1600 px gives 3, which the decoder
                // rounds down to a power of two, 2, for an 800 px bitmap.
                if (IMAGE_MAX_SIZE <= options.outWidth) {
                    scale = Math.round((float) options.outWidth / (float) IMAGE_MAX_SIZE);
                }
                options2.inSampleSize = scale;
                options2.inPurgeable = true;

                InputStream coverStream = getActivity().getContentResolver().openInputStream(data.getData());
                // decodeStream returns null when the data is not a decodable image, in which case
                // the cover is cleared.
                Bitmap rawCover = BitmapFactory.decodeStream(coverStream, null, options2);
                AppUtils.closeQuietly(coverStream);
                tagData = tagData.toBuilder().setCover(rawCover).build();
                views.bindTags(tagData, tasks);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the work on the UI thread via albumInput's handler, and silently drops it once views is
     * cleared, so late callbacks do nothing.
     */
    private void postToUi(Runnable runnable) {
        if (views != null) {
            views.albumInput.post(runnable);
        }
    }

    public void showCoverMenu(View anchor) {
        dismissCoverMenu();
        coverMenu = new ListPopupWindow(getActivity());
        int[] options;
        // Delete is offered only when there is a cover to remove. The list positions, 0 gallery, 1
        // web search and 2 delete, match the switch below.
        if (tagData.getCover() == null) {
            options = new int[]{
                    R.string.gallery,
                    R.string.web_search
            };
        } else {
            options = new int[]{
                    R.string.gallery,
                    R.string.web_search,
                    R.string.delete
            };
        }
        List<String> titles = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (int option : options) {
            titles.add(getString(option));
            // -99 marks an option without an icon
            icons.add(-99);
        }
        coverMenu.setAdapter(new CoverOptionAdapter(getActivity(), titles, icons));
        coverMenu.setContentWidth((int) getResources().getDimension(R.dimen.edit_cover_popup_width));
        coverMenu.setAnchorView(anchor);
        coverMenu.setInputMethodMode(1);
        coverMenu.setModal(true);
        coverMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        pickImageListener.onClick(view);
                        break;
                    }
                    case 1: {
                        ImageSearchDialog.getInstance().show(getActivity(), imageSearchCallback);
                        break;
                    }
                    case 2: {
                        // Deleting clears the cover and rebinds, which switches the button back to
                        // the add label.
                        tagData = tagData.toBuilder().setCover(null).build();
                        views.bindTags(tagData, tasks);
                        break;
                    }
                }
                // The popup closes after any choice, including positions with no matching case.
                coverMenu.dismiss();
            }
        });
        // On ICS MR1 and older the popup is first lifted by a dimension; on every version 20 dp
        // more is then taken off. On a newer device the offset ends at 0 - 20 dp.
        coverMenu.setVerticalOffset(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? -(int) getResources().getDimension(R.dimen.download_overflow_popup_offset) : 0);
        coverMenu.setVerticalOffset(coverMenu.getVerticalOffset() - AppUtils.dpToPx(20));
        coverMenu.show();
        try {
            // Changed after show because the popup's ListView is null until it is showing;
            // failures are only printed.
            coverMenu.getListView().setSelector(R.drawable.empty);
            coverMenu.getListView().setCacheColorHint(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissCoverMenu() {
        if (coverMenu != null && coverMenu.isShowing()) {
            coverMenu.dismiss();
        }
    }

    /**
     * labels and icons are parallel lists indexed by position. The count comes from labels, so
     * icons must hold at least as many entries.
     */
    private static class CoverOptionAdapter extends MaxWidthAdapter<String> {
        private List<String> labels;
        private List<Integer> icons;

        public CoverOptionAdapter(Context context, List<String> labels, List<Integer> icons) {
            super(context, R.layout.item_toolbar_menu);
            this.labels = labels;
            this.icons = icons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and keeps each row's holder in its tag, so findViewById runs
            // once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_cover_option_item, parent, false);
            }
            if (convertView.getTag() == null) {
                convertView.setTag(new OptionViewHolder(convertView));
            }
            OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
            // The selectable background is reset on every bind.
            VideoderUtils.setBackgroundCompat(convertView, ATHUtil.resolveDrawable(convertView.getContext(), R.attr.selectableItemBackground));
            holder.bind(labels.get(position), icons.get(position), true);
            return convertView;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        private static class OptionViewHolder {
            private TextView label;
            private ImageView icon;

            public OptionViewHolder(View itemView) {
                icon = (ImageView) itemView.findViewById(R.id.icon);
                label = (TextView) itemView.findViewById(R.id.text);
                tintIcon();
            }

            private void tintIcon() {
                TintHelper.setTint(icon, ATHUtil.resolveColor(icon.getContext(), android.R.attr.textColorPrimary));
            }

            /**
             * An icon id of -99 hides the icon. isTitle picks 16 dp text over 12 dp, and this
             * adapter always passes true.
             */
            public void bind(String title, @DrawableRes int iconId, boolean isTitle) {
                if (iconId == -99) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(iconId);
                }
                label.setText(title);
                label.setAllCaps(true);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isTitle ? 16 : 12);
            }
        }
    }

    /**
     * The receiver is not registered while paused, so the pending flag is rechecked here in case
     * the plugin was installed in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pluginReceiver, new IntentFilter("videoder.action.plugin.update"));
        if (pendingPluginInstall && FfmpegHelper.isFfmpegInstalled(getActivity())) {
            pendingPluginInstall = false;
            restartTagging();
        }
        sendAnalytics();
    }

    private void sendAnalytics() {
        ScreenTracker.trackScreen("Batch Audio Meta Editor", getActivity());
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pluginReceiver);
        host.hideKeyboard();
        super.onPause();
    }

    /**
     * Resuming after the plugin arrives only reloads suggestions; that also hides the overlay
     * shown while downloading and rebinds tagData.
     */
    private void restartTagging() {
        startSuggestionLoading();
    }
}
