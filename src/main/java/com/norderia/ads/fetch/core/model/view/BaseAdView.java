/*
 * Inflates an ad layout once, looks up its primary, click and image views by the ids in AdViewIds,
 * and styles them on each render. bind must run before render, because render uses the views that
 * bindViews found. release detaches the container from its parent and lets subclasses clear their
 * content. Clicks on the click view reach the AdClickListener only while the container state is
 * visible.
 */
package com.norderia.ads.fetch.core.model.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

public abstract class BaseAdView {
    private ViewGroup container;
    private View primaryView;
    private View clickView;
    private ImageView imageView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAdClicked();
        }
    };

    protected AdViewIds viewIds;
    protected AdClickListener listener;

    public BaseAdView(AdViewIds viewIds, AdClickListener listener) {
        this.viewIds = viewIds;
        this.listener = listener;
    }

    @CallSuper
    public void release() {
        InternalUtils.ViewUtils.removeFromParent(container);
        clearContent();
    }

    /**
     * Only the first call inflates; later calls keep the existing container and views even for a
     * different ad, and release does not reset the container.
     */
    public void bind(BaseAd baseAd) {
        if (container == null) {
            container = createContainer(baseAd);
            bindViews();
        }
    }

    @CallSuper
    protected void bindViews() {
        primaryView = container.findViewById(viewIds.getPrimaryId());

        clickView = getContainer().findViewById(viewIds.getClickId());

        imageView = getContainer().findViewById(viewIds.getImageId());
    }

    /**
     * Inflating with a null parent attaches nothing; a layout whose root is a plain View is
     * rejected with IllegalArgumentException.
     */
    protected ViewGroup createContainer(BaseAd baseAd) {
        View v = LayoutInflater.from(baseAd.getContext()).inflate(viewIds.getLayoutId(), null);

        if (!(v instanceof ViewGroup)) {
            throw new IllegalArgumentException("the ad view layout should have ViewGroup at its root");
        }

        return (ViewGroup) v;
    }

    protected abstract void clearContent();

    @CallSuper
    public void render(Context context, @NonNull ContainerState showArgs) {
        // When the state is not visible, the listener is cleared and the image view is hidden, so
        // a hidden ad cannot report clicks.
        clickView.setOnClickListener(showArgs.isVisible() ? clickListener : null);

        DependencyProvider.getInstance().theme.tint(imageView);

        imageView.setImageResource(DependencyProvider.getInstance().theme.getIconRes());
        imageView.setBackgroundColor(DependencyProvider.getInstance().theme.getSecondaryTint());

        imageView.setVisibility(showArgs.isVisible() ? View.VISIBLE : View.GONE);
    }

    public ViewGroup getContainer() {
        return container;
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public interface AdClickListener {
        void onAdClicked();
    }
}
