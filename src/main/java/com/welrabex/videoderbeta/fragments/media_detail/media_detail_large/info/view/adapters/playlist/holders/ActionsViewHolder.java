/*
 * Header row of the playlist section, with a download button and a share button tinted for the
 * current theme and forwarding taps to an ActionListener.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

public class ActionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView downloadButton, shareButton;
    private ActionListener listener;

    /**
     * Both buttons use this holder as their click listener, and onClick tells them apart by view
     * id.
     */
    public ActionsViewHolder(View itemView, ActionListener listener, ThemeSettings theme) {
        super(itemView);
        this.listener = listener;
        downloadButton = (ImageView) itemView.findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        shareButton = (ImageView) itemView.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        applyTheme(theme);
    }

    /**
     * The icon tint is the secondary text colour, requested with the light flag set to the inverse
     * of isDark; the rounded state drawables also pick their colour from isDark.
     */
    private void applyTheme(ThemeSettings themeSettings) {
        int color = MaterialValueHelper.getSecondaryTextColor(itemView.getContext(), !themeSettings.isDark);
        TintHelper.setTint(downloadButton, color);
        TintHelper.setTint(shareButton, color);
        VideoderUtils.applyRoundedStateDrawable(downloadButton, 0, 0,
                themeSettings.isDark ? 0x33ffffff : 0x22000000, true);
        VideoderUtils.applyRoundedStateDrawable(shareButton, 0, 0,
                themeSettings.isDark ? 0x33ffffff : 0x22000000, true);

    }

    @Override
    public void onClick(View view) {
        // With a null listener both buttons do nothing when tapped, without failing.
        switch (view.getId()) {
            case R.id.download:
                if (listener != null)
                    listener.onDownloadClick();
                break;
            case R.id.share:
                if (listener != null)
                    listener.onShareClick();
                break;
        }
    }

    /**
     * Receives one call per tap on the matching header button.
     */
    public interface ActionListener {
        void onDownloadClick();

        void onShareClick();
    }


}
