/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics) with its
 * screen-view builder; the implementation is not served.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit builders.
 */
public class HitBuilders {

    /**
     * Builds a screen-view hit.
     */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        /**
         * The hit's parameters.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
