/*
 * Icon asset that supplies a ready-made Android View to show as the native ad icon.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon;

import android.support.annotation.NonNull;
import android.view.View;

public class ViewAsset implements Asset {

    @NonNull
    private View view;

    public ViewAsset(@NonNull View view) {
        this.view = view;
    }

    @NonNull
    public View getView() {
        return view;
    }
}
