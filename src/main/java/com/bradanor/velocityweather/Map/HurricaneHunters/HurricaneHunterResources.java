package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Resource class for Hurricane Hunters.
 */
public final class HurricaneHunterResources {

    // region Static

    /**
     * Gets the bitmap descriptor to use for the selected point marker.
     *
     * @param context The current context.
     * @return The bitmap descriptor to use.
     */
    public static BitmapDescriptor getSelectedPointBitmapDescriptor(final Context context) {
        final String key = "HurricaneHunter_Selected";
        // Descriptors are cached under the same key as the matching bitmap; they live in a
        // separate cache, so the two do not overwrite each other.
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        // Only a cache miss builds a descriptor, so the bitmap is rendered at most once while the
        // cache holds it.
        if (descriptor == null) {
            final Bitmap bitmap = getSelectedPointBitmap(context);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    /**
     * Gets the bitmap descriptor to use for the unselected point marker.
     *
     * @param context The current context.
     * @return The bitmap descriptor to use.
     */
    public static BitmapDescriptor getUnselectedPointBitmapDescriptor(final Context context) {
        final String key = "HurricaneHunter_Unselected";
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        if (descriptor == null) {
            final Bitmap bitmap = getUnselectedPointBitmap(context);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    /**
     * Gets the bitmap descriptor to use for the airplane marker.
     *
     * @param context The current context.
     * @return The bitmap descriptor to use.
     */
    public static BitmapDescriptor getAirplaneBitmapDescriptor(final Context context) {
        final String key = "HurricaneHunter_Airplane";
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        if (descriptor == null) {
            final Bitmap bitmap = getAirplanePointBitmap(context);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    /**
     * Gets the bitmap to use for the selected point marker.
     *
     * @param context The current context.
     * @return The bitmap to use.
     */
    public static Bitmap getSelectedPointBitmap(final Context context) {
        final String key = "HurricaneHunter_Selected";
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
        // Check if bitmap is already created
        if (bitmap == null || bitmap.isRecycled()) {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Create Bitmap
            final int bitmapSizeInDp = 25;
            // Size is 25 dp in pixels, truncated; at density 3.0 this gives a 75 by 75 bitmap.
            int height = (int) (bitmapSizeInDp * metrics.density);
            int width = (int) (bitmapSizeInDp * metrics.density);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            // Integer division fixes the centre and radius; at 75 pixels the centre is 37 and the
            // radius 18.
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);

            paint.setColor(Color.argb(255, 239, 130, 61));
            paint.setStrokeWidth(3f * metrics.density);
            paint.setStyle(Paint.Style.STROKE);

            // The orange stroke is drawn on the same circle as the white fill, so half its width
            // falls outside the fill.
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);

            paint.setColor(Color.argb(200, 45, 113, 173));
            paint.setStrokeWidth(4f * metrics.density);

            // The outer ring's radius is 3 dp larger than the inner one, so the two strokes sit
            // next to each other; at density 3.0 the radius is 27, and half the 12 pixel stroke
            // reaches 33, inside the 37 pixel half size.
            canvas.drawCircle(width / 2, height / 2, (height / 4) + (3f * metrics.density), paint);

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Gets the bitmap to use for the unselected point marker.
     *
     * @param context The current context.
     * @return The bitmap to use.
     */
    public static Bitmap getUnselectedPointBitmap(final Context context) {
        final String key = "HurricaneHunter_Unselected";
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
        // Check if bitmap is already created
        if (bitmap == null || bitmap.isRecycled()) {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Create Bitmap
            final int bitmapSizeInDp = 25;
            int height = (int) (bitmapSizeInDp * metrics.density);
            int width = (int) (bitmapSizeInDp * metrics.density);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            // This draws the same white fill and orange ring as the selected marker, without the
            // outer blue ring.
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);

            paint.setColor(Color.argb(255, 239, 130, 61));
            paint.setStrokeWidth(3f * metrics.density);
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(width / 2, height / 2, height / 4, paint);

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Gets the bitmap to use for the airplane marker.
     *
     * @param context The current context.
     * @return The bitmap to use.
     */
    public static Bitmap getAirplanePointBitmap(final Context context) {
        final String key = "HurricaneHunter_Airplane";
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);
        // Check if bitmap is already created
        if (bitmap == null || bitmap.isRecycled()) {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Create Bitmap
            final int bitmapSizeInDp = 100;
            // At 100 dp the airplane bitmap is four times the point bitmaps; at density 3.0 it is
            // 300 by 300.
            int height = (int) (bitmapSizeInDp * metrics.density);
            int width = (int) (bitmapSizeInDp * metrics.density);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Draw airplane icon
            Rect airplaneRect = new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
            // The airplane fills the middle half of the bitmap, scaled into the rectangle, with
            // the circles image stretched over the full area above it.
            Bitmap airplaneBitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterAirplaneImageId());
            canvas.drawBitmap(airplaneBitmap, null, airplaneRect, paint);
            // Source bitmaps are recycled right after being drawn; only the composite is cached.
            airplaneBitmap.recycle();

            // Draw circles
            Rect circlesRect = new Rect(0, 0, width, height);
            Bitmap circlesBitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterCirclesImageId());
            canvas.drawBitmap(circlesBitmap, null, circlesRect, paint);
            circlesBitmap.recycle();

            MediaManager.getInstance().addBitmapToCache(key, bitmap);
        }
        return bitmap;
    }
    // endregion
}
