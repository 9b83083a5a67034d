package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Provides convenience methods for getting spaghetti plot resources, such as making sure they only get created once.
 */
public final class SpaghettiResources {
    /**
     * Returns a bitmap descriptor for use in a google maps marker. Used to display ensemble members.
     * @param width The width of the marker bitmap, in pixels.
     * @param height The height of the marker bitmap, in pixels.
     * @param color The color of the marker.
     * @param isHighlighted If true, the white center of the marker is drawn larger than the outline.
     * @return A marker bitmap descriptor.
     */
    public static BitmapDescriptor getMarkerBitmapDescriptor(final int width, final int height, final int color, final Boolean isHighlighted, final float scale) {
        // The key must match the one built in getMarkerBitmap; scale is not part of it, so two
        // calls differing only in scale share one cached descriptor.
        String key = String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, isHighlighted);
        BitmapDescriptor toReturn = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (toReturn == null) {
            // The bitmap itself is also cached under the same key, in a separate bitmap cache.
            Bitmap bitmap = getMarkerBitmap(width, height, color, isHighlighted, scale);
            toReturn = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, toReturn);
        }

        return toReturn;
    }

    /**
     * Returns a bitmap descriptor for use as a custom marker.
     * @param textSize The size of the text to use, in pixels.
     * @param textColor The color of the text to use.
     * @param text The text to draw on the  bitmap.
     * @return  A bitmap descriptor with the given text drawn on it using the given attributes.
     */
    public static BitmapDescriptor getTextBitmapDescriptor(final int textSize, final int textColor, final String text) {
        // The text is put into the key as-is, so each distinct string gets its own cache entry.
        String key = String.format("Spaghetti_Text_%d_%d_%s", textSize, textColor, text);
        BitmapDescriptor toReturn = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (toReturn == null) {
            Bitmap bitmap = getTextBitmap(textSize, textColor, text);
            toReturn = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, toReturn);
        }

        return toReturn;
    }

    /**
     * Returns a bitmap for use in a google maps marker. Used to display ensemble members.
     * @param width The width of the marker bitmap, in pixels.
     * @param height The height of the marker bitmap, in pixels.
     * @param color The color of the marker.
     * @param isHighlighted If true, the white center of the marker is drawn larger than the outline.
     * @return A marker bitmap.
     */
    public static Bitmap getMarkerBitmap(final int width, final int height, final int color, final Boolean isHighlighted, final float scale) {
        // Scale is left out of the key, so the first scale used for a given size, color and
        // highlight fixes the stroke width and halo for later calls.
        String key = String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, isHighlighted);
        Bitmap toReturn = MediaManager.getInstance().getBitmapFromCache(key);

        // A cached bitmap that was recycled elsewhere can't be drawn on, so it is rebuilt and
        // replaces the cache entry.
        if (toReturn == null || toReturn.isRecycled()) {
            toReturn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(toReturn);

            // A transparent color leaves the bitmap blank, giving an invisible marker of the
            // requested size.
            if (color != Color.TRANSPARENT) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);

                // Unboxing isHighlighted here throws if it is null.
                if (!isHighlighted) {
                    canvas.drawCircle(
                            width / 2,
                            height / 2,
                            height / 4,
                            paint);
                } else {
                    // The white fill extends two scaled pixels past the outline radius, e.g.
                    // height 40 and scale 2 give a radius of 10 + 4 = 14 against an outline radius
                    // of 10.
                    float offset = height / 4 + 2.0f * scale;
                    canvas.drawCircle(
                            width / 2,
                            height / 2,
                            offset,
                            paint);
                }

                // The outline is drawn last so it sits on top of the white fill.
                paint.setColor(color);
                paint.setStrokeWidth(2.0f * scale);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(
                        width / 2,
                        height / 2,
                        height / 4,
                        paint);
            }

            MediaManager.getInstance().addBitmapToCache(key, toReturn);
        }

        return toReturn;
    }

    /**
     * Returns a bitmap for use as a custom marker.
     * @param textSize The size of the text to use, in pixels.
     * @param textColor The color of the text to use.
     * @param text The text to draw on the  bitmap.
     * @return  A bitmap with the given text drawn on it using the given attributes.
     */
    public static Bitmap getTextBitmap(final int textSize, final int textColor, final String text) {
        String key = String.format("Spaghetti_Text_%d_%d_%s", textSize, textColor, text);
        Bitmap toReturn = MediaManager.getInstance().getBitmapFromCache(key);

        if (toReturn == null || toReturn.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            paint.setColor(textColor);

            // The doubled height leaves room above and below the baseline; text drawn at height /
            // 2 is vertically centred on the bitmap's midline.
            int height = textSize * 2;
            // Truncating the measured width can trim the last fraction of a pixel; an empty string
            // gives width 0, which createBitmap rejects.
            int width = (int)paint.measureText(text);

            toReturn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(toReturn);
            canvas.drawText(text, 0, height / 2, paint);

            MediaManager.getInstance().addBitmapToCache(key, toReturn);
        }

        return toReturn;
    }
}
