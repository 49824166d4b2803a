/*
 * Shows a playlist's header: title, creator, view and video counts, plus play, download and share
 * buttons. The constructor looks up every view once, routes all three button clicks to onClick,
 * and tints the buttons from the theme. bind then rewrites text and visibility for each MediaList,
 * hiding most of the header for a watch-later list. Button taps are passed to the
 * HeaderActionListener, which may be null.
 */
package com.welrabex.videoderbeta.fragments.playlist.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.MediaList;

import java.text.NumberFormat;

public class MediaListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Created with the default locale, so counts are grouped as that locale does; for example,
     * 1234 may show as 1,234.
     */
    private HeaderActionListener actionListener;
    private NumberFormat numberFormat;

    private TextView titleView;
    private TextView subTitleView;
    private TextView videosCountView;
    private TextView viewsCountView;
    private ImageView shareButton;
    private View shareBackground;

    public MediaListHeaderViewHolder(View itemView, ThemeSettings settings, HeaderActionListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
        numberFormat = NumberFormat.getInstance();
        titleView = itemView.findViewById(R.id.title);
        subTitleView = itemView.findViewById(R.id.sub_title);
        videosCountView = itemView.findViewById(R.id.videos_count);
        viewsCountView = itemView.findViewById(R.id.views_count);
        shareButton = itemView.findViewById(R.id.share);
        shareBackground = itemView.findViewById(R.id.share_bg);
        itemView.findViewById(R.id.play).setOnClickListener(this);
        itemView.findViewById(R.id.download).setOnClickListener(this);
        shareButton.setOnClickListener(this);
        applyTheme(settings);
    }

    private void applyTheme(ThemeSettings settings) {
        ((ImageView) itemView.findViewById(R.id.play_bg)).setImageDrawable(new ColorDrawable(settings.accentColor));
        // The play icon tint is black or white, chosen by ColorUtil.isColorLight for the accent color.
        TintHelper.setTint((ImageView) itemView.findViewById(R.id.play), ColorUtil.isColorLight(settings.accentColor) ? Color.BLACK : Color.WHITE);
        // Share and download icons are dark grey on a light elevated divider background and
        // near-white on a dark one, so they stay readable in both themes.
        int color = ColorUtil.isColorLight(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2)) ? 0xff515151 : 0xfffbfbfb;
        TintHelper.setTint(shareButton, color);
        TintHelper.setTint((ImageView) itemView.findViewById(R.id.download), color);
    }

    public void bind(MediaList model) {
        boolean isWatchLater = model.isWatchLater();
        // Share views are made INVISIBLE rather than GONE, so the header keeps its layout width,
        // and clicks are disabled too. Title, subtitle and view texts are not updated in this
        // branch, so a recycled holder may keep old text while hidden.
        if (isWatchLater) {
            titleView.setVisibility(View.GONE);
            subTitleView.setVisibility(View.GONE);
            viewsCountView.setVisibility(View.GONE);
            shareButton.setVisibility(View.INVISIBLE);
            shareBackground.setVisibility(View.INVISIBLE);
            shareButton.setClickable(false);
        } else {
            // Mixes and empty lists show no counts. Otherwise both counts are made visible here,
            // and the later visibility line may still hide the video count.
            if (model.isYoutubeMix() || model.getMediaCount() == 0) {
                videosCountView.setVisibility(View.GONE);
                viewsCountView.setVisibility(View.GONE);
            } else {
                videosCountView.setVisibility(View.VISIBLE);
                viewsCountView.setVisibility(View.VISIBLE);
            }
            titleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            shareBackground.setVisibility(View.VISIBLE);
            shareButton.setClickable(true);

            titleView.setText(model.getTitle());
            subTitleView.setText(model.getCreatorName());
            // A usable view-count string from the model is shown as is. Otherwise the numeric
            // count is formatted and the localized views word is appended; for example, 0 gives
            // "-- views" and 1500 gives "1,500 views" in an English locale.
            String viewCount = AppUtils.StringUtils.isBlankOrInvalid(new String[]{model.getViewCountString()}) ?
                    ((model.getViewCount() == 0 ? "--" : numberFormat.format(model.getViewCount())) + " " + itemView.getContext().getResources().getString(R.string.views)) : model.getViewCountString();
            viewsCountView.setText(viewCount);
        }
        // Counts of 0 and 1 both take the singular word, so an empty list would read "0 video"
        // before the last step hides it.
        videosCountView.setText(numberFormat.format(model.getMediaCount()) + " " +
                itemView.getContext().getResources().getString(model.getMediaCount() <= 1 ? R.string.video : R.string.videos));

        // This runs last, so it decides the final visibility of the videos count: hidden for
        // mixes and empty lists (outside watch later) or when the text is blank.
        videosCountView.setVisibility((!isWatchLater && (model.isYoutubeMix() || model.getMediaCount() == 0)) || AppUtils.StringUtils.isBlankOrInvalid(new String[]{String.valueOf(videosCountView.getText())}) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; these three ids are the only views given this
        // listener in the constructor.
        switch (v.getId()) {
            case R.id.play:
                if (actionListener != null)
                    actionListener.onPlayClick();
                break;
            case R.id.share:
                if (actionListener != null)
                    actionListener.onShareClick();
                break;
            case R.id.download:
                if (actionListener != null)
                    actionListener.onDownloadClick();
                break;
        }
    }

    public interface HeaderActionListener {
        void onPlayClick();

        void onDownloadClick();

        void onShareClick();
    }
}
