package com.bradanor.velocityweather.Map;

/**
 * Base class of the options a layer is created with. WeatherMap.addLayer hands them to
 * Layer.layerDidLoad.
 */
public class LayerOptions {

    /**
     * Stays 0 unless setZIndex is called; any float is accepted.
     */
    private float zIndex = 0;

    public LayerOptions() {
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }
}
