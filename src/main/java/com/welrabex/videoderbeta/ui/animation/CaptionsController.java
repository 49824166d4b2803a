/*
 * Lets the user turn subtitles on or off for a video, pick a subtitle track, and set caption scale
 * and colors. The choice is saved as JSON in AppPreferences and applied to a CaptionsView over the
 * VideoView. Two SubtitleSettings copies are kept: settings holds the committed values, and
 * draftSettings collects edits made in a material dialog that shows a live sample caption.
 * Construction loads the saved values and applies them at once. The open view's click builds the
 * dialog from a fresh draft, and only the positive button commits that draft, saves it and
 * reconfigures the captions view. The dialog's view holder is cached on the dialog's custom view,
 * so helpers that read it get null while no dialog exists.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.ui.customviews.CircleView;
import com.welrabex.videoderbeta.ui.customviews.ColorChooserDialog;
import com.welrabex.videoderbeta.ui.subs.CaptionsView;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.model.Subtitle;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CaptionsController {

    private View captionsContainer;
    private CaptionsView captionsView;
    private VideoView videoView;
    /**
     * Available tracks; when null or empty, the constructor hides the opener and attaches no click
     * listener, so the dialog cannot be opened from it and no settings are loaded.
     */
    private List<Subtitle> subtitles;
    /**
     * The dialog currently referenced, or null; getViewHolder only returns a holder while this is
     * non-null.
     */
    private com.afollestad.materialdialogs.MaterialDialog dialog;

    /**
     * Committed values that drive the on-screen captions and are written to preferences.
     */
    private SubtitleSettings settings;
    /**
     * Working copy edited by the dialog; it is replaced by a copy of settings each time the dialog
     * opens, so edits from a cancelled dialog are simply overwritten.
     */
    private SubtitleSettings draftSettings;

    private SeekBar.OnSeekBarChangeListener refreshListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applyPreview();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Every progress change, including programmatic ones, re-renders the preview; applyPreview
     * reads the scale back from the bar rather than using the progress passed here.
     */
    private SeekBar.OnSeekBarChangeListener scaleListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applyPreview();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(v.getContext());
        }
    };

    public CaptionsController(List<Subtitle> subtitles, View openView, CaptionsView captionsView, View captionsContainer, VideoView videoView) {
        this.subtitles = subtitles;
        this.captionsView = captionsView;
        this.captionsContainer = captionsContainer;
        this.videoView = videoView;

        // With no subtitles, both the opener and the captions view are hidden and settings stays
        // null.
        if (VideoderUtils.isNullOrEmpty(subtitles)) {
            openView.setVisibility(View.GONE);
            captionsView.setVisibility(View.GONE);
        } else {
            openView.setVisibility(View.VISIBLE);
            openView.setOnClickListener(openClickListener);
            setupPivotListeners();
            // Loading also applies the saved state right away, so captions show without the dialog
            // ever being opened.
            loadSettings();
        }
    }

    /**
     * Sets each caption view's pivot to its center once it has been measured, so scaling or
     * rotation happens around the middle; each listener removes itself after its first layout
     * pass. During construction no dialog exists, so only the player's captions view gets a
     * listener; the preview's view gets one when the advanced panel is toggled.
     */
    private void setupPivotListeners() {
        if (captionsView != null) {
            captionsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    captionsView.setPivotX(captionsView.getMeasuredWidth() / 2.0f);
                    captionsView.setPivotY(captionsView.getMeasuredHeight() / 2.0f);
                    VideoderUtils.removeGlobalLayoutListenerCompat(captionsView, this);
                }
            });
        }
        PreviewViewHolder holder = getViewHolder();
        if (holder != null && holder.subtitleView != null) {
            holder.subtitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The holder is fetched again inside the callback rather than captured from
                    // the enclosing call.
                    PreviewViewHolder holder = getViewHolder();
                    holder.subtitleView.setPivotX(holder.subtitleView.getMeasuredWidth() / 2.0f);
                    holder.subtitleView.setPivotY(holder.subtitleView.getMeasuredHeight() / 2.0f);
                    VideoderUtils.removeGlobalLayoutListenerCompat(holder.subtitleView, this);
                }
            });
        }
    }

    private void loadSettings() {
        JSONObject json = AppPreferences.getSubInPreviewSetting();
        settings = new SubtitleSettings();
        if (json == null) {
            settings.enabled = false;
            // enabled was just set to false, so this always yields null and the list is never
            // indexed here.
            settings.selectedSubtitle = settings.enabled ? subtitles.get(0) : null;
            settings.textScale = 1.3f;
            settings.textColor = Color.WHITE;
            settings.backgroundColor = 0x99000000;
        } else {
            settings.enabled = json.optBoolean("enabled", false);
            // Missing keys fall back to the same defaults as the branch above; optDouble returns a
            // double that is narrowed to float.
            settings.textScale = (float) json.optDouble("textScale", 1.3f);
            settings.textColor = json.optInt("textColor", Color.WHITE);
            settings.backgroundColor = json.optInt("backgroundColor", 0x99000000);
            // The first track whose language code equals the saved one is selected; if none match,
            // selectedSubtitle stays null. A track can be selected here while enabled is false.
            String code = json.optString("languageCode");
            if (!StringUtils.isBlankOrInvalid(code)) {
                for (Subtitle sub : subtitles) {
                    if (sub.getLanguageCode().equals(code)) {
                        settings.selectedSubtitle = sub;
                        break;
                    }
                }
            }
        }
        // The draft starts as a copy, so applySettings(false), which commits the draft, keeps the
        // loaded values and also writes them back to preferences.
        draftSettings = new SubtitleSettings(settings);
        applySettings(false);
    }

    private void saveSettings() {
        try {
            JSONObject old = AppPreferences.getSubInPreviewSetting();
            JSONObject object = new JSONObject();
            object.put("enabled", settings.enabled);
            object.put("textScale", settings.textScale);
            object.put("textColor", settings.textColor);
            object.put("backgroundColor", settings.backgroundColor);
            // With no selected track, the previously saved language code is kept, so turning
            // subtitles off still remembers the last language for the next load; with nothing
            // saved, an empty string is written.
            object.put("languageCode", settings.selectedSubtitle != null ?
                    settings.selectedSubtitle.getLanguageCode() :
                    (old != null ? old.optString("languageCode") : ""));
            AppPreferences.setSubInPreviewSetting(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(Context context) {
        // Drops any open dialog so that the holder and listeners belong to a single dialog.
        dismissDialog();
        this.dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                .customView(R.layout.dialog_sub_in_preview_setting, false)
                .positiveText(R.string.ok)
                .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                .negativeText(R.string.cancel)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        applySettings(true);
                    }
                })
                .build();
        // Reset after building and before populateDialog, because populateDialog ends with
        // applyPreview, which writes the seek bar's scale into the draft.
        draftSettings = new SubtitleSettings(settings);

        populateDialog();

        this.dialog.show();
    }

    /**
     * Returns the holder for the current dialog's custom view, creating it on first use and
     * storing it as the view's tag so later calls reuse the same lookups; returns null when there
     * is no dialog or no custom view.
     */
    private PreviewViewHolder getViewHolder() {
        PreviewViewHolder holder = null;
        View container;
        if (dialog != null && dialog.getCustomView() != null) {
            container = dialog.getCustomView();
            if (container.getTag() != null && container.getTag() instanceof PreviewViewHolder) {
                holder = (PreviewViewHolder) container.getTag();
            } else {
                holder = new PreviewViewHolder(container);
                container.setTag(holder);
            }
        }
        return holder;
    }

    private void populateDialog() {
        // Requires a dialog built by showDialog; the holder is used without a null check.
        final PreviewViewHolder holder = getViewHolder();
        ThemeSettings ts = new ThemeSettings(holder.titleView.getContext());
        int textPrimary = ATHUtil.resolveColor(holder.titleView.getContext(), android.R.attr.textColorSecondary);
        int p = AppUtils.dpToPx(8.0f);
        // The "off" option goes first with no top margin; each track follows with 8 dp spacing and
        // is tagged with its subtitle id so a selection can be matched back to a track.
        addLanguageOption(holder.optionsGroup, 0, "off", holder.optionsGroup.getResources().getString(R.string.off), textPrimary, ts);
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle sub = subtitles.get(i);
            addLanguageOption(holder.optionsGroup, p, sub.getSubtitleId(), sub.getLabel(), textPrimary, ts);
        }

        styleDialog(holder, ts);

        // Checks the button whose tag matches the committed track, or "off" when disabled or when
        // no track is selected; if no tag matches, no button is checked.
        String subId = settings.enabled && settings.selectedSubtitle != null ? settings.selectedSubtitle.getSubtitleId() : "off";

        for (int i = 0; i < holder.optionsGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) holder.optionsGroup.getChildAt(i);
            if (subId.equals(rb.getTag())) {
                rb.setChecked(true);
                break;
            }
        }

        holder.scaleSeekBar.setMax(100);
        // Progress is set before the listener is attached, so this does not trigger a preview;
        // applyPreview is called explicitly at the end. For example, scale 1.3 gives (0.6 × 100) /
        // 1.5 ≈ 40.
        holder.scaleSeekBar.setProgress(scaleToProgress(settings.textScale));
        holder.textColorLabel.setText(StringUtils.toHexString(settings.textColor, true));
        holder.textColorIndicator.setFillColor(settings.textColor);
        holder.backgroundColorLabel.setText(StringUtils.toHexString(settings.backgroundColor, true));
        holder.backgroundColorIndicator.setFillColor(settings.backgroundColor);
        holder.scaleSeekBar.setOnSeekBarChangeListener(scaleListener);
        // The arrow is turned 180 degrees while the advanced panel is visible, and this is
        // restored each time the dialog is filled.
        holder.arrowIcon.setRotation(holder.advancedOptionsPanel.getVisibility() == View.VISIBLE ? 180.0f : 0.0f);

        holder.advancedOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.advancedOptionsPanel.setVisibility(holder.advancedOptionsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                holder.arrowIcon.setRotation(holder.advancedOptionsPanel.getVisibility() == View.VISIBLE ? 180.0f : 0.0f);
                // Re-registers the pivot listeners so that the preview caption view, now part of
                // the dialog, gets its centered pivot after the next layout.
                setupPivotListeners();
            }
        });

        holder.textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color chooser needs an AppCompatActivity; with any other context the click
                // does nothing.
                if (v.getContext() instanceof AppCompatActivity) {
                    new ColorChooserDialog.ColorChooserBuilder(
                            (AppCompatActivity) v.getContext(),
                            R.string.text_color)
                            .preselect(draftSettings.textColor)
                            .allowUserColorInput(true)
                            .accentMode(false)
                            .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                            .callback(new ColorChooserDialog.ColorChooserCallback() {
                                @Override
                                public void onColorSelection(@NonNull ColorChooserDialog dialog, int color) {
                                    // Only the draft changes; the color reaches the player
                                    // captions only if the positive button commits the draft.
                                    draftSettings.textColor = color;
                                    // The holder is looked up again when the callback runs, and it
                                    // is null if no dialog is referenced at that moment.
                                    PreviewViewHolder holder = getViewHolder();
                                    if (holder != null) {
                                        holder.textColorIndicator.setFillColor(color);
                                        holder.textColorLabel.setText(StringUtils.toHexString(color, true));
                                    }
                                    applyPreview();
                                }
                            })
                            .show((AppCompatActivity) v.getContext());
                }
            }
        });

        holder.backgroundColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getContext() instanceof AppCompatActivity) {
                    new ColorChooserDialog.ColorChooserBuilder(
                            (AppCompatActivity) v.getContext(),
                            R.string.background_color)
                            .preselect(draftSettings.backgroundColor)
                            .allowUserColorInput(true)
                            .accentMode(false)
                            .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                            .callback(new ColorChooserDialog.ColorChooserCallback() {
                                @Override
                                public void onColorSelection(@NonNull ColorChooserDialog dialog, int color) {
                                    // Same flow as the text color: update the draft, refresh the
                                    // indicator and hex label, then re-render the preview.
                                    draftSettings.backgroundColor = color;
                                    PreviewViewHolder holder = getViewHolder();
                                    if (holder != null) {
                                        holder.backgroundColorIndicator.setFillColor(color);
                                        holder.backgroundColorLabel.setText(StringUtils.toHexString(color, true));
                                    }
                                    applyPreview();
                                }
                            })
                            .show((AppCompatActivity) v.getContext());
                }
            }
        });

        applyPreview();
    }

    /**
     * Renders the draft on the dialog's sample caption. The scale is taken from the seek bar and
     * written into the draft, so the draft's scale is only current after this has run. It needs an
     * open dialog.
     */
    private void applyPreview() {
        final PreviewViewHolder holder = getViewHolder();
        draftSettings.textScale = progressToScale(holder.scaleSeekBar.getProgress());
        // Text size is the scale times 0.0533 of the view's height; for example, scale 1.3 gives
        // about 0.0693.
        holder.subtitleView.setFractionalTextSize(draftSettings.textScale * 0.0533f, false);
        // Only the text and background colors vary; window color, edge type and edge color are all
        // 0, and the typeface is the default.
        CaptionStyleCompat style = new CaptionStyleCompat(draftSettings.textColor, draftSettings.backgroundColor, 0, 0, 0, Typeface.DEFAULT);
        holder.subtitleView.setStyle(style);
        holder.subtitleView.setBottomPaddingFraction(0.2f);
        // Embedded styles are disabled so that a cue's own styling cannot override the chosen
        // colors.
        holder.subtitleView.setApplyEmbeddedStyles(false);
        // A fixed sample cue, so the preview has text to show whatever the selected track is.
        holder.subtitleView.setCues(Collections.singletonList(new Cue("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua")));
    }

    /**
     * Shows and styles the player captions from the committed settings, or hides both the captions
     * view and its container when captions are disabled or no track is chosen.
     */
    private void applyCaptionStyle() {
        if (!settings.enabled || settings.selectedSubtitle == null) {
            captionsView.setVisibility(View.GONE);
            captionsContainer.setVisibility(View.GONE);
            return;
        }
        captionsView.setVisibility(View.VISIBLE);
        CaptionStyleCompat style = new CaptionStyleCompat(settings.textColor, settings.backgroundColor, 0, 0, 0, Typeface.DEFAULT);
        captionsView.getSubtitleView().setStyle(style);
        captionsView.getSubtitleView().setFractionalTextSize(settings.textScale * 0.0533f);
        // The player uses a smaller bottom padding fraction (0.08) than the preview (0.2).
        captionsView.getSubtitleView().setBottomPaddingFraction(0.08f);
        captionsView.getSubtitleView().setApplyEmbeddedStyles(false);
        captionsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one radio button and appends it to the group; p is the top margin in pixels, and the
     * tag carries the value that populateDialog and applySettings match against.
     */
    private void addLanguageOption(RadioGroup rg, final int p, String tag, String label, int textColorPrimary, ThemeSettings ts) {
        RadioButton rb = new RadioButton(rg.getContext());
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = p;
        rb.setLayoutParams(lp);
        rb.setTag(tag);
        rb.setText(label);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        rb.setTextColor(textColorPrimary);
        rg.addView(rb, lp);
        tintButton(rb, ts);
    }

    private void tintButton(RadioButton btn, ThemeSettings ts) {
        // Tints with the theme accent color, telling TintHelper whether the theme is dark.
        TintHelper.setTint(btn, ts.accentColor, ts.isDark);
    }

    /**
     * Applies theme colors to the dialog's controls only; it sets no values or listeners.
     */
    private void styleDialog(final PreviewViewHolder holder, ThemeSettings ts) {
        TintHelper.setTint(holder.arrowIcon, ATHUtil.resolveColor(holder.titleView.getContext(), android.R.attr.textColorPrimary));
        TintHelper.setTint(holder.scaleSeekBar, ts.accentColor, ts.isDark);
        int elevation0 = ATHUtil.resolveColor(holder.titleView.getContext(), R.attr.colorBackgroundElevation0);
        int elevation1 = ATHUtil.resolveColor(holder.titleView.getContext(), R.attr.colorBackgroundElevation1);
        // The three clickable rows share one rounded style, built from the elevation-1 color and a
        // 50 dp size converted to pixels.
        VideoderUtils.applyRoundedButtonStyle(holder.advancedOptions, AppUtils.dpToPx(50.0f), elevation1, true);
        VideoderUtils.applyRoundedButtonStyle(holder.textColorButton, AppUtils.dpToPx(50.0f), elevation1, true);
        VideoderUtils.applyRoundedButtonStyle(holder.backgroundColorButton, AppUtils.dpToPx(50.0f), elevation1, true);
        // Both indicator circles get a 3 dp ring in the elevation-0 color.
        holder.textColorIndicator.setStrokeWidth(AppUtils.dpToPx(3.0f));
        holder.textColorIndicator.setStrokeColor(elevation0);
        holder.backgroundColorIndicator.setStrokeWidth(AppUtils.dpToPx(3.0f));
        holder.backgroundColorIndicator.setStrokeColor(elevation0);
    }

    /**
     * Called before building a new dialog, so only one dialog is referenced at a time. Exceptions
     * thrown while dismissing are ignored.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            // The reference is cleared even when the dialog was not showing, so getViewHolder
            // returns null until showDialog builds a new dialog, unless dismiss throws first.
            dialog = null;
        } catch (Exception e) {
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Commits the draft. With fromOptions, it first derives enabled and the track from the checked
     * radio button; then it copies the draft into settings, saves it, and points the captions view
     * at the chosen track's link, headers and MIME type, or at nothing when captions are off.
     * loadSettings calls it with false; no dialog exists then, so the radio step is skipped.
     */
    private void applySettings(boolean fromOptions) {
        final PreviewViewHolder holder = getViewHolder();
        if (fromOptions && holder != null && holder.optionsGroup != null) {
            String subId = null;
            for (int i = 0; i < holder.optionsGroup.getChildCount(); i++) {
                RadioButton rb = (RadioButton) holder.optionsGroup.getChildAt(i);
                // If several children were checked, the last one would win; with none checked,
                // subId stays null and the else branch disables subtitles.
                if (rb.isChecked()) subId = (String) rb.getTag();
            }
            if (!StringUtils.isBlankOrInvalid(subId) && !subId.equals("off")) {
                draftSettings.enabled = true;
                // If no track has the checked id, selectedSubtitle keeps the draft's earlier value
                // while enabled is set to true.
                for (int i = 0; i < subtitles.size(); i++) {
                    if (subtitles.get(i).getSubtitleId().equals(subId)) {
                        draftSettings.selectedSubtitle = subtitles.get(i);
                        break;
                    }
                }
            } else {
                draftSettings.enabled = false;
                draftSettings.selectedSubtitle = null;
            }
        }
        // A fresh copy, so later draft edits do not change the committed settings.
        settings = new SubtitleSettings(draftSettings);
        saveSettings();
        // Player and source use the same condition as applyCaptionStyle, so a disabled state
        // detaches the captions from the video as well as hiding them.
        captionsView.setPlayer(settings.enabled && settings.selectedSubtitle != null ? videoView : null);
        captionsView.setCaptionsSource(settings.enabled && settings.selectedSubtitle != null ? Uri.parse(settings.selectedSubtitle.getDownloadLink()) : null,
                settings.enabled && settings.selectedSubtitle != null ? VideoderUtils.serializeHeaders(settings.selectedSubtitle.getHeaders()) : null,
                VideoderUtils.getSubtitleMimeType(settings.enabled && settings.selectedSubtitle != null ? settings.selectedSubtitle.getExtension() : null));
        applyCaptionStyle();
    }

    // Maps seek bar progress 0..100 to a text scale of 0.7..2.2
    private float progressToScale(int progress) {
        // Example: progress 40 gives 0.4 × 1.5 + 0.7 = 1.3, the default scale.
        return progress / 100.0f * 1.5f + 0.7f;
    }

    private int scaleToProgress(float scale) {
        // Inverse of progressToScale, truncated toward zero by the cast; scales below 0.7 or above
        // 2.2 give values outside 0..100, which are passed to setProgress unchanged.
        return (int) ((scale - 0.7f) * 100.0f / 1.5f);
    }

    /**
     * Looks up the dialog's views by id once, from the layout that showDialog sets as the dialog's
     * custom view.
     */
    private static final class PreviewViewHolder {
        private TextView titleView;
        private RadioGroup optionsGroup;
        private View advancedOptions;
        private ImageView arrowIcon;
        private View advancedOptionsPanel;
        private SubtitleView subtitleView;
        private TextView sampleText;
        private SeekBar scaleSeekBar;
        private View textColorButton;
        private TextView textColorLabel;
        private CircleView textColorIndicator;
        private View backgroundColorButton;
        private TextView backgroundColorLabel;
        private CircleView backgroundColorIndicator;

        public PreviewViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.title);
            optionsGroup = itemView.findViewById(R.id.items_house);
            advancedOptions = itemView.findViewById(R.id.advanced_options);
            arrowIcon = itemView.findViewById(R.id.icon);
            advancedOptionsPanel = itemView.findViewById(R.id.advanced_options_house);
            subtitleView = itemView.findViewById(R.id.subtitle_view);
            sampleText = itemView.findViewById(R.id.text);
            scaleSeekBar = itemView.findViewById(R.id.scale_seekbar);
            textColorButton = itemView.findViewById(R.id.text_color_button);
            textColorLabel = itemView.findViewById(R.id.text_color_text);
            textColorIndicator = itemView.findViewById(R.id.text_color_indic);
            backgroundColorButton = itemView.findViewById(R.id.background_color_button);
            backgroundColorLabel = itemView.findViewById(R.id.background_color_text);
            backgroundColorIndicator = itemView.findViewById(R.id.background_color_indic);
        }
    }

    /**
     * Plain value holder for one set of caption choices; the no-argument constructor leaves every
     * field at its Java default.
     */
    private static class SubtitleSettings {
        private boolean enabled;
        private int textColor;
        private int backgroundColor;
        private float textScale;
        private Subtitle selectedSubtitle;

        public SubtitleSettings() {

        }

        /**
         * Copies each field; the Subtitle reference is shared, not cloned.
         */
        public SubtitleSettings(SubtitleSettings other) {
            this.textScale = other.textScale;
            this.textColor = other.textColor;
            this.backgroundColor = other.backgroundColor;
            this.selectedSubtitle = other.selectedSubtitle;
            this.enabled = other.enabled;
        }
    }
}
