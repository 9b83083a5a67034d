package com.bradanor.velocityweather.Map.SpaghettiPlots;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a SpaghettiPlotLayer: the storm whose model tracks are shown.
 */
public final class SpaghettiPlotLayerOptions extends LayerOptions {

    /**
     * The storm whose model tracks the layer draws. Only the reference is stored; the plot is not
     * copied.
     */
    private final SpaghettiPlot spaghettiPlot;

    public SpaghettiPlotLayerOptions(SpaghettiPlot spaghettiPlot) {
        this.spaghettiPlot = spaghettiPlot;
    }

    public SpaghettiPlot getSpaghettiPlot() {
        return spaghettiPlot;
    }
}
