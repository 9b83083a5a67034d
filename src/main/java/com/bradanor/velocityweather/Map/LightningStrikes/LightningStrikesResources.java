package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The Lightning Strikes Resource class.
 */
public final class LightningStrikesResources {

    /**
     * Gets the bitmap descriptor for the positive lightning strike.
     *
     * @param context The current context.
     * @return The bitmap descriptor to display.
     */
    public static BitmapDescriptor getPositiveBitmapDescriptor(final Context context) {
        final int resource = Resources.getPositiveLightningStrikeImageId();
        final float density = context.getResources().getDisplayMetrics().density;
        // Icons are capped at 15 dp on their larger side; at density 2.0 that is 30 pixels.
        final int maxDimension = (int) (15f * density);
        return MediaManager.getInstance().getBitmapDescriptor(context, resource, maxDimension);
    }

    /**
     * Gets the bitmap for positive lightning strikes.
     *
     * @param context The current context.
     * @return The bitmap for the positive lightning strikes.
     */
    public static Bitmap getPositiveBitmap(final Context context) {
        final int resource = Resources.getPositiveLightningStrikeImageId();
        final float density = context.getResources().getDisplayMetrics().density;
        final int maxDimension = (int) (15f * density);
        // This uses the same resource and size cap as the descriptor, so the animation frames
        // match the map markers.
        return MediaManager.getInstance().getBitmap(context, resource, maxDimension);
    }

    /**
     * Gets the bitmap descriptor for negative lightning strikes.
     *
     * @param context The current context.
     * @return The bitmap descriptor to display for negative lightning strikes.
     */
    public static BitmapDescriptor getNegativeBitmapDescriptor(final Context context) {
        final int resource = Resources.getNegativeLightningStrikeImageId();
        final float density = context.getResources().getDisplayMetrics().density;
        final int maxDimension = (int) (15f * density);
        return MediaManager.getInstance().getBitmapDescriptor(context, resource, maxDimension);
    }

    /**
     * Gets the bitmap for negative lightning strikes.
     *
     * @param context The current context.
     * @return The bitmap of negative lightning strikes.
     */
    public static Bitmap getNegativeBitmap(final Context context) {
        final int resource = Resources.getNegativeLightningStrikeImageId();
        final float density = context.getResources().getDisplayMetrics().density;
        // Negative icons use the same 15 dp cap as positive ones, which keeps the shared anchor
        // offset in the animation view correct.
        final int maxDimension = (int) (15f * density);
        return MediaManager.getInstance().getBitmap(context, resource, maxDimension);
    }
}
