/*
 * Adapts the settings list presenter to a RecyclerView with two row kinds: view type 1 is the
 * account header and type 2 a settings section. The presenter supplies the count, the type of each
 * position and its item. The adapter only inflates the matching layout and binds either the item's
 * account or its settings item. Header actions and section clicks go to the listeners given at
 * construction.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.list.SettingsListPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder.AccountViewHolder;
import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder.ItemViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class AccountSettingsAdapter extends RecyclerView.Adapter implements FeedAdapter {

    private SettingsListPresenter presenter;
    private AccountViewHolder.AccountActionListener headerListener;
    private ItemViewHolder.OnItemClickListener sectionListener;
    /**
     * A single ThemeSettings, built from the constructor's context and shared by every holder this
     * adapter creates.
     */
    private ThemeSettings themeHelper;

    public AccountSettingsAdapter(@NonNull Context context,
                                  @NonNull SettingsListPresenter presenter,
                                  @NonNull AccountViewHolder.AccountActionListener headerListener,
                                  @NonNull ItemViewHolder.OnItemClickListener sectionListener) {
        this.presenter = presenter;
        this.themeHelper = new ThemeSettings(context);
        this.headerListener = headerListener;
        this.sectionListener = sectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 and 2 produce a holder; any other type reported by the presenter falls
        // through to null.
        switch (viewType) {
            case 1: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_account_settings_header, parent, false);
                return new AccountViewHolder(root, themeHelper, headerListener);
            } case 2: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_account_settings_section, parent, false);
                return new ItemViewHolder(root, themeHelper, sectionListener);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView hands back a holder created for this position's type, so each cast below
        // matches what onCreateViewHolder built.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1: {
                AccountViewHolder headerViewHolder = (AccountViewHolder) holder;
                headerViewHolder.bind(presenter.getItem(position).getAccount());
                break;
            } case 2: {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind(presenter.getItem(position).getSettingsItem());
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemType(position);
    }

    @Override
    public int getItemCount() {
        return presenter.getCount();
    }

    /**
     * The remaining FeedAdapter members report zero or null and scrolling does nothing, so callers
     * get no visibility or position data from this list.
     */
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
}
