/*
 * Wraps one row of the sites list as a site, an ad or a bare type code. The constructor used sets
 * the type: 1 for a site wrapped in a ConfigHolder, 4 for an ad, or the given value for rows with
 * neither, whose getSite and getAd return null.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view.adapter;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.window.support.config.ConfigHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class SiteItem{
    private ConfigHolder site;
    private BaseAd ad;
    private int type;

    public SiteItem(int type) {
        this.type = type;
    }

    public SiteItem(SiteConfig site) {
        this.site = new ConfigHolder(site);
        this.type = 1;
    }

    public SiteItem(BaseAd ad) {
        this.ad = ad;
        this.type = 4;
    }

    public ConfigHolder getSite() {
        return site;
    }

    public BaseAd getAd() {
        return ad;
    }

    public int getType() {
        return type;
    }
}
