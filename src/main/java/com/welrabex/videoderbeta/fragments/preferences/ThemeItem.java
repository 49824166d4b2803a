/*
 * Holds one theme choice for the picker: its title, the circle's background color, and the border
 * color used when that theme is selected.
 */
package com.welrabex.videoderbeta.fragments.preferences;

public class ThemeItem {

    private String title;
    private int borderColor;
    private int backgroundColor;

    public ThemeItem(String title, int backgroundColor, int borderColor) {
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
