/*
 * Shows a modal dialog for choosing a subtitle track, whether it is embedded or saved separately,
 * and whether to remember the choice. The constructor works on a separate options object rebuilt
 * from the caller's JSON form. show builds the dialog and fills it through populateOptions. The
 * positive button writes the chosen values back into that object, stores them through
 * AppPreferences and passes it to the Callback. The negative button only closes the dialog and
 * leaves the options unchanged.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.ThemeSettings;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Subtitle;

import org.json.JSONObject;

public class SubtitleOptionsDialog {
    /**
     * Working copy produced by copyOptions and edited by the OK handler, or null if that copy
     * failed.
     */
    private MediaSubtitleOptionViewModel options;
    private MaterialDialog dialog;
    private Callback callback;

    public SubtitleOptionsDialog(MediaSubtitleOptionViewModel options) {
        this.options = copyOptions(options);
    }

    /**
     * Serialises into a fresh JSONObject and parses it back into a new instance; any exception is
     * printed and null is returned.
     */
    private MediaSubtitleOptionViewModel copyOptions(MediaSubtitleOptionViewModel options) {
        try {
            JSONObject jsonObject = new JSONObject();
            options.toJson(jsonObject);
            return new MediaSubtitleOptionViewModel(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void show(Context context, Callback callback) {
        this.callback = callback;
        // Any dialog shown earlier by this instance is dismissed before a new one is built.
        dismiss();
        // The custom view is added without a wrapping scroll view, and no negative callback is
        // set, so the negative button just closes the dialog.
        dialog = new MaterialDialog.Builder(context).customView(R.layout.dialog_subtitle_download_options, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The controls are read when the button is pressed, so the result reflects
                        // whatever the user changed after populateOptions.
                        RadioGroup cap = (RadioGroup) dialog.findViewById(R.id.items_house);
                        RadioButton embed = (RadioButton) dialog.findViewById(R.id.embed);
                        CheckBox remember = (CheckBox) dialog.findViewById(R.id.remember);
                        // download mode: 1 embed, 2 separate
                        options.setDownloadMode(embed.isChecked() ? 1 : 2);
                        options.setRememberSelection(remember.isChecked());
                        // The checked radio's tag gives the subtitle id; if no radio is checked,
                        // id stays null.
                        String id = null;
                        for (int i = 0; i < cap.getChildCount(); i++) {
                            RadioButton rb = (RadioButton) cap.getChildAt(i);
                            if (rb.isChecked()) {
                                id = (String) rb.getTag();
                            }
                        }
                        // The blank check runs first, so a null id never reaches equals. A blank
                        // id or the "none" tag clears the selection; otherwise the subtitle with
                        // the same id is picked, e.g. tag "b" among ids a and b selects the second
                        // entry. If no id matches, the earlier selection is kept.
                        if (AppUtils.StringUtils.isBlankOrInvalid(new String[]{id}) || id.equals("none")) {
                            options.setSelectedSubtitle((Subtitle) null);
                        } else {
                            for (int i = 0; i < options.getSubtitles().size(); i++) {
                                if (options.getSubtitles().get(i).getSubtitleId().equals(id)) {
                                    options.setSelectedSubtitle(options.getSubtitles().get(i));
                                    break;
                                }
                            }
                        }
                        // The options and the remember flag are saved before the callback runs.
                        AppPreferences.setRememberSubtitleDownloadChoice(options.isRememberSelection(), options);
                        if (SubtitleOptionsDialog.this.callback != null)
                            SubtitleOptionsDialog.this.callback.onOptionsSelected(options);
                    }
                })
                .build();
        // Filled after build, when the custom view exists, and before show, so the dialog opens
        // with its final state.
        populateOptions(dialog.getCustomView());
        dialog.show();
    }

    private void populateOptions(View iView) {
        if (iView != null) {
            ThemeSettings theme = new ThemeSettings(iView.getContext());
            RadioGroup cap = (RadioGroup) iView.findViewById(R.id.items_house);
            RadioButton embed = (RadioButton) iView.findViewById(R.id.embed);
            RadioButton separate = (RadioButton) iView.findViewById(R.id.separate);
            CheckBox remember = (CheckBox) iView.findViewById(R.id.remember);
            applyRadioTheme(separate, theme);
            applyRadioTheme(embed, theme);
            TintHelper.setTint(remember, theme.accentColor, theme.isDark);
            int textColorSecondary = ATHUtil.resolveColor(iView.getContext(), android.R.attr.textColorSecondary);
            int margin = AppUtils.dpToPx(8.0F);
            // The group is rebuilt from scratch: "none" first, with no top margin and checked by
            // default, then one radio per subtitle with an 8 dp top margin, each tagged with its
            // id.
            cap.removeAllViews();
            addOption(cap, 0, "none", cap.getResources().getString(R.string.none), textColorSecondary, theme);
            ((RadioButton) cap.getChildAt(0)).setChecked(true);
            for (int i = 0; i < options.getSubtitles().size(); i++) {
                Subtitle subtitle = options.getSubtitles().get(i);
                addOption(cap, margin, subtitle.getSubtitleId(), subtitle.getLabel(), textColorSecondary, theme);
            }
            remember.setChecked(options.isRememberSelection());
            // Mode 1 checks embed; any other value, including 2, checks separate.
            if (options.getDownloadMode() == 1) {
                embed.setChecked(true);
            } else {
                separate.setChecked(true);
            }
            // The radio whose tag equals the selected id is checked. For example, with subtitles a
            // and b and b selected, the children are none, a, b and the third is checked. If no
            // tag matches, "none" stays checked.
            String selectedId = options.getSelectedSubtitle() != null ? options.getSelectedSubtitle().getSubtitleId() : "none";
            for (int i = 0; i < cap.getChildCount(); i++) {
                RadioButton rb = (RadioButton) cap.getChildAt(i);
                if (selectedId.equals(rb.getTag())) {
                    rb.setChecked(true);
                    break;
                }
            }
        }
    }

    private void addOption(RadioGroup cap, int margin, String subtitleId, String label, int textColor, ThemeSettings theme) {
        RadioButton rb = new RadioButton(cap.getContext());
        RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        rp.topMargin = margin;
        rb.setLayoutParams(rp);
        // The tag carries the subtitle id that the OK handler maps back to a Subtitle.
        rb.setTag(subtitleId);
        rb.setText(label);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        rb.setTextColor(textColor);
        cap.addView(rb, rp);
        applyRadioTheme(rb, theme);
    }

    private void applyRadioTheme(RadioButton button, ThemeSettings theme) {
        TintHelper.setTint(button, theme.accentColor, theme.isDark);
    }

    public void dismiss() {
        try {
            // Errors while dismissing are ignored, so this can be called when no dialog is showing.
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Called after the options are saved, with the working copy rather than the object given to
     * the constructor.
     */
    public interface Callback {
        void onOptionsSelected(MediaSubtitleOptionViewModel options);
    }
}
