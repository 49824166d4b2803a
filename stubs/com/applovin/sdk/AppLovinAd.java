/* Stand-in for the AppLovin SDK (com.applovin), not served: serves a plain ad on the main thread. */
package com.applovin.sdk;

public interface AppLovinAd {
    AppLovinAdSize getSize();
}
