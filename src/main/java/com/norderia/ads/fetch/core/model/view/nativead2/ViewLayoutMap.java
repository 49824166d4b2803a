/*
 * Maps display types to layout resources through a linear list lookup, which NativeAdView2 uses to
 * choose ConstraintSet sources.
 */
package com.norderia.ads.fetch.core.model.view.nativead2;

import android.support.annotation.LayoutRes;

import com.norderia.ads.other.InternalUtils;

import java.util.List;

public class ViewLayoutMap {
    public static final class ViewLayoutEntry {
        private int type;
        @LayoutRes
        private int layoutRes;

        public ViewLayoutEntry(int type, @LayoutRes int layoutRes) {
            this.type = type;
            this.layoutRes = layoutRes;
        }

        public int getLayoutRes() {
            return layoutRes;
        }
    }

    private List<ViewLayoutEntry> entries;

    public ViewLayoutMap(List<ViewLayoutEntry> entries) {
        this.entries = entries;
    }

    /**
     * The first entry with a matching type wins, so any later duplicates are ignored; a null or
     * empty list, or no match, returns 0. For entries (2, A) and (3, B), type 3 gives B and type 1
     * gives 0.
     */
    @LayoutRes
    public int findLayoutRes(int type) {
        if (!InternalUtils.isNullOrEmpty(entries)) {
            for (ViewLayoutEntry entry : entries) {
                if (entry.type == type) {
                    return entry.getLayoutRes();
                }
            }
        }
        return 0;
    }
}
