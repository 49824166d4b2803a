/*
 * Draws one filter option as a chip. Selected options are accent-coloured and bold, disabled ones
 * are dimmed, and the remove icon shows only for removable options. A tap on the chip passes the
 * bound FilterOption to FilterCrumbListener.
 */
package com.welrabex.videoderbeta.fragments.search.filter.holder;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;

public class FilterCrumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView removeButton;
    private TextView title;
    private FilterCrumbListener listener;
    private FilterOption item;
    private ThemeSettings themeConfig;
    private int textColor, dimmedTextColor;

    public FilterCrumbViewHolder(View itemView, ThemeSettings themeConfig, FilterCrumbListener listener) {
        super(itemView);

        this.listener = listener;
        this.themeConfig = themeConfig;

        title = (TextView) itemView.findViewById(R.id.title);
        removeButton = (ImageView) itemView.findViewById(R.id.remove);

        applyTheme();

    }

    private void applyTheme() {

        TintHelper.setTint(removeButton, themeConfig.accentColor);
        // The colours are resolved once per holder; the dimmed colour is the secondary text colour
        // at 12% alpha.
        textColor = ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary);
        dimmedTextColor = ColorUtil.adjustAlpha(textColor, 0.12f);

    }

    public void bind(FilterOption item) {

        this.item = item;
        title.setText(item.getName());

        if(item.isSelected()) {

            title.setTextColor(themeConfig.accentColor);
            title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        } else {

            title.setTextColor(textColor);
            title.setTypeface(Typeface.DEFAULT);

        }

        // The click listener is attached only when the option has non-blank application info and
        // is detached otherwise, so a recycled holder keeps no click target from an earlier
        // option.
        if(!StringUtils.isBlankOrInvalid(item.getApplicationInfo())) {
            itemView.setOnClickListener(this);
        } else {
            itemView.setOnClickListener(null);
        }

        if(item.isRemovable()) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        // Runs after the selection styling, so a disabled option is dimmed even when it is
        // selected, though it keeps the bold typeface.
        if(!item.isEnabled()) {
            title.setTextColor(dimmedTextColor);
        }

    }

    @Override
    public void onClick(View view) {

        // item is the option from the latest bind, so the listener gets the option currently
        // shown.
        if(view.equals(itemView)) {
            listener.onCrumbRemoved(item);
        }

    }

    public interface FilterCrumbListener {

        void onCrumbRemoved(FilterOption option);

    }

}
