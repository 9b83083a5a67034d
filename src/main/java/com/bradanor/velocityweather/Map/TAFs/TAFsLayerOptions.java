package com.bradanor.velocityweather.Map.TAFs;

import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Map.BoxLayerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Options of a TAFsLayer: the TAFs and the box (north-west and south-east
 * corners) they were requested for.
 */
public final class TAFsLayerOptions extends BoxLayerOptions {

    private final List<TAF> tafs;

    /**
     * The corners go to BoxLayerOptions. The TAF list is kept by reference, not copied.
     */
    public TAFsLayerOptions(List<TAF> tafs, LatLng northWest, LatLng southEast) {
        super(northWest, southEast);
        this.tafs = tafs;
    }

    public List<TAF> getTAFs() {
        return tafs;
    }
}
