/*
 * Common container state for native ads, holding what a native layout draws. It keeps optional
 * call-to-action text, a required title, optional body and advertiser texts, an icon Asset, a
 * media Component and a NativeAdContent. Network-specific subclasses pass these through the
 * constructor and add their own SDK object. Each field is set once in the constructor and read
 * only through its getter.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;

public class BaseNativeModel extends ContainerState {

    /**
     * A plain string rather than TextContent, so it carries no HTML flag.
     */
    @Nullable
    private String callToAction;

    @NonNull
    private TextContent title;

    @Nullable
    private TextContent body;

    @Nullable
    private TextContent advertiser;

    /**
     * Asset declares no methods, so using the icon needs a cast to ImageAsset or ViewAsset.
     */
    @NonNull
    private Asset icon;

    /**
     * Component declares no methods, so using the media needs a cast to TextAsset or
     * ViewComponent.
     */
    @NonNull
    private Component media;

    @NonNull
    private NativeAdContent content;

    public BaseNativeModel(AdContainer container,
                            boolean fromCache,
                            @Nullable String callToAction,
                            @NonNull TextContent title,
                            @Nullable TextContent body,
                            @Nullable TextContent advertiser,
                            @NonNull Asset icon,
                            @NonNull Component media,
                            @NonNull NativeAdContent content) {
        // fromCache goes to ContainerState unchanged; this class never reads it.
        super(container, fromCache);
        this.callToAction = callToAction;
        this.title = title;
        this.body = body;
        this.advertiser = advertiser;
        this.icon = icon;
        this.media = media;
        this.content = content;
    }

    @Nullable
    public String getCallToAction() {
        return callToAction;
    }

    @NonNull
    public TextContent getTitle() {
        return title;
    }

    @Nullable
    public TextContent getBody() {
        return body;
    }

    @Nullable
    public TextContent getAdvertiser() {
        return advertiser;
    }

    @NonNull
    public Asset getIcon() {
        return icon;
    }

    @NonNull
    public Component getMedia() {
        return media;
    }

    @NonNull
    public NativeAdContent getContent() {
        return content;
    }
}
