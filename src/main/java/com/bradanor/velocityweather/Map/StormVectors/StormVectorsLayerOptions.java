/*
 * Holds the storm vectors for a StormVectorsLayer, which takes this very list on load rather than
 * a copy; the layer's getStormVectors returns that same list.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.List;

/**
 * Options of a StormVectorsLayer: the storm vectors to show.
 */
public final class StormVectorsLayerOptions extends LayerOptions {

    private final List<StormVector> stormVectors;

    public StormVectorsLayerOptions(List<StormVector> stormVectors) {
        this.stormVectors = stormVectors;
    }

    public List<StormVector> getStormVectors() {
        return stormVectors;
    }
}
