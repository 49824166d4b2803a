/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
