package com.bradanor.velocityweather.Utilities;

import android.graphics.Color;

/**
 * Colour utilities.
 */
public class ColorHelper {

    /**
     * The colour with its alpha multiplied by opacity (0..1).
     */
    public static int adjustAlpha(int color, float opacity) {
        // Example: alpha 200 at opacity 0.5 gives 100. An opacity in 0..1 keeps alpha in 0..255.
        int alpha = Math.round(Color.alpha(color) * opacity);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
