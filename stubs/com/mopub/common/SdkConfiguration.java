/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        /**
         * Ads are requested per unit later on, so the unit id is not kept here.
         */
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            return this;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
