/*
 * Pairs a required TextContent with a caption string; only the text content has a getter.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.NonNull;

public class NativeAdContent {

    @NonNull
    private TextContent content;

    private String caption;

    public NativeAdContent(@NonNull TextContent content, String caption) {
        this.content = content;
        this.caption = caption;
    }

    public TextContent getContent() {
        return content;
    }

}
