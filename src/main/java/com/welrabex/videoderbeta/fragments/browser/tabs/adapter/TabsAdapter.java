/*
 * Feeds the tab switcher grid from a TabListModel. The item count and each card's data are read
 * from the model when needed. Each card shows the tab's live page view, taken from wherever it was
 * attached and shrunk to card width. Taps on a card or its close button go to a caller-supplied
 * TabActionListener, with the tab and the position it was bound at. The RecyclerView callbacks
 * only delegate to the typed inflate and bind helpers, so every holder is a TabViewHolder.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.tabs.model.TabListModel;
import com.welrabex.videoderbeta.fragments.browser.tabholder.TabHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.AppUtils;

public class TabsAdapter extends RecyclerView.Adapter implements FeedAdapter {

	private Context context;
	private TabListModel tabModel;
	private TabActionListener listener;

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder gets every holder from inflateViewHolder,
		// which returns a TabViewHolder.
		bindViewHolder((TabViewHolder) holder, position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * The BrowserView passed here may be null, since bind accepts a holder with no tab, and the
	 * position is the one given at bind time.
	 */
	public interface TabActionListener {

		void onCloseTab(BrowserView browserView, int position);

		void onSelectTab(BrowserView browserView, int position);
	}

	public TabsAdapter(Context context, TabListModel tabModel, TabActionListener listener) {
		this.context = context;
		this.tabModel = tabModel;
		this.listener = listener;
	}

	public TabViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the item view itself, while passing
		// parent still supplies the right layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.item_display_tab, parent, false);
		return new TabViewHolder(view, context);
	}

	public void bindViewHolder(@NonNull TabViewHolder holder, int position) {
		holder.bind(tabModel.getTab(position), position, listener);
	}

	@Override
	public int getItemCount() {
		return tabModel.size();
	}

	@Override
	public int getItemCount2() {
		return 0;
	}

	@Override
	public void scrollToPosition(int position) {

	}

	@Override
	public int getVisibleItemCount() {
		return 0;
	}

	@Override
	public View getViewAt(int position) {
		return null;
	}

	@Override
	public int getFirstVisiblePosition() {
		return 0;
	}

	@Override
	public int getLastVisiblePosition() {
		return 0;
	}

	/**
	 * Holds one card's views. tabWidth and the header colors are computed once per holder, while
	 * bind runs again each time the holder is recycled.
	 */
	static class TabViewHolder extends RecyclerView.ViewHolder {
		Context context;

		FrameLayout contentFrame;
		TextView incognitoLabel;

		LinearLayout contentContainer;

		TextView titleText;
		ImageView favicon;
		ImageView closeButton;
		LinearLayout tabHeader;

		int tabWidth;

		TabViewHolder(View itemView, Context context) {
			super(itemView);
			this.context = context;
			contentContainer = itemView.findViewById(R.id.content_container);
			tabHeader = itemView.findViewById(R.id.tab_header);
			favicon = itemView.findViewById(R.id.tab_favicon);
			titleText = itemView.findViewById(R.id.tab_title);
			closeButton = itemView.findViewById(R.id.close_tab);
			contentFrame = itemView.findViewById(R.id.tab_content);
			incognitoLabel = itemView.findViewById(R.id.incognito_label);
			// Card width in pixels is half the screen minus margins. For example, if
			// getScreenWidth gives 1080, dpToPx(5f) gives 15 and dpToPx(8f) gives 24, then 540 -
			// 15 - 7.5 - 48 = 469.5, which truncates to 469.
			tabWidth = (int) (AppUtils.getScreenWidth(context) / 2f - AppUtils.dpToPx(5f) - AppUtils.dpToPx(5f) / 2f - AppUtils.dpToPx(8f) * 2);
			applyHeaderColors();
		}

		private void applyHeaderColors() {
			int color = ThemeStore.accentColor(context);
			// isLight is true when the accent color is not light, which gives white label text on
			// a dark accent and black on a light one.
			boolean isLight = !ColorUtil.isColorLight(color);
			incognitoLabel.setTextColor(isLight ? Color.WHITE : Color.BLACK);
			incognitoLabel.setBackgroundColor(color);
		}

		void bind(final TabHolder tabItem, final int position, final TabActionListener listener) {
			BrowserView browserView = tabItem.getTab();
			// The incognito banner shows only for a private page; a missing tab hides it.
			incognitoLabel.setVisibility((browserView != null && browserView.isPrivate()) ? View.VISIBLE : View.GONE);
			@Nullable Drawable tempIcon;
			String title;
			// With a tab, the favicon is used when present and the page icon otherwise. Without a
			// tab, the card falls back to the page icon and the untitled string.
			if (browserView != null) {
				@Nullable Bitmap webIcon = browserView.getFavicon();
				if (webIcon == null) {
					tempIcon = context.getResources().getDrawable(R.drawable.ic_icon_page);
				} else {
					tempIcon = new BitmapDrawable(context.getResources(), webIcon);
				}
				title = browserView.getPageTitle();
			} else {
				tempIcon = context.getResources().getDrawable(R.drawable.ic_icon_page);
				title = context.getString(R.string.untitled);
			}
			favicon.setImageDrawable(tempIcon);
			titleText.setText(title);
			TintHelper.setTint(closeButton, itemView.getResources().getColor(R.color.error_red));
			// Both listeners are set again on every bind, so a recycled holder reports its current
			// tab and position, not those of its earlier use.
			closeButton.setOnClickListener((view) -> onCloseClicked(listener, browserView, position, view));
			itemView.setOnClickListener(view -> onTabClicked(listener, browserView, position, view));
			if (browserView != null) {
				View tempView = browserView.getContainerView();
				// Reparenting is skipped when the recycled holder already shows this page.
				// Otherwise the old page is cleared and the new one is detached from its current
				// parent first, because Android throws when a view that still has a parent is
				// added.
				if (tempView != contentFrame.getChildAt(0)) {
					contentFrame.removeAllViews();
					ViewGroup parent = ((ViewGroup) tempView.getParent());
					if (parent != null) {
						parent.removeView(tempView);
					}
					// lay the page out at screen size, then scale it down to the card width
					tempView.setLayoutParams(new FrameLayout.LayoutParams((int) AppUtils.getScreenWidth(context), (int) AppUtils.getScreenHeight(context)));
					// Using one factor on both axes keeps the page's screen aspect ratio, and the
					// zero pivot pins the shrunken page to the frame's top-left corner.
					tempView.setScaleX(tabWidth / AppUtils.getScreenWidth(context));
					tempView.setScaleY(tabWidth / AppUtils.getScreenWidth(context));
					tempView.setPivotX(0);
					tempView.setPivotY(0);
					contentFrame.addView(tempView);
				}
			}
		}

		private static void onCloseClicked(final TabActionListener listener, final BrowserView browserView, final int position, final View ignored) {
			listener.onCloseTab(browserView, position);
		}

		private static void onTabClicked(final TabActionListener listener, final BrowserView browserView, final int position, final View view1) {
			listener.onSelectTab(browserView, position);
		}
	}
}
