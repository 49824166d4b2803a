/*
 * Base for objects that move a view in response to scrolling; subclasses supply the movement,
 * visibility and hide height, while this class holds an enabled flag that callers check before
 * forwarding events.
 */
package com.welrabex.videoderbeta.utils.scroll;

import com.welrabex.videoderbeta.ui.animation.VisibilityMode;

public abstract class ScrollController {


    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void onScroll(float dy);

    public abstract void onStateChanged(VisibilityMode mode);

    public abstract boolean isVisible();

    public abstract int getHideHeight();
}
