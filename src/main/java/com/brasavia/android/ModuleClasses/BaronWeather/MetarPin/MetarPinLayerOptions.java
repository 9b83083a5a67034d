/*
 * Carries the pin's starting position to MetarPinLayer.layerDidLoad and fixes the layer's z-index
 * at 1000.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.MetarPin;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;

public class MetarPinLayerOptions extends LayerOptions {
    private LatLng position;

    public MetarPinLayerOptions(LatLng position) {
        this.position = position;
        setZIndex(1000);
    }

    public LatLng getPosition() {
        return position;
    }
}
