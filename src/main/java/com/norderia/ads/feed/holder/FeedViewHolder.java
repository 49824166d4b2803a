/*
 * Binds a fetched ad into a RecyclerView row's container view and forwards the ad's error, click
 * and close events to the host, keyed by the row's adapter position. bind chooses a plain
 * AdContainer or a SizedContainer from the ad's slot id, attaches the ad, registers this holder as
 * its listener and hides the text label.
 */
package com.norderia.ads.feed.holder;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.SizedContainer;
import com.norderia.ads.other.InternalUtils;

public class FeedViewHolder extends RecyclerView.ViewHolder implements SdkAd.SdkAdListener {
    private
    @NonNull
    ViewGroup container;
    private int viewType;
    @NonNull
    private FeedViewHolderHost host;
    private TextView label;

    public FeedViewHolder(@NonNull View itemView, @NonNull FeedViewHolderHost host) {
        super(itemView);
        // Container id and view type are read from the host once, here, so the host must be able
        // to answer them before any holder is built.
        container = itemView.findViewById(host.getContainerId());
        viewType = host.getViewType();
        //a view to display text, hidden once an ad is bound.
        label = itemView.findViewById(android.R.id.text1);
        this.host = host;
    }

    @Override
    public void onError(String errorDesc) {
        host.setTextAt(getAdapterPosition(), errorDesc);
    }

    @Override
    public void onClick() {
        // A click is reported to the host as removal of this row's ad.
        host.onAdRemoved(getAdapterPosition());
    }

    @Override
    public void onClosed(BaseAd ad) {
        host.setAdAt(getAdapterPosition(), ad);
    }


    public interface FeedViewHolderHost {
        @IdRes
        int getContainerId();

        int getViewType();

        int getAdPositionAt(int position);

        void setTextAt(int position, String text);

        void setAdAt(int position, BaseAd ad);

        void onAdRemoved(int position);
    }

    public void bind(BaseAd ad) {
        AdContainer adContainer = null;
        // Slot 3 gets a plain container; slots 1 and 2 get a SizedContainer whose type is 3 for
        // slot 2 and the host's ad position for this row for slot 1, sized from the response
        // weights and ratio; any other slot leaves adContainer null for attachTo.
        if (ad.getInfo().getSlotId() == 3) {
            adContainer = new AdContainer(container, viewType);
        } else if (ad.getInfo().getSlotId() == 1 ||
                ad.getInfo().getSlotId() == 2) {
            int type = ad.getInfo().getSlotId();
            if (type == 2) {
                type = 3;
            } else {
                type = host.getAdPositionAt(getAdapterPosition());
            }
            adContainer = new SizedContainer(container, viewType, type,
                    InternalUtils.AdUtils.getLayoutSizes(ad.getResponse().getWeights()),
                    ad.
                            getResponse().
                            getRatio());
        }
        ad.attachTo(adContainer);
        ad.setListener(this);
        // The label is null when the row layout has no android.R.id.text1 view.
        if (label != null) {
            label.setVisibility(View.GONE);
        }
    }
}
