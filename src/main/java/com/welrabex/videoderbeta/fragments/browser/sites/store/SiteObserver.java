package com.welrabex.videoderbeta.fragments.browser.sites.store;

/**
 * reloadItems runs on the main thread after SavedSites reloads. getName identifies the registration.
 */
public interface SiteObserver {
    public String getName();

    public void reloadItems();
}
