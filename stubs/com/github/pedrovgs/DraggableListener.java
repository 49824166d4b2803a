/*
 * Stand-in for DraggablePanel's DraggableListener (com.github.pedrovgs) in the modified copy the
 * app uses; the served 1.9 release does not fit the copy.
 */
package com.github.pedrovgs;

/**
 * Told by DraggableView when the drag view settles or is swiped away.
 */
public interface DraggableListener {

    /** Maximized. */
    void onMaximized();

    /** Minimized. */
    void onMinimized();

    /** Swiped away to the left while minimized. */
    void onClosedToLeft();

    /** Swiped away to the right while minimized. */
    void onClosedToRight();
}
