/*
 * Holds the extractor plugin entry from the remote config, namely its checksum, crucial flag and
 * download URL, plus static helpers. getCurrent reads the entry from the shared RemoteConfig
 * instance. saveCached and loadCached keep a copy under the extractor_plugin_config cache key, and
 * ConfigLoader fails init when that copy is missing. getLibFile and getTempLibFile name two files
 * in the app's private extractor directory.
 */
package com.welrabex.videoderbeta.appinit.config;

import android.content.Context;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MineLioConfig {

    @Expose
    @SerializedName("checksum")
    private String checksum;

    @Expose
    @SerializedName("crucial")
    private boolean crucial;

    @Expose
    @SerializedName("downloadUrl")
    String downloadUrl;

    /**
     * Null when there is no shared instance or it has no extractor section.
     */
    public static MineLioConfig getCurrent() {
        return RemoteConfig.getInstance() != null
                && RemoteConfig.getInstance().getExtractorConfig() != null
                ? RemoteConfig.getInstance().getExtractorConfig().getMineLio() : null;
    }

    public static MineLioConfig loadCached() {
        return (MineLioConfig)CacheHelper.get(true,
                "extractor_plugin_config",
                MineLioConfig.class
        );
    }

    public static void saveCached(MineLioConfig config) {
        if(config==null){
            CacheHelper.contains(true,
                    "extractor_plugin_config"
            );
        }else {
            CacheHelper.putForever(true,
                    "extractor_plugin_config",
                    config,
                    MineLioConfig.class
            );
        }
    }

    /**
     * context.getDir creates the private extractor directory when it does not exist yet.
     */
    public static LocalFile getLibFile(Context context) {
        return new LocalFile(context.getDir("extractor", Context.MODE_PRIVATE), "lib.apk");
    }

    public static LocalFile getTempLibFile(Context context) {
        return new LocalFile(context.getDir("extractor", Context.MODE_PRIVATE), "tempLib");
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean isCrucial() {
        return crucial;
    }
}
