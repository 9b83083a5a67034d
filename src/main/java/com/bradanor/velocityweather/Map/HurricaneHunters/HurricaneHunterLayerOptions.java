/*
 * Carries the single reconnaissance flight a HurricaneHunterLayer reads when it loads.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import com.bradanor.velocityweather.Core.HurricaneHunter;
import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a HurricaneHunterLayer: the reconnaissance flight to show.
 */
public final class HurricaneHunterLayerOptions extends LayerOptions {

    /**
     * Stored as given; the layer reads its points and aircraft id at load.
     */
    private final HurricaneHunter hurricaneHunter;

    public HurricaneHunterLayerOptions(HurricaneHunter hurricaneHunter) {
        this.hurricaneHunter = hurricaneHunter;
    }

    public HurricaneHunter getHurricaneHunter() {
        return hurricaneHunter;
    }
}
