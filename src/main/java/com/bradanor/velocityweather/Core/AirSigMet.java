/*
 * Holds one aviation hazard advisory as a mutable record. The advisory type is fixed at
 * construction. The text, validity window, altitude band, hazard kind and severity, and movement
 * are filled in afterwards through setters. Outline points are appended one at a time and kept in
 * insertion order, so the polygon is only as correct as the order in which the caller adds them.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * An AIRMET, SIGMET or outlook: a hazard area for aviation.
 */
public class AirSigMet {

    public enum AirSigMetType {
        AIRMET, SIGMET, OUTLOOK
    }

    public enum HazardType {
        MTN_OBSCN, IFR, TURB, ICE, CONVECTIVE, ASH
    }

    public enum HazardSeverity {
        NONE, LT_MOD, MOD, MOD_SEV, SEV
    }

    /**
     * Final and set only by the constructor; the scalar fields below start null until their
     * setters run.
     */
    private final AirSigMetType type;
    private String rawText;
    private String validBegin;
    private String validEnd;
    private DataValue altitudeMin;
    private DataValue altitudeMax;
    private HazardType hazardType;
    private HazardSeverity hazardSeverity;
    private DataValue movementDirection;
    private DataValue movementSpeed;
    /**
     * Created empty with the object and never replaced, so the outline list is never null, even
     * before any point is added.
     */
    private final List<LatLng> coordinates = new ArrayList<>();

    public AirSigMet(AirSigMetType type) {
        this.type = type;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setAltitudeMin(DataValue altitudeMin) {
        this.altitudeMin = altitudeMin;
    }

    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    public HazardType getHazardType() {
        return hazardType;
    }

    public void setHazardType(HazardType hazardType) {
        this.hazardType = hazardType;
    }

    public void setHazardServerity(HazardSeverity hazardSeverity) {
        this.hazardSeverity = hazardSeverity;
    }

    public void setMovementDirection(DataValue movementDirection) {
        this.movementDirection = movementDirection;
    }

    public void setMovementSpeed(DataValue movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    /**
     * The outline of the area.
     */
    public List<LatLng> getCoordinates() {
        // Returns the stored list itself, so changes made through it alter this object's outline.
        return coordinates;
    }

    public void addCoordinate(LatLng coordinate) {
        coordinates.add(coordinate);
    }
}
