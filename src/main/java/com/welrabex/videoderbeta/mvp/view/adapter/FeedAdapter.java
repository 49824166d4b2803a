/*
 * Adapter operations that a feed view needs: reading visible positions, scrolling, fetching item
 * views, and issuing change notifications for single items, ranges or the whole data set.
 */
package com.welrabex.videoderbeta.mvp.view.adapter;

import android.view.View;

public interface FeedAdapter {

  int getFirstVisiblePosition();

  void scrollToPosition(int position);

  int getLastVisiblePosition();

  View getViewAt(int position);

  int getVisibleItemCount();

  int getItemCount2();

  void notifyDataSetChanged();

  void notifyItemChanged(int position);

  void notifyItemInserted(int position);

  void notifyItemRangeInserted(int start, int length);

  void notifyItemRemoved(int position);

}
