/*
 * Stand-in for advrecyclerview's animator.GeneralItemAnimator in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator the swipe and drag lists use: the support library's default animations.
 */
public class GeneralItemAnimator extends DefaultItemAnimator {
}
