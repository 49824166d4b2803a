/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultAction in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom, minified names); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.a;

/**
 * What a finished swipe does. The swipe manager calls a() (perform), then f() once the row has
 * slid to its resting place, then b() (clean up).
 */
public abstract class b_2 {

    /** The row slides back. */
    public static final int SLIDE_BACK = 0;
    /** The row stays slid out on the side it was swiped to. */
    public static final int STAY_OUT = 1;
    /** The row is removed by the adapter. */
    public static final int REMOVED = 2;

    private final int resultType;

    protected b_2(int resultType) {
        this.resultType = resultType;
    }

    /**
     * Where the row rests after the action: SLIDE_BACK, STAY_OUT or REMOVED.
     */
    public final int getResultType() {
        return resultType;
    }

    /**
     * Performs the action.
     */
    protected void a() {
    }

    /**
     * The row's slide ended.
     */
    protected void f() {
    }

    /**
     * Drops what the action holds.
     */
    protected void b() {
    }

    /**
     * Runs the three steps in order; called by the swipe manager.
     */
    public final void run() {
        a();
        f();
        b();
    }
}
