package com.bradanor.velocityweather.Map.Sensors;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Station;

/**
 * A station of a SensorsLayer together with the METAR observed there.
 */
public abstract class SensorModel {

    /**
     * Both are set once at construction; subclasses read them directly.
     */
    protected final Station station;
    protected final Condition metar;

    public SensorModel(Station station, Condition metar) {
        this.station = station;
        this.metar = metar;
    }
}
