package com.welrabex.videoderbeta.fragments.browser.tabholder;

import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;

/**
 * Holds the BrowserView given at construction; nothing here replaces it.
 */
public class TabHolder {
    private BrowserView tab;

    public TabHolder(BrowserView tab) {
        this.tab = tab;
    }

    public BrowserView getTab() {
        return tab;
    }
}
