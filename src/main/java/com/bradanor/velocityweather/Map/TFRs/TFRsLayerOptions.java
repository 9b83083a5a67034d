package com.bradanor.velocityweather.Map.TFRs;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;

/**
 * Options of a TFRsLayer: the map view the TFR image is fetched for and its opacity.
 */
public final class TFRsLayerOptions extends LayerOptions {

    private final WeatherMapView mapView;
    private final float opacity;

    /**
     * The opacity is read once when the layer loads, and TFRsLayer never calls an opacity
     * listener.
     */
    public TFRsLayerOptions(WeatherMapView mapView, float opacity) {
        this.mapView = mapView;
        this.opacity = opacity;
    }

    public WeatherMapView getMapView() {
        return mapView;
    }

    public float getOpacity() {
        return opacity;
    }
}
