/*
 * A ready-made chain whose single filter turns autoplay off on matching Youtube URLs.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.urlfilter.youtube;

import com.welrabex.videoderbeta.fragments.browser.utils.urlfilter.UrlFilterChain;

public class YoutubeUrlFilterChain extends UrlFilterChain{
    public YoutubeUrlFilterChain() {
        super();
        addFilters(new YoutubeAutoplayFilter());
    }
}
