/* Stand-in for the Mintegral SDK (com.mintegral.msdk), not served: serves a plain campaign on the main thread, a unit id containing "nofill" gets EXCEPTION_RETURN_EMPTY. */
package com.mintegral.msdk.out;

/** A plain campaign with no images. */
public class Campaign {
    private final String appName;

    Campaign(String appName) {
        this.appName = appName;
    }

    public String getAppName() { return appName; }
    public String getAppDesc() { return "A plain native ad"; }
    public String getPackageName() { return "com.example.mintegral.ad"; }
    public String getIconUrl() { return null; }
    public String getAdCall() { return "Install"; }
}
