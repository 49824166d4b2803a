/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultActionDefault in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action;

/**
 * The default result: the row slides back to its place.
 */
public class SwipeResultActionDefault extends SwipeResultAction {

    public SwipeResultActionDefault() {
        super(SLIDE_BACK);
    }
}
