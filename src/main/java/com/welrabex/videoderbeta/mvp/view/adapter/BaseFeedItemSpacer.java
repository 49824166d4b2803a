/*
 * Gives each RecyclerView position a column alignment for spacing in a grid of spanCount columns,
 * where some items take a whole row. computeLayout walks the adapter once and fills itemAlignments
 * and rowStartFlags. ensureLayout rebuilds them lazily when they are absent or too short, and
 * reset forces the next rebuild. Subclasses decide which items are full span.
 */
package com.welrabex.videoderbeta.mvp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseFeedItemSpacer extends RecyclerView.ItemDecoration {

  @Retention(RetentionPolicy.SOURCE)
  public @interface Alignment {
  }

  /**
   * Maps each position to one of the ALIGNMENT constants and is rebuilt whole by computeLayout.
   */
  protected SparseIntArray itemAlignments;

  public final static int ALIGNMENT_LEFT = 0;
  public final static int ALIGNMENT_RIGHT = 1;
  public final static int ALIGNMENT_CENTER = 2;
  public final static int ALIGNMENT_FULL_SPAN = 3;
  protected int spanCount;
  protected SparseIntArray rowStartFlags;
  protected boolean rtlLayout;

  public BaseFeedItemSpacer(Context context, int spanCount) {
    this.spanCount = spanCount;
    this.rtlLayout = VideoderUtils.isRtlLayout(context);
  }


  public void reset() {
    this.itemAlignments = null;
  }

  protected void ensureLayout(int position, RecyclerView rv) {
    // A position at or past the stored count triggers a full rebuild, which picks up items
    // appended since the last pass.
    if (itemAlignments == null || itemAlignments.size() == 0 || position >= itemAlignments.size()) {
      computeLayout(rv);
    }
  }

  private void computeLayout(RecyclerView rv) {
    final RecyclerView.Adapter adapter = rv.getAdapter();

    itemAlignments = new SparseIntArray();
    rowStartFlags = new SparseIntArray();

    int item, alignment, totalItems = adapter.getItemCount();
    // Starting at the last lane makes the first regular item wrap to lane 0.
    int activeLanes = this.spanCount - 1;
    // 1 for items up to the first right-aligned item, 0 afterwards
    boolean inFirstRow = true;
    for (item = 0; item < totalItems; ++item) {
      int itemViewType = adapter.getItemViewType(item);

      if (isFullSpan(itemViewType, item)) {
        activeLanes = this.spanCount - 1;
        alignment = ALIGNMENT_FULL_SPAN;
      } else {
        // Lanes cycle from 0 to spanCount minus 1. With spanCount 3, regular items go LEFT,
        // CENTER, RIGHT, LEFT, and a full-span item resets the cycle so the next one is LEFT. With
        // spanCount 1 every lane is 0, so all items are LEFT.
        activeLanes = (activeLanes == this.spanCount - 1 ? 0 : ++activeLanes);
        if (activeLanes == 0) {
          alignment = ALIGNMENT_LEFT;
        } else if (activeLanes == this.spanCount - 1) {
          alignment = ALIGNMENT_RIGHT;
        } else {
          alignment = ALIGNMENT_CENTER;
        }
      }

      itemAlignments.put(item, alignment);
      // The flag is written before inFirstRow changes, so the first RIGHT item itself still gets
      // 1.
      rowStartFlags.put(item, inFirstRow ? 1 : 0);
      if (alignment == ALIGNMENT_RIGHT) {
        inFirstRow = false;
      }
    }
  }

  protected abstract boolean isFullSpan(int itemViewType, int position);

  /**
   * Before any layout, every position counts as full span. A position missing from the map returns
   * 0, which equals ALIGNMENT_LEFT.
   */
  public int getAlignment(int position) {
    if (itemAlignments == null) {
      return ALIGNMENT_FULL_SPAN;
    } else {
      return itemAlignments.get(position);
    }
  }

  /**
   * Returns the index just past the row containing start: the first FULL_SPAN or RIGHT item at or
   * after start, plus one. For example, LEFT, CENTER, RIGHT from 0 gives 3. If no such item
   * follows, the item count is returned. A start beyond the end is clamped to the last item.
   */
  public int findRowEnd(int start, RecyclerView rv) {

    if (start >= rv.getAdapter().getItemCount()) {
      start = rv.getAdapter().getItemCount() - 1;
    }
    ensureLayout(start, rv);

    for (int pos = start; pos < itemAlignments.size(); pos++) {
      int alignment = itemAlignments.get(pos);
      if (alignment == ALIGNMENT_FULL_SPAN || alignment == ALIGNMENT_RIGHT) {
        return pos + 1;
      }
    }
    return rv.getAdapter().getItemCount();

  }
}
