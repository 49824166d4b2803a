/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which is not served. Starts the kits it is
 * given; they log locally.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits.
 */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Starts each kit with the application context.
     */
    public static void with(Context context, Kit... kits) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.onStart(app);
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
