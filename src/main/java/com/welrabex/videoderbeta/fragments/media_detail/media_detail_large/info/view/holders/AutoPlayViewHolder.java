/*
 * Shows an auto play switch whose state reaches an optional listener when the user taps the row's
 * selector or flips the switch itself. Programmatic updates from bind detach the switch's change
 * listener first, so only user actions reach the listener, and each user action reports once.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.ToggleViewModel;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.kabouzeid.appthemehelper.util.TintHelper;

public class AutoPlayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat switchWidget;
    private AutoPlayViewHolder.AutoPlayListener listener;
    private View autoPlaySelector;

    public AutoPlayViewHolder(View itemView, ThemeSettings themeSettings, AutoPlayViewHolder.AutoPlayListener listener) {
        super(itemView);
        this.listener = listener;
        switchWidget = itemView.findViewById(R.id.switch_widget);
        autoPlaySelector = itemView.findViewById(R.id.auto_play_selector);
        autoPlaySelector.setOnClickListener(this);
        switchWidget.setOnCheckedChangeListener(this);
        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        TintHelper.setTint(switchWidget,themeSettings.accentColor,themeSettings.isDark);
    }


    /**
     * Shows the model's enabled flag on the switch. The change listener is removed during
     * setChecked, so binding a recycled row never fires onAutoPlayChanged.
     */
    public void bind(ToggleViewModel toggleViewModel) {
        // Update the switch without notifying the listener
        switchWidget.setOnCheckedChangeListener(null);
        switchWidget.setChecked(toggleViewModel.isEnabled());
        switchWidget.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_play_selector:
                // Detaching before toggle keeps onCheckedChanged from firing as well. The listener
                // then gets exactly one call, made below with the state after the toggle.
                switchWidget.setOnCheckedChangeListener(null);
                switchWidget.toggle();
                switchWidget.setOnCheckedChangeListener(this);
                if (listener != null)
                    listener.onAutoPlayChanged(switchWidget.isChecked());
                break;
        }
    }

    /**
     * Runs when the user flips the switch directly. With a null listener the change is only
     * visual.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null)
            listener.onAutoPlayChanged(isChecked);
    }

    public interface AutoPlayListener {
        void onAutoPlayChanged(boolean isEnabled);
    }

}
