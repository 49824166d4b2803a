/*
 * Holds only a source-retained marker annotation for placement ids.
 */
package com.welrabex.videoderbeta.ads.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AdsConstants {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlacementId {}
}
