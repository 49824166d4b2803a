/*
 * Shows an error row in the large media detail list and routes its three buttons to an
 * ErrorListener. bind picks which buttons appear from a LinkItemViewModel. Playlists get a retry
 * button, direct items get an action button labelled with the link, and the report link shows only
 * for selected items. Clicks are dispatched by view id together with the holder's adapter
 * position.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.ui.customviews.ReloadButton;
import com.welrabex.videoderbeta.ui.customviews.VideoderButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class ErrorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView messageView;
    private VideoderButton actionButton;
    private ReloadButton retryButton;
    private TextView reportView;

    private ErrorListener listener;

    public ErrorViewHolder(View view, ErrorListener errorListener, ThemeSettings themeSettings) {
        super(view);
        listener = errorListener;
        messageView = view.findViewById(R.id.text_view);
        actionButton = view.findViewById(R.id.custom_button);
        retryButton = view.findViewById(R.id.retry);
        reportView = view.findViewById(R.id.report_to_support);
        retryButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        reportView.setOnClickListener(this);
        applyTheme(themeSettings);
    }

    /**
     * The accent color goes to links inside the message and to the report text. The report view
     * also gets a rounded state background built from the dividerBackgroundElevation3 theme color,
     * a darker shade of that color and a 1dp value converted to pixels.
     */
    private void applyTheme(ThemeSettings themeSettings) {
        messageView.setLinkTextColor(themeSettings.accentColor);
        reportView.setTextColor(themeSettings.accentColor);
        int textColor = ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation3);
        VideoderUtils.applyRoundedStateDrawable(reportView, AppUtils.dpToPx(1.0F), textColor, ColorUtil.darkenColor(textColor), true);
    }

    public void bind(LinkItemViewModel viewModel) {
        messageView.setText(viewModel.getLabel());
        // Retry and action never show together: a playlist shows only retry, and otherwise retry
        // is hidden and the action button depends on isDirect.
        if (viewModel.isPlaylist()) {
            retryButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            if (viewModel.isDirect()) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(viewModel.getLink());
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
        // Report visibility is set on every bind, apart from the branches above, so a recycled
        // holder does not keep the previous item's state.
        reportView.setVisibility(viewModel.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Each case drops the click when no listener is set or when the adapter position
                // is negative, which means the holder is not currently placed in the adapter.
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onRetryClick(getAdapterPosition());
                }
                break;
            case R.id.report_to_support:
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onReportClick(getAdapterPosition());
                }
                break;
            case R.id.custom_button:
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onActionClick(getAdapterPosition());
                }
                break;
        }
    }

    public interface ErrorListener {
        void onRetryClick(int position);

        void onActionClick(int position);

        void onReportClick(int position);

    }
}
