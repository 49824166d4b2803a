/*
 * Decides from feed scroll events when to fetch one more ad, and tells the host where to insert
 * it. onScrolled measures scroll speed between calls. While the host is not full, no fetch is
 * pending and the placer is active, it calls requestAds, which passes this object to
 * AdShowHelper.fetch as both tag and listener. onAdReady then picks an insertion type and calls
 * host.fillAd. setActive and checkScroll re-run the check with dy 0, and release cancels the
 * requests tagged with this object.
 */
package com.norderia.ads.feed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeedAdPlacer implements AdPlacementListener {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlacePosition {
    }

    /**
     * Nanosecond times of the previous and latest scroll event; while lastTimestamp is 0, the next
     * call only records a start time and leaves scrollSpeed as it was.
     */
    private long lastTimestamp, currentTimestamp;
    private @Nullable
    AdResponse placement;
    private FeedHost host;
    private boolean isLoading, active;
    private double scrollSpeed;
    private Handler mainHandler;

    public interface FeedHost {

        int getItemCount();

        int getAdCount();

        View getViewAt(int index);

        void fillAd(int place, BaseAd ad);

        int getFirstVisiblePosition();

        int getAdPosition();

        boolean isFull();

        boolean isFeedEmpty();

    }

    //region Constructors

    public FeedAdPlacer(FeedHost host, @Nullable AdResponse placement) {
        this.host = host;
        this.placement = placement;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    //endregion

    //region Events

    public void onScrolled(int dy) {
        if (host == null || placement == null || host.isFull() || isLoading || !active) {
            return;
        }
        if ((placement.isAutoRefresh() || !host.isFeedEmpty())) {
            if (lastTimestamp != 0) {
                //not first
                currentTimestamp = System.nanoTime();
                // Speed is |dy| per nanosecond scaled to per second, then passed through
                // InternalUtils.pxToInches; e.g. dy 40 over 20,000,000 ns gives 2000 per second
                // before conversion.
                double distance = dy;
                double timeDeltaNs = currentTimestamp - lastTimestamp;
                double velocityY = distance / timeDeltaNs;
                velocityY = Math.abs(velocityY );
                this.scrollSpeed = InternalUtils.pxToInches(velocityY * 1_000_000_000);
                this.lastTimestamp = currentTimestamp;
            } else {
                lastTimestamp = System.nanoTime();
            }
            // With a negative ad position a fetch starts at any speed; otherwise only at speed 7
            // or below, with a positive ad count, when count minus ad position exceeds the retry
            // count, e.g. count 5 and position 2 give 3, which is above a retry count of 2.
            if (host.getAdPosition() < 0) {
                requestAds();
            } else if (scrollSpeed <= 7) {
                int count = host.getAdCount();
                if (count > 0 && (count - host.getAdPosition()) > placement.getRetryCount()) {
                    requestAds();
                }
            }
        }
    }

    private void requestAds() {
        if (placement != null) {
            // isLoading stays true until onAdReady or onAdError clears it, so scrolls in between
            // return early.
            isLoading = true;
        }
        AdShowHelper.fetch(placement, 1, this, this);
    }

    @Override
    public void onAdReady(BaseAd ad) {
        isLoading = false;
        if (host == null || placement == null || !active) {
            return;
        }
        int adCount = host.getAdCount();
        int firstVisiblePosition = host.getFirstVisiblePosition();
        // -100 is kept when reading the view throws, which counts as more than 2 px off and so,
        // for a visible placement, uses the first visible position.
        int coordinate = -100;
        try {
            View lastAd = host.getViewAt(adCount);
            coordinate = lastAd.getTop();
        } catch (Exception e) {//ignored
        }
        adCount = placement.isVisible() && Math.abs(coordinate) > 2 ? firstVisiblePosition : adCount;
        int type;
        // Type 1 when that count is 0 or less and there is no ad position (-1); type 3 with 0 or 2
        // items and no ad position; type 2 otherwise.
        if (adCount <= 0 && host.getAdPosition() == -1) {
            type = 1;
        } else if (host.getItemCount() == 0 || host.getItemCount() == 2) {
            type = host.getAdPosition() == -1 ? 3 : 2;
        } else {
            type = 2;
        }
        if (!DependencyProvider.getInstance().fetchCallback.isCancelled()) {
            host.fillAd(type, ad);
        } else {
            ad.release();
        }
    }

    @Override
    public void onAdError(AdResponse placement) {
        isLoading = false;
    }

    //endregion

    //region own
    public void setActive(boolean active) {
        this.active = active;
        checkScroll();
    }

    public void checkScroll() {
        if (InternalUtils.isMainThread()) {
            onScrolled(0);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onScrolled(0);
                }
            });
        }
    }

    /**
     * With host null, later onScrolled and onAdReady calls return early.
     */
    public void release() {
        host = null;
        AdShowHelper.cancelRequests(this);
    }

    //endregion
}
