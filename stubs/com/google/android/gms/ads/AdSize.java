/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served; members keep the minified names the code calls. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads;

/** a is BANNER, g SMART_BANNER, e MEDIUM_RECTANGLE. */
public class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize g = new AdSize(-1, -2);
    public static final AdSize e = new AdSize(300, 250);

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
