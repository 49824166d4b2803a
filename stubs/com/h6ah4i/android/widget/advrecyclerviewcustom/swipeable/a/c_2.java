/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultActionDefault in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.a;

/**
 * The default result: the row slides back to its place.
 */
public class c_2 extends b_2 {

    public c_2() {
        super(SLIDE_BACK);
    }
}
