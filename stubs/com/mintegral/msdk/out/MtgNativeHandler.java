/* Stand-in for the Mintegral SDK (com.mintegral.msdk), not served: serves a plain campaign on the main thread, a unit id containing "nofill" gets EXCEPTION_RETURN_EMPTY. */
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads "ad_num" campaigns for the unit; a registered view reports impression and click. */
public class MtgNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private int served;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is fetched in this stub, unlike the SDK's network request: a posted task builds
     * fixed test campaigns on the main thread, so a listener set or released after load but before
     * that task runs decides whether anything is reported.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Object unit = properties.get("unit_id");
                if (unit == null || String.valueOf(unit).contains("nofill")) {
                    listener.onAdLoadError("EXCEPTION_RETURN_EMPTY");
                    return;
                }
                Object num = properties.get("ad_num");
                int count = num instanceof Integer ? (Integer) num : 1;
                List<Campaign> campaigns = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    campaigns.add(new Campaign("Mintegral test ad " + (++served)));
                }
                listener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        if (listener != null) {
            listener.onLoggingImpression(0);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
            }
        });
    }

    public void unregisterView(View view, Campaign campaign) {
        view.setOnClickListener(null);
    }

    public void release() {
        listener = null;
    }
}
