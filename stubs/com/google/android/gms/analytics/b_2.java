/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics, called under the
 * minified names b_2 and b_2.b_3 for the screen-view builder); the implementation is not served.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit builders.
 */
public class b_2 {

    /**
     * Builds a screen-view hit.
     */
    public static class b_3 {
        private final Map<String, String> params = new HashMap<>();

        public b_3() {
            params.put("&t", "screenview");
        }

        /**
         * The hit's parameters.
         */
        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }
}
