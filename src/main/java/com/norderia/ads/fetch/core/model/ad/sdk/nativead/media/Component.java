/*
 * Marker type for native ad media, implemented by text and view components.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead.media;

public interface Component {
}
