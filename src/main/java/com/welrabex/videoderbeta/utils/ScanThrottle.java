/*
 * Keeps one process-wide instance that opens a view intent for a path, dropping a repeat of the
 * same path within 2000 ms.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;

import minelio.norderia.com.internal.AppUtils.StringUtils;

public class ScanThrottle {

    private String lastName;
    private long lastTime;
    private static ScanThrottle instance;

    private ScanThrottle() {
    }

    public static ScanThrottle getInstance() {
        if (instance == null) {
            instance = new ScanThrottle();
        }
        return instance;
    }

    public boolean tryUpdate(Context context, String path) {
        // Path a opened at t=0 and asked for again at t=1500 is dropped; at t=2500, or for a
        // different path, it goes through. lastTime is stamped after the launch returns.
        if (StringUtils.equalsNullSafe(path, lastName) && System.currentTimeMillis() - lastTime < 2000) {
            return false;
        }
        lastName = path;
        VideoderUtils.launchViewIntent(path, context);
        lastTime = System.currentTimeMillis();
        return true;
    }

    public void forceUpdate(Context context, String path) {
        lastName = null;
        lastTime = 0;
        tryUpdate(context, path);
    }
}
