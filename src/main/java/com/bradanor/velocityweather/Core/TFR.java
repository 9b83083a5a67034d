/*
 * Holds one temporary flight restriction as set by whoever builds it: each setter stores its value
 * without checks, and the altitude band is two DataValue bounds, each paired with its own
 * reference point. Shapes are gathered by appending point lists to a fixed outer list that lives
 * as long as the object.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A temporary flight restriction: its NOTAM, altitude band, appearance and polygons.
 */
public class TFR {

    /**
     * Whether the restricted area is filled fully or only in part; it is kept beside fillColor and
     * fillPattern.
     */
    public enum FillType {
        SOLID, PARTIAL
    }

    /**
     * AGL counts altitude above ground level and MSL above mean sea level, so the same number can
     * mean different heights.
     */
    public enum AltitudeReferencePoint {
        AGL, MSL
    }

    private String issueTime;
    private String modified;
    private String notamId;
    private int identifier;
    private String type;
    private String shape;
    private String comment;
    private String text;
    private String name;
    private String outlineColor;
    /**
     * A plain int, in whatever unit the source gives; nothing here converts or bounds it.
     */
    private int outlineWidth;
    private String fillColor;
    private String fillPattern;
    private FillType fillType;
    private DataValue altitudeMin;
    private DataValue altitudeMax;
    private AltitudeReferencePoint altitudeMinReferencePoint;
    private AltitudeReferencePoint altitudeMaxReferencePoint;
    /**
     * Final, so it is never replaced; each inner list is one polygon, in the order the polygons
     * were added.
     */
    private final List<List<LatLng>> polygons = new ArrayList<>();

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setNotamId(String notamId) {
        this.notamId = notamId;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillPattern(String fillPattern) {
        this.fillPattern = fillPattern;
    }

    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public void setAltitudeMin(DataValue altitudeMin) {
        this.altitudeMin = altitudeMin;
    }

    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    public void setAltitudeMinReferencePoint(AltitudeReferencePoint altitudeMinReferencePoint) {
        this.altitudeMinReferencePoint = altitudeMinReferencePoint;
    }

    public void setAltitudeMaxReferencePoint(AltitudeReferencePoint altitudeMaxReferencePoint) {
        this.altitudeMaxReferencePoint = altitudeMaxReferencePoint;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list show up
     * here; null and duplicate lists are kept as given.
     */
    public void addPolygon(List<LatLng> polygon) {
        polygons.add(polygon);
    }
}
