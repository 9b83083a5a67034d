package com.bradanor.velocityweather.Map.ManualStormVector;

import com.bradanor.velocityweather.Map.LayerOptions;

/** ManualStormVectorsLayerOptions specifies properties for a new ManualStormVectorsLayer object. */
public final class ManualStormVectorsLayerOptions extends LayerOptions
{
    /** Initializes a new instance of the ManualStormVectorsLayerOptions class. */
    public ManualStormVectorsLayerOptions ()
    {
        // A high z-index puts storm vectors above most other layers.
        this.setZIndex(1000.0f);
    }
}
