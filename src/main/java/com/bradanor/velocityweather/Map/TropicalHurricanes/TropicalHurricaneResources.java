package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Static methods for creating Bitmap objects or BitmapDescriptor objects for hurricane points.
 */
public final class TropicalHurricaneResources {

    /**
     * Gets a bitmap for the specified point in the hurricane's history.
     * @param context
     * @param sizeX Width of the bitmap
     * @param sizeY Height of the bitmap
     * @param color The fill color
     * @return Bitmap representing the requested point.
     */
    public static Bitmap getHistoryPointBitmap(Context context, int sizeX, int sizeY, int color) {
        // The key includes both dimensions and the colour, so each size/colour combination is
        // cached on its own.
        String key = String.format("Tropical_History_%dx%d_%d", sizeX, sizeY, color);
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
        // A cached bitmap that has been recycled cannot be drawn, so it is rebuilt and cached
        // again under the same key.
        if (bitmap == null || bitmap.isRecycled() == true) {
            // Create a new bitmap with a circle filled with color
            bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            p.setStrokeWidth(0);
            // The circle is centred on sizeX/2 on both axes with radius sizeX/4, so its diameter
            // is half the width. For 60 px: centre (30, 30), radius 15. Integer division truncates
            // odd sizes.
            c.drawCircle(sizeX / 2, sizeX / 2, sizeX / 4, p);
            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Gets the bitmap for a point contained in the primary circle of the cone
     * @param context
     * @param classification The classification of the point
     * @param size Desired size of the bitmap
     * @return Bitmap representing the specified point.
     */
    public static Bitmap getBasePointBitmap(Context context, String classification, int size) {
        // A null classification falls back to "td" when looking up the image resource.
        int resId = Resources.getTropicalBaseImageId(context, classification == null ? "td" : classification);
        return MediaManager.getInstance().getBitmap(context, resId, size);
    }

    /**
     * Gets the bitmap for a point contained in one of the possible paths of the cone
     * @param context
     * @param classification The classification of the point
     * @param size Desired size of the bitmap
     * @return Bitmap representing the specified point.
     */
    public static Bitmap getFanPointBitmap(Context context, String classification, int size) {
        // A null classification falls back to "td", as for base points.
        int resId = Resources.getTropicalFanImageId(context, classification == null ? "td" : classification);
        return MediaManager.getInstance().getBitmap(context, resId, size);
    }

    /**
     * Gets a bitmap descriptor for the specified point in the hurricane's history.
     * @param context
     * @param sizeX Width of the bitmap
     * @param sizeY Height of the bitmap
     * @param color The fill color
     * @return BitmapDescriptor representing the requested point.
     */
    public static BitmapDescriptor getHistoryPointBitmapDescriptor(Context context, int sizeX, int sizeY, int color) {
        // This uses the same key text as getHistoryPointBitmap, but it looks up the separate
        // descriptor cache.
        String key = String.format("Tropical_History_%dx%d_%d", sizeX, sizeY, color);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        // On a miss, the bitmap is fetched or built through the bitmap cache first, and the
        // descriptor wrapping it is then cached.
        if (descriptor == null) {
            Bitmap bitmap = getHistoryPointBitmap(context, sizeX, sizeY, color);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    /**
     * Gets the bitmap descriptor for a point contained in the primary circle of the cone
     * @param context
     * @param classification The classification of the point
     * @param size Desired size of the bitmap
     * @return BitmapDescriptor representing the specified point.
     */
    public static BitmapDescriptor getBasePointBitmapDescriptor(Context context, String classification, int size) {
        // A null classification falls back to "td". Caching by resource and size is left to
        // MediaManager.
        int resId = Resources.getTropicalBaseImageId(context, classification == null ? "td" : classification);
        return MediaManager.getInstance().getBitmapDescriptor(context, resId, size);
    }

    /**
     * Gets the bitmap descriptor for a point contained in one of the possible paths of the cone
     * @param context
     * @param classification The classification of the point
     * @param size Desired size of the bitmap
     * @return BitmapDescriptor representing the specified point.
     */
    public static BitmapDescriptor getFanPointBitmapDescriptor(Context context, String classification, int size) {
        // A null classification falls back to "td", matching the bitmap variant.
        int resId = Resources.getTropicalFanImageId(context, classification == null ? "td" : classification);
        return MediaManager.getInstance().getBitmapDescriptor(context, resId, size);
    }
}
