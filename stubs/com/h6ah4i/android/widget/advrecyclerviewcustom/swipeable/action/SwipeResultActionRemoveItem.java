/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultActionRemoveItem in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action;

/**
 * The adapter removes the row in onPerformAction().
 */
public class SwipeResultActionRemoveItem extends SwipeResultAction {

    public SwipeResultActionRemoveItem() {
        super(REMOVED);
    }
}
