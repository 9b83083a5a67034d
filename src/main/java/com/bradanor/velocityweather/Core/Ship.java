/*
 * Holds one ship observation. The position is fixed at construction, and every measured value is
 * stored through its own setter, with each DataValue staying null until set.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * An observation reported by a ship.
 */
public class Ship {

    /**
     * Final, so the position cannot change after construction; all other fields are filled in
     * later by setters.
     */
    private final LatLng coordinate;
    /**
     * The issue time is kept as the text it was given, not parsed.
     */
    private String issueTime;
    private DataValue temperature;
    private DataValue dewPoint;
    private DataValue pressure;
    /**
     * A primitive, so unlike the DataValue fields it has no unset state and reads 0 until
     * setPressureTendency is called.
     */
    private double pressureTendency;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue waweHeight;
    private DataValue waweDomPeriod;
    private DataValue waterTemperature;
    private DataValue visibility;

    public Ship(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public void setPressureTendency(double pressureTendency) {
        this.pressureTendency = pressureTendency;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setWaweHeight(DataValue waweHeight) {
        this.waweHeight = waweHeight;
    }

    public void setWaweDomPeriod(DataValue waweDomPeriod) {
        this.waweDomPeriod = waweDomPeriod;
    }

    public void setWaterTemperature(DataValue waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public void setVisibility(DataValue visibility) {
        this.visibility = visibility;
    }
}
