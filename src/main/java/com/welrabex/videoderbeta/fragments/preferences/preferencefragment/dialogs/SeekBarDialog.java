/*
 * Shows a dialog with a discrete slider from 1 to a caller-given maximum, a live value label and
 * an optional recommendation line. A Config, assembled through its Builder, carries the texts, the
 * initial value, the maximum and a Listener. The Listener's format turns each slider value into
 * the label text, and onSelected receives a value only when the positive button is pressed; other
 * dismissals report nothing.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class SeekBarDialog {
    // Methods
    public void show(final Config config) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(config.context);
        builder = builder.customView(R.layout.dialog_seekbar, false);
        if (!StringUtils.isBlankOrInvalid(config.title)) builder.title(config.title);
        if (!StringUtils.isBlankOrInvalid(config.positiveText)) builder.positiveText(config.positiveText);
        if (!StringUtils.isBlankOrInvalid(config.negativeText)) builder.negativeText(config.negativeText);
        // Reads the progress from the slider at click time instead of tracking it, so the value
        // passed on is what the slider shows at that moment; a failure here is printed and the
        // selection is dropped.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                try {
                    int value = ((DiscreteSeekBar) materialDialog.findViewById(R.id.seekbar)).getProgress();
                    config.listener.onSelected(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Built rather than shown, so the custom views can be looked up and set up before the
        // dialog appears at the end of the method.
        MaterialDialog dialog = builder.build();
        final DiscreteSeekBar seekBar = (DiscreteSeekBar) dialog.findViewById(R.id.seekbar);
        final TextView textView = (TextView) dialog.findViewById(R.id.text_view);
        TextView recommendedTextView = (TextView) dialog.findViewById(R.id.recommended_text_view);
        if (StringUtils.isBlankOrInvalid(config.recommendedText)) {
            recommendedTextView.setVisibility(View.GONE);
        } else {
            recommendedTextView.setVisibility(View.VISIBLE);
            recommendedTextView.setText(config.recommendedText);
        }
        seekBar.setMin(1);
        seekBar.setMax(config.max);
        // Set directly because the change listener is attached only after setProgress, so the
        // initial value would not reach the label through it.
        textView.setText(config.listener.format(config.initialValue));
        seekBar.setProgress(config.initialValue);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar slider, int progress, boolean fromUser) {
                textView.setText(config.listener.format(progress));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar slider) {}

            // Sets the label again from the final progress when a drag ends, so it matches the
            // value the positive button will read.
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar slider) {
                textView.setText(config.listener.format(slider.getProgress()));
            }
        });
        int accentColor = ThemeStore.accentColor(config.context);
        // isBrightAccent is true when the accent is not light, so the marker text gets
        // getPrimaryTextColor with the accent's lightness as its second argument.
        boolean isBrightAccent = !ColorUtil.isColorLight(accentColor);
        seekBar.setScrubberColor(accentColor);
        seekBar.setThumbColor(accentColor, accentColor);
        // A faint track, white on dark themes and black on light ones, each at alpha 0x11 out of
        // 0xFF (about 7 percent).
        seekBar.setTrackColor(ThemeStore.isDark(config.context)?
                0x11FFFFFF: 0x11000000);
        seekBar.getPopupIndicator().getPopupView().getMarker()
                .getTextView().setTextColor(MaterialValueHelper.getPrimaryTextColor(config.context, !isBrightAccent));
        dialog.show();
    }


    // Inner Classes
    public interface Listener {
        void onSelected(int value);
        String format(int value);
    }

    public static class Config {
        // Fields
        private Listener listener;
        private Context context;
        private String title, positiveText, negativeText, recommendedText;
        private int initialValue, max;


        /**
         * build returns the same Config every time, so setters called after build also change
         * configs already handed out.
         */
        public static class Builder {
            // Fields
            private Config config;


            // Constructors
            public Builder(@NonNull Listener listener, @NonNull Context context, int initialValue,
                           int max) {
                this.config = new Config();
                config.listener = listener;
                config.context = context;
                config.initialValue = initialValue;
                config.max = max;
            }


            // Methods
            public Builder setTitle(String title) {
                config.title = title;
                return this;
            }

            public Builder setRecommendedText(String recommendedText) {
                config.recommendedText = recommendedText;
                return this;
            }

            public Builder setPositiveText(String positiveText) {
                config.positiveText = positiveText;
                return this;
            }

            public Builder setNegativeText(String negativeText) {
                config.negativeText = negativeText;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }
}
