/*
 * Shows one menu row with a title, an optional subtitle and an icon over a tinted background, and
 * reports taps on the whole row as an adapter position to an OnItemClickListener. Tints are fixed
 * once at construction from the theme's dark flag, while text and icon visibility are reset on
 * every bind.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.SettingsItem;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView title;
    private TextView subTitle;
    private ImageView icon;

    private ImageView iconBg;

    private OnItemClickListener listener;

    public ItemViewHolder(View itemView, ThemeSettings themeSettings,
                          OnItemClickListener listener) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        iconBg = (ImageView) itemView.findViewById(R.id.icon_bg);

        this.listener = listener;
        itemView.setOnClickListener(this);

        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        // One of two fixed tints is chosen per mode here, in the constructor only, so a theme
        // change takes effect only in newly created holders.
        TintHelper.setTint(iconBg, themeSettings.isDark ? 0xFF262626 : 0xFFEFEFEF);
        TintHelper.setTint(icon, themeSettings.isDark ? 0xFFFFFFFF : 0xFF000000);
    }

    public void bind(SettingsItem item) {
        setTextOrHide(title, item.getTitle());
        setTextOrHide(subTitle, item.getSubtitle());

        // -99 marks an item without an icon
        if (item.getIcon() != -99) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.getIcon());
        } else {
            icon.setVisibility(View.GONE);
        }

        // The background follows the icon, so a row without an icon shows neither.
        iconBg.setVisibility(icon.getVisibility());
    }

    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(AppUtils.StringUtils.isBlankOrInvalid(text) ? View.GONE :
                View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // getAdapterPosition returns NO_POSITION, which is -1, while the holder is being removed
        // or its layout is pending, so such taps are dropped.
        if (v.equals(itemView) && listener != null && getAdapterPosition() >= 0) {
            listener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Left edge of the title in pixels relative to its parent; it is 0 until the row has been laid
     * out.
     */
    public int getTitleLeft() {
        return title.getLeft();
    }

    /**
     * Receives the adapter position, not an item; the presenter maps it back to a row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
