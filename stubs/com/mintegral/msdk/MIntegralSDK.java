/* Stand-in for the Mintegral SDK (com.mintegral.msdk), not served: serves a plain campaign on the main thread, a unit id containing "nofill" gets EXCEPTION_RETURN_EMPTY. */
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
    }

    public void setUserPrivateInfoType(Context context, String key, int status) {
    }
}
