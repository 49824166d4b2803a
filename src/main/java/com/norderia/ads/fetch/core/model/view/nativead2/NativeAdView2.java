/*
 * Renders a native ad model into a layout found through NativeAdIds, on top of the base view's
 * inflate, bind and render cycle. bindViews looks up the text, image, media, extra and click views
 * and builds the ClickableViews set. render then fills the titles, call-to-action text, icon,
 * media and extra asset, and rebuilds the layout constraints when the display type differs from
 * the previous render. Clicks on the click area are forwarded to the clickables and then reported
 * as a native click, while the extra image and footer report their asset's label as a link.
 */
package com.norderia.ads.fetch.core.model.view.nativead2;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SizedContainer;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.BaseNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ImageAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ViewAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.TextAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.other.CTAButton;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView2 extends BaseAdView {
    private ViewGroup mediaContainer;
    private ImageView mediaImage;
    private ViewGroup extraContainer;
    private ImageView extraImage;

    private ImageView iconImage;
    private TextView titleView;
    private TextView bodyView;
    private CTAButton ctaButton;
    private TextView footerView;

    private ConstraintLayout constraintLayout;
    protected View clickArea;
    protected ClickableViews clickables;

    /**
     * Display type used by the last constraint rebuild. It starts at 0, so a first render with
     * type 0 keeps the inflated layout's constraints.
     */
    private int lastType;

    public interface NativeAdListener2 extends BaseAdView.AdClickListener {
        void onNativeClick();

        void onLinkClicked(String link);
    }

    public NativeAdView2(@NonNull NativeAdIds viewIds, NativeAdListener2 listener) {
        super(viewIds, listener);
    }

    /**
     * The cast holds because the constructor only accepts NativeAdIds.
     */
    private NativeAdIds getViewIds() {
        return (NativeAdIds) viewIds;
    }

    @Override
    @CallSuper
    public void clearContent() {
        // Views exist only after bind, so calling release before bind skips the clearing.
        if (getContainer() != null) {
            iconImage.setImageDrawable(null);
            mediaImage.setImageDrawable(null);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        constraintLayout = getContainer().findViewById(getViewIds().getConstraintLayoutId());

        iconImage = getContainer().findViewById(getViewIds().getAdIconId());
        mediaContainer = getContainer().findViewById(getViewIds().getMediaContainerId());
        mediaImage = getContainer().findViewById(getViewIds().getMediaImageId());

        titleView = getContainer().findViewById(getViewIds().getTitleId());
        bodyView = getContainer().findViewById(getViewIds().getBodyId());
        footerView = getContainer().findViewById(getViewIds().getFooterId());

        extraContainer = getContainer().findViewById(getViewIds().getCustomContainerId());
        extraImage = getContainer().findViewById(getViewIds().getActionImageId());

        ctaButton = getContainer().findViewById(getViewIds().getCtaButtonId());

        clickArea = getContainer().findViewById(getViewIds().getClickAreaId());
        View primaryClick = getContainer().findViewById(getViewIds().getPrimaryClickId());

        // Stays null when no secondary ids are configured. Once any id is present the list is
        // created, so it may end up empty if none of the ids resolve.
        List<View> secondaryClicks = null;

        if (getViewIds().getSecondaryClickIds() != null && getViewIds().getSecondaryClickIds().length > 0) {
            for (int id : getViewIds().getSecondaryClickIds()) {
                if (secondaryClicks == null) {
                    secondaryClicks = new ArrayList<>();
                }

                View secondaryClick = getContainer().findViewById(id);
                if (secondaryClick != null) {
                    secondaryClicks.add(secondaryClick);
                }
            }
        }

        clickables = new ClickableViews(primaryClick, secondaryClicks);
    }

    @Override
    public void render(Context context, @NonNull ContainerState showArgs) {
        // Both checks run before any view is touched, so a wrong model type fails without partly
        // updating the layout.
        if (!(showArgs instanceof BaseNativeModel)) {
            throw new IllegalArgumentException("NativeAdView should be passed NativeAdPayload.");
        }

        if (!(showArgs.getContainer() instanceof SizedContainer)) {
            throw new IllegalArgumentException("NativeAdPayload should be created with NativeAdDisplayArg.");
        }

        BaseNativeModel nativeAdPayload = (BaseNativeModel) showArgs;
        SizedContainer size = (SizedContainer) showArgs.getContainer();
        int type = size.getIndex();

        int iconSize = DependencyProvider.getInstance().theme.getSize();

        // allowNull is true in every call here, so an empty title, body or advertiser hides its
        // view instead of throwing.
        bindText(titleView, nativeAdPayload.getTitle(), true);
        bindText(bodyView, nativeAdPayload.getBody(), true);
        bindText(footerView, nativeAdPayload.getAdvertiser(), true);

        TextContent ctaText = nativeAdPayload.getContent().getContent();
        // An empty call-to-action text falls back to a TextContent built from the app id in
        // DependencyProvider.
        if (InternalUtils.isEmptyTitle(ctaText)) {
            ctaText = new TextContent(DependencyProvider.getInstance().appId, false);
        }
        bindText(ctaButton, ctaText, true);

        // Only type 3 loads an icon, using the model's call-to-action value; other types pass a
        // null link to the image loader.
        String iconLink = type == 3 ? nativeAdPayload.getCallToAction() : null;
        InternalUtils.ImageLoader.displayImage(iconImage, iconLink, true, iconSize, true);

        clickArea.setOnClickListener(nativeClickListener);

        // A supplied view is attached into the media container with the image hidden. A
        // TextAsset's text is loaded as an image into mediaImage, with the container emptied. Any
        // other media hides the image and empties the container.
        Component component = nativeAdPayload.getMedia();
        if (component instanceof ViewComponent) {
            ViewComponent viewComponent = (ViewComponent) component;
            mediaImage.setVisibility(View.GONE);
            InternalUtils.ViewUtils.attachView(mediaContainer, viewComponent.getView(), true);
        } else if (component instanceof TextAsset) {
            TextAsset metaImage = (TextAsset) component;
            mediaImage.setVisibility(View.VISIBLE);
            mediaContainer.removeAllViews();
            InternalUtils.ImageLoader.displayImage(mediaImage, metaImage.getText(), false, iconSize, true);
        } else {
            mediaImage.setVisibility(View.GONE);
            mediaContainer.removeAllViews();
        }

        // A view asset goes into the extra container. An image asset shows extraImage, wires it
        // and the footer to report its label as a link, and loads its URL or, when the URL is
        // invalid, its drawable resource. Anything else hides the image and empties the container.
        Asset asset = nativeAdPayload.getIcon();
        if (asset instanceof ViewAsset) {
            ViewAsset viewAsset = (ViewAsset) asset;
            extraImage.setVisibility(View.GONE);
            InternalUtils.ViewUtils.attachView(extraContainer, viewAsset.getView(), true);
            extraContainer.removeAllViews();
            extraContainer.addView(viewAsset.getView());
        } else if (asset instanceof ImageAsset) {
            ImageAsset imageAsset = (ImageAsset) asset;
            extraImage.setVisibility(View.VISIBLE);
            extraImage.setOnClickListener(new LinkClickListener(imageAsset.getLabel()));
            footerView.setOnClickListener(new LinkClickListener(imageAsset.getLabel()));
            extraContainer.removeAllViews();
            if (!InternalUtils.isInvalidString(imageAsset.getImageUrl())) {
                InternalUtils.ImageLoader.displayImage(extraImage, imageAsset.getImageUrl(), true, 0, true);
            } else {
                extraImage.setImageResource(imageAsset.getDrawableRes());
            }
        } else {
            extraImage.setVisibility(View.GONE);
            extraContainer.removeAllViews();
        }

        // Re-apply the layout constraints and media size only when the display type changes
        if (type != lastType) {
            lastType = type;

            // Constraints are cloned from the layout mapped to this type; findLayoutRes returns 0
            // when no entry matches.
            int layout = getViewIds().getLayoutMap().findLayoutRes(type);
            ConstraintSet set = new ConstraintSet();
            set.clone(context, layout);

            float width = 0.0f;
            float factor = 0.0f;
            // Type 2 takes its width and ratio from getSize. Type 3 uses width 0, which
            // ConstraintSet treats as match-constraint, with getScale as the ratio. Any other type
            // ends with width 0 and ratio 0.0.
            if (type == 2) {
                width = size.getSize().first;
                factor = size.getSize().second;
            } else if (type == 3) {
                width = 0;
                factor = size.getScale();
            }
            set.constrainWidth(mediaImage.getId(), (int) width);
            // The h prefix makes height follow width at factor:1. For example, factor 1.5 gives
            // "h,1.5:1", so a media view 300 px wide becomes 200 px tall.
            set.setDimensionRatio(mediaImage.getId(), String.format("h,%s:1", String.valueOf(factor)));
            set.constrainWidth(mediaContainer.getId(), (int) width);
            set.setDimensionRatio(mediaContainer.getId(), String.format("h,%s:1", String.valueOf(factor)));

            set.applyTo(constraintLayout);
        }

        // Base render runs last and sets the click view listener and the themed image view from
        // the container state's visibility.
        super.render(context, showArgs);
    }

    public ClickableViews getClickables() {
        return clickables;
    }

    /**
     * Clicking the click area forwards a click to the first secondary click view, or to the
     * primary one when there are none, before notifying the listener.
     */
    private View.OnClickListener nativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickables.click();
            getListener().onNativeClick();
        }
    };

    private class LinkClickListener implements View.OnClickListener {
        private String link;

        public LinkClickListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            getListener().onLinkClicked(link);
        }
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getBodyView() {
        return bodyView;
    }

    public CTAButton getCtaButton() {
        return ctaButton;
    }

    /**
     * The cast holds because the constructor only accepts NativeAdListener2.
     */
    public NativeAdListener2 getListener() {
        return (NativeAdListener2) listener;
    }

    /**
     * With allowNull false, an empty source throws IllegalArgumentException. With allowNull true,
     * an empty source clears and hides the target. A non-empty source is shown as its spanned
     * text.
     */
    private void bindText(TextView target, TextContent source, boolean allowNull) {
        if (allowNull || !InternalUtils.isEmptyTitle(source)) {
            if (InternalUtils.isEmptyTitle(source)) {
                target.setText(null);
                target.setVisibility(View.GONE);
            } else {
                target.setVisibility(View.VISIBLE);
                target.setText(source.getSpannedText());
            }
        } else {
            throw new IllegalArgumentException("setText passed with empty text when acceptEmpty is false");
        }
    }
}
