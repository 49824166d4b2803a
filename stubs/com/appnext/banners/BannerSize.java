/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.banners;

public class BannerSize {
    public static final BannerSize BANNER = new BannerSize(320, 50);
    public static final BannerSize LARGE_BANNER = new BannerSize(320, 100);
    public static final BannerSize MEDIUM_RECTANGLE = new BannerSize(300, 250);

    private final int width, height;

    private BannerSize(int width, int height) {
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
