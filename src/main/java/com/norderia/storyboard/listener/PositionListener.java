package com.norderia.storyboard.listener;

import android.widget.ImageView;

/**
 * Told when the overlay moves to another seek position.
 */
public interface PositionListener {
    void onPositionChanged(ImageView imageView, int position);
}
