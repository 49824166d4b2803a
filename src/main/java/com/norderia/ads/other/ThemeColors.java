/*
 * Holds ad styling values and a light/dark flag. The flag chooses between paired primary and
 * secondary tints, between two info-icon drawables, and between a white or black image tint.
 * Static helpers darken a color, replace its alpha, test whether it is light, and tint an
 * ImageView.
 */
package com.norderia.ads.other;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.norderia.ads.R;

public class ThemeColors {
    private boolean dark;
    private int width;
    private int size;
    private int padding;

    private int lightTint;
    private int darkTint;
    private int lightSecondaryTint;
    private int darkSecondaryTint;

    public ThemeColors(int width, int size, boolean dark, int lightTint, int darkTint, int lightSecondaryTint, int darkSecondaryTint, int padding) {
        this.width = width;
        this.size = size;
        this.dark = dark;
        this.lightTint = lightTint;
        this.darkTint = darkTint;
        this.lightSecondaryTint = lightSecondaryTint;
        this.darkSecondaryTint = darkSecondaryTint;
        this.padding = padding;
    }

    public int getTint() {
        return dark ? darkTint : lightTint;
    }

    public int getSecondaryTint() {
        return dark ? darkSecondaryTint : lightSecondaryTint;
    }

    public int getPadding() {
        return padding;
    }

    public int getSize() {
        return size;
    }

    public static int darkenBy(@ColorInt int color, @FloatRange float factor) {
        // A factor of 1 would leave the color unchanged, so the color is returned as is.
        if (factor == 1) {
            return color;
        }
        int a = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the HSV value (brightness); for example, a value of 0.5 with factor 0.9
        // becomes 0.45.
        hsv[2] *= factor;
        // HSVToColor returns an opaque color, so its alpha byte is masked off and the original
        // alpha is put back in the top 8 bits. The two parts do not overlap, so adding them gives
        // the same result as OR.
        return (a << 24) + (0x00FFFFFF & Color.HSVToColor(hsv));

    }

    public static @ColorInt
    int darken(@ColorInt int color) {
        return darkenBy(color, 0.9f);
    }

    public static boolean isLightColor(@ColorInt int color) {
        // Uses weighted luma, with darkness = 1 - luma/255. A color counts as light when luma is
        // above 153. For example, white gives 0 and is light; pure red gives 1 - 0.299 = 0.701 and
        // is not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }

    public static @ColorInt int withAlpha(@ColorInt int color, @FloatRange float alpha) {
        // The alpha is clamped to 0..255, and the cast truncates. For example, 0.5 becomes (int)
        // 127.5 = 127.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & color;
        return a + rgb;
    }

    public static void tintImage(@NonNull ImageView image, @ColorInt int color) {
        // SRC_ATOP keeps the image's own transparency and replaces its visible colors with color.
        image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @DrawableRes
    public int getIconRes(){
        return dark ? R.drawable.information_inverse : R.drawable.information;
    }

    /**
     * The info icon as an image-loader source, "drawable://" followed by its resource id.
     */
    public String getImageAssetSource() {
        return "drawable://" + getIconRes();
    }

    public void tint(ImageView image){
        tintImage(image, dark ? Color.WHITE : Color.BLACK);
    }

}
