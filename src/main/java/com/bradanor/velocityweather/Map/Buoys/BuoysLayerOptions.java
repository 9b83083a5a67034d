/*
 * Carries the buoy list a BuoysLayer reads when it loads.
 */
package com.bradanor.velocityweather.Map.Buoys;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.List;

/**
 * Options of a BuoysLayer: the buoys to show.
 */
public final class BuoysLayerOptions extends LayerOptions {

    /**
     * Stored as given and may be null.
     */
    private final List<Buoy> buoys;

    public BuoysLayerOptions(List<Buoy> buoys) {
        this.buoys = buoys;
    }

    public List<Buoy> getBuoys() {
        return buoys;
    }
}
