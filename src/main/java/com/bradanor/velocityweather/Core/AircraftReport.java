/*
 * Holds one aircraft weather report. Position and identifier are fixed at construction, and scalar
 * readings are set afterwards. Turbulence, icing and sky observations accumulate in three separate
 * lists, each in the order its add method is called. The list getters hand out the stored lists
 * themselves, so adding through a getter or through the matching add method changes the same
 * collection.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * An aircraft report (AIREP or PIREP) with its turbulence, icing and sky conditions.
 */
public class AircraftReport {

    public enum AircraftReportType {
        AIREP, PIREP, UrgentPIREP
    }

    /**
     * Position and identifier are final; the reading fields below stay null until their setters
     * run.
     */
    private final LatLng coordinate;
    private final String identifier;
    private AircraftReportType reportType;
    private String rawText;
    private DataValue elevation;
    private DataValue temperature;
    private DataValue windSpeed;
    private DataValue windDirection;
    /**
     * A primitive int, so an unset flight level reads as 0 rather than null, which is what the
     * getter's rule relies on.
     */
    private int flightLevel;
    /**
     * The three condition lists are created empty here and never reassigned, so their getters
     * never return null.
     */
    private final List<AirRepTurbulenceCondition> turbulenceConditions = new ArrayList<>();
    private final List<AirRepIcingCondition> icingConditions = new ArrayList<>();
    private final List<AirRepSkyCondition> skyConditions = new ArrayList<>();

    public AircraftReport(LatLng coordinate, String identifier) {
        this.coordinate = coordinate;
        this.identifier = identifier;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public void setReportType(AircraftReportType reportType) {
        this.reportType = reportType;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public DataValue getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * In hundreds of feet, 0 when the report gives none.
     */
    public int getFlightLevel() {
        return flightLevel;
    }

    /**
     * No range check: any int, including a negative one, is stored as given.
     */
    public void setFlightLevel(int flightLevel) {
        this.flightLevel = flightLevel;
    }

    public List<AirRepTurbulenceCondition> getTurbulenceConditions() {
        // Returns the stored list, not a copy.
        return turbulenceConditions;
    }

    public void addTurbulenceCondition(AirRepTurbulenceCondition condition) {
        turbulenceConditions.add(condition);
    }

    public List<AirRepIcingCondition> getIcingConditions() {
        return icingConditions;
    }

    public void addIcingCondition(AirRepIcingCondition condition) {
        icingConditions.add(condition);
    }

    public List<AirRepSkyCondition> getSkyConditions() {
        return skyConditions;
    }

    public void addSkyCondition(AirRepSkyCondition condition) {
        skyConditions.add(condition);
    }
}
