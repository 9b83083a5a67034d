/*
 * Holds the sun's position: whether it is daylight, fixed at construction, and elevation and
 * azimuth values that start null until their setters are called.
 */
package com.bradanor.velocityweather.Core;

/**
 * Where the sun stands at one time and place.
 */
public class SunPosition {

    private final boolean daylight;
    private DataValue elevation;
    private DataValue azimuth;

    public SunPosition(boolean daylight) {
        this.daylight = daylight;
    }

    public boolean getDaylight() {
        return daylight;
    }

    public DataValue getElevation() {
        return elevation;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public DataValue getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(DataValue azimuth) {
        this.azimuth = azimuth;
    }
}
