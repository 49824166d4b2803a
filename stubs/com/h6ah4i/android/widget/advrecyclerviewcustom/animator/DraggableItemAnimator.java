/*
 * Stand-in for advrecyclerview's animator.DraggableItemAnimator in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.animator;

/**
 * Item animator for drag-and-drop lists: moves of the other items are animated, the dragged item
 * follows the finger.
 */
public class DraggableItemAnimator extends GeneralItemAnimator {
}
