package com.bradanor.velocityweather.Map.TAFs;

import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Options of a TAFsLayer: the TAFs and the box (north-west and south-east
 * corners) they were requested for.
 */
public final class TAFsLayerOptions extends LayerOptions {

    private final List<TAF> tafs;
    private final LatLng northWest;
    private final LatLng southEast;

    public TAFsLayerOptions(List<TAF> tafs, LatLng northWest, LatLng southEast) {
        this.tafs = tafs;
        this.northWest = northWest;
        this.southEast = southEast;
    }

    public List<TAF> getTAFs() {
        return tafs;
    }

    public LatLng getNorthWest() {
        return northWest;
    }

    public LatLng getSouthEast() {
        return southEast;
    }
}
