/*
 * Stand-in for the callback base class of the modified DraggablePanel copy the app uses
 * (com.github.pedrovgs, minified name c_2, set with DraggableView.setImportantCallback); the served
 * 1.9 release does not have it.
 */
package com.github.pedrovgs;

/**
 * Follows the drag view closely: every position change and each change of state. Subclasses
 * override what they need.
 */
public abstract class c_2 {

    /** Vertical offset changed: 0 maximized, 1 minimized. */
    public void a(float verticalOffset) {
    }

    /** Horizontal offset changed while minimized: 0 in place, 1 at the edge. */
    public void b(float horizontalOffset) {
    }

    /** Settled minimized. */
    public void a() {
    }

    /** Settled maximized. */
    public void b() {
    }

    /** Started to move (dragged or animated) from a settled state. */
    public void c() {
    }

    /** Swiped away while minimized. */
    public void d() {
    }

    /** The finger let go of the drag view. */
    public void e() {
    }
}
