/*
 * Stand-in for advrecyclerview's utils.WrapperAdapterUtils in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Releases wrapped adapters.
 */
public final class WrapperAdapterUtils {

    private WrapperAdapterUtils() {
    }

    /**
     * Releases the wrappers around an adapter. The swipe and drag managers of this stand-in hand
     * back the app's adapter itself and keep their state in the managers (released by the
     * managers), so there is no wrapper left to release here.
     */
    public static void releaseAll(RecyclerView.Adapter adapter) {
        // no wrapper layer: nothing to undo
    }
}
