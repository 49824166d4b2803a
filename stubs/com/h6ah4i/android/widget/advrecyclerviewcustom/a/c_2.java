/*
 * Stand-in for advrecyclerview's animator.DraggableItemAnimator in the modified copy the app uses
 * (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.a;

/**
 * Item animator for drag-and-drop lists: moves of the other items are animated, the dragged item
 * follows the finger.
 */
public class c_2 extends b_2 {
}
