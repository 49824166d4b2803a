/*
 * Binds a feed ad card on top of the base feed holder. After the base binding runs, it shows the
 * card's side parts and bottom pad only when the ad can be shown, and collapses every decoration
 * view otherwise.
 */
package com.welrabex.videoderbeta.fragments.home.feed.cards;

import android.view.View;

import com.welrabex.videoderbeta.R;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class AdViewHolder extends FeedViewHolder {
    private View partLeft;
    private View partRight;
    private View bottomPad;
    private View topPad;

    public AdViewHolder(View itemView, FeedViewHolder.FeedViewHolderHost viewHolderHost) {
        super(itemView, viewHolderHost);
        partLeft = itemView.findViewById(R.id.part_left);
        partRight = itemView.findViewById(R.id.part_right);
        bottomPad = itemView.findViewById(R.id.bottom_pad);
        topPad = itemView.findViewById(R.id.top_pad);
    }

    @Override
    public void bind(BaseAd ad) {
        // The base bind runs first, and this override only adjusts the decoration views around it.
        super.bind(ad);

        if (ad.canBeShown()) {
            partLeft.setVisibility(View.VISIBLE);
            partRight.setVisibility(View.VISIBLE);
            bottomPad.setVisibility(View.VISIBLE);
            // Only the card at adapter position 0 gets the top pad, so extra space appears above
            // the first card in the list.
            topPad.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
        } else {
            partLeft.setVisibility(View.GONE);
            bottomPad.setVisibility(View.GONE);
            partRight.setVisibility(View.GONE);
            topPad.setVisibility(View.GONE);
        }
    }
}
