/*
 * Holds two lists of site configs, primary and secondary, set once at construction and read back
 * through getters; AdapterItem's type 0 row carries one.
 */
package com.welrabex.videoderbeta.fragments.home.feed.model;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;

import java.util.List;

public class HomeListPair {


    private List<SiteConfig> primary;
    private List<SiteConfig> secondary;

    public HomeListPair(List<SiteConfig> primary, List<SiteConfig> secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public List<SiteConfig> getPrimary() {
        return primary;
    }

    public List<SiteConfig> getSecondary() {
        return secondary;
    }
}
