/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultActionRemoveItem in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.a;

/**
 * The adapter removes the row in a().
 */
public class e extends b_2 {

    public e() {
        super(REMOVED);
    }
}
