/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.common.privacy;

/** Keeps the consent state; it starts unknown. */
public class PersonalInfoManager {
    private String consentStatus = "unknown";

    public String getConsentData() {
        return consentStatus;
    }

    public void grantConsent() {
        consentStatus = "explicit_yes";
    }
}
