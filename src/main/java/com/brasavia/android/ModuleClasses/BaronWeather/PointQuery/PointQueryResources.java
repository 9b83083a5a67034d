package com.brasavia.android.ModuleClasses.BaronWeather.PointQuery;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.telsavio.gridview.app.R;

/**
 * Getting bitmap for point query marker.
 */
public class PointQueryResources {

	/**
	 * Get bitmap descriptor for point query marker.
	 * @param context   - {@link Context}. Module context.
	 * @return          - {@link BitmapDescriptor}. Icon to show on map
	 */
	public static BitmapDescriptor getBitmapDescriptor( Context context ) {

		int resourceId = R.drawable.marker_icon;
		// Getting current density of device screen
		float density = context.getResources().getDisplayMetrics().density;
		// Caps the icon at 35 dp in pixels; for example, at density 2.0 the limit is 70 px.
		int maxSize = (int)( 35.0f * density );

		// MediaManager scales the drawable to fit maxSize before it is wrapped for the map.
		return MediaManager.getInstance().getBitmapDescriptor( context, resourceId, maxSize );
	}

	/**
	 * Get bitmap for point query marker.
	 * @param context   - {@link Context}. Module context.
	 * @return          - {@link Bitmap}. Bitmap to show on map.
	 */
	public static Bitmap getBitmap( Context context ) {

		int resourceId = R.drawable.marker_icon;
		// Getting current density of device screen
		float density = context.getResources().getDisplayMetrics().density;
		// Uses the same 35 dp limit as getBitmapDescriptor, so both forms of the icon match in
		// size.
		int maxSize = (int)( 35.0f * density );

		return MediaManager.getInstance().getBitmap( context, resourceId, maxSize );
	}
}
