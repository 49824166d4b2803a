/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
