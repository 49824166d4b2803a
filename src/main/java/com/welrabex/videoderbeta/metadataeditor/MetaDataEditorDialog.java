/*
 * Fragment dialog for editing the title, artist, album and cover image of a downloaded media file.
 * Once the view is created, it either waits for an audio plugin or starts startMetadataFetch. The
 * plugin is downloaded through PluginDownloadService and watched by pluginReceiver and onResume.
 * The read fills the shared metaData field, and the text watchers, cover menu, image search and
 * auto-fill then replace it with rebuilt copies. If reading an m4a from "Youtube" fails, the user
 * can convert the file with MetadataEditTask, after which reading restarts. Apply writes the
 * current metaData with a MetadataSetTask, and most background results reach the UI through
 * runIfAttached.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrabex.videoderbeta.MaxWidthAdapter;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.BaseDialogFragment;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.metadataeditor.conversion.MetadataEditTask;
import com.welrabex.videoderbeta.metadataeditor.imagesearch.ImageSearchDialog;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataGetTask;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataGetTaskResponse;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataSetTask;
import com.welrabex.videoderbeta.metadataeditor.task_runner.MetadataSetTaskResponse;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.ui.customviews.TextInputAutoCompleteTextView;
import com.welrabex.videoderbeta.utils.AlbumArtUtils;
import com.welrabex.videoderbeta.utils.SimpleTextWatcher;
import com.welrabex.videoderbeta.utils.StorageAccessHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synovel.task.metadata.Metadata;
import com.crashlytics.android.Crashlytics;
import com.kabouzeid.appthemehelper.ATH;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelArgument;
import minelio.norderia.com.internal.api.yt_api.impl.channel_details.model.ChannelDetailsResponse;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchImage;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.Result;
import minelio.norderia.com.internal.libs.response.ThreadedTask;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Uploader;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from newInstance. The task travels in the arguments Bundle, but resultCallback is
 * only an instance field, so a system-recreated instance has a null resultCallback.
 */
public class MetaDataEditorDialog extends BaseDialogFragment {


    /**
     * Key under which newInstance stores the task parcel and onCreate reads it back.
     */
    private final static String ARG_VIDEODER_TASK = "arg_videoder_task";
    /**
     * Request code for the image chooser started by coverPickListener; onActivityResult ignores
     * any other code.
     */
    private static final int REQUEST_CODE_IMAGE = 18;

    /**
     * Builds the dialog with the task as a parcelable argument, so the fragment can restore the
     * task itself. The callback is assigned directly to the field and is not part of the Bundle.
     */
    public static MetaDataEditorDialog newInstance(VideoderTask videoderTask, AsyncOperation.ResponseCallback<IntegerTask> resultCallback) {
        MetaDataEditorDialog dialog = new MetaDataEditorDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEODER_TASK, videoderTask);
        dialog.setArguments(args);
        dialog.resultCallback = resultCallback;
        return dialog;
    }

    /**
     * The download whose file is edited. It is set in onCreate only when the argument key is
     * present, and startMetadataFetch, isMp3, isM4aFromYoutube, auto-fill and conversion all
     * dereference it.
     */
    private VideoderTask task;

    private MainView host;
    private DialogViews views;
    /**
     * Current edit state. It is null until the first successful read or auto-fill, and it is never
     * mutated: every change builds a new instance through toBuilder and reassigns this field.
     */
    private Metadata metaData;

    /**
     * The most recently started read. startMetadataFetch cancels it before starting another, so
     * only one read delivers into metadataGetCallback at a time.
     */
    @Nullable
    private MetadataGetTask metadataGetTask;

    /**
     * The most recently started write. applyListener cancels it before starting a new one, so a
     * second Apply press replaces the first.
     */
    @Nullable
    private MetadataSetTask metadataSetTask;

    /**
     * Album suggestion loader, recreated on each startMetadataFetch and handed to the
     * MetadataGetTask together with the artist loader.
     */
    @Nullable
    private AutoCompleteLoader albumSuggestions;

    @Nullable
    private AutoCompleteLoader artistSuggestions;

    /**
     * Cover options popup. showPopupMenu dismisses any visible one and then replaces this
     * reference with a new popup.
     */
    @Nullable
    ListPopupWindow popupMenu;

    /**
     * Callback supplied to newInstance; it is stored as given.
     */
    private AsyncOperation.ResponseCallback<IntegerTask> resultCallback;

    /**
     * Progress overlay with a cancel action. It is built in onViewCreated and cleared in
     * onDestroyView, so it exists only while the view does.
     */
    private ProcessOverlay progressView;
    /**
     * Prompt overlay used for the conversion offer and error messages; it has the same lifetime as
     * progressView.
     */
    private PromptOverlay messageView;
    /**
     * True while a plugin install is awaited. pluginReceiver and onResume clear it before calling
     * startConversion, so a repeated broadcast or resume cannot start a second conversion.
     */
    private boolean awaitingPlugin = false;
    /**
     * Last conversion started by startConversion. Each progress overlay's cancel action cancels
     * it, if one exists, before dismissing the dialog.
     */
    private MetadataEditTask conversionTask;
    /**
     * Set once a conversion completes. After that, a failed read shows the error prompt instead of
     * offering conversion again, which keeps the flow from looping.
     */
    private boolean headerFixed = false;
    /**
     * Action bar height in pixels, read by readActionBarHeight before the layout listeners use it
     * to size the card content.
     */
    private int actionBarHeight = 0;
    /**
     * Root view height from the previous layout pass; 0 means no measured pass has been recorded
     * yet.
     */
    private int lastViewHeight = 0;
    /**
     * Image picked before metaData existed. metadataGetCallback applies it after the first
     * successful read and then clears it.
     */
    private Bitmap pendingCover = null;

    /**
     * Gives the view a pill shape with 19dp corners on all four sides. With reverseColor the fill
     * is a faint white (dark theme) or black (light theme) and the text colour is left alone.
     * Otherwise the fill is the accent colour, and the text colour is chosen from the accent's
     * lightness. DialogViews uses the reversed style for Cancel and the accent style for Apply.
     */
    public static void applyRoundedStyle(TextView view, boolean reverseColor) {
        int colorAccent = ThemeStore.accentColor(view.getContext());
        // True when the accent is dark. It is negated when passed to getPrimaryTextColor, which
        // selects the text colour that contrasts with the accent fill.
        boolean invertText = !ColorUtil.isColorLight(colorAccent);
        boolean darkTheme = ThemeStore.isDark(view.getContext());
        int change = AppUtils.dpToPx(19);


        float rad = change;
        // Eight values give an x and a y radius for each of the four corners; the null inner
        // rectangle makes the shape a solid fill rather than a ring.
        RoundRectShape rc = new RoundRectShape(new float[]{rad, rad, rad, rad, rad, rad, rad, rad}, null, null);
        ShapeDrawable rad1 = new ShapeDrawable(rc);
        // An alpha byte of 0x18 is 24 of 255, about 9% opacity, so the reversed button shows only
        // as a light tint over the background.
        if (reverseColor)
            rad1.getPaint().setColor(darkTheme ? 0x18ffffff : 0x18000000);
        else
            rad1.getPaint().setColor(colorAccent);

        rad1.getPaint().setStyle(Paint.Style.FILL);
        rad1.getPaint().setDither(true);
        rad1.getPaint().setAntiAlias(true);

        VideoderUtils.setBackgroundCompat(view, rad1);

        if (!reverseColor) {
            view.setTextColor(MaterialValueHelper.getPrimaryTextColor(
                    view.getContext(), !invertText));
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes callbacks that arrive after the view is gone find views == null and
        // return early; many of the checks below rely on that.
        views = null;
        progressView = null;
        messageView = null;

        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's themed activity style to the dialog with STYLE_NORMAL, instead of a
        // dialog-specific style.
        setStyle(STYLE_NORMAL, ThemeStore.activityTheme(getActivity(), true));

        // Arguments always exist for instances made by newInstance; without the key, task stays
        // null and later uses of it would fail.
        if (getArguments().containsKey(ARG_VIDEODER_TASK))
            task = getArguments().getParcelable(ARG_VIDEODER_TASK);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_meta_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the layout listeners are registered, so actionBarHeight is ready on the
        // first measured pass.
        readActionBarHeight();
        // DialogViews looks up every child, applies the theme colours and sets the initial cover
        // state, so the listeners below can use its fields.
        views = new DialogViews(view);
        views.addCoverView.setOnClickListener(addCoverListener);
        messageView = new PromptOverlay(view);
        progressView = new ProcessOverlay(view);

        views.titleInput.addTextChangedListener(titleWatcher);
        views.artistInput.addTextChangedListener(artistWatcher);
        views.albumInput.addTextChangedListener(albumWatcher);
        views.albumInput.setThreshold(0);

        views.applyButton.setOnClickListener(applyListener);
        views.autoFillButton.setOnClickListener(autoFillListener);

        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Waits 100 ms after view creation, then decides between waiting for the plugin and
        // reading metadata. If FfmpegHelper reports no install on a supported device, the dialog
        // waits for the plugin. It starts the download service only when VideoderUtils also
        // reports no install, and in both cases it shows a progress overlay whose cancel action
        // dismisses the dialog. In every other case, including any exception, it reads the
        // metadata right away.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!FfmpegHelper.isFfmpegInstalled(getActivity()) && FfmpegHelper.isFfmpegSupported()) {
                        if (VideoderUtils.isFfmpegInstalled()) {
                            awaitingPlugin = true;
                        } else {
                            awaitingPlugin = true;
                            Intent i = new Intent(getActivity(), PluginDownloadService.class);
                            i.putExtra("videoder.extra.data.plugin.packet", FfmpegHelper.createFfmpegPacket());
                            getActivity().startService(i);
                        }
                        // Cancel on this overlay stops any running conversion and closes the
                        // dialog, so no work continues after the user gives up.
                        progressView.showProgress(R.string.downloading_audio_plugin, 0L, new AsyncOperation.ResponseCallback<Void>() {
                            @Override
                            public void onResponse(Void aVoid) {
                                if (conversionTask != null) {
                                    conversionTask.cancel();
                                }
                                dismiss();
                            }
                        });
                        // Starts the bar at 0; pluginReceiver updates it as plugin broadcasts
                        // arrive.
                        progressView.setProgress(0);

                    } else {
                        startMetadataFetch();
                    }
                } catch (Exception e) {
                    startMetadataFetch();
                }
            }
        }, 100L);

        // One-shot listener. It removes itself only after a pass in which the root has a non-zero
        // height, so early zero-height passes are skipped.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null
                        && views != null
                        && getView() != null
                        && getView().getMeasuredHeight() > 0
                        ) {

                    // Stretch the card content to fill the space below the action bar
                    if (views.cardView.getMeasuredHeight() + actionBarHeight
                            < getView().getMeasuredHeight()) {
                        // Worked example: with a 1800px root, a 168px action bar and a 1000px
                        // card, 1000 + 168 < 1800, so the content wrapper gets a height of 1800 -
                        // 168 = 1632px.
                        View viewWrapper = views.cardView.findViewById(R.id.cardview_content);
                        viewWrapper.getLayoutParams().height = getView().getMeasuredHeight()
                                - actionBarHeight;
                        // Setting the same params object again makes the view request a new layout
                        // with the changed height.
                        viewWrapper.setLayoutParams(viewWrapper.getLayoutParams());
                    }

                    VideoderUtils.removeGlobalLayoutListenerCompat(getView(), this);
                }
            }
        });

        // This listener stays registered for the dialog's lifetime and compares the root height on
        // every layout pass. Example: when the height drops from 1800 to 1100 px, the bottom bar
        // is hidden, and when it rises back to 1800 it fades in over 300 ms. Equal heights change
        // nothing.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null
                        && views != null
                        && getView() != null
                        && getView().getMeasuredHeight() > 0
                        ) {

                    // Hide the bottom bar while the view shrinks (e.g. keyboard shown) and show it again when it grows
                    if (lastViewHeight == 0) {
                        lastViewHeight = getView().getMeasuredHeight();
                    } else {
                        if (lastViewHeight < getView().getMeasuredHeight()) {
                            views.bottomBar.setVisibility(View.VISIBLE);
                            // Alpha is reset to 0 first, so the fade always starts from invisible
                            // even if the bar was already partly visible.
                            views.bottomBar.setAlpha(0f);
                            views.bottomBar.animate().alpha(1f).setListener(null).setDuration(300).start();
                        } else if (lastViewHeight > getView().getMeasuredHeight()) {
                            views.bottomBar.setVisibility(View.GONE);
                        }

                        lastViewHeight = getView().getMeasuredHeight();
                    }

                }
            }
        });
    }

    /**
     * Uses titleInput as the view whose window owns the keyboard; it requires views to be
     * non-null.
     */
    private void hideKeyboard() {
        VideoderUtils.hideSoftKeyboard(views.titleInput);
    }

    /**
     * Opens the cover options anchored on the cover button and hides the keyboard, so the popup is
     * not hidden behind it.
     */
    private final View.OnClickListener addCoverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopupMenu(views.addCoverView);
            hideKeyboard();
        }
    };

    /**
     * Handles the image chosen through coverPickListener. It decodes in two passes: the first
     * reads only the dimensions, and the second decodes with a sample size that targets a width of
     * about 500px. A missing result, a cancelled pick or another request code returns without
     * changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Query BitmapFactory for image dimensions without decoding the Bitmap.
            options.inJustDecodeBounds = true;
            // The URI is opened twice because the bounds pass consumes the first stream; each
            // stream is closed right after its decode.
            InputStream boundsStream = getActivity().getContentResolver().openInputStream(data.getData());
            BitmapFactory.decodeStream(boundsStream, null, options);
            AppUtils.closeQuietly(boundsStream);

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // Decode only every (ratio)th pixel in each dimension to lighten up the memory footprint.
            final int REQUIRED_WIDTH = 500;
            // Example: a 2000px-wide image gives round(2000 / 500) = 4, so about every fourth
            // pixel is kept in each dimension; any image narrower than 500px is decoded at full
            // size with 1. The decoder rounds sample sizes that are not powers of two down to the
            // nearest power of two.
            decodeOptions.inSampleSize = REQUIRED_WIDTH > options.outWidth ? 1 :
                    Math.round((float) options.outWidth / REQUIRED_WIDTH);
            decodeOptions.inPurgeable = true;
            InputStream decodeStream = getActivity().getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            AppUtils.closeQuietly(decodeStream);
            // If the read has not finished, the bitmap waits in pendingCover. If decodeStream
            // returns null, applyCover removes any existing cover.
            if (metaData != null) {
                applyCover(bitmap);
            } else {
                pendingCover = bitmap;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires metaData to be non-null. It rebuilds metaData with the new cover, or none when the
     * bitmap is null, and rebinds the views, which also refreshes the add/edit cover label.
     */
    private void applyCover(@Nullable Bitmap bitmap) {
        metaData = metaData.toBuilder()
                .setCover(bitmap)
                .build();
        views.bindMetaData(metaData);
    }

    /**
     * Fills the fields from the download's own information with a MetadataFetchTask. The button
     * stays disabled until the result arrives, so fetches cannot overlap. A non-null result
     * replaces metaData entirely, so earlier edits to title, artist, album and cover are lost. A
     * null result shows an error toast, and both paths hide the overlay again.
     */
    private final View.OnClickListener autoFillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            views.autoFillButton.setEnabled(false);
            views.autoFillButton.setClickable(false);
            views.showOverlay(true, 50L);
            views.showProgress(true, 50L);
            MetadataFetchTask fetchTask = new MetadataFetchTask(getContext(), task, new AsyncOperation.ResponseCallback<Metadata>() {
                @Override
                public void onResponse(Metadata response) {
                    handleResponse(response);
                }

                public void handleResponse(final Metadata metaData) {
                    runIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // runIfAttached posts the runnable, so the view may be gone by the
                            // time it runs; this check stops it from touching cleared fields.
                            if (getActivity() == null || getView() == null || views == null) return;
                            views.autoFillButton.setEnabled(true);
                            views.autoFillButton.setClickable(true);
                            if (metaData == null) {
                                CustomToast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                            } else {
                                MetaDataEditorDialog.this.metaData = metaData;
                                views.bindMetaData(MetaDataEditorDialog.this.metaData);
                            }
                            views.showOverlay(false, 0);
                            views.showProgress(false, 0);
                        }
                    });

                }
            });
            // The fetch starts 100 ms later, after the 50 ms overlay fade has been scheduled.
            fetchTask.setDelay(100L);
            fetchTask.start();
        }
    };

    /**
     * Offers a chooser for a content pick plus a gallery pick as an extra option; the chosen image
     * comes back through onActivityResult with REQUEST_CODE_IMAGE. If starting the chooser throws,
     * the user sees a "no app found" toast, and a failure to show even that toast is ignored.
     */
    private final View.OnClickListener coverPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                Intent intent2 = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent2.setType("image/*");

                Intent chooserIntent = Intent.createChooser(intent, getString(
                        R.string.select_image));

                chooserIntent.putExtra
                        (
                                Intent.EXTRA_INITIAL_INTENTS,
                                new Intent[]{intent2}
                        );

                startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE);
            } catch (Exception e) {
                try {
                    CustomToast.makeText(getActivity(), R.string.no_app_found, Toast.LENGTH_LONG).show();
                } catch (Exception e2) {
                    // ignore
                }
            }
            hideKeyboard();
        }
    };

    /**
     * Receives the MetadataGetTask result. On success it wraps the result in a new Metadata, binds
     * it and hides the progress bar after 10 ms and the overlay after 400 ms. Any pending picked
     * cover is applied after that. On failure, an m4a from "Youtube" on a device that supports the
     * plugin, and that has not yet been converted, gets the conversion offer. All other failures
     * get an error prompt that closes the dialog.
     */
    private final AsyncOperation.ResponseCallback<MetadataGetTaskResponse> metadataGetCallback = new AsyncOperation.ResponseCallback<MetadataGetTaskResponse>() {
        @Override
        public void onResponse(MetadataGetTaskResponse response) {
            handleResponse(response);
        }

        public void handleResponse(final MetadataGetTaskResponse result) {
            runIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (views == null) return;
                    if (result.isSuccess()) {
                        // bindMetaData sets the inputs' text, which runs the three watchers; they
                        // rebuild metaData from that text, so empty fields end up as null.
                        metaData = new Metadata(result.getResult());
                        views.bindMetaData(metaData);
                        views.showProgress(false, 10);
                        views.showOverlay(false, 400L);
                        // Applied only after the bind, so the picked image replaces the cover that
                        // was just read from the file.
                        if (pendingCover != null) {
                            applyCover(pendingCover);
                            pendingCover = null;
                        }
                    } else {
                        views.showProgress(false, 400);
                        if (!headerFixed && isM4aFromYoutube() && FfmpegHelper.isFfmpegSupported()) {
                            showDashFixPrompt();
                        } else {
                            showError(R.string.unable_to_edit_meta_for_this_file);
                        }
                    }
                }
            });
        }
    };

    /**
     * Receives the MetadataSetTask result once the write finishes. Success shows a toast and the
     * one-time restart tip, then dismisses the dialog. Error code 2 opens the storage access
     * dialog, whose completion presses Apply again to retry the write with the same metaData. Any
     * other error, or an exception while handling the result, shows a failure toast.
     */
    private final AsyncOperation.ResponseCallback<MetadataSetTaskResponse> metadataSetCallback = new AsyncOperation.ResponseCallback<MetadataSetTaskResponse>() {
        @Override
        public void onResponse(MetadataSetTaskResponse response) {
            handleResponse(response);
        }

        public void handleResponse(final MetadataSetTaskResponse result) {
            runIfAttached(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The overlay and progress bar are hidden for every outcome, so the dialog
                        // is usable again when it stays open.
                        views.showProgress(false, 10);
                        views.showOverlay(false, 10L);
                        if (result.isSuccess()) {
                            CustomToast.makeText(getActivity(), R.string.meta_info_update_successfull).show();
                            showRestartTip();
                            dismiss();
                        } else if (result.getError().getErrorCode() == 2) {
                            // Storage access is missing: ask for it and retry applying
                            StorageAccessHelper.getInstance().showAccessDialog(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        views.applyButton.callOnClick();
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                            });
                        } else {
                            CustomToast.makeText(getActivity(), R.string.unable_to_edit_meta_for_this_file).show();
                        }
                    } catch (Exception e) {
                        try {
                            CustomToast.makeText(getActivity(), R.string.unable_to_edit_meta_for_this_file).show();
                        } catch (Exception e2) {
                            // ignore
                        }
                    }
                }
            });

        }
    };

    /**
     * Shows the overlay, which also hides the bottom bar, and starts a write of the current
     * metaData 1000 ms later. A write still pending from an earlier press is cancelled first, so
     * only the latest press delivers into metadataSetCallback.
     */
    private final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            views.showOverlay(true, 0L);
            views.showProgress(true, 0L);
            if (metadataSetTask != null) {
                metadataSetTask.cancel();
            }
            metadataSetTask = new MetadataSetTask(getContext(), metaData, false, FfmpegHelper.getFfmpegDir(getContext()), metadataSetCallback, VideoderUtils.createConverterEventListener());
            metadataSetTask.setDelay(1000L);
            metadataSetTask.start();
            hideKeyboard();
        }
    };

    /**
     * Keeps metaData's title in step with the input; empty text is stored as null. Typing is
     * ignored while metaData is null, and the next bindMetaData overwrites the field anyway.
     */
    private final SimpleTextWatcher titleWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (metaData != null) {
                String value = views.titleInput.getText().toString();
                value = TextUtils.isEmpty(value) ? null : value;
                metaData = metaData.toBuilder().setTitle(value).build();
            }
        }
    };

    /**
     * Same rule as titleWatcher, applied to the artist field.
     */
    private final SimpleTextWatcher artistWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (metaData != null) {
                String value = views.artistInput.getText().toString();
                value = TextUtils.isEmpty(value) ? null : value;
                metaData = metaData.toBuilder().setArtist(value).build();
            }
        }
    };

    /**
     * Same rule as titleWatcher, applied to the album field.
     */
    private final SimpleTextWatcher albumWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (metaData != null) {
                String value = views.albumInput.getText().toString();
                value = TextUtils.isEmpty(value) ? null : value;
                metaData = metaData.toBuilder().setAlbum(value).build();
            }
        }
    };

    /**
     * Listens for the local plugin update broadcast between onResume and onPause. It returns early
     * once the activity or view is gone, and updates the progress bar when VideoderUtils reports
     * an install.
     */
    private final BroadcastReceiver pluginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getView() == null) return;
            if (VideoderUtils.isFfmpegInstalled()) {
                progressView.setProgress((int) VideoderUtils.getFfmpegPluginVersion());
            }
            // Conversion starts only if a plugin was awaited; clearing the flag first stops a
            // repeated broadcast from starting a second conversion.
            if (FfmpegHelper.isFfmpegInstalled(getActivity())) {
                if (awaitingPlugin) {
                    awaitingPlugin = false;
                    startConversion();
                }
            }
        }
    };

    /**
     * Receives the image chosen in ImageSearchDialog. A usable URL shows the overlay and loads the
     * bitmap off the calling thread with a ThreadedTask. The loaded bitmap becomes the cover, and
     * a null result shows an error toast. A blank or invalid URL shows the error toast at once.
     */
    private AsyncOperation.ResponseCallback<ImageSearchImage> imageSearchCallback = new AsyncOperation.ResponseCallback<ImageSearchImage>() {
        @Override
        public void onResponse(ImageSearchImage response) {
            handleResponse(response);
        }

        protected void handleResponse(final ImageSearchImage image) {
            if (getActivity() == null || getView() == null || views == null) return;
            if (!AppUtils.StringUtils.isBlankOrInvalid(image.getUrl())) {
                views.showOverlay(true, 0);
                views.showProgress(true, 0);

                new ThreadedTask<String, Bitmap>(getActivity().getApplicationContext(),
                        image.getUrl(),
                        new AsyncOperation.ResponseCallback<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                handleResponse(response);
                            }

                            public void handleResponse(final Bitmap result) {
                                runIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null || getView() == null
                                                || views == null) {
                                            return;
                                        }
                                        views.showOverlay(false, 0);
                                        views.showProgress(false, 0);
                                        if (result == null) {
                                            CustomToast.makeText(getActivity(),
                                                    R.string.error).show();
                                        } else {
                                            // Replaces only the cover and keeps the title, artist
                                            // and album already in metaData.
                                            metaData = metaData
                                                    .toBuilder()
                                                    .setCover(result)
                                                    .build();
                                            views.bindMetaData(metaData);
                                        }

                                    }
                                });
                            }

                        }) {
                    @Override
                    protected Bitmap compute() {
                        return loadBitmap();
                    }

                    protected Bitmap loadBitmap() {
                        Bitmap bmp;
                        try {
                            // loadImageSync blocks until the image is downloaded and decoded; arg
                            // is the URL passed to the task's constructor.
                            bmp = ImageLoader.getInstance()
                                    .loadImageSync(arg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bmp = null;
                        }
                        return bmp;
                    }
                }.start();
            } else {
                CustomToast.makeText(getActivity(), R.string.error).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only between resume and pause; onPause unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pluginReceiver, new IntentFilter("videoder.action.plugin.update"));
        // A plugin install that finished while the dialog was paused sent its broadcast while the
        // receiver was unregistered, so the state is checked again here.
        if (awaitingPlugin && FfmpegHelper.isFfmpegInstalled(getActivity())) {
            awaitingPlugin = false;
            startConversion();
        }
        trackScreen();
    }

    private void trackScreen() {
        // Reports the screen name "Metadata Editor" through ScreenTracker on each resume.
        ScreenTracker.trackScreen("Metadata Editor", getActivity());
    }

    /**
     * Colours the dialog window's status bar with a darkened primary colour; a null dialog is
     * returned unchanged.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            int statusBar = ColorUtil.darkenColor(ThemeStore.primaryColor(getContext()));
            ATH.setStatusbarColor(dialog.getWindow(), statusBar);
        }

        return dialog;
    }

    /**
     * Offers Gallery and Web search, and adds Delete only when a cover exists, so position 2 can
     * only be clicked while metaData is non-null. Positions map to opening the image chooser,
     * opening the image search dialog, or rebuilding metaData without a cover. Every click closes
     * the popup.
     */
    public void showPopupMenu(View anchor) {
        dismissPopup();
        popupMenu = new ListPopupWindow(getActivity());
        int[] res;
        if (metaData != null && metaData.getCover() != null) {
            res = new int[]{R.string.gallery, R.string.web_search, R.string.delete};
        } else {
            res = new int[]{R.string.gallery, R.string.web_search};
        }
        List<String> titles = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < res.length; i++) {
            titles.add(getString(res[i]));
            // -99 marks an item without an icon
            icons.add(-99);
        }

        popupMenu.setAdapter(new MenuAdapter(getActivity(), titles, icons));
        popupMenu.setContentWidth((int) getResources().getDimension(R.dimen.edit_cover_popup_width));
        popupMenu.setAnchorView(anchor);
        popupMenu.setInputMethodMode(1);
        popupMenu.setModal(true);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        coverPickListener.onClick(view);
                        break;
                    case 1:
                        ImageSearchDialog.getInstance()
                                .show(getActivity(), imageSearchCallback);
                        break;
                    case 2:
                        metaData = metaData.toBuilder().setCover((Bitmap) null).build();
                        views.bindMetaData(metaData);
                        break;
                    default:
                        break;
                }

                popupMenu.dismiss();
            }

        });

        // On API 15 and below, the popup is moved up by the download_overflow_popup_offset
        // dimension. The next line moves it up 20dp more on every version, so newer devices end up
        // with an offset of -20dp.
        popupMenu.setVerticalOffset(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ?
                -(int) getResources().getDimension(R.dimen.download_overflow_popup_offset) : 0);
        popupMenu.setVerticalOffset(popupMenu.getVerticalOffset() - AppUtils.dpToPx(20));
        popupMenu.show();

        // The list view exists only after show(). The selector and cache colour hint are set
        // afterwards, and any failure here is printed and ignored.
        try {
            popupMenu.getListView().setSelector(R.drawable.empty);
            popupMenu.getListView().setCacheColorHint(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPopup() {
        // Dismisses only a visible popup; the reference itself is left for showPopupMenu to
        // replace.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void onPause() {


        // Pairs with the registration in onResume; host is assumed to be set by onAttach.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pluginReceiver);
        host.hideKeyboard();
        super.onPause();
    }

    @Override
    @StyleRes
    protected int getAnimationStyle() {
        // Fade-in animation style for the dialog window.
        return R.style.DialogAnimationFadeIn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement MainView; any other context makes this cast throw
        // ClassCastException.
        host = (MainView) context;
    }

    @Override
    public void onDetach() {
        // host is used here before being cleared, so onDetach must run only after onAttach.
        host.hideKeyboard();
        host = null;
        super.onDetach();
    }

    /**
     * Holds every view of the editor layout and keeps the UI rules that do not depend on the
     * fragment. It wires row taps to their inputs and applies theme colours. It also fades the
     * progress bar, the overlay and the bottom bar, and it binds a Metadata to the inputs and the
     * cover image.
     */
    private static class DialogViews {
        private TextView title;
        private CardView cardView;
        private View primaryColorView;
        private View coverHouse;
        private TextView coverTitle;
        private View addCoverView;
        private ImageView addCoverIcon;
        private TextView addCoverText;
        private TextView titleHeader;
        private TextView albumHeader;
        private TextView artistHeader;

        private View overlayHouse;
        private View progressHouse;
        private View bottomBar;
        private ProgressBar progressBar;
        private ImageView coverImage;
        private View coverScrim;
        private EditText titleInput;
        private TextInputAutoCompleteTextView albumInput;
        private TextInputAutoCompleteTextView artistInput;

        private TextView applyButton;
        private TextView cancelButton;
        private TextView autoFillButton;
        private ScrollView scrollView;

        private ViewFader progressAnimator;
        private ViewFader overlayAnimator;
        private ViewFader bottomBarAnimator;

        public DialogViews(View rootView) {
            title = (TextView) rootView.findViewById(R.id.title);
            cardView = (CardView) rootView.findViewById(R.id.card_view);
            primaryColorView = rootView.findViewById(R.id.primary_color_view);
            coverHouse = rootView.findViewById(R.id.cover_house);
            coverTitle = (TextView) rootView.findViewById(R.id.cover_title);
            addCoverView = rootView.findViewById(R.id.add_change_cover);
            addCoverIcon = (ImageView) rootView.findViewById(R.id.add_change_cover_iv);
            addCoverText = (TextView) rootView.findViewById(R.id.add_change_cover_tv);
            titleHeader = (TextView) rootView.findViewById(R.id.title_header);
            artistHeader = (TextView) rootView.findViewById(R.id.artist_header);
            albumHeader = (TextView) rootView.findViewById(R.id.album_header);
            titleInput = (TextInputEditText) rootView.findViewById(R.id.title_input);
            albumInput = (TextInputAutoCompleteTextView) rootView.findViewById(R.id.album_input);
            artistInput = (TextInputAutoCompleteTextView) rootView.findViewById(R.id.artist_input);
            overlayHouse = rootView.findViewById(R.id.overlay_house);
            progressHouse = rootView.findViewById(R.id.progress_house);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            coverImage = (ImageView) rootView.findViewById(R.id.cover_image_view);
            coverScrim = rootView.findViewById(R.id.cover_scrim);
            applyButton = (TextView) rootView.findViewById(R.id.apply);
            cancelButton = (TextView) rootView.findViewById(R.id.cancel);
            autoFillButton = (TextView) rootView.findViewById(R.id.auto_fill_from_media);
            // Touches on the overlay go to ConsumeTouchListener rather than to the views under it.
            overlayHouse.setOnTouchListener(new ConsumeTouchListener());

            bottomBar = rootView.findViewById(R.id.bottom_bar);
            scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

            // Tapping anywhere on a row container forwards a click to that row's input through
            // callOnClick.
            rootView.findViewById(R.id.title_house).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleInput.callOnClick();
                }
            });

            rootView.findViewById(R.id.artist_house).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    artistInput.callOnClick();
                }
            });

            rootView.findViewById(R.id.album_house).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumInput.callOnClick();
                }
            });
            VideoderUtils.applyThemeToHorizontalProgress(progressBar);
            // The bar is indeterminate by default; the progress overlays show measured progress
            // separately.
            progressBar.setIndeterminate(true);

            // Sets the cover label and icon from whatever the image view shows when the layout is
            // inflated.
            updateCoverState();
            applyTheme(rootView.getContext());
        }

        /**
         * Colours the header with the primary colour, and the cover area and field headers with
         * the accent colour. The cover area's text and icon are chosen against a darkened accent.
         * It also tints the three inputs and styles Cancel, Apply and Auto-fill.
         */
        private void applyTheme(Context context) {
            int colorPrimary = ThemeStore.primaryColor(context);
            int colorAccent = ThemeStore.accentColor(context);
            boolean darkTheme = ThemeStore.isDark(context);
            // True when the primary colour is dark; it is negated when passed to
            // getPrimaryTextColor to pick a header text colour that contrasts with the primary
            // colour.
            boolean colorForward = !ColorUtil.isColorLight(colorPrimary);
            boolean invForward = ColorUtil.isColorLight(colorAccent);

            primaryColorView.setBackgroundColor(colorPrimary);
            int primaryTextColor = MaterialValueHelper.getPrimaryTextColor(
                    context, !colorForward);
            title.setTextColor(primaryTextColor);

            coverHouse.setBackgroundColor(colorAccent);
            // The cover labels, the icon tint and the ripple background are chosen against a
            // darkened accent rather than the accent itself.
            int invAccent = ColorUtil.darkenColor(colorAccent);
            int invAccentTextColor = MaterialValueHelper.getPrimaryTextColor(
                    context, ColorUtil.isColorLight(invAccent));
            coverTitle.setTextColor(invAccentTextColor);
            addCoverText.setTextColor(invAccentTextColor);
            TintHelper.setTint(addCoverIcon, invAccentTextColor);
            VideoderUtils.setBackgroundCompat(addCoverView, MaterialValueHelper.getSelectableBackground(context,
                    !ColorUtil.isColorLight(invAccent), true));

            titleHeader.setTextColor(colorAccent);
            artistHeader.setTextColor(colorAccent);
            albumHeader.setTextColor(colorAccent);

            tintInput(titleInput, colorAccent, darkTheme);
            tintInput(artistInput, colorAccent, darkTheme);
            tintInput(albumInput, colorAccent, darkTheme);

            MetaDataEditorDialog.applyRoundedStyle(cancelButton, true);
            MetaDataEditorDialog.applyRoundedStyle(applyButton, false);

            // An alpha byte of 0x09 is about 3.5% opacity, a barely visible tint behind the
            // auto-fill text.
            autoFillButton.setBackgroundColor(darkTheme ? 0x09ffffff : 0x09000000);
            autoFillButton.setTextColor(colorAccent);


        }

        /**
         * The duration argument is a delay before the fade starts: 0 or less posts it at once. Any
         * fade still pending is cancelled first, so the latest call wins. Example:
         * showProgress(false, 400) followed by showProgress(true, 0) leaves the bar shown.
         */
        public void showProgress(boolean shown, long duration) {
            if (progressAnimator != null) progressAnimator.cancel();
            progressAnimator = new ViewFader(progressHouse, shown);
            if (duration <= 0) {
                progressHouse.post(progressAnimator);
            } else {
                progressHouse.postDelayed(progressAnimator, duration);
            }
        }

        /**
         * Fades the overlay and the bottom bar in opposite directions, so showing the overlay
         * hides the bar, with a 50ms bar fade. Both fades use the same delay, and pending ones are
         * cancelled first.
         */
        public void showOverlay(boolean shown, long duration) {
            if (overlayAnimator != null) overlayAnimator.cancel();
            if (bottomBarAnimator != null) bottomBarAnimator.cancel();
            overlayAnimator = new ViewFader(overlayHouse, shown);
            bottomBarAnimator = new ViewFader(bottomBar, !shown);
            bottomBarAnimator.setDuration(50);
            if (duration <= 0) {
                overlayHouse.post(overlayAnimator);
                overlayHouse.post(bottomBarAnimator);
            } else {
                overlayHouse.postDelayed(overlayAnimator, duration);
                overlayHouse.postDelayed(bottomBarAnimator, duration);
            }
        }

        /**
         * Builds a background tint list with three entries. Disabled inputs get the theme's
         * disabled text colour, and enabled inputs that are neither pressed nor focused get the
         * control colour. All other states, that is focused or pressed, get the given accent. The
         * first matching state set wins, so the empty catch-all entry must stay last.
         */
        private void tintInput(EditText input, int color, final boolean darkTheme) {
            final ColorStateList sl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, // Disabled
                            new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_focused}, // Unpressed
                            new int[]{} // Any other state
                    },
                    new int[]{
                            ContextCompat.getColor(input.getContext(),
                                    darkTheme ? R.color.ate_text_disabled_dark :
                                                    R.color.ate_text_disabled_light
                                    ), // disabled
                            ContextCompat.getColor(input.getContext(),
                                    darkTheme ? R.color.ate_control_disabled_dark
                                            :
                                            R.color.ate_control_disabled_light), // unpressed
                            color // any other state
                    }
            );
            // The AppCompat widgets take the tint through their support setter on any API level;
            // other EditText types are tinted only on Lollipop and above.
            if (input instanceof AppCompatEditText) {
                ((AppCompatEditText) input).setSupportBackgroundTintList(sl);
            } else if (input instanceof AppCompatAutoCompleteTextView) {
                ((AppCompatAutoCompleteTextView) input).setSupportBackgroundTintList(sl);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                input.setBackgroundTintList(sl);
            }
            TintHelper.setTint(input, color);
        }


        /**
         * A null Metadata clears the three fields and the cover. Otherwise empty values are shown
         * as empty text, and a missing cover clears the image. updateCoverState runs last because
         * it reads the image view's drawable.
         */
        public void bindMetaData(Metadata metaData) {
            if (metaData == null) {
                titleInput.setText("");
                artistInput.setText("");
                albumInput.setText("");
                coverImage.setImageDrawable(null);
            } else {
                titleInput.setText(
                        TextUtils.isEmpty(metaData.getTitle()) ? "" : metaData.getTitle());
                artistInput.setText(
                        TextUtils.isEmpty(metaData.getArtist()) ? "" : metaData.getArtist());
                albumInput.setText(
                        TextUtils.isEmpty(metaData.getAlbum()) ? "" : metaData.getAlbum());
                if (metaData.getCover() != null) {
                    coverImage.setImageBitmap(metaData.getCover());
                } else {
                    coverImage.setImageDrawable(null);
                }
            }
            updateCoverState();
        }

        /**
         * Shows the "add image" state when the image view has no drawable, and the "edit cover"
         * state when it has one. The scrim alpha is 0.3 for the add state and 1 for the edit
         * state.
         */
        private void updateCoverState() {
            if (coverImage.getDrawable() == null) {
                coverTitle.setVisibility(View.VISIBLE);
                addCoverText.setText(R.string.add_image);
                addCoverIcon.setImageResource(R.drawable.ic_add);
                coverScrim.setAlpha(0.3F);
            } else {
                coverTitle.setVisibility(View.GONE);
                addCoverText.setText(R.string.edit_cover);
                addCoverIcon.setImageResource(R.drawable.ic_mode_edit);
                coverScrim.setAlpha(1F);
            }
        }
    }

    /**
     * Runs only while the activity and views exist. It shows the overlay, cancels any running read
     * and picks the file by task type. Any type other than the two download types leaves the file
     * null and passes it on as null. New suggestion loaders are created for album and artist and
     * attached to the new MetadataGetTask. The result arrives in metadataGetCallback.
     */
    private void startMetadataFetch() {
        if (getActivity() != null && views != null) {
            views.showProgress(true, 0);
            views.showOverlay(true, 0);

            if (metadataGetTask != null) {
                metadataGetTask.cancel();
            }
            LocalFile fileToEdit = null;
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    fileToEdit = task.getSimpleHackedDownload().getOutputFile();
                    break;
                case GENERAL_DOWNLOAD:
                    fileToEdit = task.getGeneralDownload().getDownloadFile();
                    break;
                default:
                    break;
            }

            // Album names come from AlbumArtUtils. Results reach the input through runIfAttached,
            // and isViewAttached lets the loader skip delivery once views or the context are gone.
            albumSuggestions = new AutoCompleteLoader(views.albumInput) {

                @Override
                protected List<String> loadSuggestions() {
                    return AlbumArtUtils.getAlbumNames(getContext(), true);
                }

                @Override
                protected boolean isViewAttached() {
                    return views != null && getContext() != null;
                }

                @Override
                protected void postToUi(Runnable runnable) {
                    runIfAttached(runnable);
                }
            };

            // Same arrangement as the album loader, using artist names from AlbumArtUtils.
            artistSuggestions = new AutoCompleteLoader(views.artistInput) {
                @Override
                protected List<String> loadSuggestions() {
                    return AlbumArtUtils.getArtistNames(getContext(), true);
                }

                @Override
                protected boolean isViewAttached() {
                    return views != null && getContext() != null;
                }

                @Override
                protected void postToUi(Runnable runnable) {
                    runIfAttached(runnable);
                }
            };

            // requireContext throws if the fragment is not attached; the activity check above
            // keeps this from happening here.
            metadataGetTask = new MetadataGetTask(requireContext(), fileToEdit, metadataGetCallback);
            metadataGetTask.setSuggestionLoaders(albumSuggestions, artistSuggestions);
            metadataGetTask.start();
        }
    }

    /**
     * Adapter for the cover options popup. It holds parallel lists of labels and icon ids, and its
     * count is the number of labels, so both lists must have the same length.
     */
    private static class MenuAdapter extends MaxWidthAdapter<String> {
        private List<String> items;
        private List<Integer> itemIds;

        public MenuAdapter(Context context, List<String> items, List<Integer> itemIds) {
            super(context, R.layout.item_toolbar_menu);
            this.items = items;
            this.itemIds = itemIds;
        }

        @Override
        public View getView(int pos, View v, ViewGroup vg) {
            if (v == null)
                v = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_edit_cover_option_item, vg, false);
            // Each row view gets its holder once, stored as the tag; recycled rows reuse it.
            if (v.getTag() == null) v.setTag(new MenuItemHolder(v));
            MenuItemHolder holder = (MenuItemHolder) v.getTag();
            VideoderUtils.setBackgroundCompat(v,
                    ATHUtil.resolveDrawable(v.getContext(), R.attr.selectableItemBackground));
            // Always binds in primary mode, so every popup label is drawn at 16dip.
            holder.bind(items.get(pos), itemIds.get(pos), true);
            return v;
        }

        private static class MenuItemHolder {
            private TextView label;
            private ImageView icon;

            public MenuItemHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.text);
                // Tints the icon with the theme's primary text colour once, when the holder is
                // created.
                tintIcon();
            }

            private void tintIcon() {
                TintHelper.setTint(icon,
                        ATHUtil.resolveColor(icon.getContext(), android.R.attr.textColorPrimary));
            }

            /**
             * An icon id of -99 hides the icon, and any other value is shown as a drawable
             * resource. Labels are upper-cased and sized 16dip in primary mode, 12dip otherwise.
             */
            public void bind(String item, @DrawableRes int iconId, boolean primaryMode) {
                if (iconId == -99) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(iconId);
                }
                label.setText(item);
                label.setAllCaps(true);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryMode ? 16 : 12);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Hides the progress overlay and shows the message with only a Close action. Any answer from
     * the prompt dismisses the whole dialog.
     */
    private void showError(@StringRes int message) {
        progressView.hide(0);
        messageView.showPrompt(message, 0, R.string.close, 0L, new AsyncOperation
                .ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean v) {
                handleResponse(v);
            }

            public void handleResponse(Boolean result) {
                dismiss();
            }
        });
    }

    /**
     * True only for a SIMPLE_HACKED_DOWNLOAD whose extractor id is exactly "Youtube" and whose
     * format extension contains "m4a". The null check on getIeInfo comes before getId so that the
     * call is not made on null.
     */
    private boolean isM4aFromYoutube() {
        return task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD)
                && task.getSimpleHackedDownload().getIeInfo() != null
                && "Youtube".equals(task.getSimpleHackedDownload().getIeInfo().getId())
                && task.getSimpleHackedDownload().getFormatInfo().getExtension().contains("m4a");
    }

    /**
     * Offers to convert the file after 250ms. Accepting runs startFix, and refusing dismisses the
     * dialog.
     */
    private void showDashFixPrompt() {
        messageView.showPrompt(R.string.meta_dash_fix_message, R.string.convert_header, R.string.cancel, 250L, new AsyncOperation
                .ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean v) {
                handleResponse(v);
            }

            public void handleResponse(Boolean result) {
                if (result) {
                    startFix();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Has three cases. When VideoderUtils reports an install, it only waits, and the receiver or
     * onResume converts once FfmpegHelper also reports one. When neither reports an install, it
     * starts the plugin download and waits. When only FfmpegHelper reports an install, it converts
     * at once and titles the overlay "converting". Every case then shows a progress overlay whose
     * cancel action stops the conversion and dismisses the dialog.
     */
    private void startFix() {
        messageView.hide(0);
        int text = R.string.downloading_audio_plugin;
        if (!VideoderUtils.isFfmpegInstalled()) {
            if (!FfmpegHelper.isFfmpegInstalled(getContext())) {
                awaitingPlugin = true;
                Intent i = new Intent(getActivity(), PluginDownloadService.class);
                i.putExtra("videoder.extra.data.plugin.packet", FfmpegHelper.createFfmpegPacket());
                getActivity().startService(i);
            } else {
                text = R.string.converting;
                startConversion();
            }
        } else {
            awaitingPlugin = true;
        }
        progressView.showProgress(text, 0L, new AsyncOperation.ResponseCallback<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                if (conversionTask != null) {
                    conversionTask.cancel();
                }
                dismiss();
            }
        });
        progressView.setProgress(0);

    }

    /**
     * Compares the extension exactly with "mp3", from the format info or the general download. Any
     * other task type counts as not mp3.
     */
    private boolean isMp3() {
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                return "mp3".equals(task.getSimpleHackedDownload().getFormatInfo().getExtension());
            case GENERAL_DOWNLOAD:
                return "mp3".equals(task.getGeneralDownload().getFileExtension());
        }
        return false;
    }


    /**
     * An mp3 file needs no conversion, so the overlays are cleared and the metadata is read
     * directly. Otherwise it starts a MetadataEditTask and shows a cancellable progress overlay.
     * Listener calls are posted through runIfAttached and re-check the activity and view before
     * touching the UI.
     */
    private void startConversion() {
        if (isMp3()) {
            views.showOverlay(false, 0);
            messageView.hide(0);
            progressView.hide(0);
            startMetadataFetch();
            return;
        }

        conversionTask = new MetadataEditTask(getContext(), task, new MetadataEditTask.Listener() {

            @Override
            public void onProgress(final MetadataEditTask task) {
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getView() == null) return;
                        // A determinate task is reported as copying files with its percentage, and
                        // an indeterminate one as converting.
                        progressView.setTitle(task.isDeterminate() ? R.string.copying_files : R.string.converting);
                        progressView.setProgress(task.getProgress());
                    }
                });
            }

            @Override
            public void onComplete(final MetadataEditTask task) {
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getView() == null) return;
                        progressView.setTitle(R.string.done);
                        progressView.setProgress(100);
                        // The "done" state stays visible for 1500ms before hiding, while the new
                        // read starts at once.
                        progressView.hide(1500);
                        // Set before the new read, so if reading fails again the user sees the
                        // error prompt rather than another conversion offer.
                        headerFixed = true;
                        startMetadataFetch();
                    }
                });
            }

            @Override
            public void onError(MetadataEditTask task) {
                runIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getView() == null) return;
                        // A failed conversion shows an error prompt whose only action closes the
                        // dialog.
                        showError(R.string.sorry_unable_to_fix_header);
                    }
                });
            }
        });
        conversionTask.start();
        progressView.showProgress(R.string.converting, 0, new AsyncOperation.ResponseCallback<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                if (conversionTask != null) {
                    conversionTask.cancel();
                }
                dismiss();
            }
        });
        progressView.setProgress(0);
    }

    /**
     * Builds suggested metadata from the download record itself and returns null when that fails.
     * It reads every value through getSimpleHackedDownload().
     */
    private static class MetadataFetchTask extends ThreadedTask<VideoderTask, Metadata> {
        public MetadataFetchTask(Context context, VideoderTask arg, AsyncOperation
                .ResponseCallback<Metadata> callback) {
            super(context, arg, callback);
        }

        @Override
        protected Metadata compute() {
            return loadMetaData();
        }

        /**
         * First fills in missing uploader data for "Youtube" downloads. An empty uploader URL is
         * built from the uploader name, and an empty web id is set to the name. With no uploader
         * image and a non-empty web id, the image is looked up through fetchChannelThumbnail.
         * Exceptions in this part are printed and building continues. Then a Metadata is built for
         * the output file with the media title, the artist, and a cover loaded from the best
         * uploader image URL.
         */
        protected Metadata loadMetaData() {
            try {
                if (AppUtils.StringUtils.isBlankOrInvalid(
                        arg.getSimpleHackedDownload().getMedia().getUploaderUrl())
                        && !AppUtils.StringUtils.isBlankOrInvalid(arg.getSimpleHackedDownload()
                        .getMedia().getUploaderName())
                        && arg.getSimpleHackedDownload().getIeInfo().getId().equals("Youtube")) {
                    String url = AppUtils.YoutubeUrls.getUserChannelUrl(
                            arg.getSimpleHackedDownload().getMedia().getUploaderName());
                    arg.getSimpleHackedDownload().getMedia().setUploaderUrl(url);
                }
                if (AppUtils.StringUtils.isBlankOrInvalid(
                        arg.getSimpleHackedDownload().getMedia().getUploaderWebId())
                        && !AppUtils.StringUtils.isBlankOrInvalid(arg.getSimpleHackedDownload()
                        .getMedia().getUploaderName())
                        && arg.getSimpleHackedDownload().getIeInfo().getId().equals("Youtube")) {
                    arg.getSimpleHackedDownload().getMedia().setUploaderWebId(
                            arg.getSimpleHackedDownload().getMedia().getUploaderName());
                }

                if (AppUtils.StringUtils.isBlankOrInvalid(arg.getSimpleHackedDownload()
                        .getMedia().getBestUploaderImageUrl())
                        && !AppUtils.StringUtils.isBlankOrInvalid(
                        arg.getSimpleHackedDownload().getMedia().getUploaderWebId())) {
                    String url = fetchChannelThumbnail(
                            new Uploader(
                                    arg.getSimpleHackedDownload().getMedia().getUploaderWebId(),
                                    arg.getSimpleHackedDownload().getMedia().getUploaderUrl()),
                            getContext());
                    if (!AppUtils.StringUtils.isBlankOrInvalid(url)) {
                        String realUrl = null;

                        // Swap the size token in the thumbnail url for a larger one
                        if (NamedPattern.compile("s\\d{2,}").matcher((CharSequence) url).find()) {
                            realUrl = url.replaceFirst("s\\d{2,}", "s" + String
                                    .valueOf(Math.min(
                                            (int) AppUtils.getScreenWidth(getContext()),
                                            750)));
                        }

                        // The larger URL is stored as the high-resolution image only when it is
                        // reachable. Otherwise the original thumbnail URL is stored as the normal
                        // uploader image.
                        if (!AppUtils.StringUtils.isBlankOrInvalid(realUrl) && AppUtils.NetworkUtils
                                .isUrlReachable(getContext(), realUrl)) {
                            arg.getSimpleHackedDownload().getMedia().setUploaderHighResImageUrl(
                                    realUrl);
                        }
                        else {
                            arg.getSimpleHackedDownload().getMedia().setUploaderImageUrl(url);
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }

            try {
                LocalFile fileToEdit = arg.getSimpleHackedDownload().getOutputFile();
                Media media = arg.getSimpleHackedDownload().getMedia();
                String title = media.getTitle();
                // A blank or invalid uploader name falls back to the media's author name.
                String artist = AppUtils.StringUtils.isBlankOrInvalid(media.getUploaderName())
                        ? media.getAuthorName() : media.getUploaderName();
                Bitmap cover;
                try {
                    String coverPath = media.getBestUploaderImageUrl();
                    // A blank or invalid URL gives no cover; load failures are printed, logged to
                    // Crashlytics and also give no cover.
                    cover = !AppUtils.StringUtils.isBlankOrInvalid(coverPath)
                            ? ImageLoader.getInstance().loadImageSync(coverPath) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    cover = null;
                }

                Metadata.Builder builder = new Metadata.Builder(fileToEdit);
                builder.setCover(cover);
                // The album field receives the same value as the artist field.
                builder.setAlbum(artist);
                builder.setTitle(title);
                builder.setArtist(artist);
                return builder.build();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Sends a channel details request for the uploader through YtApiExtractor and waits for
         * the answer on the calling thread. The request body is {"channelArgument": {...}}. It
         * returns the uploader's thumbnail URL on success, and null on an unsuccessful response or
         * any exception.
         */
        private String fetchChannelThumbnail(Uploader uploader, Context context) {
            JSONObject argJson = null;
            try {
                try {
                    argJson = new JSONObject();
                    JSONObject jsonObject = buildChannelArgument(uploader);
                    argJson.put("channelArgument", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 9 selects the channel details request
                YtApiExtractor.RunParams params = new YtApiExtractor.RunParams(9, argJson);

                JSONObject response = (JSONObject) new YtApiExtractor(context, params).executeSync();
                ChannelDetailsResponse detailsResponse = new ChannelDetailsResponse(response);
                if (detailsResponse.isSuccess()) {
                    return detailsResponse.getResult().getUploader().getThumbnailUrl();
                }
            } catch (Exception e) {
                // ignoring
            }

            return null;
        }

        /**
         * ChannelArgument is built from the uploader's web page URL and writes its fields into a
         * new JSON object.
         */
        private JSONObject buildChannelArgument(Uploader uploader) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            new ChannelArgument(uploader.getWebPageUrl()).toJson(jsonObject);
            return jsonObject;
        }
    }

    /**
     * Shows the "restart your music player" note only until AppPreferences records it as done. The
     * flag is set after showing, and any failure is ignored, so the dismiss that follows still
     * runs.
     */
    private void showRestartTip() {
        try {
            if (!AppPreferences.isTaskDone("restart_music_cover_message")) {
                new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                        .content(R.string.restart_music_player_cover_message)
                        .positiveText(R.string.ok)
                        .show();
                AppPreferences.setTaskDone("restart_music_cover_message", true);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Posts the runnable to the view's message queue, so it runs later on the UI thread. When the
     * view or activity is already gone, the runnable is dropped. Because of the delay, runnables
     * posted here check views again before using them.
     */
    private void runIfAttached(Runnable runnable) {
        if (getView() != null && getActivity() != null) {
            getView().post(runnable);
        }
    }

    /**
     * Resolves the actionBarSize theme attribute into pixels and stores it in the field.
     * getDimensionPixelSize gives -1 when the attribute holds no dimension.
     */
    void readActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray typedArray = getActivity().obtainStyledAttributes(typedValue.data, textSizeAttr);
        int actionBarHeight = typedArray.getDimensionPixelSize(indexOfAttrTextSize, -1);
        typedArray.recycle();
        this.actionBarHeight = actionBarHeight;
    }

    /**
     * Result subclass whose error is read as an Integer. getError and getIntegerResult both return
     * the base class's error cast to Integer, so an error of any other type throws
     * ClassCastException.
     */
    public static class IntegerTask extends Result {
        public Integer getIntegerResult() {
            return (Integer) super.getError();
        }

        @Override
        public Object getError() {
            return getIntegerResult();
        }
    }

    /**
     * Annotation with SOURCE retention and no members, so it exists only in the source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Error {
    }
}
