/*
 * Renders one search-filter row: the group's title plus a horizontal strip of removable "crumb"
 * views, one per applied option. bind fills the row from a FilterGroup and rebuilds the crumbs on
 * every call, because RecyclerView reuses holders for different groups. Clicks reach the shared
 * FilterListener in two ways: a tap on the title calls onFilterClicked, and a tap on a crumb calls
 * onCrumbRemoved with the option that crumb was built from. When the listener is null, both kinds
 * of click do nothing.
 */
package com.welrabex.videoderbeta.fragments.search.artist;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.model.FilterGroup;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;

import java.util.List;

public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView filterView;
    private LinearLayout crumbContainer;
    private ThemeSettings theme;
    private FilterListener listener;

    public FilterViewHolder(View itemView, FilterListener listener, ThemeSettings theme) {
        super(itemView);
        this.theme = theme;
        filterView = itemView.findViewById(R.id.filter);
        crumbContainer = itemView.findViewById(R.id.crumbs_house);
        filterView.setOnClickListener(this);

        this.listener = listener;
    }

    public void bind(FilterGroup group) {
        filterView.setText(group.getTitle());

        // The holder is recycled, so crumbs from the previous bind are removed first; without
        // this, rebinding would keep adding crumbs to the old ones.
        crumbContainer.removeAllViews();
        List<FilterOption> filters = group.getFilters();
        if (!VideoderUtils.isNullOrEmpty(filters)) {

            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (FilterOption option : filters) {
                // Options whose getApplicationInfo value fails the blank-or-invalid check get no
                // crumb at all.
                if (AppUtils.StringUtils.isBlankOrInvalid(option.getApplicationInfo()))
                    continue;

                // Inflated with attachToRoot false, so layout params resolve against the container
                // while the view is still added explicitly further down.
                View view = inflater.inflate(R.layout.item_search_filter_dialog_crumb, crumbContainer, false);
                TextView crumbTitle = view.findViewById(R.id.title);
                crumbTitle.setText(option.getName());


                ImageView removeIcon = view.findViewById(R.id.remove);
                // A dark theme uses white and a light theme uses black, and the same colour goes
                // to the crumb text and to the remove icon's tint.
                int color = theme.isDark ? Color.WHITE : Color.BLACK;
                crumbTitle.setTextColor(color);
                crumbTitle.setTypeface(null, Typeface.BOLD);
                TintHelper.setTint(removeIcon, color);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 1dp right margin, converted to pixels, spaces adjacent crumbs.
                params.rightMargin = AppUtils.dpToPx(1F);

                view.setLayoutParams(params);
                // Each crumb gets its own listener that holds its option, so the removal callback
                // knows which filter was tapped.
                view.setOnClickListener(new FilterCrumbClickListener(option));
                crumbContainer.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title view is registered with this handler; the id check keeps other views from
        // triggering onFilterClicked.
        if (v.getId() == R.id.filter && listener != null) {
            listener.onFilterClicked();
        }
    }

    /**
     * Non-static inner class, so it reads the holder's listener field when the click happens
     * rather than when the crumb is built.
     */
    private class FilterCrumbClickListener implements View.OnClickListener {

        private FilterOption filter;

        public FilterCrumbClickListener(FilterOption filter) {
            this.filter = filter;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCrumbRemoved(filter);
            }
        }
    }

    /**
     * Callbacks for the filter row: one for removing a single applied option and one for opening
     * the filter UI from the title.
     */
    public interface FilterListener {
        void onCrumbRemoved(FilterOption option);
        void onFilterClicked();
    }
}
