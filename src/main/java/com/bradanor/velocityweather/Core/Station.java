/*
 * Describes a station by its fixed coordinate plus settable identifying and descriptive fields.
 * Equality compares coordinate, stationId and name through a null-tolerant helper, while hashing
 * uses the coordinate only.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A weather station (METAR, NEXRAD or TDWR site). Two stations are equal when their coordinate,
 * id and name are equal.
 */
public class Station {

    private final LatLng coordinate;
    private String name;
    private String stationId;
    private String state;
    private String city;
    private double priority;
    private DataValue elevation;

    public Station(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Station)) {
            return false;
        }
        Station other = (Station) o;
        // State, city, priority and elevation take no part, so two stations at one coordinate with
        // the same id and name are equal even when those differ.
        return equal(coordinate, other.coordinate) && equal(stationId, other.stationId) && equal(name, other.name);
    }

    private static boolean equal(Object a, Object b) {
        // Two nulls count as equal; a null against a non-null is unequal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Reads only the final coordinate, so the hash never changes after construction. Equal
        // stations, which must share a coordinate, always share a hash.
        return coordinate != null ? coordinate.hashCode() : 0;
    }
}
