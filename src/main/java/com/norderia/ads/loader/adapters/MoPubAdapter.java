/*
 * Initializes the MoPub SDK with the given placement id as its ad unit, logging switched off and
 * legitimate interest allowed. It reports loaded only from the initialization-finished callback.
 * That callback first runs this class's own onInitializationFinished, which reads consent data
 * when a personal information manager exists.
 */
package com.norderia.ads.loader.adapters;

import android.content.Context;

import com.norderia.ads.loader.AdLoader;
import com.norderia.ads.other.InternalUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

public class MoPubAdapter extends AdLoader implements SdkInitializationListener {

    public MoPubAdapter(Context context) {
        super(8, context, null);
    }

    @Override
    public void loadAd(String dashboardPlacementId, boolean inBackGround, LoadCallback loadCallback) {
        // An id that InternalUtils.isInvalidString rejects throws IllegalStateException before any
        // SDK call.
        if (InternalUtils.isInvalidString(dashboardPlacementId)) {
            throw new IllegalStateException("Please pass valid dashboardPlacementId");
        }
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(dashboardPlacementId)
                .withLogLevel(MoPubLog.LogLevel.NONE)
                .withLegitimateInterestAllowed(true).build();
        MoPub.initializeSdk(getContext(), sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                MoPubAdapter.this.onInitializationFinished();
                loadCallback.onLoaded();
            }
        });
    }

    @Override
    public void onInitializationFinished() {
        PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager != null) {
            mPersonalInfoManager.getConsentData();
        }
    }
}
