package com.bradanor.velocityweather.Map.ManualStormVector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * The ManualStormVectorResources class aids in the drawing of manual storm vector markers in the scene.
 */
public final class ManualStormVectorResources
{
    /**
     * Gets the bitmap for the current marker.
     *
     * @param radius    The radius of the base marker.
     * @param scale     The scale of the current display.
     * @param color     The color of the base marker.
     * @param selected  true if the containing marker is selected otherwise false.
     * @return Bitmap
     */
    public static Bitmap getBitmap(int radius, float scale, int color, Boolean selected)
    {
        // The scale is not part of the cache key, so two calls that differ only in scale return
        // whichever bitmap was cached first.
        String key = String.format("ManualStormVector_%d_%d_%b", radius, color, selected);

        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

        if (bitmap == null)
        {
            // The bitmap is twice the radius on each side, so the circle centred at (radius,
            // radius) just fills it. The bitmap is kept in the cache, so it is not recycled here.
            bitmap = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);

            Canvas bitmapCanvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (selected){
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                bitmapCanvas.drawCircle(radius, radius, radius, paint);
            }
            else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                bitmapCanvas.drawCircle(radius, radius, radius, paint);

                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2*scale);
                bitmapCanvas.drawCircle(radius, radius, radius-scale, paint);
            }
            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }
    /**
     * Gets a BitmapDescriptor from the current bitmap.
     *
     * @param radius    The radius of the base marker.
     * @param scale     The scale of the current display.
     * @param color     The color of the base marker.
     * @param selected  true if the containing marker is selected otherwise false.
     * @return BitmapDescriptor
     */
    public static BitmapDescriptor getBitmapDescriptor(int radius, float scale, int color, Boolean selected)
    {
        // Uses the same key format as getBitmap, but the bitmap and the descriptor are looked up
        // in separate caches.
        String key = String.format("ManualStormVector_%d_%d_%b", radius, color, selected);

        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (bitmapDescriptor == null)
        {
            Bitmap bitmap = getBitmap(radius, scale, color, selected);

            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }
    /**
     * Gets a BitmapDescriptor from the distance of current vector.
     *
     * @param radius    The radius of the base marker.
     * @param scale     The scale of the current display.
     * @param distance  type of string to show on marker
     * @return BitmapDescriptor
     */
    public static BitmapDescriptor getDistanceBitmapDescriptor(String distance,int radius, float scale)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(radius*2.5f);
        float distanceSize = paint.measureText(distance);
        // Width comes from the measured text and is cast down to an int; an empty string measures
        // zero width, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap((int) distanceSize, radius*4, Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(bitmap);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The baseline sits one scale unit above the bottom edge so the outline stroke is not
        // clipped.
        bitmapCanvas.drawText(distance,0,(radius*4) - scale,paint);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scale);
        bitmapCanvas.drawText(distance,0,(radius*4) - scale,paint);
        // The result is not cached because the text changes with each vector; a new bitmap and
        // descriptor are made on every call.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        return bitmapDescriptor;
    }
    /**
     * Gets a BitmapDescriptor for a city point.
     *
     * @param radius    The radius of the base marker.
     * @param color     The color of the city point.
     * @return BitmapDescriptor
     */
    public static BitmapDescriptor getCityBitmapDescriptor(int radius, int color)
    {
        String key = String.format("ManualStormVectorCity_%d_%d", radius, color);

        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

        if (bitmapDescriptor == null)
        {
            Bitmap bitmap = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            bitmapCanvas.drawCircle(radius, radius, radius, paint);

            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            // The source bitmap is recycled once the descriptor has been created from it.
            bitmap.recycle();

            MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }
}
