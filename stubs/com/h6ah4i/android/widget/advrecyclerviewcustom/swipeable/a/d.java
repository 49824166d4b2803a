/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultActionMoveToSwipedDirection in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.a;

/**
 * The row stays slid out on the side it was swiped to.
 */
public class d extends b_2 {

    public d() {
        super(STAY_OUT);
    }
}
