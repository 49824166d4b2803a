/*
 * Drives the tab switcher panel: a two-column grid of tab cards plus a bottom bar with new-tab,
 * tab-count and menu buttons, all forwarding user actions to TabsPresenter. Card taps reach the
 * presenter through tabListener, swipes through swipeCallback, and popup choices through
 * optionListener, which maps string resource ids to presenter calls. The presenter pushes state
 * back through the TabsView methods. animateToTab reveals the panel by scrolling to a tab after
 * the next layout and popping its card in.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.tabs.presenter.TabsPresenter;
import com.welrabex.videoderbeta.fragments.browser.tabs.adapter.TabsAdapter;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.PopupMenuHelper;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;

public class BottomTabsView implements View.OnClickListener, TabsView {

	/**
	 * Swipe-only callback: the drag flags are 0 and onMove refuses, so cards cannot be reordered.
	 */
	ItemTouchHelper.SimpleCallback swipeCallback;
	private View rootView;
	private TabsPresenter presenter;
	private View bottomBarContainer;
	private View addTabButton;
	private View tabsCountButton;
	private TextView tabsCountText;
	private View moreOptionsButton;
	private PopupMenuHelper popupMenu;
	private RecyclerView tabsRecyclerView;
	private TabsAdapter tabsAdapter;
	private GridLayoutManager layoutManager;

	public BottomTabsView(View rootView, TabsPresenter presenter) {
		// tabs can be swiped away to the left or right (LEFT | RIGHT)
		swipeCallback = new ItemTouchHelper.SimpleCallback(0, 12) {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				return super.getMovementFlags(recyclerView, viewHolder);
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				// getAdapterPosition accounts for pending adapter updates, so the presenter
				// receives the tab's current index.
				BottomTabsView.this.presenter.removeTab(viewHolder.getAdapterPosition());
			}

			@Override
			public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				// fade the card out while it is dragged sideways
				viewHolder.itemView.setAlpha(Math.max(1f
						- Math.abs(dX) / (AppUtils.getScreenWidth(BottomTabsView.this.rootView.getContext()) / 2f),
						0f));
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}
		};
		this.rootView = rootView;
		this.presenter = presenter;
		bottomBarContainer = rootView.findViewById(R.id.bottom_bar_option_container);
		addTabButton = rootView.findViewById(R.id.bottom_add_tab_button);
		tabsCountButton = rootView.findViewById(R.id.bottom_tabs_count_button);
		tabsCountText = rootView.findViewById(R.id.bottom_tabs_count_text);
		moreOptionsButton = rootView.findViewById(R.id.bottom_more_options);
		tabsRecyclerView = rootView.findViewById(R.id.tabs_recyclerview);
		EdgeGlowUtil.setEdgeGlowColor(tabsRecyclerView);
		// presenter.updateTabsView runs after every layout pass of the list; this listener is not
		// removed here.
		tabsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(presenter::updateTabsView);
		addTabButton.setOnClickListener(this);
		tabsCountButton.setOnClickListener(this);
		moreOptionsButton.setOnClickListener(this);
		// tabListener is a field initializer, so it is already set when the constructor body runs.
		tabsAdapter = new TabsAdapter(rootView.getContext(), presenter.getTabList(), tabListener);
		// Two columns matches TabsAdapter's card width, which is based on half the screen per
		// card.
		layoutManager = new GridLayoutManager(rootView.getContext(), 2);
		tabsRecyclerView.setLayoutManager(layoutManager);
		tabsRecyclerView.setAdapter(tabsAdapter);
		tabsRecyclerView.setItemAnimator(new DefaultItemAnimator());
		new ItemTouchHelper(swipeCallback).attachToRecyclerView(tabsRecyclerView);
		styleButtons();
	}

	/**
	 * Only the new tab, new incognito tab and close all tabs labels trigger an action. requestCode
	 * is not consulted, and any other id is ignored.
	 */
	private void onOptionSelected(int requestCode, @StringRes int stringRes) {
		switch (stringRes) {
			case R.string.action_new_tab:
				presenter.openNewTab();
				break;
			case R.string.action_new_incognito_tab:
				presenter.openNewIncognitoTab();
				break;
			case R.string.close_all_tabs:
				presenter.closeAllTabs();
				break;
		}
	}

	@Override
	public void showOptions(ArrayList<Integer> optionList) {
		// A new popup is built on each call from the presenter's option list and anchored to the
		// more-options button.
		popupMenu = new PopupMenuHelper(rootView.getContext(), optionList, optionListener);
		popupMenu.show(moreOptionsButton);
	}

	@Override
	public void setTabCount(int count) {
		tabsCountText.setText(String.valueOf(count));
	}

	@Override
	public void animateToTab(final int position) {
		// The list stays invisible until the target card is in place, so the scroll jump is not
		// seen.
		tabsRecyclerView.setAlpha(0);
		tabsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (rootView == null || rootView.getContext() == null) {
					return;
				}
				tabsRecyclerView.scrollToPosition(position);
				// Removed on its first call, so the scroll and pop run once per animateToTab,
				// unlike the listener added in the constructor.
				VideoderUtils.removeGlobalLayoutListenerCompat(tabsRecyclerView, this);
				// The 50 ms delay lets the scroll lay out the target card before
				// findViewByPosition looks it up. If the card is still absent, the list is simply
				// shown without the pop.
				tabsRecyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (rootView == null || rootView.getContext() == null) {
							return;
						}
						View childView = layoutManager.findViewByPosition(position);
						if (childView != null) {

							tabsRecyclerView.setAlpha(1);
							// The card starts 10% enlarged and settles to normal size with an
							// overshoot tension of 3.5 over 650 ms.
							childView.setScaleX(1.1f);
							childView.setScaleY(childView.getScaleX());
							childView.animate()
									.scaleX(1)
									.alpha(1)
									.scaleY(1)
									.setInterpolator(new OvershootInterpolator(3.5f))
									.setDuration(650)
									.start();

						} else {
							tabsRecyclerView.setAlpha(1);
						}
					}
				}, 50);
			}
		});
		// The bottom bar fades in at the same time, independently of the list reveal.
		bottomBarContainer.setAlpha(0);
		tabsRecyclerView.setVisibility(View.VISIBLE);
		bottomBarContainer.setVisibility(View.VISIBLE);
		bottomBarContainer.animate().alpha(1);
	}

	@Override
	public FeedAdapter getAdapter() {
		return tabsAdapter;
	}

	@Override
	public void applyTheme() {
		// Runs only while the presenter reports its view added and both a host context and
		// activity exist. The status bar animation then starts from a darkened tabs background
		// color.
		if (presenter.isViewAdded() && presenter.getHostContext() != null && presenter.getHostActivity() != null) {
			@ColorRes
			int resId = R.color.tabs_background_color;
			int primaryColor = ColorUtil.darkenColor(presenter.getHostContext().getResources().getColor(resId));
			presenter.getHostActivity().getStatusBarAnimator().setStartColor(primaryColor);
		}
	}

	@Override public void clearAdapter() {
		tabsRecyclerView.setAdapter(null);
	}

	private void styleButtons() {
		// radius and borderWidth are pixel values. The eight-entry array gives both the x and y
		// radius for each of the four corners.
		int radius = AppUtils.dpToPx(2f);
		int borderWidth = AppUtils.dpToPx(1f);
		@ColorInt
		int borderColor = MaterialValueHelper.getPrimaryTextColor(rootView.getContext(), false);
		RoundRectShape roundRectShape = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
		ShapeDrawable strokeDrawable = new ShapeDrawable(roundRectShape);
		strokeDrawable.getPaint().setColor(borderColor);
		strokeDrawable.getPaint().setStrokeWidth(radius);
		strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		strokeDrawable.getPaint().setDither(true);
		strokeDrawable.getPaint().setAntiAlias(true);
		Drawable[] layers = new Drawable[]{
				  strokeDrawable
		};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// The layer is inset by half the border width on each side. For example, a 3 px border
		// gives (int) 1.5 = 1 px.
		int innerRectInset = (int) (borderWidth / 2f);
		layerDrawable.setLayerInset(0, innerRectInset, innerRectInset, innerRectInset, innerRectInset);
		VideoderUtils.setBackgroundCompat(tabsCountText, layerDrawable);

		VideoderUtils.setBackgroundCompat(tabsCountButton, MaterialValueHelper.getSelectableBackground(rootView.getContext(), true, true));
		VideoderUtils.setBackgroundCompat(addTabButton, MaterialValueHelper.getSelectableBackground(rootView.getContext(), true, true));
		VideoderUtils.setBackgroundCompat(moreOptionsButton, MaterialValueHelper.getSelectableBackground(rootView.getContext(), true, true));
	}

	@Override
	public boolean canScrollMore() {
		// GridLayoutManager extends LinearLayoutManager, so the cast fits the manager set in the
		// constructor. Returns false after clearAdapter. Otherwise it is true while the last tab
		// is not fully visible: with 6 tabs and position 3 the last fully shown, 3 < 5 gives true.
		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) tabsRecyclerView.getLayoutManager();
		RecyclerView.Adapter adapter = tabsRecyclerView.getAdapter();
		return linearLayoutManager != null && adapter != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
	}

	@Override
	public void setOverScrollMode(int mode) {
		tabsRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bottom_add_tab_button:
				presenter.openBlankTab();
				break;
			case R.id.bottom_more_options:
				presenter.showTabMenu();
				break;

			// The tab count button closes the panel.
			case R.id.bottom_tabs_count_button:
				presenter.closeTabsPanel();
				break;
		}
	}

	@Override
	public void onPause() {
	}

	/**
	 * Both callbacks act on the tab object; the position argument goes unused.
	 */
	private TabsAdapter.TabActionListener tabListener = new TabsAdapter.TabActionListener() {

		@Override
		public void onCloseTab(BrowserView browserView, int position) {
			presenter.closeTab(browserView);
		}

		@Override
		public void onSelectTab(BrowserView browserView, int position) {
			presenter.selectTab(browserView);
		}
	};

	private PopupMenuHelper.OnOptionSelectedListener optionListener = new PopupMenuHelper.OnOptionSelectedListener() {

		@Override
		public void onOptionSelected(final int requestCode, @StringRes final int stringRes) {
			BottomTabsView.this.onOptionSelected(requestCode, stringRes);
		}
	};

}
