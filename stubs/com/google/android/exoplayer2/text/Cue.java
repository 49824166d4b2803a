/*
 * Stand-in for ExoPlayer 2's text.Cue (com.google.android.exoplayer2.text), which is not served.
 */
package com.google.android.exoplayer2.text;

import android.text.Layout;

/**
 * A piece of subtitle text and where to show it. Fractions are of the viewport; unset values
 * are DIMEN_UNSET / TYPE_UNSET.
 */
public class Cue {

    public static final float DIMEN_UNSET = Float.MIN_VALUE;
    public static final int TYPE_UNSET = Integer.MIN_VALUE;
    public static final int ANCHOR_TYPE_START = 0;
    public static final int ANCHOR_TYPE_MIDDLE = 1;
    public static final int ANCHOR_TYPE_END = 2;
    public static final int LINE_TYPE_FRACTION = 0;
    public static final int LINE_TYPE_NUMBER = 1;

    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    /** Vertical position: a fraction of the height, or a line number (negative from the bottom). */
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    /** Horizontal position as a fraction of the width. */
    public final float position;
    public final int positionAnchor;
    /** Width as a fraction of the viewport's width. */
    public final float size;
    public final boolean windowColorSet;
    public final int windowColor;

    public Cue(CharSequence text) {
        this(text, null, DIMEN_UNSET, TYPE_UNSET, TYPE_UNSET, DIMEN_UNSET, TYPE_UNSET, DIMEN_UNSET);
    }

    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType,
               int lineAnchor, float position, int positionAnchor, float size) {
        this(text, textAlignment, line, lineType, lineAnchor, position, positionAnchor, size, false, 0);
    }

    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType,
               int lineAnchor, float position, int positionAnchor, float size, boolean windowColorSet,
               int windowColor) {
        this.text = text;
        this.textAlignment = textAlignment;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
    }
}
