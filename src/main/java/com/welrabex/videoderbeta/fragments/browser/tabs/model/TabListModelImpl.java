/*
 * Keeps one TabHolder per BrowserView in an ArrayList. After each insert, remove or replace it
 * tells the optional adapter which single position changed, so the list can animate just that
 * item. setTabs must run before any index-based call, because only size copes with the list not
 * existing yet.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.model;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.tabholder.TabHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabListModelImpl implements TabListModel {

	/**
	 * Null until setTabs is called; size reports 0 until then.
	 */
	private ArrayList<TabHolder> tabs;
	@Nullable
	private FeedAdapter adapter;

	@Override
	public TabHolder getTab(int position) {
		return tabs.get(position);
	}

	@Override
	public void setAdapter(FeedAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int size() {
		return tabs != null ? tabs.size() : 0;
	}

	@Override
	public void setTabs(List<BrowserView> aliveTabs) {
		// Builds a fresh list, dropping any earlier holders, and sends no adapter notification.
		tabs = new ArrayList<>();
		for (BrowserView browserView : aliveTabs) {
			tabs.add(new TabHolder(browserView));
		}
	}

	@Override
	public void removeTab(int position) {
		tabs.remove(position);
		// With no adapter attached the list still changes, but nothing is told to redraw.
		if (adapter != null) {
			adapter.notifyItemRemoved(position);
		}
	}

	@Override
	public void insertTab(BrowserView alive, int position) {
		tabs.add(position, new TabHolder(alive));
		if (adapter != null) {
			adapter.notifyItemInserted(position);
		}
	}

	@Override
	public void replaceTab(int position, BrowserView browserView) {
		tabs.set(position, new TabHolder(browserView));
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		}
	}
}
