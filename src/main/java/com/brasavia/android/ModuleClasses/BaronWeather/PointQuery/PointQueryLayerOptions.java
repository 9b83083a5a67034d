package com.brasavia.android.ModuleClasses.BaronWeather.PointQuery;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * The class that represents point query layer options.
 * Point query needed to show information for a point on map.
 */
public class PointQueryLayerOptions extends LayerOptions {

	public PointQueryLayerOptions() {

		super();
		// A high z-index draws the point query marker above layers with lower z-index values.
		setZIndex( 1000 );
	}
}
