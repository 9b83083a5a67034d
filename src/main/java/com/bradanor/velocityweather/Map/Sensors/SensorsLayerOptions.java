/*
 * Carries the station list and display type that SensorsLayer reads once, in layerDidLoad. The
 * list is stored as passed, so later changes to it reach the layer.
 */
package com.bradanor.velocityweather.Map.Sensors;

import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.List;

/**
 * Options of a SensorsLayer: the stations to show and how to show them.
 */
public final class SensorsLayerOptions extends LayerOptions {

    private final List<Station> stations;
    private final SensorsLayer.SensorLayerType type;

    public SensorsLayerOptions(List<Station> stations, SensorsLayer.SensorLayerType type) {
        this.stations = stations;
        this.type = type;
    }

    public List<Station> getStations() {
        return stations;
    }

    public SensorsLayer.SensorLayerType getType() {
        return type;
    }
}
