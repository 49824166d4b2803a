/*
 * Holds one SiteConfig given at construction and returns it unchanged; it has no setter.
 */
package com.welrabex.videoderbeta.fragments.browser.window.support.config;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;

public class ConfigHolder {
    private SiteConfig config;

    public ConfigHolder(SiteConfig config) {
        this.config = config;
    }

    public SiteConfig getConfig() {
        return config;
    }
}
