/*
 * Declares a positional store of DrawerItem entries that a FeedAdapter reads by index and is told
 * to refresh when the items, or one item's checked state, change.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.datasource;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.navdrawer.model.DrawerItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.List;

public interface DrawerDataSource {
  void bindItems(FeedAdapter feedAdapter, List<DrawerItem> items);

  DrawerItem getItem(int position);

  void setListener(@Nullable FeedAdapter feedAdapter);

  int getCount();

  void setItems(List<DrawerItem> items);

  void setItemChecked(int id, boolean isChecked);

  int findPositionById(int id);
}
