package com.bradanor.velocityweather.Map.Compass;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Compass resources
 */
public final class CompassResources
{
	/**
	 * Gets compass image resource for the current configuration
	 * @param context Context to use resources from
	 * @return BitmapDescriptor to use on a marker image
	 */
	public static BitmapDescriptor getBitmapDescriptor(Context context)
	{
		int imageId = Resources.getCompassImageId();
		float scale = context.getResources().getDisplayMetrics().density;
		// The 130dp size is converted to pixels with the display density, e.g. density 2.0 gives
		// 260px, truncated toward zero.
		int px = (int)(130.0f * scale);
		
		return MediaManager.getInstance().getBitmapDescriptor(context, imageId, px);
	}
	
	public static Bitmap getBitmap(Context context)
	{
		int imageId = Resources.getCompassImageId();
		float scale = context.getResources().getDisplayMetrics().density;
		// Keep this size the same as in getBitmapDescriptor so both forms of the compass image
		// match.
		int px = (int)(130.0f * scale);

		return MediaManager.getInstance().getBitmap(context, imageId, px);
	}
}
