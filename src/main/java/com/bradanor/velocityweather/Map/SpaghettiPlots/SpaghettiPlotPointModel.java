/*
 * Tags a map marker with the plot point it stands for and its role (first point, last point, inner
 * point or name label), so the overlay can choose icons, info windows and linked markers by role.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;

/**
 * Information about Spaghetty point on map
 */

public final class SpaghettiPlotPointModel {

    public enum SpaghettiPlotPointModelType {
        FIRST,
        LAST,
        OTHER,
        TEXT
    }

    /**
     * The point is fixed at creation, while the role can be changed through setType.
     */
    public final SpaghettiPlotPoint point;
    private SpaghettiPlotPointModelType type;

    public SpaghettiPlotPointModel(SpaghettiPlotPoint point, SpaghettiPlotPointModelType type) {
        this.point = point;
        this.type = type;
    }
    public void setType(SpaghettiPlotPointModelType type) {
        this.type = type;
    }
    public SpaghettiPlotPointModelType getType() {
        return type;
    }
}
