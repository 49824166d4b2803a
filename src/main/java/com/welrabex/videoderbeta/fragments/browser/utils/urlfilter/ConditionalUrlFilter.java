/*
 * Lets a subclass rewrite only the URLs that UrlUtils.isUrlAllowed matches against its site name
 * and domain patterns; any other URL passes through unchanged.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.urlfilter;

import minelio.norderia.com.internal.api.common.UrlUtils;

public abstract class ConditionalUrlFilter extends UrlFilter {

    protected abstract String[] getDomains();

    protected abstract String getSiteName();

    protected abstract String rewrite(String url);

    @Override
    public String filter(String url) {
        if (UrlUtils.isUrlAllowed(getSiteName(),getDomains(), url)) {
            return rewrite(url);
        }
        return url;
    }
}
