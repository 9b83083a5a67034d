package com.bradanor.velocityweather.Map.LightningStrikes;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a LightningStrikesLayer; the layer requests the strikes itself.
 */
public final class LightningStrikesLayerOptions extends LayerOptions {
}
