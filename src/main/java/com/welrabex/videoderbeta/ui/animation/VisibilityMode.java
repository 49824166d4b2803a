package com.welrabex.videoderbeta.ui.animation;

/**
 * visibility modes: show, hide or auto
 */

public enum VisibilityMode {
    /**
     * The names are lowercase, so valueOf must use these exact spellings.
     */
    show, hide, auto
}
