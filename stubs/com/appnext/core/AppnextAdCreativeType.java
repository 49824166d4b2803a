/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.core;

public enum AppnextAdCreativeType { STATIC, VIDEO }
