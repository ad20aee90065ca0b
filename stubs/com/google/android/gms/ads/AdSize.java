/*
 * Stand-in for the AdMob SDK (play-services-ads), which no registry here serves: only the members
 * that GoogleHandler calls, serving no ads.
 */
package com.google.android.gms.ads;

/** A size in dp; a width of -1 takes the full width. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
