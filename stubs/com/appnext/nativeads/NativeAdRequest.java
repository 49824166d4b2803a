/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CachingPolicy { NOTHING, STATIC_ONLY, VIDEO_ONLY, ALL }

    public enum CreativeType { STATIC_ONLY, VIDEO_ONLY, ALL }

    CreativeType creativeType = CreativeType.ALL;

    public NativeAdRequest setCachingPolicy(CachingPolicy policy) {
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType creativeType) {
        this.creativeType = creativeType;
        return this;
    }
}
