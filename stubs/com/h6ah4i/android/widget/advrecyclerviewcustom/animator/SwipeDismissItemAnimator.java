/*
 * Stand-in for advrecyclerview's animator.SwipeDismissItemAnimator in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.animator;

/**
 * Item animator for swipe lists: a row swiped away is already off screen, so its removal fades
 * and the rows below move up.
 */
public class SwipeDismissItemAnimator extends GeneralItemAnimator {
}
