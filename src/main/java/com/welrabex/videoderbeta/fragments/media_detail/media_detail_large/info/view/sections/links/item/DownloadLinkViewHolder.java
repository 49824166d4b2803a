/*
 * Shows a single download link row with its format, resolution and size, and reports taps on the
 * whole row to a DownloadLinkClickListener by adapter position.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections.links.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;

public class DownloadLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private DownloadLinkClickListener listener;
    private TextView formatView;
    private TextView resolutionView;
    private TextView sizeView;
    private View dividerView;

    public DownloadLinkViewHolder(View view, DownloadLinkClickListener clickListener) {
        super(view);
        this.listener = clickListener;
        formatView = view.findViewById(R.id.format);
        resolutionView = view.findViewById(R.id.resolution);
        sizeView = view.findViewById(R.id.size);
        dividerView = view.findViewById(R.id.divider);
        view.setOnClickListener(this);
    }

    public void bind(DownloadLinksSectionViewModel2 viewModel, int count) {
        formatView.setText(viewModel.getFormat());
        resolutionView.setText(viewModel.getResolution());
        sizeView.setText(viewModel.getSize());
        // Every row except the last shows a divider. With a count of 3, positions 0 and 1 show it
        // and position 2 hides it with INVISIBLE, which keeps its layout space.
        dividerView.setVisibility(getAdapterPosition() < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the root row view count, and a negative adapter position means the holder
        // is not placed in the adapter, so such a tap is ignored.
        if (v.equals(itemView) && listener != null && getAdapterPosition() >= 0) {
            listener.onOptionSelected(getAdapterPosition());
        }
    }

    public interface DownloadLinkClickListener {
        void onOptionSelected(int position);
    }
}
