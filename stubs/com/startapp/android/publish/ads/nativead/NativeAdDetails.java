/* Stand-in for the StartApp SDK (com.startapp), not served: serves a plain ad on the main thread. */
package com.startapp.android.publish.ads.nativead;

import android.view.View;

/** A plain native ad with no images. */
public class NativeAdDetails {
    private final String title;
    private View registeredView;

    NativeAdDetails(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }
    public String getDescription() { return "A plain native ad"; }
    public String getImageUrl() { return null; }
    public String getSecondaryImageUrl() { return null; }
    public String getPackacgeName() { return "com.example.startapp.ad"; }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }
}
