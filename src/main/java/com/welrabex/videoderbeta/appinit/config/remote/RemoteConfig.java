/*
 * Serves the app-wide remote configuration. Gson deserializes it and it is cached under one fixed
 * key, with sections for general, update, donate, premium, share, extractor, ads, prompt,
 * tutorial, analytics and ffmpeg settings. getInstance reads the cache once and keeps the result
 * in a static field. save writes a new config, clears that field so the next getInstance reads the
 * stored one, then reloads SavedSites. Static helpers return premium names and share-prompt
 * settings, falling back to built-in values when the config or section is missing. The setters
 * change only the object in hand, and nothing is stored until save is called with it.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.welrabex.videoderbeta.appinit.config.AppConfig;
import com.welrabex.videoderbeta.appinit.config.DialogConfig;
import com.welrabex.videoderbeta.appinit.config.FfmpegDownloadInfo;
import com.welrabex.videoderbeta.appinit.config.PromptConfig;
import com.welrabex.videoderbeta.appinit.config.ScriptsConfig;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import minelio.norderia.com.internal.AppUtils;

public class RemoteConfig{
    /**
     * Filled lazily. It is null until the first successful getInstance and again right after each
     * save.
     */
    private static RemoteConfig instance;
    @SerializedName(value = "generalConfig") @Expose private AppConfig generalConfig;
    @SerializedName(value = "updateConfig") @Expose private UpdateConfig updateConfig;
    @SerializedName(value = "donateConfig") @Expose private PromptConfig donateConfig;
    @SerializedName(value = "premiumConfig") @Expose private PremiumConfig premiumConfig;
    @SerializedName(value = "socialSharePromptConfig") @Expose private SocialSharePromptConfig socialSharePromptConfig;
    @SerializedName(value = "extractorConfig") @Expose private ScriptsConfig extractorConfig;
    @SerializedName(value = "adsConfig") @Expose private AdsConfig adsConfig;
    @SerializedName(value = "promptConfig") @Expose private DialogConfig promptConfig;
    @SerializedName(value = "tutConfig") @Expose private TutorialConfig tutConfig;
    @SerializedName(value = "analyticsConfig") @Expose private AnalyticsConfig analyticsConfig;
    @SerializedName(value = "ffmpegConfig") @Expose private FfmpegDownloadInfo ffmpegConfig;
    /**
     * Public and false unless the JSON sets it.
     */
    @SerializedName(value = "fromBackup") @Expose public boolean fromBackup = false;

    /**
     * If the cache has nothing under the key, instance stays null and each call reads the cache
     * again, so callers must handle a null result.
     */
    static public RemoteConfig getInstance() {
        if (instance == null) {
            instance = CacheHelper.get(true, "CONFIG_CACHE_KEY_V5", RemoteConfig.class);
        }
        return instance;
    }

    static public void save(RemoteConfig config) {
        CacheHelper.putForever(true, "CONFIG_CACHE_KEY_V5", config, RemoteConfig.class);
        // Drop the cached instance so the next getInstance() reads the saved config
        instance = null;
        // The instance is cleared before this reload. Any getInstance call made from here on reads
        // the config just stored, not the old object.
        SavedSites.getInstance().reload();
    }

    /**
     * Starts from the built-in package name. It replaces it with the premium target only when the
     * config, its premium section and a non-blank, valid target all exist. Example: with no
     * premium section, the default name is returned.
     */
    static public String getPremiumPackageName() {
        RemoteConfig instance = getInstance();
        String packageName = "com.norderia.premium";
        if (instance != null) {
            PremiumConfig premiumConfig = instance.getPremiumConfig();
            if (premiumConfig != null && !AppUtils.StringUtils.isBlankOrInvalid(premiumConfig.getTarget())) {
                packageName = premiumConfig.getTarget();
            }
        }
        return packageName;
    }

    /**
     * Same fallback as getPremiumPackageName, but the override comes from intentActionOld instead
     * of target.
     */
    public static String getPremiumValidatorServiceName() {
        RemoteConfig instance = getInstance();
        String activityName = "com.norderia.premium.ValidatorService";
        if (instance != null) {
            PremiumConfig premiumConfig = instance.getPremiumConfig();
            if (premiumConfig != null && !AppUtils.StringUtils.isBlankOrInvalid(premiumConfig.getIntentActionOld())) {
                activityName = premiumConfig.getIntentActionOld();
            }
        }
        return activityName;
    }

    /**
     * Always returns a fixed name, so the remote config cannot change it.
     */
    public static String getPremiumValidatorActivityName() {
        return "com.norderia.premium.ValidatorActivity";
    }

    /**
     * Returns the remote share-prompt section when it is present. Otherwise it builds defaults
     * whose four arrays each have three entries that line up by index. Example: entry 0 has order
     * 1, showAfter 3, forceTillPositive true and maxForcePosTries 4. The defaults are built fresh
     * on each call, so a caller that edits them does not affect later calls.
     */
    static public SocialSharePromptConfig getSocialSharePromptConfigOrDefault() {
        SocialSharePromptConfig config = null;
        RemoteConfig remoteConfig = getInstance();
        if (remoteConfig != null) {
            config = remoteConfig.getSocialSharePromptConfig();
        }
        if (config == null) {
            // Built-in defaults when no remote config is available
            config = new SocialSharePromptConfig();
            // These direct field writes compile because SocialSharePromptConfig's fields are
            // protected and this class is in the same package.
            config.order = new int[] {1, 2, 3};
            config.showAfter = new int[] {3, 3, 3};
            config.forceTillPositive = new boolean[] {true, false, false};
            config.maxForcePosTries = new int[] {4, 1000, 1000};
        }
        return config;
    }

    public AppConfig getGeneralConfig() {
        return generalConfig;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }

    public PremiumConfig getPremiumConfig() {
        return premiumConfig;
    }

    public PromptConfig getDonateConfig() {
        return donateConfig;
    }

    public ScriptsConfig getExtractorConfig() {
        return extractorConfig;
    }

    public void setExtractorConfig(ScriptsConfig extractorConfig) {
        this.extractorConfig = extractorConfig;
    }

    public FfmpegDownloadInfo getFfmpegConfig() {
        return ffmpegConfig;
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    public DialogConfig getPromptConfig() {
        return promptConfig;
    }

    public void setPromptConfig(DialogConfig promptConfig) {
        this.promptConfig = promptConfig;
    }

    public TutorialConfig getTutConfig() {
        return tutConfig;
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig;
    }

    public void setFfmpegConfig(FfmpegDownloadInfo ffmpegConfig) {
        this.ffmpegConfig = ffmpegConfig;
    }

    public SocialSharePromptConfig getSocialSharePromptConfig() {
        return socialSharePromptConfig;
    }
}
