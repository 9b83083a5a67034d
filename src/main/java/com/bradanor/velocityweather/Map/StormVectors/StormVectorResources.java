package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Provides convenience methods for getting storm vector resources, such as making sure they only get created once.
 */
public final class StormVectorResources {
    /**
     * Returns a bitmap descriptor for a storm vector.
     * @param width The width of the marker bitmap, in pixels.
     * @param height The height of the marker bitmap, in pixels.
     * @param stormVectorColor The color of the marker.
     * @return A bitmap descriptor for a storm vector.
     */
    public static BitmapDescriptor getBitmapDescriptor(final int width, final int height, float scale, final int stormVectorColor, Boolean isHighlighted) {
        // Scale is not part of the key, so the first scale cached for a given size, color and
        // highlight is reused.
        String key = String.format("StormVector_%dx%d_%d_%b", width, height, stormVectorColor, isHighlighted);
        BitmapDescriptor toReturn = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (toReturn == null) {
            Bitmap bitmap = getBitmap(width, height, scale, stormVectorColor, isHighlighted);
            toReturn = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, toReturn);
        }

        return toReturn;
    }

    /**
     * Returns a bitmap for a storm vector.
     * @param width The width of the marker bitmap, in pixels.
     * @param height The height of the marker bitmap, in pixels.
     * @param stormVectorColor The color of the marker.
     * @return A bitmap for a storm vector.
     */
    public static Bitmap getBitmap(final int width, final int height, float scale, final int stormVectorColor, Boolean isHighlighted) {
        String key = String.format("StormVector_%dx%d_%d_%b", width, height, stormVectorColor, isHighlighted);
        Bitmap toReturn = MediaManager.getInstance().getBitmapFromCache(key);

        // Recycled bitmaps are rebuilt, since drawing on one would fail.
        if (toReturn == null || toReturn.isRecycled()) {
            toReturn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(toReturn);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, width, height);

            // Unboxing isHighlighted throws if it is null.
            if (isHighlighted) {
                paint.setColor(stormVectorColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
            } else {
                // The white fill goes down first so the colored stroke drawn next covers its edge.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(rect, paint);

                paint.setColor(stormVectorColor);
                paint.setStyle(Paint.Style.STROKE);
                // A stroke centred on the bitmap edge is half clipped, so roughly 2 scaled pixels
                // show.
                paint.setStrokeWidth(4.0f * scale);
                canvas.drawRect(rect, paint);
            }

            MediaManager.getInstance().addBitmapToCache(key, toReturn);
        }

        return toReturn;
    }

    /**
     * Returns a bitmap descriptor for a draw color city inside of a storm vector.
     * @param size The size of the marker bitmap, as the radius of the created bitmap, in pixels.
     * @param color The color of the marker.
     * @return A bitmap descriptor for the marker.
     */
    public static BitmapDescriptor getCityBitmapDescriptor(final int size, final int color) {
        String key = String.format("ManualStormVectorCity_%d_%d", size, color);
        BitmapDescriptor toReturn = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (toReturn == null) {
            // The bitmap is twice the size wide and high, so a circle of radius size fills it
            // exactly.
            Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(size, size, size, paint);

            toReturn = BitmapDescriptorFactory.fromBitmap(bitmap);
            // The descriptor is built before the recycle, so only the descriptor, not the bitmap,
            // is cached here.
            bitmap.recycle();

            MediaManager.getInstance().addBitmapDescriptorToCache(key, toReturn);
        }

        return toReturn;
    }
}
