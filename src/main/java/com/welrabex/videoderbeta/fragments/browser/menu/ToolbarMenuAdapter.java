/*
 * Lists the browser toolbar menu options as rows and adds one extra last row that toggles ad
 * blocking. getView binds the option rows from the options list and sends their clicks to
 * ToolbarMenuListener.onOptionSelected. The last position goes to bindAdsRow instead. That row
 * shows a spinner until AdHostsManager reports loaded or forceShowToggle is set, and then shows a
 * checkbox seeded from BrowserSettings. Changes to the checkbox reach onAdBlockToggled and
 * EventTracker. Row views are recycled and cache their child views in a ToolbarItemHolder stored
 * as the view tag.
 */
package com.welrabex.videoderbeta.fragments.browser.menu;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrabex.videoderbeta.MaxWidthAdapter;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.fragments.browser.utils.AdHostsManager;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserSettings;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.TintHelper;

import java.util.ArrayList;

public class ToolbarMenuAdapter extends MaxWidthAdapter<String> {
    private ToolbarMenuListener listener;
    /**
     * When true, the ads row shows its checkbox even before the ad host list has loaded. It is
     * read in bindAdsRow, so a change appears the next time that row is bound.
     */
    boolean forceShowToggle;

    public interface ToolbarMenuListener {
        void onOptionSelected(String option);

        void onAdBlockToggled(boolean enabled);
    }

    private ArrayList<String> options;

    public ToolbarMenuAdapter(Context context, ArrayList<String> options, ToolbarMenuListener listener) {
        super(context, R.layout.item_toolbar_menu);
        this.listener = listener;
        this.options = options;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_toolbar_menu, parent, false);
        }
        // A recycled view without a tag gets its holder here, so the lookups and tinting in
        // ToolbarItemHolder run once per view.
        if (convertView.getTag() == null) {
            convertView.setTag(new ToolbarItemHolder(convertView));
        }
        ToolbarItemHolder holder = (ToolbarItemHolder) convertView.getTag();
        // With three options getCount returns 4, so positions 0 to 2 are options and position 3 is
        // the ads row.
        if (position == getCount() - 1) {
            bindAdsRow(holder);
        } else {
            // A recycled view may previously have been the ads row, so the visibilities are reset
            // to the plain option layout.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            ((TextView) convertView.findViewById(R.id.option_name)).setText(options.get(position));
            // This finds the same view the holder keeps as itemView, so it replaces any click
            // listener left there by the ads row.
            convertView.findViewById(R.id.option_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionSelected(options.get(position));
                }
            });
        }
        return convertView;
    }

    private void bindAdsRow(ToolbarItemHolder holder) {
        holder.itemView.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(getContext().getString(R.string.block_web_ads));
        // Clearing the listener first keeps setChecked from firing onAdsToggled while the stored
        // setting is only being displayed.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(BrowserSettings.getInstance().isAdBlockerEnabled());
        if (AdHostsManager.getInstance().isLoaded() || forceShowToggle) {
            holder.progressBar.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> onAdsRowClick(holder, v));
        // Attached last, so only changes made after binding report a toggle.
        holder.checkBox.setOnCheckedChangeListener(this::onAdsToggled);
    }

    private static void onAdsRowClick(ToolbarItemHolder holder, View view) {
        // A tap on the row toggles the checkbox only once the checkbox is shown; while the spinner
        // is visible the tap does nothing.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.performClick();
        }
    }

    private void onAdsToggled(CompoundButton button, boolean checked) {
        listener.onAdBlockToggled(checked);
        EventTracker.trackBrowserAdBlock(checked);
    }

    // the extra last row holds the ad-block toggle
    @Override
    public int getCount() {
        return options.size() + 1;
    }

    public void setForceShowToggle(boolean forceShowToggle) {
        this.forceShowToggle = forceShowToggle;
    }

    class ToolbarItemHolder {
        private View itemView;
        private ProgressBar progressBar;
        private TextView nameView;
        private AppCompatCheckBox checkBox;

        /**
         * Tints the checkbox and the spinner with the theme accent once, when the holder is
         * created.
         */
        ToolbarItemHolder(View itemView) {
            this.itemView = itemView.findViewById(R.id.option_item);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.option_progress_bar);
            this.nameView = (TextView) itemView.findViewById(R.id.option_name);
            this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.option_checkbox);
            int accent = ThemeStore.accentColor(itemView.getContext());
            TintHelper.setTint(checkBox, accent, ThemeStore.isDark(itemView.getContext()));
            TintHelper.setTint(progressBar, accent);
        }

    }
}
