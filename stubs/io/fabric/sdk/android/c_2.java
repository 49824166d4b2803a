/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric, called under the minified name c_2), which is
 * not served. Starts the kits it is given; they log locally.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits.
 */
public final class c_2 {

    private c_2() {
    }

    /**
     * Starts each kit with the application context.
     */
    public static void a(Context context, Kit... kits) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.onStart(app);
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
