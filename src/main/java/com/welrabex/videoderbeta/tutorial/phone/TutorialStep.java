/*
 * Holds one slide's title, description, image, background colour and optional tapper position,
 * given as fractions of the image size. The constructor validates at once and throws
 * RuntimeException for a blank title or description, a null image or a one-value position.
 */
package com.welrabex.videoderbeta.tutorial.phone;

import android.graphics.Bitmap;

import minelio.norderia.com.internal.AppUtils;

public class TutorialStep {
    private String title;
    private String description;
    private Bitmap image;
    private int color;
    private float[] position;

    public TutorialStep(String title, String desc, Bitmap image2, int color, float[] position) {
        this.title = title;
        this.description = desc;
        this.image = image2;
        this.color = color;
        this.position = position;
        validate();
    }

    private void validate() {
        if (AppUtils.StringUtils.isBlankOrInvalid(title) || AppUtils.StringUtils.isBlankOrInvalid(description) || image == null) {
            throw new RuntimeException("Invalid data");
        }
        // A null position means no tapper; longer arrays are accepted and only the first two
        // values are used.
        if (position != null && position.length == 1) {
            throw new RuntimeException("Invalid data");
        }
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getImage() {
        return image;
    }

    public float[] getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
