/*
 * Base class for a displayable ad; it ties an AdResponse and AdInfo to a BaseAdView, which the
 * subclass creates in the constructor. attachTo first tears down any earlier binding, then renders
 * into a ContainerState and adds the view to the host group. It also starts a VisibilityTracker
 * that calls back onImpression. onImpression counts one show per distinct slot id and updates the
 * preference counters. On its first call only, it also runs the load, bind and impression-report
 * sequence. destroy and release re-post themselves to the main handler when called off the main
 * thread.
 */
package com.norderia.ads.fetch.core.model.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.db.ImpressionEvent;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.visibility.VisibilityTracker;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.norderia.ads.other.TouchBlocker;
import com.norderia.ads.other.ViewHider;

/**
 * Lifecycle runs in this order: construct, attachTo a container, onImpression from the
 * VisibilityTracker, then destroy or release.
 */
public abstract class BaseAd implements VisibilityTracker.ImpressionListener {

    protected AdResponse response;
    protected AdInfo info;
    protected final long createdTime;
    protected VisibilityTracker holder;
    protected @Nullable
    ContainerState state;
    protected BaseAdView view;
    protected long showTime;
    protected int showCount;
    protected long loadStartTime;
    protected int slotIndex;
    /**
     * Once set, this flag is never cleared, so the load, bind and report block in onImpression
     * runs at most once per ad object.
     */
    private boolean loaded;

    /**
     * This flag stays true until the first successful attachTo, so applyVisibility changes the
     * primary view only on the first attach.
     */
    private boolean pendingShow = true;
    private boolean attached = false;
    /**
     * The value -99 is a starting slot id that the first impression's slot normally differs from,
     * so the first show is counted.
     */
    private int lastStateId = -99;
    protected @Nullable
    AdListener listener;

    /**
     * createView runs here, before any subclass constructor body, so an override may only use what
     * BaseAd has already set, such as response and info.
     */
    public BaseAd(AdResponse response, AdInfo info){
        this.response = response;
        this.info = info;
        this.createdTime = System.currentTimeMillis();
        this.view = createView();
    }

    public @Nullable
    ContainerState getState() {
        return state;
    }

    public void setListener(@Nullable AdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls releaseResources first, then drops the tracker and the listener and releases the view.
     * state is kept, so a later attachTo can reuse a cached ContainerState.
     */
    public void destroy(){
        if (InternalUtils.isMainThread()) {
            releaseResources();
            if (holder != null)
                holder.release();
            holder = null;
            setListener(null);
            view.release();
        } else {
            // Off the main thread the same call is posted to the main handler, so the teardown
            // happens later, not before this method returns.
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            });
        }
    }

    protected abstract @NonNull
    ContainerState createState(@NonNull AdContainer container);

    /**
     * Does nothing if the container's view has been collected. Otherwise it calls destroy first,
     * which also clears the listener, so the listener must be set again after each attach.
     */
    public void attachTo(AdContainer container){
        ViewGroup adContainer = container.getView();
        if(adContainer != null) {
            destroy();
            this.view.bind(this);
            // A state marked as coming from cache is reused with the new container; in every other
            // case the subclass builds a fresh one.
            ContainerState savedState = state;
            if(savedState != null && savedState.isFromCache())
                state.setContainer(container);
            else
                state = createState(container);
            this.view.render(getContext(), state);
            InternalUtils.ViewUtils.attachView(adContainer, this.view.getContainer(), true);
            // The tracker is created only after the view is attached, and it takes its slot id
            // from the container that onImpression later compares.
            holder = new VisibilityTracker(container.getSlot(), adContainer, this);
            applyVisibility();
            pendingShow = false;
        }
    }

    public VisibilityTracker getHolder() {
        return holder;
    }

    protected abstract @NonNull
    BaseAdView createView();

    /**
     * Runs only before the first attach completes. With timeout 3000, for example, the primary
     * view is shown, blocks touches, and a ViewHider is posted to run 3000 ms later.
     */
    private void applyVisibility() {
        if(pendingShow){
            final View primaryView = this.view.getPrimaryView();
            if(response.getTimeout() > 0L){
                primaryView.setOnTouchListener(new TouchBlocker());
                primaryView.setVisibility(View.VISIBLE);
                DependencyProvider.getInstance().mainHandler.postDelayed(new ViewHider(primaryView), response.getTimeout());
            } else
                primaryView.setVisibility(View.GONE);
        }


    }

    /**
     * For example: first impression in slot 5, lastStateId -99 differs, showCount becomes 1. A
     * second call in slot 5 changes nothing. A later call in slot 7 counts again, so showCount
     * becomes 2.
     */
    @Override
    public void onImpression(Context context){
        resetAttachState();

        if (!attached) {
            attached = true;
            // holder must be non-null here, so onImpression may only run between attachTo and
            // destroy, which sets holder to null.
            lastStateId = holder.getSlotId();
            ++showCount;
            showTime = System.currentTimeMillis();
            // An AdInfo with slot id 2 clears the preferences counter and stores the show time;
            // every other slot id only increments that counter.
            if (info.getSlotId() == 2) {
                DependencyProvider.getInstance().preferences.clearCounter();
                DependencyProvider.getInstance().preferences.setLastShownTime(showTime);
            } else {
                DependencyProvider.getInstance().preferences.incrementCounter();
            }
            onShowStarted();
        }

        if (!loaded) {
            loaded = true;
            loadAd();
            onBound();
            reportImpression();
            DependencyProvider.getInstance().fetchCallback.onAdShown(this);
        }
    }

    /**
     * Runs destroy and then finishAd, always on the main thread; off it, the whole call is
     * re-posted there.
     */
    public void release(){
        if(InternalUtils.isMainThread()) {
            destroy();
            finishAd();
        }
        else
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
    }

    /**
     * Stores an ImpressionEvent keyed by the AdInfo priority with the current time, once per ad
     * because of the loaded guard.
     */
    private void reportImpression() {
        ImpressionEvent event = new ImpressionEvent(info.getPriority(), System.currentTimeMillis());
        DependencyProvider.getInstance().fetchStore.saveImpression(event);
    }

    private void loadAd() {
        AdShowHelper.fetch(response, 2, null, new AdPlacementListener() {
            @Override
            public void onAdReady(BaseAd ad) {

            }

            @Override
            public void onAdError(AdResponse response) {

            }
        });
    }

    protected abstract void releaseResources();

    protected abstract void onShowStarted();

    protected abstract void onBound();

    public abstract String getPlacementId();

    public abstract void finishAd();

    // A new slot id means the ad is shown in another slot, so the show is counted again.
    private void resetAttachState(){
        if (holder.getSlotId() != lastStateId) {
            attached = false;
        }
    }

    /**
     * Reads the record stored under this placement id with the key 1L. It copies that record's
     * impression and click totals and times into showCount, slotIndex, showTime and loadStartTime.
     * When there is no record, the fields are left unchanged.
     */
    public void restoreFromEvent(){
        com.norderia.ads.fetch.core.db.AdRecord adInfo = DependencyProvider.getInstance().fetchStore.getAdInfo(getPlacementId(), 1L);
        if(adInfo != null){
            showCount = adInfo.getTotalImpressions();
            slotIndex = adInfo.getTotalClicks();
            showTime = adInfo.getLastImpressionMillis();
            loadStartTime = adInfo.getLastClickMillis();
        }
    }

    public AdInfo getInfo() {
        return info;
    }

    public AdResponse getResponse() {
        return response;
    }

    /**
     * The Context depends on the AdInfo loadTimeout value, so ads with different values may render
     * with different contexts.
     */
    public Context getContext(){
        return DependencyProvider.getInstance().getProviderContext(info.getLoadTimeout());
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Static native ads (slot 1) take one grid cell; video and banner ads span the full width.
     */
    public boolean isFullSpan() {
        return info.getSlotId() != 1;
    }

    /**
     * The base answer is true for every ad.
     */
    public boolean canBeShown() {
        return true;
    }

    public interface AdListener{
        void onClick();
    }

}
