/*
 * Loads the ARM_ARCH native library when the class first initializes, logging any load failure to
 * Crashlytics, and exposes cpuArchFromJNI to CpuArchDetector.
 */
package com.welrabex.videoderbeta.taskmanager.ffmpeg;

import com.crashlytics.android.Crashlytics;

class ArmArchHelper {

    static {
        try {
            System.loadLibrary("ARM_ARCH");
        } catch (UnsatisfiedLinkError e) {
            Crashlytics.logException(e);
        }

    }

    native String cpuArchFromJNI();

}
