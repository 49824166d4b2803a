/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
