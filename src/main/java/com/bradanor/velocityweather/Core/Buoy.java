/*
 * Holds one buoy station's identity and the readings of its latest observation. The position and
 * identifier are fixed by the constructor, and each reading is a DataValue set by its own setter,
 * so the units of every reading travel with it. A reading that was never set stays null, which is
 * distinct from a DataValue whose value is NaN, so readers must check for both.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A buoy station and its latest observation.
 */
public class Buoy {

    /**
     * Final and set only in the constructor; the getter returns this LatLng itself.
     */
    private final LatLng coordinate;
    private final String identifier;
    private String name;
    private DataValue elevation;
    private DataValue temperature;
    private DataValue dewPoint;
    private DataValue heatIndex;
    private DataValue windChill;
    private DataValue pressure;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue windGust;
    /**
     * Like the other readings, these keep the units of their source rather than a fixed unit.
     */
    private DataValue waweHeight;
    private DataValue waweDomPeriod;
    private DataValue waterTemperature;
    private DataValue relativeHumidity;
    private DataValue tide;

    /**
     * No null check: a null coordinate or identifier is stored as given.
     */
    public Buoy(LatLng coordinate, String identifier) {
        this.coordinate = coordinate;
        this.identifier = identifier;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each setter replaces the previous reading outright; old and new values are never merged.
     */
    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHeatIndex(DataValue heatIndex) {
        this.heatIndex = heatIndex;
    }

    public void setWindChill(DataValue windChill) {
        this.windChill = windChill;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(DataValue windGust) {
        this.windGust = windGust;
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

    public void setRelativeHumidity(DataValue relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public void setTide(DataValue tide) {
        this.tide = tide;
    }
}
