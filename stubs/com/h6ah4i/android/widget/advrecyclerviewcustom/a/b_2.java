/*
 * Stand-in for advrecyclerview's animator.GeneralItemAnimator in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.a;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator the swipe and drag lists use: the support library's default animations.
 */
public class b_2 extends DefaultItemAnimator {

    /**
     * Whether a changed item cross-fades; off, a rebound item keeps its view in place (a slid-open
     * row stays open).
     */
    public void a(boolean changeAnimations) {
        setSupportsChangeAnimations(changeAnimations);
    }
}
