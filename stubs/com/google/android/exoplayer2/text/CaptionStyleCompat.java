/*
 * Stand-in for ExoPlayer 2's text.CaptionStyleCompat (com.google.android.exoplayer2.text), which
 * is not served.
 */
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

/**
 * How captions are drawn: text, background and window colours, edge and typeface.
 */
public final class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
