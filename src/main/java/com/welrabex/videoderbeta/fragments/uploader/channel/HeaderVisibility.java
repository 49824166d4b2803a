package com.welrabex.videoderbeta.fragments.uploader.channel;

/**
 * Abstracts the layout controller away from its consumers
 */

public interface HeaderVisibility {
    /**
     * Changes the header visibility, animated if requested
     */
    void setHeaderShown(boolean visible, boolean animate);

    /**
     * Slides the toolbar and tab views into or out of view
     */
    void setTabLayoutShown(boolean visible);
}
