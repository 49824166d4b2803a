/*
 * Connects one ad model's feed placement to a FeedAdView: the constructor loads the AdResponse for
 * the model id and creates the adapter, attachView wires up or tears down the adapter, placer and
 * scheduler, and fillAd routes each delivered ad either to the view or to the adapter's position
 * tracker. One ad can be held in pendingAd so it is shown again on the next attach. Ad loads go
 * through an AdRequestScheduler whose results arrive in onResult and replace ad rows in place.
 */
package com.welrabex.videoderbeta.ads.utils.feed;

import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.ads.utils.AdRequestScheduler;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.norderia.ads.feed.FeedAdPlacer;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public abstract class FeedAdBinder<T extends AdItem,
        VH extends FeedAdView, ADP extends AdAdapter<T>>

        implements FeedAdPlacer.FeedHost, FeedAdHandler<T,VH,ADP>, AdRequestScheduler.ResultListener {

    /**
     * Given at construction; used to look up adResponse and returned by getAdModelId.
     */
    protected int adModelId;
    @Nullable protected VH view;
    @Nullable protected FeedAdPlacer placer;
    protected AdResponse adResponse;
    protected AdRequestScheduler scheduler;
    protected ADP adapter;
    /**
     * Ad shown by the view itself and kept while prefetch is off; while non-null, isFull is true
     * and attachView refills it.
     */
    private BaseAd pendingAd;

    public FeedAdBinder(int modelId) {
        adModelId = modelId;
        // isAdEnabled and createAdapter run from the constructor, before subclass fields are
        // initialised, so overrides must not rely on them.
        adResponse = AppUtils.getAdModelById(modelId, isAdEnabled());
        adapter = createAdapter();
    }

    @Override
    public void attachView(@Nullable VH view) {
        this.view = view;
        if (this.view != null) {
            // Rows are cleared with their ads saved, the held ad is refilled, the subclass hook
            // runs, then saved ads are reinserted before the feed adapter is set, so its single
            // notifyDataSetChanged covers the final list.
            adapter.clearItems(true);
            if (pendingAd != null) {
                // Slot 2 only matters if the ad goes to the adapter, where it becomes the
                // tracker's delay.
                fillAd(2, pendingAd);
            }
            onAttach();
            adapter.insertAds();
            adapter.setFeedAdapter(view.getFeedAdapter());
            if (isPlacementEnabled()) {
                placer = new FeedAdPlacer(this, adResponse);
                // Activation waits 500 ms and then checks that a view and placer are still present
                // and the view is loaded, since attachView(null) may run in between.
                this.view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (FeedAdBinder.this.view != null && placer != null && FeedAdBinder.this.view.isLoaded()) {
                            placer.setActive(true);
                        }
                    }
                }, 500);
            }
        } else {
            // Detaching frees view-side resources; the adapter list keeps its items.
            adapter.detach();
            if (pendingAd != null) pendingAd.destroy();
            if (placer != null) placer.release();
            if (scheduler != null) scheduler.release();
        }
    }

    @Override
    public void setActive(boolean isActive) {
        if (placer != null) {
            placer.setActive(isActive);
        }
    }

    @Override
    public int getSpacing(int which) {
        // Without a response the gap is 3 rows. With a positive min delay, rows up to the first ad
        // use the min gap and later rows the max; e.g. min 2, max 5 and a first ad at 4 in a
        // 10-row list give 2 for which=3 and 5 for which=6.
        if (adResponse == null) return 3;
        if (adResponse.getMinDelay() <= 0) {
            return adResponse.getMaxDelay();
        }
        if (adapter.isBeforeFirstAd(which)) {
            return adResponse.getMinDelay();
        }
        return adResponse.getMaxDelay();
    }

    @Override
    public int getAdModelId() {
        return adModelId;
    }

    @Override
    public void reportError(int code, String message) {
        AppUtils.showAppNotFoundMessage(message);
    }

    protected MainView getMainView() {
        return view == null ? null : (MainView) view.getContext();
    }

    @Override
    public void onAdClicked(int position) {
        if (getMainView() != null) {
            getMainView().clearSelection();
        }
    }

    @Override
    public void loadAd(int position, BaseAd ad) {
        // Only with a view attached; any running scheduler is released and replaced, and results
        // for position come back through onResult.
        if (view != null) {
            if (scheduler != null) scheduler.release();
            scheduler = new AdRequestScheduler();
            scheduler.load(adResponse, this, position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the view's scroll state, or -99 without a view.
        return view == null? -99: view.getScrollState();
    }

    @Override
    public int getAdCount() {
        return view == null? -99: view.getFeedAdapter().getVisibleItemCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return view == null? -99: view.getFeedAdapter().getFirstVisiblePosition();
    }

    @Override
    public int getAdPosition() {
        return adapter.getPosition();
    }

    @Override
    public View getViewAt(int position) {
        return view == null? null: view.getFeedAdapter().getViewAt(position);
    }

    @Override
    public void fillAd(int slot, BaseAd ad) {
        // Ads of this kind, slot and mode are shown by the view itself; all others go to the adapter
        if (view != null
                &&ad.getInfo().getSlotId() == 3
                && ad.getInfo().getMinWidth() != 1
                && ad.getInfo().getMinHeight() == 1) {
            // Kept only when the view does not prefetch, so the next attach can show it again.
            if (!view.isPrefetchEnabled()) {
                pendingAd = ad;
            }
            view.showAd(ad.getInfo().getMinWidth(), ad);
            // Screen tracking runs 10 ms later, after showAd.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getMainView() != null) getMainView().trackMainScreen();
                }
            }, 10);
        } else {
            // Any held ad is destroyed because this ad takes over; the tracker then chooses its
            // row.
            if (pendingAd != null) pendingAd.destroy();
            pendingAd = null;
            adapter.selectPosition(ad, slot);
        }
    }

    @Override
    public boolean isFull() {
        return pendingAd != null;
    }

    @Override
    public void onResult(int modelId, BaseAd ad) {
        // The result replaces a row only if modelId is a valid index and that row is still an ad
        // row, so a result for a removed position is dropped; e.g. modelId 4 in a 3-row list is
        // ignored.
        if (modelId < adapter.getItemCount()
                && modelId >= 0) {
            T item = adapter.getItem(modelId);
            if (item != null
                    && item.getType() == AdItem.TYPE_AD) {
                adapter.setItem(modelId, (T) adapter.createAdItem(ad));
            }
        }
    }

    @Override
    public void onScrolled(int visibleItems) {
        if (placer != null)
            placer.onScrolled(visibleItems);

    }

    @Override
    public ADP getAdapter() {
        return adapter;
    }

    @Override
    public void releaseAds() {
        // Releases the held ad and drops every ad row from the adapter.
        if (pendingAd != null) pendingAd.release();
        adapter.removeAds();
    }

    /**
     * Passed to getAdModelById in the constructor.
     */
    protected boolean isAdEnabled() {
        return true;
    }

    /**
     * When false, attachView creates no placer, so setActive and onScrolled do nothing.
     */
    protected boolean isPlacementEnabled() {
        return true;
    }

    /**
     * Runs during attach after the held ad is refilled and before saved ads are reinserted.
     */
    protected abstract void onAttach();

    protected abstract ADP createAdapter();
}
