/*
 * Initializes the Mintegral SDK from a stored placement id made of two comma-separated parts.
 * Before that, it sets each listed private-info authority type to 0, and then it reports loaded.
 * Init and the callback run on the main thread, posted through the shared main handler when loadAd
 * is called from another thread.
 */
package com.norderia.ads.loader.adapters;

import android.content.Context;

import com.norderia.ads.loader.AdLoader;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

import java.util.Map;

public class MintegralAdapter extends AdLoader {

    public MintegralAdapter(String dashboardPlacementId, Context context) {
        super(2, context, dashboardPlacementId);
    }

    @Override
    public void loadAd(String dashboardPlacementId, boolean inBackGround, final LoadCallback loadCallback) {
        final MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The stored id must contain a comma: for "a,b", "a" and "b" are passed to
        // getMTGConfigurationMap, while an id without a comma leaves index 1 out of range and
        // throws.
        final Map<String, String> config =
                sdk.getMTGConfigurationMap(this.dashboardPlacementId.split(",")[0],
                        this.dashboardPlacementId.split(",")[1]);
        sdk.setUserPrivateInfoType(getContext(), "authority_general_data", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_device_id", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_gps", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_android_id", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_applist", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_app_download", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_app_progress", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_imei_mac", 0);
        sdk.setUserPrivateInfoType(getContext(), "authority_all_info", 0);
        // On both paths onLoaded follows init in the same block, so the caller is notified only
        // after init has run on the main thread.
        if (InternalUtils.isMainThread()) {
            sdk.init(config, getContext());
            loadCallback.onLoaded();
        } else {
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sdk.init(config, getContext());
                    loadCallback.onLoaded();
                }
            });
        }
    }

}
