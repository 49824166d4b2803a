package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ad SDK entry of the remote ads config: which SDK, and whether its placements are prefetched.
 */
public class SdkConfig {
    @SerializedName(value = "sdkId") @Expose private int sdkId;
    @SerializedName(value = "enabled") @Expose private boolean enabled;

    public int getSdkId() {
        return sdkId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
