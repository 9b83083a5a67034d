/*
 * Carries the settings a TileProductLayer copies into itself on load; every field is final, so
 * they are fixed once built.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;

/**
 * Options of a TileProductLayer: the product to show, its opacity, the minutes between its
 * frames and whether it animates.
 */
public class TileProductLayerOptions extends LayerOptions {

    private final WeatherMapView mapView;
    private final String productCode;
    private final String productConfig;
    /**
     * The starting opacity only: the layer replaces its own copy whenever setProductOpacity runs.
     */
    private final float opacity;
    private final float timestep;
    private final boolean animated;

    /**
     * Values are stored as given, with no range checks on opacity or timestep.
     */
    public TileProductLayerOptions(WeatherMapView mapView, String productCode, String productConfig,
                                   float opacity, float timestep, boolean animated) {
        this.mapView = mapView;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.opacity = opacity;
        this.timestep = timestep;
        this.animated = animated;
    }

    public WeatherMapView getMapView() { return mapView; }
    public String getProductCode() { return productCode; }
    public String getProductConfig() { return productConfig; }
    public float getOpacity() { return opacity; }
    public float getTimestep() { return timestep; }
    public boolean isAnimated() { return animated; }
}
