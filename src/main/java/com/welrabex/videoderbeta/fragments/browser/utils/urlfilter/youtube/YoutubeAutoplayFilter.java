/*
 * Forces autoplay=0 on URLs matched by the saved Youtube site configuration, using its host
 * pattern as the site name and its media patterns as domains. Both are looked up in SavedSites on
 * each call and are null when no Youtube entry exists.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.urlfilter.youtube;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.browser.utils.urlfilter.ConditionalUrlFilter;

import okhttp3.HttpUrl;

public class YoutubeAutoplayFilter extends ConditionalUrlFilter {

    private static final String QUERY_AUTOPLAY = "autoplay";
    private static final String QUERY_AUTOPLAY_OFF = "0";

    @Override
    protected String rewrite(String url) {
        // setQueryParameter replaces any existing autoplay values, so ".../watch?v=a&autoplay=1"
        // becomes ".../watch?v=a&autoplay=0", and a URL without the parameter gains it at the end.
        return HttpUrl.parse(url).newBuilder().setQueryParameter(QUERY_AUTOPLAY,QUERY_AUTOPLAY_OFF).build().toString();
    }

    @Override
    protected String[] getDomains() {
        SiteConfig siteConfig = SavedSites.getInstance().findSite("Youtube");
        if(siteConfig != null) {
            return siteConfig.getMediaPatterns();
        } else {
            return null;
        }

    }

    @Override
    protected String getSiteName() {
        SiteConfig siteConfig = SavedSites.getInstance().findSite("Youtube");
        if(siteConfig != null) {
            return siteConfig.getHostPattern();
        } else {
            return null;
        }
    }
}
