/*
 * Shows a sectioned list of sites in a RecyclerView. Item counts, view types and items all come
 * from a SavedSitesList model, and checkbox changes and row clicks are forwarded to a
 * SavedSitesPresenter. View type 0 is a header, 1 a site row with name, URL, description, icon,
 * coloured circle, checkbox and tag, 2 a message with a button, and 3 a static message. The
 * adapter stores no items itself, so the model must already hold the current state whenever
 * RecyclerView asks for a count, type or bind. Whether the theme is dark is read once, at
 * construction.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.SavedSitesPresenter;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data.SavedSitesList;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.ui.customviews.CircleView;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.TintHelper;

/**
 * Only the RecyclerView methods drive what is shown; the FeedAdapter methods below return zero or
 * null, or do nothing.
 */
public class SiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedAdapter {
    private SavedSitesList model;
    private SavedSitesPresenter listener;
    private Context context;
    /**
     * Captured in the constructor and used by every holder built later, for checkbox tint and
     * circle fill, so a later theme change does not reach this adapter.
     */
    private boolean darkTheme = false;
    public SiteListAdapter(Context c, SavedSitesList l, SavedSitesPresenter listener) {
        this.listener = listener;
        this.model = l;
        context = c;
        darkTheme = ThemeStore.isDark(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from the model through getItemViewType; any value other than 0 to 3 falls
        // through to the null return below.
        switch (viewType) {
            case 0: // section header
                View header = LayoutInflater.from(context).inflate(R.layout.item_section_header, parent, false);
                return new HeaderViewHolder(header);
            case 1: // site
                View siteView = LayoutInflater.from(context).inflate(R.layout.item_bookmark_site, parent, false);
                return new SiteViewHolder(siteView);
            case 2: // restricted mode message
                View restrictedView = LayoutInflater.from(context).inflate(R.layout.item_manage_sites_restricted_mode_message, parent, false);
                return new RestrictedModeViewHolder(restrictedView);
            case 3: // restricted mode turned on message
                View restrictedTurnedOnView = LayoutInflater.from(context).inflate(R.layout.item_manage_sites_restricted_mode_on_message, parent, false);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; this
                // row needs no binding.
                return new RecyclerView.ViewHolder(restrictedTurnedOnView) {};
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The switch uses the item's own type, and the casts below rely on it matching the view
        // type the model reported for the same position; types 2 and 3 fall through unbound.
        SavedSitesList.SiteItem item = model.getItem(position);

        switch (item.getType()) {
            case 1:
                SiteViewHolder siteViewHolder = (SiteViewHolder) holder;
                // The item's bookmarked flag becomes bindSite's isNew argument, which only
                // controls whether the tag view is shown.
                siteViewHolder.bindSite(item.getSite(), item.isChecked(), item.isBookmarked());
                break;

            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.bindHeader(item.getLabel());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return model.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return model.getItemViewType(position);
    }

    @Override public int getItemCount2() {
        return 0;
    }

    @Override public void scrollToPosition(int position) {

    }

    @Override public int getVisibleItemCount() {
        return 0;
    }

    @Override public View getViewAt(int position) {
        return null;
    }

    @Override public int getFirstVisiblePosition() {
        return 0;
    }

    @Override public int getLastVisiblePosition() {
        return 0;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView)itemView.findViewById(R.id.header_text);
        }

        /**
         * A null label leaves whatever text the recycled header already shows.
         */
        void bindHeader(String label){
            if(label != null){
                headerText.setText(label);
            }
        }
    }

    private class RestrictedModeViewHolder extends RecyclerView.ViewHolder {

        public RestrictedModeViewHolder(View v){
            super(v);
            // The button is wired once per holder, not per bind, since this row carries no
            // per-item data.
            v.findViewById(R.id.turn_on).setOnClickListener(view -> onTurnOnClicked(view));
        }

        private void onTurnOnClicked(View v){
            // Launches a view intent for a fixed settings URI, using the adapter's context.
            VideoderUtils.launchViewIntent("videoder://settings?preference_id=9&animate=true", context);
        }
    }

    private class SiteViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private TextView urlView;
        private TextView descriptionView;
        private CheckBox checkBox;
        private SimpleDraweeView iconView;
        private View newTagView;

        /**
         * Reads the position when the event fires rather than at bind time, so it follows moves;
         * the presenter receives the checkbox itself along with the checked state.
         */
        private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                listener.onCheckedChanged(checkBox, checked, getAdapterPosition());
            }
        };

        public SiteViewHolder(View itemView) {
            super(itemView);
            // The theme accent colour is used both for the URL text and for the checkbox tint.
            int textColor = ThemeStore.accentColor(itemView.getContext());
            nameView = (TextView)itemView.findViewById(R.id.site_name);
            urlView = (TextView)itemView.findViewById(R.id.site_url);
            urlView.setTextColor(textColor);
            descriptionView = (TextView)itemView.findViewById(R.id.site_description);
            checkBox = (CheckBox)itemView.findViewById(R.id.bookmark_checkbox);
            TintHelper.setTint(checkBox, textColor, darkTheme);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            newTagView = itemView.findViewById(R.id.new_tag);
        }

        void bindSite(SiteConfig site, boolean isChecked, boolean isNew){

            // For each text field, a null value leaves the view's current text unchanged.
            if(site.getDisplayName() != null){
                nameView.setText(site.getDisplayName());
            }

            if(site.getSiteUrl() != null){
                urlView.setText(site.getSiteUrl());
            }

            if(site.getSiteDescription() != null){
                descriptionView.setText(site.getSiteDescription());
            }

            if(site.getIconUrl() != null){
                iconView.setImageURI(site.getIconUrl());
            } else {
                // Clears any icon left from a recycled row; the cast selects the Uri overload,
                // because a bare null would be ambiguous with the String overload.
                iconView.setImageURI((Uri) null);
            }

            // An empty or missing colour clears the fill to transparent. A non-empty value must
            // parse with Color.parseColor, which throws IllegalArgumentException otherwise. Dark
            // theme always uses 0xff212121; light theme passes the site colour and 0.885F to
            // blendWithWhite.
            if(!TextUtils.isEmpty(site.getPrimaryIconColor())) {
                CircleView cv = (CircleView) itemView.findViewById(R.id.circle_view);
                cv.setFillColor(darkTheme ? 0xff212121 : VideoderUtils.blendWithWhite(Color.parseColor(site.getPrimaryIconColor()), 0.885F));
            } else {
                ((CircleView) itemView.findViewById(R.id.circle_view)).setFillColor(darkTheme ? 0xff212121 : Color.TRANSPARENT);
            }

            itemView.setOnClickListener(view -> onSiteClicked(view));

            // The listener is removed before setChecked so that binding does not report a change
            // to the presenter, then reattached so later toggles do.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isChecked);
            checkBox.setClickable(false);// clicks are handled by the item view
            checkBox.setOnCheckedChangeListener(checkedListener);

            // The flag is set both ways on every bind, because holders are recycled between rows.
            if(isNew){
                newTagView.setVisibility(View.VISIBLE);
            } else {
                newTagView.setVisibility(View.GONE);
            }

        }

        private void onSiteClicked(View v){
            // getAdapterPosition returns -1 when the holder is not tied to a position, for example
            // during a removal, so the range check keeps getItem inside the model's bounds.
            int position = getAdapterPosition();
            if(position < 0 || position >= model.getItemCount()){
                return;
            }
            listener.onSiteChecked(checkBox, model.getItem(getAdapterPosition()).getSite());
        }
    }
}
