/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served: the base of the kits
 * (Crashlytics, Answers) handed to Fabric at start.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A kit that Fabric starts with the application context.
 */
public abstract class Kit {

    /**
     * Called once when Fabric starts the kit.
     */
    protected abstract void onStart(Context context);
}
