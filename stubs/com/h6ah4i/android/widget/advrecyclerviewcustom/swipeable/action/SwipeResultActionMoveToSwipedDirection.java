/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultActionMoveToSwipedDirection in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action;

/**
 * The row stays slid out on the side it was swiped to.
 */
public class SwipeResultActionMoveToSwipedDirection extends SwipeResultAction {

    public SwipeResultActionMoveToSwipedDirection() {
        super(STAY_OUT);
    }
}
