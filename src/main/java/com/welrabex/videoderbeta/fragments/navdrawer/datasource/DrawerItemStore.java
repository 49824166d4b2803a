/*
 * Holds the drawer's items and tells the attached FeedAdapter to redraw them. bindItems copies the
 * list and attaches the adapter in one step. setItems and setItemChecked then change that copy,
 * but do nothing while no adapter is attached, and only setItemChecked limits the refresh to a
 * single row.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.datasource;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.navdrawer.model.DrawerItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class DrawerItemStore implements DrawerDataSource {
  private @Nullable FeedAdapter listener;
  private List<DrawerItem> items;

  @Override
  public void bindItems(FeedAdapter feedAdapter, List<DrawerItem> items) {
    // Copies the incoming list, so later changes to the caller's list do not reach the adapter
    // unnoticed.
    this.items = new ArrayList<>();
    this.items.addAll(items);
    this.listener = feedAdapter;
    if(listener != null) {
      listener.notifyDataSetChanged();
    }
  }

  @Override
  public DrawerItem getItem(int position) {
    return items.get(position);
  }

  @Override
  public void setListener(@Nullable FeedAdapter feedAdapter) {
    this.listener = feedAdapter;
    if(listener != null) {
      listener.notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    // The list stays null until the first bindItems, or a setItems with a listener attached, so
    // the count is 0 until then.
    return items == null ? 0 : items.size();
  }

  // returns -99 when no item has the given id
  @Override
  public int findPositionById(int id) {
    for(int i = 0; i < getCount(); i++) {
      if(getItem(i).getId() == id) {
        return i;
      }
    }
    return -99;
  }

  @Override
  public void setItems(List<DrawerItem> items) {
    if(listener != null) {
      if(this.items == null) {
        this.items = new ArrayList<>();
      }
      this.items.clear();
      if(items != null) {
        this.items.addAll(items);
      }
      listener.notifyDataSetChanged();
    }
  }

  @Override
  public void setItemChecked(int id, boolean isChecked) {
    if(listener != null) {
      int position = findPositionById(id);
      if(position != -99) {
        DrawerItem drawerItem = getItem(position);
        // Skips the refresh when the state already matches, so repeat calls cause no redraw.
        if(drawerItem.isChecked() != isChecked) {
          drawerItem.setChecked(isChecked);
          items.set(position, drawerItem);
          listener.notifyItemChanged(position);
        }
      }
    }
  }
}
