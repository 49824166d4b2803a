/*
 * Stand-in for DraggablePanel's DraggableListener (com.github.pedrovgs, called under the minified
 * name a_2) in the modified copy the app uses; the served 1.9 release does not fit the copy.
 */
package com.github.pedrovgs;

/**
 * Told by DraggableView when the drag view settles or is swiped away.
 */
public interface a_2 {

    /** Maximized. */
    void a();

    /** Minimized. */
    void b();

    /** Swiped away to the left while minimized. */
    void c();

    /** Swiped away to the right while minimized. */
    void d();
}
