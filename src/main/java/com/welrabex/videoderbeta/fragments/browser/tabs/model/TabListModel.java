/*
 * Ordered list of tab holders behind the switcher, which can report single-item changes to an
 * attached FeedAdapter.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.model;

import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.tabholder.TabHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.List;

public interface TabListModel {

	TabHolder getTab(int index);

	/**
	 * Mind the argument order: replaceTab takes the index first, insertTab takes the view first.
	 */
	void replaceTab(int index, BrowserView browserView);

	void insertTab(BrowserView browserView, int index);

	void removeTab(int index);

	void setTabs(List<BrowserView> aliveTab);

	void setAdapter(FeedAdapter adapter);

	int size();
}
