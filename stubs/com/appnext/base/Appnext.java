/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Appnext {
    private static final Map<String, String> params = new HashMap<>();

    public static void init(Context context) {
    }

    public static void setParam(String key, String value) {
        params.put(key, value);
    }
}
