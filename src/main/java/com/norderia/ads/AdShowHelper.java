package com.norderia.ads;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.AdRequestTask;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry point of the ads library: queues ad requests for a placement and places loaded ads in a
 * screen.
 */
public class AdShowHelper {

    /**
     * The ad view placed last in each parent, so a new one replaces it.
     */
    private static final Map<ViewGroup, WeakReference<View>> placedViews = new WeakHashMap<>();

    /**
     * Queues a request for the placement on the ads thread. Mode 1 reports the ad (or the error)
     * to listener; any other mode only keeps the ad for the next request. Requests with the same
     * tag replace each other. A null placement is an error at once.
     */
    public static void fetch(@Nullable AdResponse placement, int mode, @Nullable Object tag, @NonNull AdPlacementListener listener) {
        if (placement == null) {
            listener.onAdError(null);
            return;
        }
        DependencyProvider.getInstance().fetchManager.enqueueRequest(new AdRequestTask(placement, mode, tag, listener));
    }

    /**
     * Cancels the queued and running requests made with this tag; their listeners hear nothing.
     */
    public static void cancelRequests(Object tag) {
        DependencyProvider.getInstance().fetchManager.cancelRequests(tag);
    }

    /**
     * Binds the ad to the holder and makes the holder's view the only child of group.
     */
    public static void attachToGroup(FeedViewHolder holder, ViewGroup group, BannerAd ad) {
        holder.bind(ad);
        InternalUtils.ViewUtils.attachView(group, holder.itemView, true);
    }

    public static void attachToGroup(int type, FeedViewHolder holder, BannerAd ad, RecyclerView recyclerView) {
        placeInConstraintLayout(type, holder, ad, recyclerView);
    }

    public static void placeInConstraintLayout(int type, FeedViewHolder holder, BannerAd ad, RecyclerView recyclerView) {
        placeInConstraintLayout(type, holder, ad, recyclerView, View.NO_ID);
    }

    /**
     * Binds the ad and lays the holder's view over the recycler in the recycler's parent: type 3
     * at the recycler's bottom, any other type at its top, full width. A view with anchorId in that
     * parent stays drawn above the ad. Replaces an ad placed there before.
     */
    public static void placeInConstraintLayout(int type, FeedViewHolder holder, BannerAd ad, RecyclerView recyclerView, @IdRes int anchorId) {
        if (!(recyclerView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        holder.bind(ad);
        View adView = holder.itemView;
        WeakReference<View> previousRef = placedViews.get(parent);
        View previous = previousRef == null ? null : previousRef.get();
        if (previous != null && previous != adView) {
            InternalUtils.ViewUtils.removeFromParent(previous);
        }
        InternalUtils.ViewUtils.removeFromParent(adView);
        View anchor = anchorId == View.NO_ID ? null : parent.findViewById(anchorId);
        int index = anchor != null && anchor.getParent() == parent ? parent.indexOfChild(anchor) : -1;
        if (parent instanceof ConstraintLayout) {
            if (adView.getId() == View.NO_ID) {
                adView.setId(View.generateViewId());
            }
            if (recyclerView.getId() == View.NO_ID) {
                recyclerView.setId(View.generateViewId());
            }
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.startToStart = recyclerView.getId();
            lp.endToEnd = recyclerView.getId();
            if (type == 3) {
                lp.bottomToBottom = recyclerView.getId();
            } else {
                lp.topToTop = recyclerView.getId();
            }
            parent.addView(adView, index, lp);
        } else {
            parent.addView(adView, index);
        }
        placedViews.put(parent, new WeakReference<>(adView));
    }
}
