/* Stand-in for the Mintegral SDK (com.mintegral.msdk), not served: serves a plain campaign on the main thread, a unit id containing "nofill" gets EXCEPTION_RETURN_EMPTY. */
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    private static MIntegralSDK sdk;

    public static synchronized MIntegralSDK getMIntegralSDK() {
        if (sdk == null) {
            sdk = new MIntegralSDK();
        }
        return sdk;
    }
}
