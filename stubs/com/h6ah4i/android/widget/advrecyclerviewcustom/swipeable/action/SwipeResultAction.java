/*
 * Stand-in for advrecyclerview's swipeable.action.SwipeResultAction in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action;

/**
 * What a finished swipe does. The swipe manager calls onPerformAction(), then
 * onSlideAnimationEnd() once the row has slid to its resting place, then onCleanUp().
 */
public abstract class SwipeResultAction {

    /** The row slides back. */
    public static final int SLIDE_BACK = 0;
    /** The row stays slid out on the side it was swiped to. */
    public static final int STAY_OUT = 1;
    /** The row is removed by the adapter. */
    public static final int REMOVED = 2;

    private final int resultType;

    protected SwipeResultAction(int resultType) {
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
    protected void onPerformAction() {
    }

    /**
     * The row's slide ended.
     */
    protected void onSlideAnimationEnd() {
    }

    /**
     * Drops what the action holds.
     */
    protected void onCleanUp() {
    }

    /**
     * Runs the three steps in order; called by the swipe manager.
     */
    public final void run() {
        onPerformAction();
        onSlideAnimationEnd();
        onCleanUp();
    }
}
