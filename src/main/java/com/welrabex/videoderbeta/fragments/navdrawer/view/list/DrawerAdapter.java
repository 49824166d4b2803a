/*
 * Shows the drawer's items in a RecyclerView with a single row layout and answers FeedAdapter
 * queries. Item count and item content come from the DrawerDataSource, while scrolling and
 * visible-position queries go straight to the LinearLayoutManager. Every view holder shares the
 * one ThemeSettings and click listener set up at construction.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.view.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.navdrawer.datasource.DrawerDataSource;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class DrawerAdapter extends RecyclerView.Adapter implements FeedAdapter {
  private DrawerDataSource dataSource;
  private LinearLayoutManager layoutManager;
  private ThemeSettings themeConfig;
  private DrawerItemViewHolder.ItemClickListener itemClickListener;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItemViewHolder((DrawerItemViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // createItemViewHolder ignores the type, so every row inflates the same layout.
    return createItemViewHolder(parent, viewType);
  }

  public DrawerAdapter(DrawerDataSource dataSource, LinearLayoutManager layoutManager, Context context, DrawerItemViewHolder.ItemClickListener itemClickListener) {
    this.dataSource = dataSource;
    this.layoutManager = layoutManager;
    // Built once here and handed to each holder that is created.
    themeConfig = new ThemeSettings(context);
    this.itemClickListener = itemClickListener;
  }

  public DrawerItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View drawerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nav_drawer, parent, false);
    return new DrawerItemViewHolder(drawerView, themeConfig, itemClickListener);
  }

  public void bindItemViewHolder(DrawerItemViewHolder holder, int position) {
    // Reads the data source's item at this position, so the source must hold at least position + 1
    // items.
    holder.bind(dataSource.getItem(position));
  }

  @Override
  public int getItemCount() {
    return dataSource.getCount();
  }

  @Override
  public void scrollToPosition(int position) {
    layoutManager.scrollToPosition(position);
  }

  /**
   * Returns the last partly visible position, or -1 when nothing is laid out.
   */
  @Override
  public int getItemCount2() {
    return layoutManager.findLastVisibleItemPosition();
  }

  /**
   * Returns the first partly visible position.
   */
  @Override
  public int getVisibleItemCount() {
    return layoutManager.findFirstVisibleItemPosition();
  }

  /**
   * Unlike the two methods above, this one and the next count only fully visible rows.
   */
  @Override
  public int getFirstVisiblePosition() {
    return layoutManager.findFirstCompletelyVisibleItemPosition();
  }

  @Override
  public int getLastVisiblePosition() {
    return layoutManager.findLastCompletelyVisibleItemPosition();
  }

  @Override
  public View getViewAt(int index) {
    return layoutManager.findViewByPosition(index);
  }
}
