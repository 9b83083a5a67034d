package com.bradanor.velocityweather.Map.URLTileProductLayer;

import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;

/**
 * Options of a URLTileProductLayer: the product to show, opaque and animated.
 */
public class URLTileProductLayerOptions extends TileProductLayerOptions {

    /**
     * Frames further than this many minutes from a requested time are not shown.
     */
    private static final float TIMESTEP = 5f;

    public URLTileProductLayerOptions(WeatherMapView mapView, String productCode, String productConfig) {
        // The opacity of 1 is only the starting value; setProductOpacity on the layer can still
        // change it.
        super(mapView, productCode, productConfig, 1f, TIMESTEP, true);
    }
}
