/*
 * Feeds a RecyclerView from a HistoryItemList by turning each row's item type into a layout: a
 * site row, a label row, a no-results row, or a padding row for any other type. The list answers
 * count, type and item lookups by position, so it has to stay in step with what the adapter last
 * reported. Site rows receive the Callback, which handles item and delete clicks and supplies the
 * search query that the holder highlights.
 */
package com.welrabex.videoderbeta.fragments.browser.history.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.list.HistoryItemList;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.item.HistoryItem;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.holder.LabelViewHolder;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.holder.SiteViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedAdapter {

  /**
   * Source of every count, type and item shown, so any change to it needs a matching RecyclerView
   * notify call before the view reflects it.
   */
  private HistoryItemList model;

  private final Context context;
  private Callback callback;

  public HistoryAdapter(final Context context, Callback callback, HistoryItemList model) {
    this.context = context;
    this.callback = callback;
    this.model = model;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
    // viewType comes from getItemViewType, which is the model's type for that position; any value
    // other than the three HistoryItem constants falls through to the padding layout below.
    switch (viewType){
      case HistoryItem.TYPE_SITE:
        return new SiteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
      case HistoryItem.TYPE_LABEL:
        return new LabelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_label, parent, false));
      case HistoryItem.TYPE_LABEL_NO_RESULTS:
        // The no-results row is fixed text, so an anonymous holder with no binding is enough.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_label_no_results, parent, false)) {
        };
    }

    // default case
    return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.pad, parent, false)) {
    };
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
    // The casts below assume that the item's own type matches the view type the model reported for
    // this position, and a mismatch throws ClassCastException. The no-results and padding rows are
    // left unbound.
    HistoryItem item = model.getItemAt(position);
    switch (item.type){
      case HistoryItem.TYPE_SITE:
        ((SiteViewHolder) holder).bind(item.bookmark, callback);
        break;
      case HistoryItem.TYPE_LABEL:
        ((LabelViewHolder) holder).bind(item.label);
        break;
    }
  }

  @Override
  public int getItemViewType(final int position) {
    return model.getItemType(position);
  }

  @Override
  public int getItemCount() {
    return model.getCount();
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
   * Implemented by the screen that hosts the list. The click methods receive the holder so the
   * handler can act on the tapped row, and getQuery is read on every bind to highlight matches.
   */
  public interface Callback {
    void onItemClick(HistoryEntry entry, SiteViewHolder holder);

    void onDeleteClick(HistoryEntry entry, SiteViewHolder holder);

    String getQuery();


  }

}
