/*
 * Holds two timer values for a service, a pulse interval and a trigger time, read from JSON as
 * longs. Each is zero when its key is missing, and no units are fixed here.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceTimerConfig {
    @SerializedName(value = "vServiceTimerPulseInterval") @Expose private long vServiceTimerPulseInterval;
    @SerializedName(value = "vServiceTimerTriggerTime") @Expose private long vServiceTimerTriggerTime;

    public long getVServiceTimerPulseInterval() {
        return vServiceTimerPulseInterval;
    }

    public long getVServiceTimerTriggerTime() {
        return vServiceTimerTriggerTime;
    }
}
