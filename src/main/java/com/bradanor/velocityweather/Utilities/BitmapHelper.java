package com.bradanor.velocityweather.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap utilities for map markers.
 */
public class BitmapHelper {

    /**
     * Draws overlay over base, both from the top-left corner, into a new bitmap as large as the
     * larger of the two in each direction.
     */
    public static Bitmap overlayBitmaps(Bitmap overlay, Bitmap base) {
        // Example: a 40×60 base and a 50×30 overlay give a 50×60 result. Areas outside both stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(Math.max(base.getWidth(), overlay.getWidth()),
                Math.max(base.getHeight(), overlay.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        // Drawn second, so the overlay covers the base where they overlap.
        canvas.drawBitmap(overlay, 0, 0, null);
        return result;
    }
}
