/*
 * Wraps one banner view wrapper, so that its render happens at most once and on the main thread.
 * It forwards destroy, resume and pause to the wrapper unchanged.
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl;

import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

public class BannerViewWrapperHolder<T extends BaseBannerViewWrapper> {

    private T wrapper;
    private boolean shown;

    public BannerViewWrapperHolder(T wrapper) {
        this.wrapper = wrapper;
    }

    public void renderOnce() {
        if(!shown) {
            // shown is set before the render runs or is posted, so a second call made while a
            // posted render is still pending does not queue another one.
            shown = true;
            if(InternalUtils.isMainThread()) {
                wrapper.render();
            } else {
                DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapper.render();
                    }
                });
            }
        }

    }

    public T getWrapper() {
        return wrapper;
    }

    public void destroy() {
        wrapper.destroy();
    }

    public void resume() {
        wrapper.resume();
    }

    public void pause() {
        wrapper.pause();
    }
}
