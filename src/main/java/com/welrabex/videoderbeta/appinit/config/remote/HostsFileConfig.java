/*
 * Describes the hosts file by its download URL and checksum, plus static helpers. getCurrent reads
 * the value from the live RemoteConfig. load and save read and write a separate cached copy under
 * one fixed key. Two path helpers place the hosts file and its temporary file in the same private
 * app directory.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import android.content.Context;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.cache.CacheHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HostsFileConfig {
    @SerializedName(value = "url") @Expose private String url;
    @SerializedName(value = "checksum") @Expose private String checksum;

    /**
     * Returns null when no remote config is cached or it has no general section. The first call
     * may trigger RemoteConfig's cache read.
     */
    public static HostsFileConfig getCurrent() {
        if (RemoteConfig.getInstance() != null && RemoteConfig.getInstance().getGeneralConfig() != null) {
            return RemoteConfig.getInstance().getGeneralConfig().getAdHostFileConfig();
        }
        return null;
    }

    public static HostsFileConfig load() {
        // Uses a different cache key from RemoteConfig, so this copy changes only when save is
        // called.
        return CacheHelper.get(true, "Ad_hosts_file_config_cache_key", HostsFileConfig.class);
    }

    public static void save(HostsFileConfig hostsFileConfig) {
        CacheHelper.putForever(true, "Ad_hosts_file_config_cache_key", hostsFileConfig, HostsFileConfig.class);
    }

    public static LocalFile getHostsFile(Context applicationContext) {
        // Android's getDir creates the directory when it does not exist. MODE_PRIVATE keeps it
        // private to the app.
        return new LocalFile(applicationContext.getDir("adblocker", Context.MODE_PRIVATE), "hosts.txt");
    }

    public static LocalFile getTempHostsFile(Context applicationContext) {
        return new LocalFile(applicationContext.getDir("adblocker", Context.MODE_PRIVATE), "tempHosts");
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }
}
