/*
 * Stand-in for the callback base class of the modified DraggablePanel copy the app uses
 * (com.github.pedrovgs, set with DraggableView.setImportantCallback); the served 1.9 release has
 * no such base class. Named after 1.9's package-private DraggableViewCallback, the drag helper
 * callback whose position changes and release these hooks pass on.
 */
package com.github.pedrovgs;

/**
 * Follows the drag view closely: every position change and each change of state. Subclasses
 * override what they need.
 */
public abstract class DraggableViewCallback {

    /** Vertical offset changed: 0 maximized, 1 minimized. */
    public void onVerticalPositionChanged(float verticalOffset) {
    }

    /** Horizontal offset changed while minimized: 0 in place, 1 at the edge. */
    public void onHorizontalPositionChanged(float horizontalOffset) {
    }

    /** Settled minimized. */
    public void onCompletelyMinimized() {
    }

    /** Settled maximized. */
    public void onCompletelyMaximized() {
    }

    /** Started to move (dragged or animated) from a settled state. */
    public void onChangeStart() {
    }

    /** Swiped away while minimized. */
    public void onDismissed() {
    }

    /** The finger let go of the drag view. */
    public void onReleased() {
    }
}
