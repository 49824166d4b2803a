/*
 * Common type for a step that maps one URL string to another.
 */
package com.welrabex.videoderbeta.fragments.browser.utils.urlfilter;

public abstract class UrlFilter {
    public abstract String filter(String url);
}
