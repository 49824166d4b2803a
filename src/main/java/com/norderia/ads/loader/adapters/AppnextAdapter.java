/*
 * Sets the "consent" parameter to "false" both before and after Appnext.init, then calls onLoaded
 * at once without waiting on the SDK.
 */
package com.norderia.ads.loader.adapters;

import android.content.Context;

import com.appnext.base.Appnext;
import com.norderia.ads.loader.AdLoader;

public class AppnextAdapter extends AdLoader {

    public AppnextAdapter(Context context) {
        super(1, context, null);
    }

    @Override
    public void loadAd(String placementId, boolean inBackGround, LoadCallback loadCallback) {
        Appnext.setParam("consent", "false");
        Appnext.init(getContext());
        Appnext.setParam("consent", "false");
        loadCallback.onLoaded();
    }

}
