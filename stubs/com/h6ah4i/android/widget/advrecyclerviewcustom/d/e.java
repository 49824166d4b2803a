/*
 * Stand-in for advrecyclerview's utils.WrapperAdapterUtils in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.d;

import android.support.v7.widget.RecyclerView;

/**
 * Releases wrapped adapters.
 */
public final class e {

    private e() {
    }

    /**
     * Releases the wrappers around an adapter. The swipe and drag managers of this stand-in hand
     * back the app's adapter itself and keep their state in the managers (released by the
     * managers), so there is no wrapper left to release here.
     */
    public static void a(RecyclerView.Adapter adapter) {
        // no wrapper layer: nothing to undo
    }
}
