package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast tracks of one storm, one model each.
 */
public class SpaghettiPlot {

    private final List<SpaghettiPlotModel> models = new ArrayList<>();

    public void addModel(SpaghettiPlotModel model) {
        models.add(model);
    }

    /**
     * The live list, in the order the models were added; changes to it change the plot.
     */
    public List<SpaghettiPlotModel> getModels() {
        return models;
    }
}
