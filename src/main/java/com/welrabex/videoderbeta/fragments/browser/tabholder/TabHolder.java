package com.welrabex.videoderbeta.fragments.browser.tabholder;

import com.welrabex.videoderbeta.fragments.browser.window.core.tab.BrowserTab;

/**
 * Holds the BrowserTab given at construction; nothing here replaces it.
 */
public class TabHolder {
    private BrowserTab tab;

    public TabHolder(BrowserTab tab) {
        this.tab = tab;
    }

    public BrowserTab getTab() {
        return tab;
    }
}
