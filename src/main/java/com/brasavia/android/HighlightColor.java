/*
 * Holds the ARGB parts of the overlay fill that Extra and Extra2 pass to Color.argb. The default
 * is red at alpha 64 of 255, about a quarter opaque.
 */
package com.brasavia.android;

public class HighlightColor {
    public static final int HIGHLIGHTCOLOR_RED_DEFAULT = 255;
    public static final int HIGHLIGHTCOLOR_GREEN_DEFAULT = 0;
    public static final int HIGHLIGHTCOLOR_BLUE_DEFAULT = 0;
    public static final int HIGHLIGHTCOLOR_ALPHA_DEFAULT = 64;
    public int red;
    public int green;
    public int blue;
    public int alpha;
    public HighlightColor() {
        red = 255;
        green = 0;
        blue = 0;
        alpha = 64;
    }
    /**
     * Negative arguments become 0; values above 255 pass through unchanged.
     */
    public HighlightColor(int alphaArg, int redArg, int greenArg, int blueArg) {
        red = Math.max(redArg, 0);
        green = Math.max(greenArg, 0);
        blue = Math.max(blueArg, 0);
        alpha = Math.max(alphaArg, 0);
    }
}
