/*
 * Shows a row of service option buttons inside one RecyclerView item. bindOptions empties the
 * container and builds one AnyFeedOptionButton per option, labelled according to the option's
 * type, and gives each button a listener that reports the option and its list index to the
 * OptionListener passed at construction. Buttons are rebuilt on every bind, so a recycled holder
 * never shows buttons from an earlier bind.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.options;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ui.customviews.AnyFeedOptionButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTToggleButtonServiceOption;

import java.util.List;

public class OptionsViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout optionsContainer;
    private OptionListener listener;

    public OptionsViewHolder(View itemView, ThemeSettings themeSettings,
                             OptionListener listener) {
        super(itemView);
        this.listener = listener;
        // The container must exist in the item layout under this id; every option button is added
        // to it.
        optionsContainer = (LinearLayout) itemView.findViewById(R.id.house);
        bindCallback(themeSettings);
    }

    public void bindOptions(List<YTServiceOption> options) {
        // Cleared before the empty check, so binding a null or empty list leaves an empty row
        // rather than stale buttons.
        optionsContainer.removeAllViews();

        if (VideoderUtils.isNullOrEmpty(options)) {
            return;
        }

        for (int i = 0; i < options.size(); i++) {
            YTServiceOption option = options.get(i);
            AnyFeedOptionButton feedOptionButton = new AnyFeedOptionButton(itemView.getContext());
            feedOptionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Buttons fill the row's height, size to their text and sit 7dp apart through the
            // right margin only.
            layoutParams.rightMargin = AppUtils.dpToPx(7);
            feedOptionButton.setLayoutParams(layoutParams);
            // The index i is captured here, so a click reports the option's position in this exact
            // list.
            feedOptionButton.setOnClickListener(new OptionClickListener(option, i));
            // 1: plain button, 2: toggle button
            switch (option.getType()) {
                case 1:
                    feedOptionButton.setText(option.getButtonServiceOption().getTitle());
                    break;
                // A toggle shows its toggled title or its default title according to its current
                // state; types other than 1 and 2 get a button with no text.
                case 2:
                    YTToggleButtonServiceOption toggleBtnOption = option.getToggleButtonServiceOption();
                    feedOptionButton.setText(toggleBtnOption.isToggled() ?
                            toggleBtnOption.getToggledTitle() : toggleBtnOption.getDefaultTitle());
                    break;
            }
            optionsContainer.addView(feedOptionButton);
        }
    }

    private void bindCallback(ThemeSettings themeSettings) {

    }

    /**
     * Holds the option and index from one bind; each rebind creates fresh listeners, so a click
     * never reports an older list.
     */
    private class OptionClickListener implements View.OnClickListener {

        private YTServiceOption option;
        private int position;

        public OptionClickListener(YTServiceOption option, int position) {
            this.option = option;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener supplied, clicks are silently ignored.
            if (listener != null) {
                listener.onOptionClick(position, option);
            }
        }
    }

    public interface OptionListener {
        void onOptionClick(int position, YTServiceOption option);
    }
}
