/*
 * Builds the history screen from an inflated root view, turns its widgets' events into calls on a
 * BrowserPresenter, and implements the BrowserView methods the presenter calls back. The
 * RecyclerView's HistoryAdapter reads rows from the presenter's HistoryItemList. Swipes and delete
 * clicks on entry rows ask the presenter to delete by adapter position and URL, scrolling near the
 * end asks for the next page, and each keystroke in the search field refilters. The clear-data
 * dialog is rebuilt on each request and reports its two checkbox states to the presenter on
 * confirm.
 */
package com.welrabex.videoderbeta.fragments.browser.history.view;

import android.graphics.Rect;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.BrowserPresenter;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.HistoryAdapter;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.holder.SiteViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class BrowserViewImpl implements BrowserView, View.OnClickListener {
    private Toolbar toolbar;
    private View backButton;
    private View clearButton;
    private View clearSearchButton;
    private View errorLabel;
    private View root;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BrowserPresenter presenter;
    private MaterialDialog clearDialog;
    private EditText searchEditText;
    /**
     * Swiping left or right deletes a row. Dragging is disabled: no drag directions are set and
     * onMove refuses.
     */
    ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(0, (ItemTouchHelper.RIGHT) | (ItemTouchHelper.LEFT)) {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only entry rows can be swiped. Headers and the placeholder get 0 flags, so they stay
            // put.
            if (viewHolder instanceof SiteViewHolder) {
                return super.getMovementFlags(recyclerView, viewHolder);
            }
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The URL sent is the text shown in the row's urlView, and the position is the
            // holder's current adapter position, which the item list uses to drop the row and
            // possibly its header.
            presenter.deleteEntry(viewHolder.getAdapterPosition(), ((SiteViewHolder) viewHolder).urlView.getText().toString());
        }
    };

    /**
     * Given to the adapter: it supplies the current search text on request and forwards a row's
     * delete and click actions to the presenter.
     */
    private HistoryAdapter.Callback searchWatcherHolder = new HistoryAdapter.Callback() {
        @Override
        public String getQuery() {
            return getSearchText();
        }

        @Override
        public void onDeleteClick(HistoryEntry entry, SiteViewHolder viewHolder) {
            presenter.removeEntry(viewHolder.getAdapterPosition(), entry.getUrl());
        }

        @Override
        public void onItemClick(HistoryEntry entry, SiteViewHolder viewHolder) {
            presenter.onEntryClicked(entry);
        }
    };

    /**
     * Asks for more once the last visible row reaches the end of the adapter. Example: with 40
     * rows, 10 on screen and the first visible at 30, 40 - 10 <= 30 holds, so onLoadMore runs. It
     * runs again on every further scroll event while that holds.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int scrolledDistance = 0;
        int visibleItemCount;
        int firstVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            scrolledDistance += dy;
            // The number of laid-out children stands in for the count of visible rows.
            visibleItemCount = layoutManager.getChildCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (adapter != null)
                if (adapter.getItemCount() - visibleItemCount <= firstVisibleItem) {
                    presenter.onLoadMore();
                }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Fires on every edit, so the filter is reapplied per keystroke with the whole current
        // text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            presenter.onSearchTextChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The presenter's item list must exist before this runs, because the adapter is built from
     * getItemList(). Attaching this view to the presenter afterwards hands the presenter this
     * adapter.
     */
    public BrowserViewImpl(View rootView, final BrowserPresenter presenter) {
        root = rootView;
        this.presenter = presenter;
        toolbar = rootView.findViewById(R.id.toolbar);
        backButton = rootView.findViewById(R.id.back);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        EdgeGlowUtil.setEdgeGlowColor(recyclerView);
        errorLabel = rootView.findViewById(R.id.error_label);
        clearButton = rootView.findViewById(R.id.clear_browsing_data);
        searchEditText = rootView.findViewById(R.id.search_history_edittext);
        clearSearchButton = rootView.findViewById(R.id.search_cancel);

        // Uses toolbar, backButton and clearButton, so it must follow their lookups.
        bindThemeColors();

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        adapter = new HistoryAdapter(rootView.getContext(), searchWatcherHolder, presenter.getItemList());
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setOnScrollListener and the addOnScrollListener call below register separate listeners,
        // and both run.
        recyclerView.setOnScrollListener(scrollListener);
        // Leaves a 1dp gap below every row.
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(1.0F)));
        // Attaching the helper is what enables touchCallback's swipe handling on this list.
        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);
        searchEditText.addTextChangedListener(searchTextWatcher);
        clearSearchButton.setOnClickListener((v) -> BrowserViewImpl.onClearSearchClick(presenter, v));

        // Any change of scroll state, such as a drag starting, hides the keyboard through the
        // presenter.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                presenter.onRecyclerScrolled();
            }
        });
    }

    private static void onClearSearchClick(BrowserPresenter presenter, View v) {
        presenter.onClearSearch();
    }

    private void bindThemeColors() {
        int primaryColor = ThemeStore.primaryColor(root.getContext());
        // isColorLight picks which variant of the primary text color the back icon gets, so the
        // icon follows the toolbar's lightness.
        boolean tintPrimaryDark = ColorUtil.isColorLight(primaryColor);
        int iconColor = MaterialValueHelper.getPrimaryTextColor(root.getContext(), tintPrimaryDark);

        toolbar.setBackgroundColor(primaryColor);
        // backButton must be an ImageView and clearButton a TextView in the layout, or these casts
        // throw ClassCastException.
        TintHelper.setTint((ImageView) backButton, iconColor);
        ((TextView) clearButton).setTextColor(ThemeStore.accentColor(root.getContext()));
    }

    @Override
    public void hideKeyboard() {
        VideoderUtils.hideSoftKeyboard(recyclerView);
    }

    @Override
    public FeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showErrorLabel(boolean show) {
        // Showing the label hides the keyboard and the list, then animates the label from 110%
        // scale and zero alpha to full size and opacity.
        if (show) {
            VideoderUtils.hideSoftKeyboard(errorLabel);
            errorLabel.setAlpha(0.f);
            errorLabel.setVisibility(View.VISIBLE);
            errorLabel.setScaleX(1.1f);
            errorLabel.setScaleY(1.1f);
            errorLabel.animate().scaleX(1.f).scaleY(1.f).alpha(1.f).start();
            recyclerView.setVisibility(View.GONE);
        } else {
            // Hiding is instant and brings the list back.
            errorLabel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter reads this through searchWatcherHolder.getQuery.
     */
    public String getSearchText() {
        return searchEditText.getText().toString();
    }

    @Override
    public void setClearButtonVisible(boolean show) {
        if (show) {
            clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            clearSearchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearSearchText(String update) {
        searchEditText.setText("");
    }

    @Override
    public void showClearDialog() {
        if (root != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(root.getContext());
            builder.customView(R.layout.layout_clear_browser_history_dialog, false)
                    .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                    .build();
            builder.positiveText(root.getContext().getString(R.string.clear));
            builder.negativeText(root.getContext().getString(R.string.cancel));
            BrowserViewImpl viewImpl = this;
            // At click time the positive action reads both checkboxes from clearDialog.
            builder.onPositive((dialog, which) -> {
                viewImpl.onClearDialogConfirm(dialog, which);
            });

            // Any dialog held from an earlier request is cancelled before clearDialog is replaced,
            // so only the latest one is tracked.
            if (clearDialog != null) {
                clearDialog.cancel();
                clearDialog = null;
            }

            clearDialog = builder.build();

            clearDialog.show();

            // The checkboxes are tinted with the accent color and the theme's darkness. Tapping a
            // row toggles its box, and every check change refreshes the positive button.
            AppCompatCheckBox clearHitory = (AppCompatCheckBox) clearDialog.findViewById(R.id.clear_history_checkbox);
            AppCompatCheckBox clearCookies = (AppCompatCheckBox) clearDialog.findViewById(R.id.clear_cookies_checkbox);
            int accentColor = ThemeStore.accentColor(clearHitory.getContext());
            boolean isDark = ThemeStore.isDark(clearHitory.getContext());
            TintHelper.setTint(clearHitory, accentColor, isDark);
            TintHelper.setTint(clearCookies, accentColor, isDark);

            clearDialog.findViewById(R.id.clear_history_view).setOnClickListener((v) -> onClearHistoryToggled(v));
            clearDialog.findViewById(R.id.clear_cookies_view).setOnClickListener((v) -> onClearCookiesToggled(v));
            clearHitory.setOnCheckedChangeListener((v, b) -> onHistoryCheckChanged(v, b));
            clearCookies.setOnCheckedChangeListener((v, b) -> onCookiesCheckChanged(v, b));
        }
    }

    private void onClearDialogConfirm(MaterialDialog dialog, DialogAction which) {
        // The arguments go cookies first, then history, matching
        // onClearDataConfirmed(clearCookies, clearHistory); swapping them would clear the wrong
        // data.
        presenter.onClearDataConfirmed(((AppCompatCheckBox) clearDialog.findViewById(R.id.clear_cookies_checkbox)).isChecked(),
                ((AppCompatCheckBox) clearDialog.findViewById(R.id.clear_history_checkbox)).isChecked());
    }

    private void onClearHistoryToggled(View v) {
        ((AppCompatCheckBox) clearDialog.findViewById(R.id.clear_history_checkbox)).toggle();
    }

    private void onClearCookiesToggled(View v) {
        ((AppCompatCheckBox) clearDialog.findViewById(R.id.clear_cookies_checkbox)).toggle();
    }

    /**
     * Both checkbox listeners re-evaluate both boxes together through updateClearDialogButtons.
     */
    private void onHistoryCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateClearDialogButtons();
    }

    private void onCookiesCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateClearDialogButtons();
    }

    @Override
    public void detachAdapter() {
        // Called from the presenter's detachView; afterwards the RecyclerView no longer shows the
        // adapter.
        recyclerView.setAdapter(null);
    }

    private void updateClearDialogButtons() {
        // With neither box checked, the positive button is disabled and dimmed to 40% opacity; one
        // checked box restores it. Nothing changes while no dialog is showing.
        if (clearDialog != null) {
            if (clearDialog.isShowing()) {
                if (!((AppCompatCheckBox) clearDialog.getCustomView().findViewById(R.id.clear_history_checkbox)).isChecked()
                        && !((AppCompatCheckBox) clearDialog.getCustomView().findViewById(R.id.clear_cookies_checkbox)).isChecked()) {
                    clearDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                    clearDialog.getActionButton(DialogAction.POSITIVE).setAlpha(.4f);
                } else {
                    clearDialog.getActionButton(DialogAction.POSITIVE).setAlpha(1f);
                    clearDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back and clear-data buttons use this listener; back calls onBackClicked,
        // which hides the history.
        switch (v.getId()) {
            case R.id.back: {
                presenter.onBackClicked();
                break;
            }
            case R.id.clear_browsing_data: {
                presenter.onClearHistoryRequested();
                break;
            }
        }
    }

    /**
     * Adds spacing pixels below each item and nothing on its other sides.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
