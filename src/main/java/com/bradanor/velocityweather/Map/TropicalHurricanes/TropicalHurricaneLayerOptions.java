/*
 * Carries the hurricane into the layer's load step; TropicalHurricaneLayer casts its options to
 * this type and reads the storm back through getHurricane.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Layer options holding the hurricane to display
 */
public final class TropicalHurricaneLayerOptions extends LayerOptions {

    private TropicalHurricane hurricane;

    public TropicalHurricaneLayerOptions(TropicalHurricane hurricane){
        this.hurricane = hurricane;
    }

    public TropicalHurricane getHurricane(){return hurricane;}
}
