/*
 * Stand-in for advrecyclerview's draggable.ItemDraggableRange in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.draggable;

/**
 * The positions, first to last inclusive, a dragged row may be dropped on.
 */
public class ItemDraggableRange {

    private final int start;
    private final int end;

    public ItemDraggableRange(int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException("end (" + end + ") is before start (" + start + ")");
        }
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean checkInRange(int position) {
        return position >= start && position <= end;
    }
}
