/*
 * Marker type for native ad icons, implemented by image and view assets.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon;

public interface Asset {
}
