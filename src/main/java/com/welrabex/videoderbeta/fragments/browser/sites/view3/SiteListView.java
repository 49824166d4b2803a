/*
 * View contract for the site list: clear references, expose the adapter, ask about age.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view3;

import android.widget.CheckBox;

import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface SiteListView {
    void clear();
    FeedAdapter getAdapter();
    void showAgeConfirmation(CheckBox checkBox);
}
