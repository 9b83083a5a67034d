package com.bradanor.velocityweather.Map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Options of a layer whose items were requested for a box, given by its north-west and
 * south-east corners.
 */
public class BoxLayerOptions extends LayerOptions {

    private final LatLng northWest;
    private final LatLng southEast;

    /**
     * Nothing checks that northWest lies north and west of southEast. BoxedMarkersLayer uses the
     * corners as given.
     */
    public BoxLayerOptions(LatLng northWest, LatLng southEast) {
        this.northWest = northWest;
        this.southEast = southEast;
    }

    public LatLng getNorthWest() {
        return northWest;
    }

    public LatLng getSouthEast() {
        return southEast;
    }
}
