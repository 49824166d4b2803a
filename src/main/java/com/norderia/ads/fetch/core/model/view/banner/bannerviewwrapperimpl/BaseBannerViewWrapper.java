/*
 * Base RelativeLayout that hosts a banner view made by a subclass and tracks that banner's life
 * cycle. The subclass creates the banner, gives its size in dp and supplies render, start, stop
 * and release. This class sizes and centers the banner, and turns the subclass's first onAdShown
 * or onLoadFailed report into a listener callback. State-changing methods re-post themselves to
 * the main thread, so all the flags are read and written there.
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.impl.banner.BannerCallback;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.norderia.ads.other.InternalUtils.ViewUtils;

import java.lang.ref.WeakReference;

public abstract class BaseBannerViewWrapper<T extends View> extends RelativeLayout {

    /**
     * Held weakly, so if the listener has been garbage-collected, the load and fail callbacks are
     * dropped.
     */
    private WeakReference<BannerCallback> listenerRef;

    protected AdInfo payload;
    protected AdResponse config;

    private T banner;

    private boolean resumed;
    private boolean destroyed;
    private boolean active;
    /**
     * Despite its name, this is true once a first outcome, shown or failed, has been recorded, and
     * it stops any later outcome from being handled.
     */
    private boolean loading;
    private boolean destroyPending;

    private boolean displayCloseButton = true;

    public BaseBannerViewWrapper(AdResponse config, AdInfo payload, BannerCallback listener) {
        super(DependencyProvider.getInstance().getProviderContext(payload.getLoadTimeout()));

        this.listenerRef = new WeakReference<>(listener);
        this.payload = payload;
        this.config = config;
        // createBanner runs inside this constructor, before any subclass field initializers, so it
        // cannot rely on subclass fields. A null banner is never attached.
        banner = createBanner();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(banner != null) {
            if (shouldAttachBanner()) {
                addView(banner, createBannerLayoutParams());
            }
        }
    }

    protected LayoutParams createBannerLayoutParams() {
        int[] bannerSize = getBannerSize();
        int widthPx = bannerSize[0];
        int heightPx = bannerSize[1];
        // Only positive sizes are treated as dp and converted to pixels. Zero and negative values
        // pass through, so -1 and -2 act as MATCH_PARENT and WRAP_CONTENT; for {-1, 50}, the width
        // fills the parent and only the height is converted.
        if(widthPx > 0) {
            widthPx = InternalUtils.dpToPx(widthPx);
        }
        if(heightPx > 0) {
            heightPx = InternalUtils.dpToPx(heightPx);
        }
        LayoutParams lp = new LayoutParams(widthPx, heightPx);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(CENTER_VERTICAL);
        return lp;
    }

    @Nullable
    protected abstract T createBanner() ;

    public T getBanner() {
        return banner;
    }

    public void setBanner(T banner) {
        this.banner = banner;
    }

    public void resume() {
        if(InternalUtils.isMainThread()) {
            // Calls made before onAdShown are dropped here, not remembered the way destroy
            // remembers them.
            if(!active || resumed || destroyed) {
                return;
            }
            resumed = true;
            start();
        } else {
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            });
        }
    }

    /**
     * A call made before any load outcome is remembered and carried out once the load settles,
     * because active and loading are both still false.
     */
    public void destroy() {
        if(InternalUtils.isMainThread()) {
            // destroyPending stays true once set, and it is raised only while no outcome has
            // arrived yet.
            destroyPending = destroyPending || (!active && !loading);
            if ((!active && !loading) || destroyed) {
                return;
            }
            destroyed = true;
            release();
            ViewUtils.removeFromParent(this);
        } else {
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            });
        }
    }

    /**
     * Only a resumed, live, shown banner is stopped. This mirrors resume.
     */
    public  void pause() {
        if(InternalUtils.isMainThread()) {
            if(!active || !resumed || destroyed) {
                return;
            }

            resumed = false;
            stop();
        } else {
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Deferred attach for subclasses that return false from shouldAttachBanner. The parent
        // check keeps an already attached banner from being added again on a later window attach.
        if(banner != null && banner.getParent() == null && !shouldAttachBanner()) {
            ViewUtils.removeFromParent(banner);
            addView(banner, createBannerLayoutParams());
        }
    }

    public abstract void render();

    public abstract void start();

    public abstract void stop();

    protected abstract void release();

    protected abstract int[] getBannerSize();

    protected void onAdShown() {
        if(InternalUtils.isMainThread()) {
            // Only the first outcome counts: loading is set here and in onLoadFailed, so any later
            // report is ignored.
            if (!loading) {
                active = true;
                loading = true;
                // A destroy requested before the show is carried out now, and the listener never
                // hears of the load. Trace: the early destroy set destroyPending; active is now
                // true, so this destroy passes its guard and releases.
                if (destroyPending) {
                    destroy();
                    return;
                }
                BannerCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onBannerLoad();
                }
            }
        } else {
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAdShown();
                }
            });
        }
    }

    protected void onLoadFailed(final FetchError fetchError) {
        if(InternalUtils.isMainThread()) {
            if (!loading) {
                active = false;
                // Must be set before destroy. Otherwise destroy's guard would skip the release,
                // because active is false.
                loading = true;
                destroy();
                // The listener is told of the failure only after the wrapper has been released and
                // removed from its parent.
                BannerCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onBannerFail(fetchError);
                }
            }
        } else {
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLoadFailed(fetchError);
                }
            });
        }
    }

    public boolean isDisplayCloseButton() {
        return displayCloseButton;
    }

    public void setDisplayCloseButton(boolean displayCloseButton) {
        this.displayCloseButton = displayCloseButton;
    }

    /**
     * Subclasses return false to delay adding the banner until this wrapper is attached to a
     * window.
     */
    protected boolean shouldAttachBanner() {
        return true;
    }


}
