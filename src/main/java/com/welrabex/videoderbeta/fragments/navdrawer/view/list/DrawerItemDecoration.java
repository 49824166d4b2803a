/*
 * Adds 10 dp of space above the first drawer row and below the last one, and gives every other row
 * no offsets.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.view.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import minelio.norderia.com.internal.AppUtils;

public class DrawerItemDecoration extends RecyclerView.ItemDecoration {
  int spacing = AppUtils.dpToPx(10.0F);

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.left = 0;
    outRect.right = 0;
    outRect.bottom = 0;
    outRect.top = 0;
    int pos = parent.getChildAdapterPosition(view);
    // Because of the else-if, a lone row gets only the top spacing. With five rows, position 0
    // gets the top spacing and position 4 the bottom.
    if (pos == 0) {
      outRect.top = spacing;
    } else if(pos == parent.getAdapter().getItemCount() - 1) {
      outRect.bottom = spacing;
    }
  }
}
