/*
 * Operations TabsPresenter can call on the tab switcher panel, such as updating the tab count,
 * showing the option menu, revealing a tab and detaching the adapter.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.view;

import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;

public interface TabsView {
	void clearAdapter();

	boolean canScrollMore();

	void animateToTab(int position);

	void setOverScrollMode(int mode);

	FeedAdapter getAdapter();

	void onPause();

	void showOptions(ArrayList<Integer> optionList);

	void setTabCount(int count);

	void applyTheme();
}
